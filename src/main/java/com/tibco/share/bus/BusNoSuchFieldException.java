package com.tibco.share.bus;

/**
 * Exception thrown when a field is not found in a BusMsg.
 *
 */
public class BusNoSuchFieldException extends Exception {
/**
 * The text includes msg's string form; a null msg appears as null.
 */
public BusNoSuchFieldException(String field, BusMsg msg) {
    super("Field " + field + " not found in " + msg);
}
}
