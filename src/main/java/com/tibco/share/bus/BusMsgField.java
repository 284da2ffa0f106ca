package com.tibco.share.bus;

/**
 * A collection of basic data fields.  Fields can be created using any data type, including arrays.
 * The {@link BusMsg} interface defines an object using an array of BusMsgFields that also can be accessed
 * in implementation-specific ways.  For example, the id field can serve as an index into the array
 * or can indicate different instances of the field.
 *
 */
public final class BusMsgField {
/**
 * Name of the field.  This may be null if the id field is used for access.
 */
public String name;
/**
 * Identifier for this field.  This may serve as an index or contain an instance number.
 */
public int id;
/**
 * Any object is allowed, including arrays.  The actual type of the data determines how it will be stored in different types of messages.
 */
public Object data;

public BusMsgField() {
}

/**
 * id stays 0 here.
 */
public BusMsgField(String name, Object data) {
    this.name = name;
    this.data = data;
}

/**
 * name stays null, so this field can only be found by id.
 */
public BusMsgField(int id, Object data) {
    this.id = id;
    this.data = data;
}

public BusMsgField(String name, Object data, int id) {
    this.name = name;
    this.id = id;
    this.data = data;
}

/**
 * Shallow copy: data refers to the same object as m.data, so changes to a mutable array or object
 * show through both fields.
 */
public BusMsgField(BusMsgField m) {
    this.name = m.name;
    this.id = m.id;
    this.data = m.data;
}

} // BusMsgField
