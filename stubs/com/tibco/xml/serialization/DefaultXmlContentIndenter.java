// Stand-in for the outside XML library's indenting content filter.
package com.tibco.xml.serialization;

import com.tibco.xml.channel.infoset.XmlContentFilter;
import com.tibco.xml.channel.infoset.XmlContentHandler;
import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.data.primitive.XmlTypedValue;
import com.tibco.xml.schema.SmAttribute;
import com.tibco.xml.schema.SmElement;
import com.tibco.xml.schema.SmType;

import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * Passes events on, putting a line break and one indent per level before each start tag and
 * before each end tag that follows an end tag. Elements holding text keep it untouched.
 */
public class DefaultXmlContentIndenter implements XmlContentFilter {
    private final XmlContentHandler next;
    private String indentChars = "\t";
    private int depth;
    private boolean afterEnd, afterText, started;

    public DefaultXmlContentIndenter(XmlContentHandler next) {
        this.next = next;
    }

    public void setIndentChars(String indentChars) {
        this.indentChars = indentChars;
    }

    private void indent(int level) throws SAXException {
        StringBuilder sb = new StringBuilder("\n");
        for (int i = 0; i < level; i++) sb.append(indentChars);
        next.ignorableWhitespace(sb.toString(), false);
    }

    public void startElement(ExpandedName name, SmElement declaration, SmType actualType) throws SAXException {
        if (started && !afterText) indent(depth);
        started = true;
        depth++;
        afterEnd = afterText = false;
        next.startElement(name, declaration, actualType);
    }

    public void endElement(ExpandedName name, SmElement declaration, SmType actualType) throws SAXException {
        depth--;
        if (afterEnd) indent(depth);
        afterEnd = true;
        afterText = false;
        next.endElement(name, declaration, actualType);
    }

    public void text(String value, boolean mixed) throws SAXException {
        afterText = true;
        next.text(value, mixed);
    }

    public void text(XmlTypedValue value, boolean mixed) throws SAXException {
        afterText = true;
        next.text(value, mixed);
    }

    public void endDocument() throws SAXException {
        if (started) next.ignorableWhitespace("\n", false);
        next.endDocument();
    }

    public void setDocumentLocator(Locator locator) {
        next.setDocumentLocator(locator);
    }

    public void startDocument() throws SAXException {
        next.startDocument();
    }

    public void prefixMapping(String prefix, String uri) throws SAXException {
        next.prefixMapping(prefix, uri);
    }

    public void attribute(ExpandedName name, String value, SmAttribute declaration) throws SAXException {
        next.attribute(name, value, declaration);
    }

    public void attribute(ExpandedName name, XmlTypedValue value, SmAttribute declaration) throws SAXException {
        next.attribute(name, value, declaration);
    }

    public void ignorableWhitespace(String value, boolean mixed) throws SAXException {
    }

    public void comment(String value) throws SAXException {
        next.comment(value);
    }

    public void processingInstruction(String target, String data) throws SAXException {
        next.processingInstruction(target, data);
    }

    public void skippedEntity(String name) throws SAXException {
        next.skippedEntity(name);
    }
}
