// Stand-in for the outside XML library's cursor over a node tree.
package com.tibco.xml.datamodel.helpers;

import com.tibco.xml.data.cursor.XmlCursor;
import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.data.primitive.XmlNodeKind;
import com.tibco.xml.datamodel.XiNode;

public class XmlCursor4XiNode implements XmlCursor {
    private XiNode node;

    public XmlCursor4XiNode(XiNode node) {
        this.node = node;
    }

    /** The node the cursor is on. */
    public XiNode getNode() {
        return node;
    }

    public XmlNodeKind getNodeKind() {
        return node.getNodeKind();
    }

    public ExpandedName getName() {
        return node.getName();
    }

    public String getStringValue() {
        return node.getStringValue();
    }

    public String getAttributeStringValue(ExpandedName name) {
        return node.getAttributeStringValue(name);
    }

    public boolean moveToFirstChild() {
        return moveTo(node.getFirstChild());
    }

    public boolean moveToFirstAttribute() {
        return moveTo(node.getFirstAttribute());
    }

    public boolean moveToFollowingSibling() {
        return moveTo(node.getNextSibling());
    }

    public boolean moveToParent() {
        return moveTo(node.getParentNode());
    }

    private boolean moveTo(XiNode to) {
        if (to == null) return false;
        node = to;
        return true;
    }
}
