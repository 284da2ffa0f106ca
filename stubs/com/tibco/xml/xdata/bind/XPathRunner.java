// Stand-in for the outside XML library's compiled XPath expression run over job variables.
package com.tibco.xml.xdata.bind;

import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.data.primitive.XmlItem;
import com.tibco.xml.data.primitive.XmlSequence;
import com.tibco.xml.data.primitive.values.XsString;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.xdata.xpath.ExprContext;
import com.tibco.xml.xdata.xpath.VariableList;
import com.tibco.xml.xdata.xpath.XPathSupport;
import com.tibco.xml.xdata.xpath.XiDom;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathVariableResolver;

import org.w3c.dom.NodeList;

/**
 * An XPath 1.0 expression compiled once by the JDK's engine (javax.xml.xpath). $name reads the
 * variable of that name from the VariableList of the run: a node variable is seen as a document,
 * an unset one as an empty node-set. A syntax error is thrown by the constructor as an
 * IllegalArgumentException; an error while running as an IllegalStateException.
 */
public class XPathRunner {
    private final String expression;
    private final XPathExpression compiled;
    // the variables of the run under way (runs are serialized: the JDK expression is not reentrant)
    private VariableList variables;
    private XiDom dom;

    public XPathRunner(ExprContext context, String expression) {
        this.expression = expression;
        XPathVariableResolver resolver = new XPathVariableResolver() {
            public Object resolveVariable(QName name) {
                Object v = variables == null ? null : variables.getVariableValue(ExpandedName.makeName(name.getNamespaceURI(), name.getLocalPart()));
                return XPathSupport.toXPathValue(v, dom);
            }
        };
        try {
            compiled = XPathSupport.newXPath(context, resolver).compile(expression);
        } catch (XPathExpressionException e) {
            throw new IllegalArgumentException("XPath error in '" + expression + "': " + message(e), e);
        }
    }

    public boolean runBoolean(VariableList vars) {
        return ((Boolean) run(vars, null, XPathConstants.BOOLEAN)).booleanValue();
    }

    public String runString(VariableList vars) {
        return (String) run(vars, null, XPathConstants.STRING);
    }

    /** Runs with the node as context item and no variables. */
    public String runString(XiNode input) {
        return (String) run(null, input, XPathConstants.STRING);
    }

    /**
     * The nodes selected, as the original nodes of the variables; a result that is no node-set
     * (a boolean, number or string) is a sequence of that one value.
     */
    public synchronized XmlSequence runSequence(VariableList vars) {
        final List items = new ArrayList();
        try {
            NodeList nodes = (NodeList) run(vars, null, XPathConstants.NODESET);
            for (int i = 0; i < nodes.getLength(); i++) items.add(dom.toXi(nodes.item(i)));
        } catch (IllegalStateException notNodes) {
            items.add(new XsString(runString(vars)));
        } finally {
            dom = null;
        }
        return new XmlSequence() {
            public int size() {
                return items.size();
            }

            public XmlItem getItem(int index) {
                return (XmlItem) items.get(index);
            }
        };
    }

    /** Adds the names of the variables the expression uses (once each). */
    public void getAllVariables(List names) {
        XPathSupport.addVariableNames(expression, names);
    }

    /** Runs the expression; runSequence still needs the DOM session afterwards, the others drop it. */
    private synchronized Object run(VariableList vars, XiNode input, QName type) {
        variables = vars;
        dom = new XiDom();
        try {
            return compiled.evaluate(input == null ? XiDom.newDocument() : dom.toDomNode(input), type);
        } catch (XPathExpressionException e) {
            throw new IllegalStateException("XPath error running '" + expression + "': " + message(e), e);
        } finally {
            variables = null;
            if (type != XPathConstants.NODESET) dom = null;
        }
    }

    private static String message(Throwable t) {
        while (t.getCause() != null) t = t.getCause();
        return t.getMessage();
    }

    public String toString() {
        return expression;
    }
}
