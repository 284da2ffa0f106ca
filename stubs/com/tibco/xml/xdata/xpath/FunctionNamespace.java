// Stand-in for the outside XML library's set of XPath functions sharing a namespace URI.
package com.tibco.xml.xdata.xpath;

import javax.xml.xpath.XPathFunction;

public interface FunctionNamespace {
    String getNamespaceURI();

    /** The function of that local name, or null. */
    XPathFunction get(String localName);
}
