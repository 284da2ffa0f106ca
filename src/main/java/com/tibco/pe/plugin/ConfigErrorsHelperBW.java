/*
 * Static helpers that turn message codes into ConfigError objects and look up display names for
 * configuration fields. addPropertiesBundle registers one bundle per resource type and copies its
 * display-name entries into a shared key table, which getDisplayName reads later, so registration
 * must come before lookups. The key-based createConfigError overloads build a TraceMessageBW from
 * a key and its arguments, map the role of its code to a category, and compose the error text. Two
 * list helpers convert between arrays and lists.
 */
package com.tibco.pe.plugin;

import com.tibco.share.log.MessageBundleManager;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Provides utility functions and constants for activities and shared
 * resources to report configuration errors.
 */

public class ConfigErrorsHelperBW {

    /**
     * Holds null, so the overloads that pass it get details made of the code plus the message
     * text.
     */
    public final static String EMPTY_STRING = null;

    public static final double JAVA_ONE_THREE= 1.3;
    /**
     * Stays 1.3 unless the java.version property parses as a double.
     */
    private static double javaVer= JAVA_ONE_THREE;

    static {
        // A version string with more than one dot, such as 1.8.0, fails to parse; the exception is
        // ignored and the default stays.
        try {
            javaVer= Double.parseDouble(System.getProperty("java.version"));
        }
        catch (NumberFormatException nfe) { }
    }

    public static void addPropertiesBundle(String resourceType, String propFile, Locale locale) {
        // getBundle throws MissingResourceException for an absent bundle, so on this path the null
        // check in the overload below is never hit.
        ResourceBundle propBundle= ResourceBundle.getBundle(propFile, locale);
        addPropertiesBundle(resourceType, propBundle);
    }

    public static void addPropertiesBundle(String resourceType, String propFile) {
        ResourceBundle propBundle= ResourceBundle.getBundle(propFile);
        addPropertiesBundle(resourceType, propBundle);
    }

    public static void addPropertiesBundle(String resourceType, ResourceBundle propBundle) {
        if (propBundle == null) return;
        // Both tables are created on the first registration.
        if (resourceRegistry == null) {
            resourceRegistry= new Hashtable(5);
        }
        if (resourceKeys == null) {
            resourceKeys= new Hashtable(5);
        }

        // A later bundle for a resource type that is already registered is ignored, and its keys
        // are not copied.
        if (resourceRegistry.get(resourceType) == null) {
            resourceRegistry.put(resourceType, propBundle);
            Enumeration keys= propBundle.getKeys();
            while (keys.hasMoreElements()) {
                String key= (String)keys.nextElement();
                // Only display-name keys are kept; for example, http.port.property.display.name
                // holds the label for field port of type http.
                if (key.endsWith(PROP_DISPLAY_NAME)) {
                    resourceKeys.put(key, propBundle.getString(key));
                }
            }
        }
    }
    public static final String PROP_DISPLAY_NAME = ".property.display.name";
    private static Hashtable resourceRegistry;
    private static Hashtable resourceKeys;

    public static String getDisplayName(String resourceType, String fldName) {
        // Builds the same key shape kept at registration, so type jdbc and field url look up
        // jdbc.url.property.display.name; a miss returns the field name unchanged.
        String value= (String)resourceKeys.get(resourceType + '.' + fldName + PROP_DISPLAY_NAME);
        return value == null ? fldName : value;
    }

    public static void addResourceBundle(String subsystem, String propsBase) {
        MessageBundleManager.addResourceBundle(subsystem, propsBase);
    }

    public static void addResourceBundle(String subsystem, String propsBase, String mappingResource) {
        MessageBundleManager.addResourceBundle(subsystem, propsBase, mappingResource);
    }

    /**
     * Returns the integer config error category for the role of the specified message code.
     */
    public static int getConfigErrorCategory(String id) {
        // errorRole maps to 2 and warnRole to 1; any other role, including a null one, throws.
        String role= MessageBundleManager.getRole(id);
        if ("errorRole".equals(role)) return 2;
        else if ("warnRole".equals(role)) return 1;
        else throw new IllegalArgumentException("not an error or warning message code: " + id);
    }

    protected static ConfigError createConfigError(TraceMessageBW summary, String details) {
        // The category comes from the role of the summary's own code, so a key whose role is
        // neither error nor warning makes each key-based overload throw.
        int category= getConfigErrorCategory(summary.getMsgCode());
        return createConfigError(category, summary, details);
    }

    public static ConfigError createConfigError(String key){
        TraceMessageBW summary= TraceMessageBW.build(key);
        return createConfigError(summary, EMPTY_STRING);
    }
    public static ConfigError createConfigError(String key, Object[] details) {
        TraceMessageBW summary= TraceMessageBW.build(key, details);
        return createConfigError(summary, EMPTY_STRING);
    }

    public static ConfigError createConfigError(String key, Object detail) {
        TraceMessageBW summary= TraceMessageBW.build(key, detail);
        return createConfigError(summary, EMPTY_STRING);
    }

    public static ConfigError createConfigError(String key, Object detail0, Object detail1) {
        TraceMessageBW summary= TraceMessageBW.build(key, detail0, detail1);
        return createConfigError(summary, EMPTY_STRING);
    }

    public static ConfigError createConfigError(String key, Object detail0, Object detail1, Object detail2) {
        TraceMessageBW summary= TraceMessageBW.build(key, detail0, detail1, detail2);
        return createConfigError(summary, EMPTY_STRING);
    }

    public static ConfigError[] toConfigErrorArray(List cfgErrors) {
        // An empty list yields null rather than an empty array; initErrorList accepts that null
        // back.
        if (cfgErrors.size() == 0) return null;
        else return (ConfigError[])cfgErrors.toArray(new ConfigError[0]);
    }

    /**
     * Returns a new mutable list, empty for null input, so callers can append further errors.
     */
    public static List initErrorList(ConfigError[] cfgErrors) {
        List rc= new ArrayList();
        if (cfgErrors != null)
            for (int i= 0; i < cfgErrors.length; i++)
                rc.add(cfgErrors[i]);

        return rc;
    }

    /**
     * Uses the exception's toString, with a fixed text for null.
     */
    public static String exceptionToLocalizedMessage(Throwable excp) {
        String message= null;
        if (excp == null) {
            message= "Null exception";
        }
        else {
            message= excp.toString();
        }

        return message;
    }

    public static ConfigError createConfigError(int category, TraceMessageBW summary, String details) {
        // The message is the summary text; details become the code plus the given details, or the
        // code plus the message text when details is null, so code X with text Y and no details
        // gives details "X Y".
        return new ConfigError(category, summary.getMsgText(), details == null ? summary.getMsgCode() + ' ' + summary.getMsgText() : summary.getMsgCode() + ' ' + details);
    }
}
