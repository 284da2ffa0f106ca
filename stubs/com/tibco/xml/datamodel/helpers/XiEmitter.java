// Stand-in for the outside XML library's emitter that writes into a node tree.
package com.tibco.xml.datamodel.helpers;

import com.tibco.xml.data.XmlFragmentEmitter;
import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.data.primitive.XmlNodeKind;
import com.tibco.xml.datamodel.XiNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Appends what is emitted to a parent node. Namespace declarations go on the next element
 * opened; CDATA becomes ordinary text.
 */
public class XiEmitter implements XmlFragmentEmitter {
    private XiNode current;
    private final List pendingNamespaces = new ArrayList();

    public XiEmitter(XiNode parent) {
        this.current = parent;
    }

    public void declareNamespace(String uri, String prefix) {
        pendingNamespaces.add(current.getNodeFactory().createNamespace(prefix, uri));
    }

    public void declareExistingPrefix(String prefix, String uri) {
        declareNamespace(uri, prefix);
    }

    public void openElement(ExpandedName name) {
        XiNode e = current.appendElement(name);
        for (int i = 0; i < pendingNamespaces.size(); i++) e.setNamespace((XiNode) pendingNamespaces.get(i));
        pendingNamespaces.clear();
        current = e;
    }

    public void attribute(ExpandedName name, String value) {
        current.setAttributeStringValue(name, value);
    }

    public void text(String value) {
        XiNode last = current.getLastChild();
        if (last != null && last.getNodeKind() == XmlNodeKind.TEXT) last.setStringValue(last.getStringValue() + value);
        else if (value.length() > 0) current.appendChild(current.getNodeFactory().createText(value));
    }

    public void cdata(String value) {
        text(value);
    }

    public void closeElement() {
        current = current.getParentNode();
    }
}
