// Stand-in for the outside XML library's default handler of schema errors.
package com.tibco.xml.xdata;

import com.tibco.xml.schema.SmException;
import com.tibco.xml.schema.SmSchemaError;

/** Throws on the first error; warnings pass. */
public class DefaultSchemaErrorHandler implements SmSchemaError.Handler {
    public void handleError(SmSchemaError error) throws SmException {
        if (error.getSeverity() != SmSchemaError.WARNING) throw new SmException(error.toString());
    }
}
