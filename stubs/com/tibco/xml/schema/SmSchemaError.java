// Stand-in for the outside XML library's error found in a schema.
package com.tibco.xml.schema;

public class SmSchemaError {
    public static final int WARNING = 0, ERROR = 1;

    /** Receives the errors of a schema; throwing stops the check. */
    public interface Handler {
        void handleError(SmSchemaError error) throws SmException;
    }

    private final int severity;
    private final String message;
    private final String location;
    private final int line;

    public SmSchemaError(int severity, String message, String location, int line) {
        this.severity = severity;
        this.message = message;
        this.location = location;
        this.line = line;
    }

    public int getSeverity() {
        return severity;
    }

    public String getMessage() {
        return message;
    }

    /** The schema document, or null. */
    public String getLocation() {
        return location;
    }

    /** Line in the schema document, or -1. */
    public int getLine() {
        return line;
    }

    public String toString() {
        return (location == null ? "" : location + ":" + line + ": ") + message;
    }
}
