package com.tibco.share.bus;

import com.tibco.share.util.LinkedException;

//----------------------------------------------------------------------
/**
 * A bus related exception.
 */
public class BusException extends LinkedException {

    /**
     * Constructor with an error message.
     * @param message the error message
     */
    public BusException(String message) {
        super(message,null);
    }

    /**
     * Constructor with an error message.
     * @param message the error message
     * @param cause the linked exception
     */
    public BusException(String message, Throwable cause) {
    super(message,cause);
    }
}
//----------------------------------------------------------------------
