// Stand-in for the outside XML library's helpers for unqualified attributes.
package com.tibco.xml.datamodel.helpers;

import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.datamodel.XiNode;

public class XiAttribute {
    /** The value of the attribute of that local name in no namespace, or null. */
    public static String getStringValue(XiNode node, String localName) {
        return node.getAttributeStringValue(ExpandedName.makeName(localName));
    }

    public static void setStringValue(XiNode node, String localName, String value) {
        node.setAttributeStringValue(ExpandedName.makeName(localName), value);
    }

    /** The attribute node, or null. */
    public static XiNode getNode(XiNode node, String localName) {
        ExpandedName name = ExpandedName.makeName(localName);
        for (XiNode a = node.getFirstAttribute(); a != null; a = a.getNextSibling()) {
            if (a.getName().equals(name)) return a;
        }
        return null;
    }
}
