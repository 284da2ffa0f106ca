// Stand-in for the outside XML library's node factory.
package com.tibco.xml.datamodel;

import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.data.primitive.XmlNodeKind;
import com.tibco.xml.datamodel.nodes.Element;
import com.tibco.xml.datamodel.nodes.Node;

/** Creates parentless nodes of the tree. */
public class XiFactory {
    public XiNode createDocument() {
        return new Node(this, XmlNodeKind.DOCUMENT, null, null);
    }

    /** A document with a system id (kept as the document's string name). */
    public XiNode createDocument(String systemId) {
        return new Node(this, XmlNodeKind.DOCUMENT, null, systemId);
    }

    public XiNode createElement(ExpandedName name) {
        return new Element(this, name);
    }

    public XiNode createAttribute(ExpandedName name, String value) {
        return new Node(this, XmlNodeKind.ATTRIBUTE, name, value);
    }

    /** A namespace declaration: prefix ("" for the default namespace) bound to uri. */
    public XiNode createNamespace(String prefix, String uri) {
        return new Node(this, XmlNodeKind.NAMESPACE, ExpandedName.makeName(prefix == null ? "" : prefix), uri);
    }

    public XiNode createText(String value) {
        return new Node(this, XmlNodeKind.TEXT, null, value);
    }

    public XiNode createComment(String value) {
        return new Node(this, XmlNodeKind.COMMENT, null, value);
    }

    public XiNode createProcessingInstruction(String target, String data) {
        return new Node(this, XmlNodeKind.PROCESSING_INSTRUCTION, ExpandedName.makeName(target), data);
    }
}
