package com.tibco.uddilite.data.types;

import java.io.Serializable;

/**
 * The kinds of key a disposition report result can name (UDDI v2 keyType).
 */
public class KeyType implements Serializable {

    public static final KeyType BUSINESSKEY = new KeyType("businessKey");
    public static final KeyType TMODELKEY = new KeyType("tModelKey");
    public static final KeyType SERVICEKEY = new KeyType("serviceKey");
    public static final KeyType BINDINGKEY = new KeyType("bindingKey");

    private final String stringValue;

    private KeyType(String value) {
        this.stringValue = value;
    }

    public String toString() { return stringValue; }
}
