// Stand-in for the outside XML library's message about an XPath expression.
package com.tibco.xml.xdata.xpath;

public class ErrorMessage {
    /** The type of an error (other types are warnings). */
    public static final int ERROR = 1;

    private final int type;
    private final String message;

    public ErrorMessage(int type, String message) {
        this.type = type;
        this.message = message;
    }

    public int getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public String toString() {
        return message;
    }
}
