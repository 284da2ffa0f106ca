// Stand-in for the outside adapter kit's checked exception.
package com.tibco.sdk;

public class MException extends Exception {

    public MException(String message) {
        super(message);
    }
}
