// Stand-in for the messaging client's error: a failure of the client, a transport or a message.
package com.tibco.tibrv;

public class TibrvException extends Exception {

    public TibrvException(String message) {
        super(message);
    }
}
