// Stand-in for the outside XML library's context a mapping is compiled in.
package com.tibco.xml.xdata.bind;

import com.tibco.xml.schema.SmNamespaceProvider;
import com.tibco.xml.xdata.xpath.FunctionResolver;

/** The schemas, the extension functions and the resolver of other stylesheets (may be null). */
public class StylesheetContext {
    private final SmNamespaceProvider schemas;
    private final FunctionResolver functions;
    private final StylesheetResolver stylesheets;

    public StylesheetContext(SmNamespaceProvider schemas, FunctionResolver functions, StylesheetResolver stylesheets) {
        this.schemas = schemas;
        this.functions = functions;
        this.stylesheets = stylesheets;
    }

    public SmNamespaceProvider getSchemaProvider() {
        return schemas;
    }

    public FunctionResolver getFunctionResolver() {
        return functions;
    }

    public StylesheetResolver getStylesheetResolver() {
        return stylesheets;
    }
}
