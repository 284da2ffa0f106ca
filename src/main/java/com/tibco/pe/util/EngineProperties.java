package com.tibco.pe.util;

import java.io.File;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * The engine's settings: Properties with typed getters that fall back to a default when a value
 * is missing or malformed, and views of the keys under a prefix.
 */
public class EngineProperties extends Properties {
    /** keys whose values list() hides */
    private final Set passwordKeys = new HashSet();

    public EngineProperties() {
        super();
    }

    /**
     * The given properties become the defaults: lookups fall back to them, and getDefaults
     * returns them.
     */
    public EngineProperties(Properties defaults) {
        super(defaults);
    }

    public Properties getDefaults() {
        return defaults != null ? defaults : new Properties();
    }

    /**
     * Copies every String entry of p, its defaults included, over the entries here.
     */
    public void mergeProperties(Properties p) {
        for (Object k : p.stringPropertyNames()) {
            setProperty((String) k, p.getProperty((String) k));
        }
    }

    /**
     * The keys that start with "prefix." with that part removed; e.g. prefix "Engine" turns
     * "Engine.ThreadCount" into "ThreadCount".
     */
    public EngineProperties getBranch(String prefix) {
        Properties subset = new Properties();
        String start = prefix + ".";
        for (Enumeration e = propertyNames(); e.hasMoreElements();) {
            String k = (String) e.nextElement();
            if (k.length() > start.length() && k.startsWith(start)) {
                subset.setProperty(k.substring(start.length()), getProperty(k));
            }
        }
        return new EngineProperties(subset);
    }

    /**
     * The keys that start with prefix, kept whole.
     */
    public EngineProperties getStartsWith(String prefix) {
        Properties subset = new Properties();
        for (Enumeration e = propertyNames(); e.hasMoreElements();) {
            String k = (String) e.nextElement();
            if (k.startsWith(prefix)) {
                subset.setProperty(k, getProperty(k));
            }
        }
        return new EngineProperties(subset);
    }

    public String getString(String key) {
        return getProperty(key);
    }

    public String getString(String key, String defaultValue) {
        return getProperty(key, defaultValue);
    }

    /** "true" in any case is true, any other value false; a missing key gives the default. */
    public boolean getBoolean(String key, boolean defaultValue) {
        String v = getProperty(key);
        return v == null ? defaultValue : Boolean.valueOf(v.trim()).booleanValue();
    }

    public int getInt(String key, int defaultValue) {
        String v = getProperty(key);
        try {
            return v == null ? defaultValue : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public long getLong(String key, long defaultValue) {
        String v = getProperty(key);
        try {
            return v == null ? defaultValue : Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public double getDouble(String key, double defaultValue) {
        String v = getProperty(key);
        try {
            return v == null ? defaultValue : Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * The value as a path of this system: both '/' and '\' become the file separator.
     */
    public String getFilename(String key) {
        return getFilename(key, null);
    }

    public String getFilename(String key, String defaultValue) {
        String v = getProperty(key, defaultValue);
        return v == null ? null : v.trim().replace('/', File.separatorChar).replace('\\', File.separatorChar);
    }

    public File getFile(String key, File defaultValue) {
        String v = getFilename(key);
        return v == null ? defaultValue : new File(v);
    }

    /**
     * The comma separated parts of the value; none when the key is missing.
     */
    public String[] getStringArray(String key) {
        String[] sa = parseToStrArray(getProperty(key));
        return sa == null ? new String[0] : sa;
    }

    /**
     * Marks the key as holding a password, so that list() does not show its value.
     */
    public void setPasswordProperty(String key) {
        passwordKeys.add(key);
    }

    public void list(PrintStream out) {
        PrintWriter w = new PrintWriter(out);
        list(w);
        w.flush();
    }

    public void list(PrintWriter out) {
        if (passwordKeys.isEmpty()) {
            super.list(out);
            return;
        }
        Properties shown = new Properties();
        for (Object k : stringPropertyNames()) {
            shown.setProperty((String) k, passwordKeys.contains(k) ? "********" : getProperty((String) k));
        }
        shown.list(out);
    }

    public static String[] parseToStrArray(String str) {
        return parseToStrArray(str, ",");
    }

    /**
     * The trimmed tokens of str between any of the delim characters; null when there are none.
     */
    public static String[] parseToStrArray(String str, String delim) {
        if (str == null || str.length() == 0) {
            return null;
        }
        StringTokenizer toker = new StringTokenizer(str, delim);
        int cnt = toker.countTokens();
        if (cnt == 0) {
            return null;
        }
        String[] sa = new String[cnt];
        for (int i = 0; i < cnt; i++) {
            sa[i] = toker.nextToken().trim();
        }
        return sa;
    }
}
