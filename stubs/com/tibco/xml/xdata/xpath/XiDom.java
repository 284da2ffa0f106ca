// Stand-in helper of the outside XML library's XPath layer: shows node trees to the JDK's
// XPath and XSLT engines as DOM, and maps DOM results back to the original nodes.
package com.tibco.xml.xdata.xpath;

import com.tibco.xml.data.primitive.NamespaceToPrefixResolver;
import com.tibco.xml.data.primitive.XmlNodeKind;
import com.tibco.xml.datamodel.XiFactoryFactory;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.datamodel.XiParser;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMSource;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * One conversion session. A document node becomes a DOM document; any other node becomes a DOM
 * document holding it, so a variable is always seen as a document. Every DOM node made is
 * remembered, so results can be given back as the original nodes.
 */
public final class XiDom {
    private static final DOMImplementation DOM;

    static {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            DOM = f.newDocumentBuilder().getDOMImplementation();
        } catch (ParserConfigurationException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private final Map roots = new IdentityHashMap();
    private final Map toDom = new IdentityHashMap();
    private final Map toXi = new IdentityHashMap();

    /** An empty DOM document. */
    public static Document newDocument() {
        return DOM.createDocument(null, null, null);
    }

    /** The DOM document showing the node (the same one for the same node in this session). */
    public Document toDom(XiNode node) {
        Document doc = (Document) roots.get(node);
        if (doc == null) {
            doc = newDocument();
            if (node.getNodeKind() == XmlNodeKind.DOCUMENT) {
                map(doc, node);
                for (XiNode c = node.getFirstChild(); c != null; c = c.getNextSibling()) append(doc, doc, c);
            } else {
                append(doc, doc, node);
            }
            roots.put(node, doc);
        }
        return doc;
    }

    /** The DOM node standing for the node, converting its tree (from the node down) if needed. */
    public Node toDomNode(XiNode node) {
        if (!toDom.containsKey(node)) toDom(node);
        return (Node) toDom.get(node);
    }

    /** The original node of a DOM node made here; other DOM nodes are copied into a new tree. */
    public XiNode toXi(Node dom) {
        XiNode n = (XiNode) toXi.get(dom);
        if (n != null) return n;
        try {
            return new XiParser(XiFactoryFactory.newInstance()).parse(new DOMSource(dom));
        } catch (TransformerException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    private void append(Document doc, Node parent, XiNode n) {
        Node d;
        XmlNodeKind kind = n.getNodeKind();
        if (kind == XmlNodeKind.ELEMENT) {
            String eu = n.getName().getNamespaceURI(), ep = prefix(n, eu);
            Element e = doc.createElementNS(uri(eu), ep == null || ep.length() == 0 ? n.getName().getLocalName() : ep + ":" + n.getName().getLocalName());
            for (Iterator i = n.getNamespaces(); i.hasNext();) {
                XiNode ns = (XiNode) i.next();
                String p = ns.getName().getLocalName();
                e.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, p.length() == 0 ? "xmlns" : "xmlns:" + p, ns.getStringValue());
            }
            for (Iterator i = n.getAttributes(); i.hasNext();) {
                XiNode a = (XiNode) i.next();
                String u = a.getName().getNamespaceURI(), q = a.getName().getLocalName();
                if (u.length() > 0) {
                    // an attribute in a namespace needs a prefix: the one in scope, or a free nsN
                    String p = prefix(n, u);
                    for (int k = 0; p == null || p.length() == 0 || !(e.lookupNamespaceURI(p) == null || u.equals(e.lookupNamespaceURI(p))); k++) p = "ns" + k;
                    if (e.lookupNamespaceURI(p) == null) e.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:" + p, u);
                    q = p + ":" + q;
                }
                e.setAttributeNS(uri(u), q, a.getStringValue());
                map(e.getAttributeNodeNS(uri(u), a.getName().getLocalName()), a);
            }
            for (XiNode c = n.getFirstChild(); c != null; c = c.getNextSibling()) append(doc, e, c);
            d = e;
        } else if (kind == XmlNodeKind.TEXT) {
            d = doc.createTextNode(n.getStringValue());
        } else if (kind == XmlNodeKind.COMMENT) {
            d = doc.createComment(n.getStringValue());
        } else if (kind == XmlNodeKind.PROCESSING_INSTRUCTION) {
            d = doc.createProcessingInstruction(n.getName().getLocalName(), n.getStringValue());
        } else {
            return;
        }
        if (parent == doc && kind == XmlNodeKind.TEXT) return;
        parent.appendChild(d);
        map(d, n);
    }

    private void map(Node d, XiNode n) {
        toXi.put(d, n);
        toDom.put(n, d);
    }

    private static String uri(String u) {
        return u == null || u.length() == 0 ? null : u;
    }

    /** The prefix in scope at the element for the namespace, or null (then the default namespace is used). */
    private static String prefix(XiNode at, String uri) {
        if (uri == null || uri.length() == 0) return null;
        try {
            return at.getPrefixForNamespaceURI(uri);
        } catch (NamespaceToPrefixResolver.NamespaceNotFoundException e) {
            return null;
        }
    }
}
