// Stand-in for the outside I/O library's exception for a request that got no answer in time.
package com.tibco.io;

public class TimeoutException extends Exception {

    public TimeoutException(String message) {
        super(message);
    }
}
