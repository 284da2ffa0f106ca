// Stand-in for the outside XML library's static context of an XPath expression.
package com.tibco.xml.xdata.xpath;

import com.tibco.xml.nsutils.NamespaceImporter;
import com.tibco.xml.schema.SmNamespaceProvider;
import com.tibco.xml.xdata.xpath.type.SimpleXTypes;
import com.tibco.xml.xdata.xpath.type.XType;

/**
 * What an expression may use: the declared variables, the type of the context item, the
 * functions, the namespace prefixes and the schemas. The create* methods give changed copies.
 */
public class ExprContext implements Cloneable {
    private final VariableDefinitionList variables;
    private final XType inputType;
    private final FunctionResolver functions;
    private NamespaceImporter namespaceMapper;

    public ExprContext(VariableDefinitionList variables, XType inputType, FunctionResolver functions) {
        this.variables = variables;
        this.inputType = inputType;
        this.functions = functions;
    }

    /** A context without a context item. */
    public ExprContext(VariableDefinitionList variables, FunctionResolver functions) {
        this(variables, SimpleXTypes.EMPTY, functions);
    }

    public ExprContext createWithNamespaceMapper(NamespaceImporter mapper) {
        ExprContext c = copy();
        c.namespaceMapper = mapper;
        return c;
    }

    /** Schemas only refine static types, which are not worked out here: the context is kept. */
    public ExprContext createWithInputAndOutputSchemaProvider(SmNamespaceProvider provider) {
        return this;
    }

    /** As createWithInputAndOutputSchemaProvider. */
    public ExprContext createWithOutputSchemaProvider(SmNamespaceProvider provider) {
        return this;
    }

    private ExprContext copy() {
        try {
            return (ExprContext) clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public VariableDefinitionList getVariables() {
        return variables;
    }

    public XType getInputType() {
        return inputType;
    }

    public FunctionResolver getFunctionResolver() {
        return functions;
    }

    /** The prefixes in scope, or null. */
    public NamespaceImporter getNamespaceMapper() {
        return namespaceMapper;
    }
}
