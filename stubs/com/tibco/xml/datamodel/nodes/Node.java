// Stand-in for the outside XML library's tree node implementation (all node kinds but elements).
package com.tibco.xml.datamodel.nodes;

import com.tibco.xml.channel.infoset.XmlContentHandler;
import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.data.primitive.XmlNodeKind;
import com.tibco.xml.data.primitive.XmlTypedValue;
import com.tibco.xml.datamodel.XiFactory;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.schema.SmType;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.NoSuchElementException;
import java.util.Set;

import org.xml.sax.SAXException;

/**
 * A node of the tree. Children, attributes and namespace declarations are each a doubly linked
 * list; every node knows the list it is in. Elements are {@link Element}s.
 */
public class Node implements XiNode {
    static final String XML_NS = "http://www.w3.org/XML/1998/namespace";

    private final XmlNodeKind kind;
    private final XiFactory factory;
    ExpandedName name;
    String value;
    private SmType type;

    Node parent;
    private Chain chain;
    private Node prev, next;
    final Chain children = new Chain(), attributes = new Chain(), namespaces = new Chain();

    public Node(XiFactory factory, XmlNodeKind kind, ExpandedName name, String value) {
        this.factory = factory;
        this.kind = kind;
        this.name = name;
        this.value = value;
    }

    public XmlNodeKind getNodeKind() {
        return kind;
    }

    public ExpandedName getName() {
        return name;
    }

    public XiFactory getNodeFactory() {
        return factory;
    }

    public XiNode getParentNode() {
        return parent;
    }

    public XiNode getFirstChild() {
        return children.first;
    }

    public XiNode getLastChild() {
        return children.last;
    }

    public XiNode getNextSibling() {
        return next;
    }

    public XiNode getPreviousSibling() {
        return prev;
    }

    public boolean hasNextSibling() {
        return next != null;
    }

    public boolean hasChildNodes() {
        return children.first != null;
    }

    public Iterator getChildren() {
        return children.iterator();
    }

    public Iterator getAttributes() {
        return attributes.iterator();
    }

    public Iterator getNamespaces() {
        return namespaces.iterator();
    }

    public XiNode getFirstAttribute() {
        return attributes.first;
    }

    public XiNode appendChild(XiNode child) {
        return insertBefore(child, null);
    }

    public XiNode insertBefore(XiNode child, XiNode before) {
        if (kind != XmlNodeKind.ELEMENT && kind != XmlNodeKind.DOCUMENT) {
            throw new IllegalStateException("A " + kind + " node has no children");
        }
        Node c = (Node) child;
        if (c.kind == XmlNodeKind.ATTRIBUTE || c.kind == XmlNodeKind.NAMESPACE || c.kind == XmlNodeKind.DOCUMENT) {
            throw new IllegalArgumentException("A " + c.kind + " node is not a child");
        }
        if (before != null && before.getParentNode() != this) {
            throw new IllegalArgumentException("Not a child of this node");
        }
        for (XiNode a = this; a != null; a = a.getParentNode()) {
            if (a == c) throw new IllegalArgumentException("A node cannot contain itself");
        }
        if (c.parent != null) c.parent.removeChild(c);
        children.insert(this, c, (Node) before);
        return c;
    }

    public XiNode removeChild(XiNode child) {
        if (child.getParentNode() != this || ((Node) child).chain != children) {
            throw new IllegalArgumentException("Not a child of this node");
        }
        children.remove((Node) child);
        return child;
    }

    public void removeChild(XiNode child, boolean mergeText) {
        Node before = ((Node) child).prev, after = ((Node) child).next;
        removeChild(child);
        if (mergeText && before != null && after != null && before.kind == XmlNodeKind.TEXT && after.kind == XmlNodeKind.TEXT) {
            before.value += after.value;
            children.remove(after);
        }
    }

    public XiNode appendElement(ExpandedName name) {
        return appendChild(factory.createElement(name));
    }

    public XiNode appendElement(ExpandedName name, String value) {
        XiNode e = appendElement(name);
        e.setStringValue(value);
        return e;
    }

    public XiNode appendElement(ExpandedName name, XmlTypedValue value) {
        XiNode e = appendElement(name);
        e.setTypedValue(value);
        return e;
    }

    public String getStringValue() {
        if (kind != XmlNodeKind.ELEMENT && kind != XmlNodeKind.DOCUMENT) {
            return value;
        }
        if (children.first != null && children.first == children.last && children.first.kind == XmlNodeKind.TEXT) {
            return children.first.value;
        }
        StringBuilder sb = new StringBuilder();
        appendText(sb);
        return sb.toString();
    }

    private void appendText(StringBuilder sb) {
        for (Node c = children.first; c != null; c = c.next) {
            if (c.kind == XmlNodeKind.TEXT) sb.append(c.value);
            else if (c.kind == XmlNodeKind.ELEMENT) c.appendText(sb);
        }
    }

    public void setStringValue(String value) {
        if (kind != XmlNodeKind.ELEMENT && kind != XmlNodeKind.DOCUMENT) {
            this.value = value;
            return;
        }
        while (children.first != null) children.remove(children.first);
        if (value != null && value.length() > 0) {
            children.insert(this, (Node) factory.createText(value), null);
        }
    }

    public void setTypedValue(XmlTypedValue value) {
        setStringValue(value == null ? null : value.getSerializedForm(this));
    }

    public SmType getType() {
        return type;
    }

    public void setType(SmType type) {
        this.type = type;
    }

    private Node findAttribute(ExpandedName name) {
        for (Node a = attributes.first; a != null; a = a.next) {
            if (a.name.equals(name)) return a;
        }
        return null;
    }

    public String getAttributeStringValue(ExpandedName name) {
        Node a = findAttribute(name);
        return a == null ? null : a.value;
    }

    public void setAttributeStringValue(ExpandedName name, String value) {
        setAttribute(factory.createAttribute(name, value));
    }

    public void setAttribute(XiNode attribute) {
        Node a = (Node) attribute;
        if (a.kind != XmlNodeKind.ATTRIBUTE) throw new IllegalArgumentException("Not an attribute");
        Node old = findAttribute(a.name);
        if (old == a) return;
        if (a.parent != null) a.parent.attributes.remove(a);
        attributes.insert(this, a, old);
        if (old != null) attributes.remove(old);
    }

    public XiNode removeAttribute(ExpandedName name) {
        Node a = findAttribute(name);
        if (a != null) attributes.remove(a);
        return a;
    }

    public void setNamespace(XiNode namespace) {
        Node n = (Node) namespace;
        if (n.kind != XmlNodeKind.NAMESPACE) throw new IllegalArgumentException("Not a namespace node");
        Node old = null;
        for (Node d = namespaces.first; d != null; d = d.next) {
            if (d.name.equals(n.name)) old = d;
        }
        if (old == n) return;
        if (n.parent != null) n.parent.namespaces.remove(n);
        namespaces.insert(this, n, old);
        if (old != null) namespaces.remove(old);
    }

    public XiNode copy() {
        Node c = kind == XmlNodeKind.ELEMENT ? new Element(factory, name) : new Node(factory, kind, name, value);
        c.type = type;
        for (Node n = namespaces.first; n != null; n = n.next) c.namespaces.insert(c, (Node) n.copy(), null);
        for (Node n = attributes.first; n != null; n = n.next) c.attributes.insert(c, (Node) n.copy(), null);
        for (Node n = children.first; n != null; n = n.next) c.children.insert(c, (Node) n.copy(), null);
        return c;
    }

    public void serialize(XmlContentHandler h) throws SAXException {
        if (kind == XmlNodeKind.ELEMENT) {
            for (Node n = namespaces.first; n != null; n = n.next) h.prefixMapping(n.name.getLocalName(), n.value);
            h.startElement(name, null, type);
            for (Node n = attributes.first; n != null; n = n.next) h.attribute(n.name, n.value, null);
        }
        if (kind == XmlNodeKind.ELEMENT || kind == XmlNodeKind.DOCUMENT) {
            for (Node n = children.first; n != null; n = n.next) n.serialize(h);
            if (kind == XmlNodeKind.ELEMENT) h.endElement(name, null, type);
        } else if (kind == XmlNodeKind.TEXT) {
            h.text(value, false);
        } else if (kind == XmlNodeKind.COMMENT) {
            h.comment(value);
        } else if (kind == XmlNodeKind.PROCESSING_INSTRUCTION) {
            h.processingInstruction(name.getLocalName(), value);
        } else if (kind == XmlNodeKind.ATTRIBUTE) {
            h.attribute(name, value, null);
        } else if (kind == XmlNodeKind.NAMESPACE) {
            h.prefixMapping(name.getLocalName(), value);
        }
    }

    // namespace context: the declarations in scope at this node

    public String getNamespaceURIForPrefix(String prefix) throws PrefixNotFoundException {
        if ("xml".equals(prefix)) return XML_NS;
        for (Node e = this; e != null; e = e.parent) {
            for (Node d = e.namespaces.first; d != null; d = d.next) {
                if (d.name.getLocalName().equals(prefix)) return d.value;
            }
        }
        if (prefix == null || prefix.length() == 0) return "";
        throw new PrefixNotFoundException(prefix);
    }

    /** A prefix bound to uri here, a non-default one if there is one. */
    public String getPrefixForNamespaceURI(String uri) throws NamespaceNotFoundException {
        if (uri == null || uri.length() == 0) return "";
        String found = null;
        for (Iterator i = getPrefixes(); i.hasNext();) {
            String p = (String) i.next();
            if (uri.equals(getNamespaceURIForPrefix(p)) && (found == null || found.length() == 0)) found = p;
        }
        if (found == null) throw new NamespaceNotFoundException(uri);
        return found;
    }

    public Iterator getPrefixes() {
        Set prefixes = new LinkedHashSet();
        for (Node e = this; e != null; e = e.parent) {
            for (Node d = e.namespaces.first; d != null; d = d.next) prefixes.add(d.name.getLocalName());
        }
        return prefixes.iterator();
    }

    public String toString() {
        return kind + (name == null ? "" : " " + name) + (value == null ? "" : " \"" + value + "\"");
    }

    /** One list of nodes (the children, the attributes or the namespaces of a node). */
    static final class Chain {
        Node first, last;

        void insert(Node owner, Node n, Node before) {
            n.parent = owner;
            n.chain = this;
            n.next = before;
            n.prev = before == null ? last : before.prev;
            if (n.prev == null) first = n;
            else n.prev.next = n;
            if (before == null) last = n;
            else before.prev = n;
        }

        void remove(Node n) {
            if (n.prev == null) first = n.next;
            else n.prev.next = n.next;
            if (n.next == null) last = n.prev;
            else n.next.prev = n.prev;
            n.parent = null;
            n.chain = null;
            n.prev = n.next = null;
        }

        Iterator iterator() {
            return new Iterator() {
                Node at = first, lastReturned;

                public boolean hasNext() {
                    return at != null;
                }

                public Object next() {
                    if (at == null) throw new NoSuchElementException();
                    lastReturned = at;
                    at = at.next;
                    return lastReturned;
                }

                public void remove() {
                    if (lastReturned == null) throw new IllegalStateException();
                    Chain.this.remove(lastReturned);
                    lastReturned = null;
                }
            };
        }
    }
}
