// Stand-in for the outside XML library's context a mapping is compiled in.
package com.tibco.xml.xdata.bind;

import com.tibco.xml.schema.SmNamespaceProvider;
import com.tibco.xml.xdata.xpath.FunctionResolver;

/** The schemas and the extension functions a mapping is compiled with. */
public class StylesheetContext {
    private final SmNamespaceProvider schemas;
    private final FunctionResolver functions;

    public StylesheetContext(SmNamespaceProvider schemas, FunctionResolver functions, StylesheetResolver stylesheets) {
        this.schemas = schemas;
        this.functions = functions;
    }

    public SmNamespaceProvider getSchemaProvider() {
        return schemas;
    }

    public FunctionResolver getFunctionResolver() {
        return functions;
    }
}
