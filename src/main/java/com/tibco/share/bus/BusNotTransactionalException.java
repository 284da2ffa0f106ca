package com.tibco.share.bus;

/**
 * Exception thrown when a non-transactional transport is used for transactions.
 *
 */
public class BusNotTransactionalException extends BusException {
/**
 * No cause is attached; the superclass receives null.
 */
public BusNotTransactionalException(String msg) {
    super(msg, null);
}
public BusNotTransactionalException(String msg, Throwable e) {
    super(msg, e);
}
} // BusNotTransactionalException
