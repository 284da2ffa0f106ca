// Stand-in helper of the outside XML library's XPath layer: hands expressions to the JDK's
// XPath 1.0 engine (javax.xml.xpath) with the context's prefixes, functions and variables.
package com.tibco.xml.xdata.xpath;

import com.tibco.xml.data.primitive.PrefixToNamespaceResolver;
import com.tibco.xml.data.primitive.XmlSequence;
import com.tibco.xml.data.primitive.values.XsBoolean;
import com.tibco.xml.data.primitive.values.XsInt;
import com.tibco.xml.data.primitive.values.XsInteger;
import com.tibco.xml.data.primitive.values.XsLong;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.nsutils.NamespaceImporter;
import com.tibco.xml.xdata.xpath.func.InvokeJavaXFunction;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;
import javax.xml.xpath.XPathFunction;
import javax.xml.xpath.XPathFunctionResolver;
import javax.xml.xpath.XPathVariableResolver;

public final class XPathSupport {
    private static final XPathFactory FACTORY = XPathFactory.newInstance();
    /** String literals, then variable references ($name, $prefix:name). */
    private static final Pattern VARIABLE = Pattern.compile("\"[^\"]*\"|'[^']*'|\\$([\\w.\\-]+(?::[\\w.\\-]+)?)",
            Pattern.UNICODE_CHARACTER_CLASS);

    private XPathSupport() {
    }

    /** A JDK XPath object for the context; a null mapper lets any prefix through (syntax checks). */
    public static XPath newXPath(ExprContext context, XPathVariableResolver variables) {
        XPath xp;
        synchronized (FACTORY) {
            xp = FACTORY.newXPath();
        }
        xp.setNamespaceContext(namespaces(context == null ? null : context.getNamespaceMapper()));
        xp.setXPathFunctionResolver(functions(context == null ? null : context.getFunctionResolver()));
        if (variables != null) xp.setXPathVariableResolver(variables);
        return xp;
    }

    /** Adds to names (once each) the variables the expression refers to. */
    public static void addVariableNames(String expression, Collection names) {
        if (expression == null) return;
        Matcher m = VARIABLE.matcher(expression);
        while (m.find()) {
            if (m.group(1) != null && !names.contains(m.group(1))) names.add(m.group(1));
        }
    }

    /**
     * A variable's value as the JDK engines take it: a node as a DOM document, numbers, booleans
     * and strings as such; an unset variable (null) as an empty node-set.
     */
    public static Object toXPathValue(Object value, XiDom dom) {
        if (value == null) return XiDom.newDocument().getChildNodes();
        if (value instanceof XiNode) return dom.toDom((XiNode) value);
        if (value instanceof Number) return Double.valueOf(((Number) value).doubleValue());
        if (value instanceof XmlSequence) {
            XmlSequence seq = (XmlSequence) value;
            if (seq.size() == 0) return XiDom.newDocument().getChildNodes();
            Object item = seq.getItem(0);
            if (item instanceof XsBoolean) return Boolean.valueOf(item.toString());
            if (item instanceof XsInt || item instanceof XsLong || item instanceof XsInteger) return Double.valueOf(item.toString());
            return item instanceof XiNode ? (Object) dom.toDom((XiNode) item) : item.toString();
        }
        return value;
    }

    private static NamespaceContext namespaces(final NamespaceImporter mapper) {
        return new NamespaceContext() {
            public String getNamespaceURI(String prefix) {
                if (mapper == null) return "urn:x-prefix:" + prefix;
                try {
                    return mapper.getNamespaceURIForPrefix(prefix);
                } catch (PrefixToNamespaceResolver.PrefixNotFoundException e) {
                    return XMLConstants.NULL_NS_URI;
                }
            }

            public String getPrefix(String uri) {
                try {
                    return mapper == null ? null : mapper.getPrefixForNamespaceURI(uri);
                } catch (RuntimeException e) {
                    return null;
                }
            }

            public Iterator getPrefixes(String uri) {
                String p = getPrefix(uri);
                return (p == null ? Collections.emptyList() : Collections.singletonList(p)).iterator();
            }
        };
    }

    private static XPathFunctionResolver functions(final FunctionResolver resolver) {
        return new XPathFunctionResolver() {
            public XPathFunction resolveFunction(QName name, int arity) {
                FunctionNamespace ns = resolver == null ? null : resolver.getNamespace(name.getNamespaceURI());
                XPathFunction f = ns == null ? null : ns.get(name.getLocalPart());
                if (f instanceof InvokeJavaXFunction && ((InvokeJavaXFunction) f).getArity() != arity) return null;
                return f;
            }
        };
    }
}
