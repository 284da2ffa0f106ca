// Stand-in for the outside XML library's streaming of a cursor's content as SAX events.
package com.tibco.xml.processor;

import com.tibco.xml.channel.infoset.XmlContentHandler;
import com.tibco.xml.data.cursor.XmlCursor;
import com.tibco.xml.data.primitive.XmlNodeKind;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

public class XmlCursor2SAXContent {
    /** Streams the node under the cursor (a document's children) as one SAX document; the cursor ends where it began. */
    public static void streamDocument(XmlCursor cursor, ContentHandler out) throws SAXException {
        XmlContent2SAXContent h = new XmlContent2SAXContent(out);
        h.startDocument();
        if (cursor.getNodeKind() == XmlNodeKind.DOCUMENT) children(cursor, h);
        else stream(cursor, h);
        h.endDocument();
    }

    private static void stream(XmlCursor c, XmlContentHandler h) throws SAXException {
        XmlNodeKind k = c.getNodeKind();
        if (k == XmlNodeKind.ELEMENT) {
            h.startElement(c.getName(), null, null);
            if (c.moveToFirstAttribute()) {
                do {
                    h.attribute(c.getName(), c.getStringValue(), null);
                } while (c.moveToFollowingSibling());
                c.moveToParent();
            }
            children(c, h);
            h.endElement(c.getName(), null, null);
        } else if (k == XmlNodeKind.TEXT) {
            h.text(c.getStringValue(), false);
        } else if (k == XmlNodeKind.COMMENT) {
            h.comment(c.getStringValue());
        } else if (k == XmlNodeKind.PROCESSING_INSTRUCTION) {
            h.processingInstruction(c.getName().getLocalName(), c.getStringValue());
        }
    }

    private static void children(XmlCursor c, XmlContentHandler h) throws SAXException {
        if (!c.moveToFirstChild()) return;
        do {
            stream(c, h);
        } while (c.moveToFollowingSibling());
        c.moveToParent();
    }
}
