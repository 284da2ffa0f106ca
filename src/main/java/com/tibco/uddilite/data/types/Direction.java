package com.tibco.uddilite.data.types;

import java.io.Serializable;

/**
 * The values of the "direction" attribute of sharedRelationships.
 */
public class Direction implements Serializable {

    public static final Direction FROMKEY = new Direction("fromKey");
    public static final Direction TOKEY = new Direction("toKey");

    private final String stringValue;

    private Direction(String value) {
        this.stringValue = value;
    }

    /** The attribute text. */
    public String toString() { return stringValue; }

    /**
     * Throws IllegalArgumentException for text other than "fromKey" or "toKey".
     */
    public static Direction valueOf(String string) {
        if (FROMKEY.stringValue.equals(string)) return FROMKEY;
        if (TOKEY.stringValue.equals(string)) return TOKEY;
        throw new IllegalArgumentException(string + " is not a valid Direction");
    }
}
