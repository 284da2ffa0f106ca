// Stand-in for the outside XML library's tree builder (content events or SAX events in, nodes out).
package com.tibco.xml.datamodel.nodes;

import com.tibco.xml.channel.infoset.XmlContentHandler;
import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.data.primitive.XmlNodeKind;
import com.tibco.xml.data.primitive.XmlTypedValue;
import com.tibco.xml.datamodel.XiFactory;
import com.tibco.xml.datamodel.XiFactoryFactory;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.schema.SmAttribute;
import com.tibco.xml.schema.SmElement;
import com.tibco.xml.schema.SmType;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.ext.LexicalHandler;

/**
 * Builds a tree from content events or from namespace-aware SAX2 events (a parser's or a
 * transformer's). Namespace declarations become namespace nodes of the element that follows;
 * adjacent text becomes one text node. {@link #getNode()} gives the document when the events
 * began with startDocument, otherwise the (first) top-level node built.
 */
public class Builder implements XmlContentHandler, ContentHandler, LexicalHandler {
    private final XiFactory factory;
    private final XiNode root;
    private XiNode current;
    private boolean document;
    private final List pendingNamespaces = new ArrayList();

    public Builder() {
        this(XiFactoryFactory.newInstance());
    }

    public Builder(XiFactory factory) {
        this.factory = factory;
        this.root = factory.createDocument();
        this.current = root;
    }

    public XiNode getNode() {
        return document ? root : root.getFirstChild();
    }

    // shared events

    public void setDocumentLocator(Locator locator) {
    }

    public void startDocument() {
        document = true;
    }

    public void endDocument() {
    }

    public void processingInstruction(String target, String data) {
        current.appendChild(factory.createProcessingInstruction(target, data));
    }

    public void skippedEntity(String name) {
    }

    // content events

    public void prefixMapping(String prefix, String uri) {
        pendingNamespaces.add(factory.createNamespace(prefix, uri));
    }

    public void startElement(ExpandedName name, SmElement declaration, SmType actualType) {
        XiNode e = factory.createElement(name);
        e.setType(actualType);
        for (int i = 0; i < pendingNamespaces.size(); i++) e.setNamespace((XiNode) pendingNamespaces.get(i));
        pendingNamespaces.clear();
        current = current.appendChild(e);
    }

    public void endElement(ExpandedName name, SmElement declaration, SmType actualType) {
        current = current.getParentNode();
    }

    public void attribute(ExpandedName name, String value, SmAttribute declaration) {
        current.setAttribute(factory.createAttribute(name, value));
    }

    public void attribute(ExpandedName name, XmlTypedValue value, SmAttribute declaration) {
        current.setAttribute(factory.createAttribute(name, value.getSerializedForm(current)));
    }

    public void text(String value, boolean mixed) {
        XiNode last = current.getLastChild();
        if (last != null && last.getNodeKind() == XmlNodeKind.TEXT) {
            last.setStringValue(last.getStringValue() + value);
        } else if (value.length() > 0) {
            current.appendChild(factory.createText(value));
        }
    }

    public void text(XmlTypedValue value, boolean mixed) {
        text(value.getSerializedForm(current), mixed);
    }

    public void ignorableWhitespace(String value, boolean mixed) {
        text(value, mixed);
    }

    public void comment(String value) {
        current.appendChild(factory.createComment(value));
    }

    // SAX2 events

    public void startPrefixMapping(String prefix, String uri) {
        prefixMapping(prefix, uri);
    }

    public void endPrefixMapping(String prefix) {
    }

    public void startElement(String uri, String localName, String qName, Attributes atts) {
        startElement(ExpandedName.makeName(uri, localName.length() > 0 ? localName : qName), null, null);
        for (int i = 0; i < atts.getLength(); i++) {
            String q = atts.getQName(i);
            if (q.equals("xmlns") || q.startsWith("xmlns:")) continue;
            String local = atts.getLocalName(i);
            attribute(ExpandedName.makeName(atts.getURI(i), local.length() > 0 ? local : q), atts.getValue(i), null);
        }
    }

    public void endElement(String uri, String localName, String qName) {
        endElement((ExpandedName) null, null, null);
    }

    public void characters(char[] ch, int start, int length) {
        text(new String(ch, start, length), false);
    }

    public void ignorableWhitespace(char[] ch, int start, int length) {
        characters(ch, start, length);
    }

    public void comment(char[] ch, int start, int length) {
        comment(new String(ch, start, length));
    }

    public void startDTD(String name, String publicId, String systemId) {
    }

    public void endDTD() {
    }

    public void startEntity(String name) {
    }

    public void endEntity(String name) {
    }

    public void startCDATA() {
    }

    public void endCDATA() {
    }
}
