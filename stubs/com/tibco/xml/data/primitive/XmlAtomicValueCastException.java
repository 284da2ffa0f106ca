// Stand-in for the outside XML library's error for a value that is not of the type asked for.
package com.tibco.xml.data.primitive;

public class XmlAtomicValueCastException extends Exception {
    public XmlAtomicValueCastException(String message) {
        super(message);
    }
}
