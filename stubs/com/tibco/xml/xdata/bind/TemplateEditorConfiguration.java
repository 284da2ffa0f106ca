// Stand-in for the outside XML library's setup of a mapping check: the mapping, the XPath context,
// the expected output type and the namespaces.
package com.tibco.xml.xdata.bind;

import com.tibco.xml.nsutils.NamespaceImporter;
import com.tibco.xml.xdata.xpath.CoercionSet;
import com.tibco.xml.xdata.xpath.ExprContext;
import com.tibco.xml.xdata.xpath.type.XType;

public class TemplateEditorConfiguration {
    private ExprContext exprContext;
    private final XType outputType;
    private final TemplateBinding binding;
    private CoercionSet coercions;
    private NamespaceImporter namespaces;

    public TemplateEditorConfiguration(ExprContext exprContext, XType outputType, TemplateBinding binding) {
        this.exprContext = exprContext;
        this.outputType = outputType;
        this.binding = binding;
    }

    public ExprContext getExprContext() {
        return exprContext;
    }

    public void setExprContext(ExprContext exprContext) {
        this.exprContext = exprContext;
    }

    public TemplateBinding getBinding() {
        return binding;
    }

    public void setCoercionSet(CoercionSet coercions) {
        this.coercions = coercions;
    }

    public NamespaceImporter getNamespaceImporter() {
        return namespaces;
    }

    void setNamespaceImporter(NamespaceImporter namespaces) {
        this.namespaces = namespaces;
    }
}
