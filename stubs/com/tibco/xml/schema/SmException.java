// Stand-in for the outside XML library's schema exception.
package com.tibco.xml.schema;

public class SmException extends Exception {
    private final Exception culprit;

    public SmException(String message) {
        this(message, null);
    }

    public SmException(String message, Exception culprit) {
        super(message, culprit);
        this.culprit = culprit;
    }

    /** The exception that caused this one, or null. */
    public Exception getCulprit() {
        return culprit;
    }
}
