// Stand-in for the outside XML library's SAX-to-text serializer.
package com.tibco.sax;

import java.io.Writer;

import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.ext.LexicalHandler;

/** A SAX ContentHandler writing XML text, through the JDK's identity transformer. */
public class SAXSerializer implements ContentHandler, LexicalHandler {
    private final TransformerHandler out;

    public SAXSerializer(Writer writer) {
        try {
            out = ((SAXTransformerFactory) SAXTransformerFactory.newInstance()).newTransformerHandler();
        } catch (TransformerConfigurationException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        out.setResult(new StreamResult(writer));
    }

    public void setDocumentLocator(Locator locator) {
        out.setDocumentLocator(locator);
    }

    public void startDocument() throws SAXException {
        out.startDocument();
    }

    public void endDocument() throws SAXException {
        out.endDocument();
    }

    public void startPrefixMapping(String prefix, String uri) throws SAXException {
        out.startPrefixMapping(prefix, uri);
    }

    public void endPrefixMapping(String prefix) throws SAXException {
        out.endPrefixMapping(prefix);
    }

    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        out.startElement(uri, localName, qName, atts);
    }

    public void endElement(String uri, String localName, String qName) throws SAXException {
        out.endElement(uri, localName, qName);
    }

    public void characters(char[] ch, int start, int length) throws SAXException {
        out.characters(ch, start, length);
    }

    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
        out.ignorableWhitespace(ch, start, length);
    }

    public void processingInstruction(String target, String data) throws SAXException {
        out.processingInstruction(target, data);
    }

    public void skippedEntity(String name) throws SAXException {
        out.skippedEntity(name);
    }

    public void comment(char[] ch, int start, int length) throws SAXException {
        out.comment(ch, start, length);
    }

    public void startDTD(String name, String publicId, String systemId) throws SAXException {
        out.startDTD(name, publicId, systemId);
    }

    public void endDTD() throws SAXException {
        out.endDTD();
    }

    public void startEntity(String name) throws SAXException {
        out.startEntity(name);
    }

    public void endEntity(String name) throws SAXException {
        out.endEntity(name);
    }

    public void startCDATA() throws SAXException {
        out.startCDATA();
    }

    public void endCDATA() throws SAXException {
        out.endCDATA();
    }
}
