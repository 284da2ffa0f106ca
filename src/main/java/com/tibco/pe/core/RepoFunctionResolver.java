package com.tibco.pe.core;

import com.tibco.xml.xdata.xpath.FunctionNamespace;
import com.tibco.xml.xdata.xpath.FunctionResolver;

import java.util.Collections;
import java.util.Iterator;

/**
 * The XPath functions of a repository, for every mapping and condition: the XPath 1.0 core
 * functions come with the evaluator, so what is looked up here are the Java functions of the
 * cache ("java://" namespaces: custom function resources and the engine's own).
 */
public class RepoFunctionResolver implements FunctionResolver {
    private final JavaFunctionCache javaFunctions;

    public RepoFunctionResolver(JavaFunctionCache javaFunctions) {
        this.javaFunctions = javaFunctions;
    }

    public FunctionNamespace getNamespace(String namespaceURI) {
        return javaFunctions == null ? null : javaFunctions.getNamespace(namespaceURI);
    }

    public Iterator getNamespaces() {
        return javaFunctions == null ? Collections.EMPTY_LIST.iterator() : javaFunctions.getNamespaces();
    }
}
