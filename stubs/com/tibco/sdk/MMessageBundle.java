// Stand-in for the outside adapter kit's message catalogue. Bundles are properties files,
// registered under a name (the code prefix they serve). Each entry reads
//     <code>=<role>|<category>|<text>
// where the text uses {0}, {1}... for the caller's arguments (java.text.MessageFormat rules).
package com.tibco.sdk;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class MMessageBundle {

    private static final Map<String, ResourceBundle> bundles = new LinkedHashMap<String, ResourceBundle>();

    private MMessageBundle() {
    }

    /**
     * Loads the properties bundle of that base name (never a class of that name: the message-code
     * classes share their names with the bundles) and registers it under subName, replacing an
     * earlier one of that name.
     *
     * @throws MissingResourceException when there is no such bundle
     */
    public static void addResourceBundle(String subName, String resourceBaseName) {
        ResourceBundle.Control props = ResourceBundle.Control.getControl(ResourceBundle.Control.FORMAT_PROPERTIES);
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        ResourceBundle bundle;
        try {
            bundle = ResourceBundle.getBundle(resourceBaseName, Locale.getDefault(),
                    cl != null ? cl : MMessageBundle.class.getClassLoader(), props);
        } catch (MissingResourceException e) {
            if (cl == null || cl == MMessageBundle.class.getClassLoader()) {
                throw e;
            }
            bundle = ResourceBundle.getBundle(resourceBaseName, Locale.getDefault(), MMessageBundle.class.getClassLoader(), props);
        }
        addResourceBundle(subName, bundle);
    }

    public static synchronized void addResourceBundle(String subName, ResourceBundle bundle) {
        bundles.put(subName, bundle);
    }

    /**
     * The entry's text formatted with the arguments. A code no bundle knows gives the code
     * followed by the arguments.
     */
    public static String getMessage(String code, Object... args) {
        String[] entry = lookup(code);
        if (entry == null) {
            StringBuilder sb = new StringBuilder(String.valueOf(code));
            for (int i = 0; args != null && i < args.length; i++) {
                sb.append(i == 0 ? " " : ", ").append(args[i]);
            }
            return sb.toString();
        }
        return new MessageFormat(entry[2], Locale.getDefault()).format(args == null ? new Object[0] : args);
    }

    /** The entry's role (errorRole, warnRole, infoRole, debugRole), or null for an unknown code. */
    public static String getRole(String code) {
        String[] entry = lookup(code);
        return entry == null ? null : entry[0];
    }

    /** The entry's category, or null for an unknown code. */
    public static String getCategory(String code) {
        String[] entry = lookup(code);
        return entry == null ? null : entry[1];
    }

    public static boolean isValidMessage(String code) {
        return lookup(code) != null;
    }

    /** Role, category and text of the code's entry in the first bundle that has it. */
    private static String[] lookup(String code) {
        if (code == null) {
            return null;
        }
        List<ResourceBundle> list;
        synchronized (MMessageBundle.class) {
            list = new ArrayList<ResourceBundle>(bundles.values());
        }
        for (ResourceBundle b : list) {
            if (b.containsKey(code)) {
                String[] parts = b.getString(code).split("\\|", 3);
                if (parts.length < 3) {
                    return new String[] {null, null, parts[parts.length - 1]};
                }
                return new String[] {parts[0].trim(), parts[1].trim(), parts[2].trim()};
            }
        }
        return null;
    }
}
