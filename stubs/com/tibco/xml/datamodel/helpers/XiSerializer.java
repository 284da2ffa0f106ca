// Stand-in for the outside XML library's node tree serializer.
package com.tibco.xml.datamodel.helpers;

import com.tibco.xml.data.primitive.XmlNodeKind;
import com.tibco.xml.data.primitive.helpers.XmlTreeNodeSupport;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.processor.XmlContent2SAXContent;
import com.tibco.xml.serialization.impl.XmlContentWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;

import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/** Writes a node (a document with its XML declaration) as XML text, or builds a DOM of it. */
public class XiSerializer {
    /** The node as XML text without declaration. */
    public static String serialize(XiNode node) {
        StringWriter w = new StringWriter();
        try {
            write(node, w, null, false, true);
        } catch (IOException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        return w.toString();
    }

    public static void serialize(XiNode node, OutputStream out, String encoding, boolean pretty) throws IOException {
        Writer w = new OutputStreamWriter(out, encoding);
        write(node, w, encoding, pretty, false);
        w.flush();
    }

    public static void serialize(XiNode node, Writer out, String encoding, boolean pretty) throws IOException {
        write(node, out, encoding, pretty, false);
        out.flush();
    }

    private static void write(XiNode node, Writer out, String encoding, boolean pretty, boolean omitDeclaration) throws IOException {
        XmlContentWriter writer = new XmlContentWriter(out, encoding);
        writer.setOmitXmlDeclaration(Boolean.valueOf(omitDeclaration));
        writer.setIndent(Boolean.valueOf(pretty));
        try {
            writer.startDocument();
            node.serialize(writer);
            writer.endDocument();
        } catch (SAXException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    /**
     * A DOM document holding a copy of the node (for a document node, its content); the
     * namespaces in scope at the node are declared on the copy's top element.
     */
    public static Document toDOM(XiNode node) throws SAXException {
        DOMResult result = new DOMResult();
        try {
            TransformerHandler th = ((SAXTransformerFactory) SAXTransformerFactory.newInstance()).newTransformerHandler();
            th.setResult(result);
            XmlContent2SAXContent bridge = new XmlContent2SAXContent(th);
            boolean document = node.getNodeKind() == XmlNodeKind.DOCUMENT;
            if (!document) bridge.startDocument();
            XmlTreeNodeSupport.deepCopy(node, true, null, false, bridge);
            if (!document) bridge.endDocument();
        } catch (TransformerConfigurationException e) {
            throw new SAXException(e);
        }
        return (Document) result.getNode();
    }
}
