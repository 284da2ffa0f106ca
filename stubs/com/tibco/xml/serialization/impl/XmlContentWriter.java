// Stand-in for the outside XML library's writer of content events as XML text.
package com.tibco.xml.serialization.impl;

import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.data.primitive.XmlTypedValue;
import com.tibco.xml.processor.XmlContent2SAXContent;
import com.tibco.xml.schema.SmElement;
import com.tibco.xml.schema.SmType;
import com.tibco.xml.serialization.XmlAtomicValueSerializer;

import java.io.Writer;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.SAXException;

/** Writes content events as XML text through the JDK's identity transformer. */
public class XmlContentWriter extends XmlContent2SAXContent {
    private final TransformerHandler handler;
    private final Transformer transformer;
    private final Writer out;
    private XmlAtomicValueSerializer atomicValueSerializer;
    private boolean indent, afterEnd;
    private String pendingSpace;

    public XmlContentWriter(Writer out, String encoding) {
        super(null);
        this.out = out;
        try {
            handler = ((SAXTransformerFactory) SAXTransformerFactory.newInstance()).newTransformerHandler();
            setContentHandler(handler);
            transformer = handler.getTransformer();
        } catch (TransformerConfigurationException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        if (encoding != null) transformer.setOutputProperty(OutputKeys.ENCODING, encoding);
    }

    public void setOmitXmlDeclaration(Boolean omit) {
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, Boolean.TRUE.equals(omit) ? "yes" : "no");
    }

    /**
     * Indents element content by two spaces a level. The whitespace-only text that stood
     * between tags is left out then; that of an element holding nothing else is kept.
     */
    public void setIndent(Boolean indent) {
        this.indent = Boolean.TRUE.equals(indent);
        transformer.setOutputProperty(OutputKeys.INDENT, Boolean.TRUE.equals(indent) ? "yes" : "no");
        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
    }

    /** Output settings take effect here, so they must be made before. */
    public void startDocument() throws SAXException {
        handler.setResult(new StreamResult(out));
        super.startDocument();
    }

    public void setAtomicValueSerializer(XmlAtomicValueSerializer serializer) {
        this.atomicValueSerializer = serializer;
    }

    public void text(String value, boolean mixed) throws SAXException {
        if (indent && value.trim().length() == 0) {
            if (!afterEnd) pendingSpace = pendingSpace == null ? value : pendingSpace + value;
            return;
        }
        flushSpace();
        super.text(value, mixed);
    }

    public void startElement(ExpandedName name, SmElement declaration, SmType actualType) throws SAXException {
        pendingSpace = null;
        afterEnd = false;
        super.startElement(name, declaration, actualType);
    }

    public void endElement(ExpandedName name, SmElement declaration, SmType actualType) throws SAXException {
        flushSpace();
        super.endElement(name, declaration, actualType);
        afterEnd = true;
    }

    public void comment(String value) throws SAXException {
        flushSpace();
        super.comment(value);
        afterEnd = true;
    }

    public void processingInstruction(String target, String data) throws SAXException {
        flushSpace();
        super.processingInstruction(target, data);
        afterEnd = true;
    }

    private void flushSpace() throws SAXException {
        afterEnd = false;
        if (pendingSpace != null) super.text(pendingSpace, false);
        pendingSpace = null;
    }

    public void text(XmlTypedValue value, boolean mixed) throws SAXException {
        if (atomicValueSerializer == null) super.text(value, mixed);
        else text(atomicValueSerializer.serialize(value, this), mixed);
    }
}
