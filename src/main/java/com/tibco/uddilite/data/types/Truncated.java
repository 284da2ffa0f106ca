package com.tibco.uddilite.data.types;

import java.io.Serializable;

/**
 * The values of the "truncated" attribute of a UDDI result list. TRUE has type 0, which
 * UddiObject.isTruncated tests for.
 */
public class Truncated implements Serializable {

    public static final Truncated TRUE = new Truncated(0, "true");
    public static final Truncated FALSE = new Truncated(1, "false");

    private final int type;
    private final String stringValue;

    private Truncated(int type, String value) {
        this.type = type;
        this.stringValue = value;
    }

    public int getType() { return type; }

    public String toString() { return stringValue; }

    /**
     * Throws IllegalArgumentException for any text other than "true" or "false".
     */
    public static Truncated valueOf(String string) {
        if (TRUE.stringValue.equals(string)) return TRUE;
        if (FALSE.stringValue.equals(string)) return FALSE;
        throw new IllegalArgumentException(string + " is not a valid Truncated");
    }
}
