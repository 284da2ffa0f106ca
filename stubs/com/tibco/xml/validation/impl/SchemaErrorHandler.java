// Stand-in for the outside XML library's adapter from schema errors to a SAX error handler.
package com.tibco.xml.validation.impl;

import com.tibco.xml.schema.SmException;
import com.tibco.xml.schema.SmSchemaError;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/** Hands each schema error to the SAX handler; what the handler throws becomes an SmException. */
public class SchemaErrorHandler implements SmSchemaError.Handler {
    private final ErrorHandler handler;

    public SchemaErrorHandler(ErrorHandler handler) {
        this.handler = handler;
    }

    public void handleError(SmSchemaError error) throws SmException {
        SAXParseException e = new SAXParseException(error.getMessage(), null, error.getLocation(), error.getLine(), -1);
        try {
            if (error.getSeverity() == SmSchemaError.WARNING) {
                handler.warning(e);
            } else {
                handler.error(e);
            }
        } catch (SAXException x) {
            throw new SmException(x.getMessage(), x);
        }
    }
}
