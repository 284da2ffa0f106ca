// Stand-in for the outside XML library's content event handler (names as expanded names, typed values).
package com.tibco.xml.channel.infoset;

import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.data.primitive.XmlTypedValue;
import com.tibco.xml.schema.SmAttribute;
import com.tibco.xml.schema.SmElement;
import com.tibco.xml.schema.SmType;

import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * Content events. The namespace declarations of an element come as prefixMapping before its
 * startElement; its attributes come right after startElement, before any content.
 */
public interface XmlContentHandler {
    void setDocumentLocator(Locator locator);

    void startDocument() throws SAXException;

    void endDocument() throws SAXException;

    void prefixMapping(String prefix, String uri) throws SAXException;

    void startElement(ExpandedName name, SmElement declaration, SmType actualType) throws SAXException;

    void endElement(ExpandedName name, SmElement declaration, SmType actualType) throws SAXException;

    void attribute(ExpandedName name, String value, SmAttribute declaration) throws SAXException;

    void attribute(ExpandedName name, XmlTypedValue value, SmAttribute declaration) throws SAXException;

    void text(String value, boolean mixed) throws SAXException;

    void text(XmlTypedValue value, boolean mixed) throws SAXException;

    void ignorableWhitespace(String value, boolean mixed) throws SAXException;

    void comment(String value) throws SAXException;

    void processingInstruction(String target, String data) throws SAXException;

    void skippedEntity(String name) throws SAXException;
}
