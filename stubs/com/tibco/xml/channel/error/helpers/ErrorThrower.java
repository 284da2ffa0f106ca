// Stand-in for the outside XML library's error handler that throws the errors it is given.
package com.tibco.xml.channel.error.helpers;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/** Throws errors and fatal errors; INSTANCE_EAT_WARNINGS drops warnings. */
public class ErrorThrower implements ErrorHandler {
    public static final ErrorThrower INSTANCE_EAT_WARNINGS = new ErrorThrower();

    private ErrorThrower() {
    }

    public void warning(SAXParseException e) {
    }

    public void error(SAXParseException e) throws SAXException {
        throw e;
    }

    public void fatalError(SAXParseException e) throws SAXException {
        throw e;
    }
}
