package com.tibco.uddilite.data.types;

import java.io.Serializable;

/**
 * The values of the "URLType" attribute of an accessPoint (UDDI v2).
 */
public class URLType implements Serializable {

    public static final URLType MAILTO = new URLType("mailto");
    public static final URLType HTTP = new URLType("http");
    public static final URLType HTTPS = new URLType("https");
    public static final URLType FTP = new URLType("ftp");
    public static final URLType FAX = new URLType("fax");
    public static final URLType PHONE = new URLType("phone");
    public static final URLType OTHER = new URLType("other");

    private static final URLType[] VALUES = {MAILTO, HTTP, HTTPS, FTP, FAX, PHONE, OTHER};

    private final String stringValue;

    private URLType(String value) {
        this.stringValue = value;
    }

    /** The attribute text. */
    public String toString() { return stringValue; }

    /**
     * Throws IllegalArgumentException for text that is not one of the values.
     */
    public static URLType valueOf(String string) {
        for (int i = 0; i < VALUES.length; i++) {
            if (VALUES[i].stringValue.equals(string)) return VALUES[i];
        }
        throw new IllegalArgumentException(string + " is not a valid URLType");
    }
}
