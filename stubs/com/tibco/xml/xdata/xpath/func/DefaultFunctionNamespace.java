// Stand-in for the outside XML library's function namespace filled with Java method functions.
package com.tibco.xml.xdata.xpath.func;

import com.tibco.xml.xdata.xpath.FunctionNamespace;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.xpath.XPathFunction;

public class DefaultFunctionNamespace implements FunctionNamespace {
    private final String namespaceURI;
    private final Map functions = new LinkedHashMap();
    private boolean builtIn;
    private String suggestedPrefix;
    private String loadErrorMessage;

    public DefaultFunctionNamespace(String namespaceURI) {
        this.namespaceURI = namespaceURI;
    }

    public String getNamespaceURI() {
        return namespaceURI;
    }

    public void add(InvokeJavaMethodXFunction function) {
        functions.put(function.getName(), function);
    }

    public XPathFunction get(String localName) {
        return (XPathFunction) functions.get(localName);
    }

    /** The loader of the functions' class, or null when there are none. */
    public ClassLoader getClassLoader() {
        return functions.isEmpty() ? null : ((InvokeJavaXFunction) functions.values().iterator().next()).getMethod().getDeclaringClass().getClassLoader();
    }

    public void setBuiltIn(boolean builtIn) {
        this.builtIn = builtIn;
    }

    public void setSuggestedPrefix(String prefix) {
        this.suggestedPrefix = prefix;
    }

    public void setLoadErrorMessage(String message) {
        this.loadErrorMessage = message;
    }

    public String toString() {
        return namespaceURI + (suggestedPrefix == null ? "" : " (" + suggestedPrefix + ")") + (builtIn ? " built-in" : "")
                + (loadErrorMessage == null ? "" : ": " + loadErrorMessage);
    }
}
