// Stand-in for the outside utility library's unchecked wrapper around a checked exception.
package com.tibco.util;

public class RuntimeWrapException extends RuntimeException {

    public RuntimeWrapException(Throwable cause) {
        super(cause);
    }
}
