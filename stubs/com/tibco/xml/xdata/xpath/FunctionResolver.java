// Stand-in for the outside XML library's lookup of XPath function namespaces.
package com.tibco.xml.xdata.xpath;

import java.util.Iterator;

/** Finds the extension functions of a namespace URI; the XPath 1.0 core functions need none. */
public interface FunctionResolver {
    /** The functions of the namespace, or null. */
    FunctionNamespace getNamespace(String namespaceURI);

    /** All namespaces known (FunctionNamespace). */
    Iterator getNamespaces();
}
