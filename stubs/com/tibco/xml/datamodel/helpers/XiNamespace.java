// Stand-in for the outside XML library's namespace declaration helper.
package com.tibco.xml.datamodel.helpers;

import com.tibco.xml.datamodel.XiNode;

public class XiNamespace {
    /** Declares prefix ("" for the default namespace) bound to uri on the node. */
    public static void setNamespace(XiNode node, String prefix, String uri) {
        node.setNamespace(node.getNodeFactory().createNamespace(prefix, uri));
    }
}
