// Stand-in for the outside XML library's bridge from content events to SAX events.
package com.tibco.xml.processor;

import com.tibco.xml.channel.infoset.XmlContentHandler;
import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.data.primitive.NamespaceToPrefixResolver;
import com.tibco.xml.data.primitive.XmlTypedValue;
import com.tibco.xml.schema.SmAttribute;
import com.tibco.xml.schema.SmElement;
import com.tibco.xml.schema.SmType;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.NamespaceSupport;

/**
 * Turns content events into SAX2 events (namespace-aware, with qualified names). A start tag is
 * held back until its attributes are known; names whose namespace has no prefix in scope get
 * one declared (ns0, ns1, ...), and an unqualified element under a default namespace undeclares it.
 */
public class XmlContent2SAXContent implements XmlContentHandler, NamespaceToPrefixResolver {
    private ContentHandler out;
    private LexicalHandler lexical;
    private final NamespaceSupport ns = new NamespaceSupport();
    private final List pendingPrefixes = new ArrayList();
    private ExpandedName pendingName;
    private final List pendingAttributes = new ArrayList();
    private final List openNames = new ArrayList();
    private final List declared = new ArrayList();
    private int generated;

    public XmlContent2SAXContent(ContentHandler out) {
        setContentHandler(out);
    }

    /** The target; a target that is also a LexicalHandler gets comments. */
    protected void setContentHandler(ContentHandler out) {
        this.out = out;
        this.lexical = out instanceof LexicalHandler ? (LexicalHandler) out : null;
    }

    public void setDocumentLocator(Locator locator) {
        if (out != null) out.setDocumentLocator(locator);
    }

    public void startDocument() throws SAXException {
        out.startDocument();
    }

    public void endDocument() throws SAXException {
        flush();
        out.endDocument();
    }

    public void prefixMapping(String prefix, String uri) throws SAXException {
        flush();
        pendingPrefixes.add(new String[] {prefix == null ? "" : prefix, uri == null ? "" : uri});
    }

    public void startElement(ExpandedName name, SmElement declaration, SmType actualType) throws SAXException {
        flush();
        pendingName = name;
    }

    public void attribute(ExpandedName name, String value, SmAttribute declaration) throws SAXException {
        if (pendingName == null) throw new SAXException("Attribute " + name + " outside a start tag");
        pendingAttributes.add(new Object[] {name, value});
    }

    public void attribute(ExpandedName name, XmlTypedValue value, SmAttribute declaration) throws SAXException {
        if (pendingName == null) throw new SAXException("Attribute " + name + " outside a start tag");
        pendingAttributes.add(new Object[] {name, value});
    }

    public void endElement(ExpandedName name, SmElement declaration, SmType actualType) throws SAXException {
        flush();
        String[] open = (String[]) openNames.remove(openNames.size() - 1);
        out.endElement(open[0], open[1], open[2]);
        List prefixes = (List) declared.remove(declared.size() - 1);
        for (int i = prefixes.size() - 1; i >= 0; i--) out.endPrefixMapping((String) prefixes.get(i));
        ns.popContext();
    }

    public void text(String value, boolean mixed) throws SAXException {
        flush();
        out.characters(value.toCharArray(), 0, value.length());
    }

    public void text(XmlTypedValue value, boolean mixed) throws SAXException {
        flush();
        text(value.getSerializedForm(this), mixed);
    }

    public void ignorableWhitespace(String value, boolean mixed) throws SAXException {
        text(value, mixed);
    }

    public void comment(String value) throws SAXException {
        flush();
        if (lexical != null) lexical.comment(value.toCharArray(), 0, value.length());
    }

    public void processingInstruction(String target, String data) throws SAXException {
        flush();
        out.processingInstruction(target, data);
    }

    public void skippedEntity(String name) throws SAXException {
        flush();
        out.skippedEntity(name);
    }

    /** The prefix in scope for uri; while a start tag is open, a missing one is declared on it. */
    public String getPrefixForNamespaceURI(String uri) throws NamespaceNotFoundException {
        if (pendingName == null && uri.length() > 0 && !uri.equals(ns.getURI("")) && bound(uri) == null) {
            throw new NamespaceNotFoundException(uri);
        }
        return prefixFor(uri, false);
    }

    private String prefixFor(String uri, boolean attribute) {
        if (uri.length() == 0) return "";
        if (!attribute && uri.equals(ns.getURI(""))) return "";
        if (bound(uri) != null) return bound(uri);
        String p;
        do {
            p = "ns" + generated++;
        } while (ns.getURI(p) != null);
        declare(p, uri);
        return p;
    }

    /** A non-empty prefix bound to uri in scope now, or null. */
    private String bound(String uri) {
        Enumeration e = ns.getPrefixes(uri);
        return e.hasMoreElements() ? (String) e.nextElement() : null;
    }

    private void declare(String prefix, String uri) {
        ns.declarePrefix(prefix, uri);
        List level = (List) declared.get(declared.size() - 1);
        if (!level.contains(prefix)) level.add(prefix);
    }

    private void flush() throws SAXException {
        if (pendingName == null) return;
        ns.pushContext();
        declared.add(new ArrayList());
        for (int i = 0; i < pendingPrefixes.size(); i++) {
            String[] d = (String[]) pendingPrefixes.get(i);
            declare(d[0], d[1]);
        }
        pendingPrefixes.clear();
        String uri = pendingName.getNamespaceURI();
        if (uri.length() == 0 && ns.getURI("") != null && ns.getURI("").length() > 0) declare("", "");
        String prefix = prefixFor(uri, false);
        AttributesImpl atts = new AttributesImpl();
        for (int i = 0; i < pendingAttributes.size(); i++) {
            Object[] a = (Object[]) pendingAttributes.get(i);
            ExpandedName an = (ExpandedName) a[0];
            String ap = prefixFor(an.getNamespaceURI(), true);
            String v = a[1] instanceof XmlTypedValue ? ((XmlTypedValue) a[1]).getSerializedForm(this) : (String) a[1];
            atts.addAttribute(an.getNamespaceURI(), an.getLocalName(), qname(ap, an.getLocalName()), "CDATA", v);
        }
        pendingAttributes.clear();
        List prefixes = (List) declared.get(declared.size() - 1);
        for (int i = 0; i < prefixes.size(); i++) {
            String p = (String) prefixes.get(i);
            String u = ns.getURI(p);
            out.startPrefixMapping(p, u == null ? "" : u);
        }
        String[] open = {uri, pendingName.getLocalName(), qname(prefix, pendingName.getLocalName())};
        pendingName = null;
        openNames.add(open);
        out.startElement(open[0], open[1], open[2], atts);
    }

    private static String qname(String prefix, String local) {
        return prefix.length() == 0 ? local : prefix + ":" + local;
    }
}
