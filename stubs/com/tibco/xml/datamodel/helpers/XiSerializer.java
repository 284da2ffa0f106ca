// Stand-in for the outside XML library's node tree serializer.
package com.tibco.xml.datamodel.helpers;

import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.serialization.impl.XmlContentWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;

import org.xml.sax.SAXException;

/** Writes a node (a document with its XML declaration) as XML text. */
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
}
