package com.tibco.share.util;

/**
 * An Exception that carries the exception that caused it.
 */
public class LinkedException extends Exception {
    public LinkedException(String message, Throwable linked) {
        super(message, linked);
    }
}
