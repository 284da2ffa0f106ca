// Stand-in for the outside SOAP library's factory of XML element holders.
package com.tibco.xml.soap.helpers;

import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.soap.api.data.XmlElement;

import java.util.Iterator;

public class XmlElementHelper {
    public static XmlElement createXmlElement() {
        return new XmlElement();
    }

    /** A fragment holding a copy of node, with the namespace declarations in scope at it (for QName values). */
    public static XmlElement createXmlElement(XiNode node) {
        XmlElement element = new XmlElement();
        XiNode copy = element.getFragment().appendChild(node.copy());
        for (Iterator i = node.getPrefixes(); i.hasNext();) {
            String prefix = (String) i.next();
            copy.setNamespace(node.getNodeFactory().createNamespace(prefix, node.getNamespaceURIForPrefix(prefix)));
        }
        return element;
    }
}
