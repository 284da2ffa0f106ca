package com.tibco.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tibco.pe.load.ProcessModelXiNodeObjectFactory;
import com.tibco.xml.datamodel.XiNode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * A process file read into a node tree and written back, as the engine's process factories do.
 */
public class ProcessXmlRoundTripTest {

    private static final String PROCESS =
        "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
        + "<pd:ProcessDefinition xmlns:pd=\"http://xmlns.tibco.com/bw/process/2003\""
        + " xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">\n"
        + "  <pd:name>Processes/Main.process</pd:name>\n"
        + "  <pd:startName>Start</pd:startName>\n"
        + "  <pd:startType>\n"
        + "    <xsd:element name=\"in\" type=\"xsd:string\"/>\n"
        + "  </pd:startType>\n"
        + "  <pd:activity name=\"Log\">\n"
        + "    <pd:type>com.tibco.pe.core.WriteToLogActivity</pd:type><pd:x>150</pd:x><pd:y>10</pd:y>\n"
        + "    <config><role>User</role><note xml:space=\"preserve\">  </note></config>\n"
        + "    <pd:inputBindings>\n"
        + "      <ActivityInput xmlns=\"urn:in\" xmlns:o=\"urn:other\" o:mark=\"1\">\n"
        + "        <message><xsl:value-of select=\"concat('a&amp;b', $Start/in)\"/></message>\n"
        + "        <plain xmlns=\"\">x &lt; y</plain>\n"
        + "      </ActivityInput>\n"
        + "    </pd:inputBindings>\n"
        + "  </pd:activity>\n"
        + "  <pd:transition><pd:from>Start</pd:from><pd:to>Log</pd:to><pd:conditionType>always</pd:conditionType></pd:transition>\n"
        + "</pd:ProcessDefinition>\n";

    private static final ProcessModelXiNodeObjectFactory FACTORY = new ProcessModelXiNodeObjectFactory() {
        public Object createObjectForData(XiNode data) {
            return data;
        }

        public XiNode getNodeForObject(Object o) {
            return ((XiNode) o).copy();
        }
    };

    @Test
    public void writtenProcessHasTheSameElementsAttributesAndNamespaces() throws Exception {
        XiNode read = (XiNode) FACTORY.readFromStream(new ByteArrayInputStream(PROCESS.getBytes("UTF-8")));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        FACTORY.writeToStream(read, out);
        String written = out.toString("UTF-8");

        assertTrue(written, written.startsWith("<?xml"));
        // compared on the JDK's own reading of both texts
        assertEquals(describe(dom(PROCESS)), describe(dom(written)));
        // and read again by the engine's factory, written again, it stays the same text
        ByteArrayOutputStream again = new ByteArrayOutputStream();
        FACTORY.writeToStream(FACTORY.readFromStream(new ByteArrayInputStream(out.toByteArray())), again);
        assertEquals(written, again.toString("UTF-8"));
    }

    @Test
    public void malformedProcessFailsWithTheParsersMessage() {
        try {
            FACTORY.readFromStream(new ByteArrayInputStream("<pd:ProcessDefinition xmlns:pd='urn:p'><pd:name>".getBytes()));
            fail();
        } catch (IOException e) {
            assertTrue(e.getMessage(), e.getMessage().length() > 0);
        }
    }

    private static Node dom(String xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        return f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement();
    }

    /** Element names, declarations, attributes and non-blank text, in document order. */
    private static String describe(Node n) {
        if (n.getNodeType() == Node.TEXT_NODE) {
            boolean blank = n.getNodeValue().trim().length() == 0;
            return blank && n.getParentNode().getChildNodes().getLength() > 1 ? "" : "'" + n.getNodeValue() + "'";
        }
        StringBuilder sb = new StringBuilder("<{" + n.getNamespaceURI() + "}" + n.getLocalName());
        NamedNodeMap atts = n.getAttributes();
        TreeSet<String> sorted = new TreeSet<String>();
        for (int i = 0; i < atts.getLength(); i++) {
            Node a = atts.item(i);
            sorted.add(" {" + a.getNamespaceURI() + "}" + a.getLocalName() + "=" + a.getNodeValue());
        }
        sb.append(sorted).append('>');
        for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
            sb.append(describe(c));
        }
        return sb.append("</>").toString();
    }
}
