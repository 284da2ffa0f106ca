// Stand-in for the outside XML library's value of an XPath variable (a node or a number).
package com.tibco.xml.xdata.xpath;

import com.tibco.xml.data.primitive.XmlNodeKind;
import com.tibco.xml.datamodel.XiFactoryFactory;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.datamodel.XiParser;
import com.tibco.xml.datamodel.helpers.XiSerializer;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StringReader;

import org.xml.sax.InputSource;

/**
 * A variable's value: a node (usually a document) or a number. Serialized, a node travels as
 * XML text and is parsed again on first use or by VariableList.restore.
 */
public class Variable implements Serializable {
    private static final long serialVersionUID = 1L;

    private transient XiNode node;
    private double number;
    /** XML text of the node after deserialization, until it is parsed again. */
    private String pendingXml;
    private boolean pendingIsDocument;

    public Variable(XiNode node) {
        this.node = node;
        this.number = Double.NaN;
    }

    public Variable(double number) {
        this.number = number;
    }

    /** The node, or null for a number. */
    public synchronized XiNode getValue() {
        if (pendingXml != null) {
            try {
                XiNode doc = new XiParser(XiFactoryFactory.newInstance()).parse(new InputSource(new StringReader(pendingXml)));
                node = pendingIsDocument ? doc : doc.getFirstChild();
                if (!pendingIsDocument) doc.removeChild(node);
            } catch (Exception e) {
                throw new IllegalStateException("Cannot restore variable value: " + e.getMessage(), e);
            }
            pendingXml = null;
        }
        return node;
    }

    /** The number; for a node, the number its string value spells (NaN if none). */
    public double getNumber() {
        XiNode n = getValue();
        if (n == null) return number;
        try {
            return Double.parseDouble(n.getStringValue().trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    /**
     * Appends a copy of the other variable's element (the document element of a document) to
     * this variable's element, the document element of this document.
     */
    public void accumulate(Variable other) {
        XiNode target = element(getValue());
        XiNode item = element(other.getValue());
        if (target != null && item != null) target.appendChild(item.copy());
    }

    private static XiNode element(XiNode n) {
        if (n == null || n.getNodeKind() != XmlNodeKind.DOCUMENT) return n;
        for (XiNode c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c.getNodeKind() == XmlNodeKind.ELEMENT) return c;
        }
        return null;
    }

    private synchronized void writeObject(ObjectOutputStream out) throws IOException {
        XiNode n = getValue();
        pendingIsDocument = n != null && n.getNodeKind() == XmlNodeKind.DOCUMENT;
        pendingXml = n == null ? null : XiSerializer.serialize(n);
        try {
            out.defaultWriteObject();
        } finally {
            pendingXml = null;
        }
    }

    public String toString() {
        XiNode n = getValue();
        return n == null ? String.valueOf(number) : XiSerializer.serialize(n);
    }
}
