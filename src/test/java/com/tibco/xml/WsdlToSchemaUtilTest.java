/*
 * Parses a small WSDL, builds a schema from it with WsdlToSchemaUtil and checks the element that
 * the message In becomes. It checks the element's namespace, the all group holding its two parts,
 * the element part wrapping a reference to the schema element Order, and the type part typed int.
 */
package com.tibco.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.tibco.xml.schema.SmComponent;
import com.tibco.xml.schema.SmElement;
import com.tibco.xml.schema.SmModelGroup;
import com.tibco.xml.schema.SmParticle;
import com.tibco.xml.schema.SmSchema;
import com.tibco.xml.schema.flavor.XSDL;
import com.tibco.xml.ws.wsdl.WsMessage;
import com.tibco.xml.ws.wsdl.impl.Wsdl;

import java.io.StringReader;
import java.util.Iterator;

import org.junit.Test;
import org.xml.sax.InputSource;

/** A schema built in memory through the Mutable* calls, from a WSDL message with an element part and a type part. */
public class WsdlToSchemaUtilTest {
    private static final String WSDL = "<definitions xmlns='http://schemas.xmlsoap.org/wsdl/' xmlns:tns='urn:t'"
            + " xmlns:xs='http://www.w3.org/2001/XMLSchema' targetNamespace='urn:t'>"
            + "<types><xs:schema targetNamespace='urn:t'><xs:element name='Order' type='xs:string'/></xs:schema></types>"
            + "<message name='In'><part name='body' element='tns:Order'/><part name='count' type='xs:int'/></message>"
            + "</definitions>";

    @Test
    public void messageBecomesElementWhosePartsCanBeWalked() throws Exception {
        Wsdl wsdl = Wsdl.parse(new InputSource(new StringReader(WSDL)), null, null);
        SmSchema schema = WsdlToSchemaUtil.createSchemaFromWsdl(wsdl);
        WsMessage message = wsdl.getMessage("In");

        SmElement in = WsdlToSchemaUtil.getElementFromSchema(schema, message);
        assertEquals("urn:t", in.getNamespace());
        SmModelGroup parts = in.getType().getContentModel();
        assertEquals(SmModelGroup.ALL, parts.getCompositor());

        // Particles are read in part order, body first and then count, as the message declares
        // them.
        Iterator it = parts.getParticles();
        SmElement body = (SmElement) ((SmParticle) it.next()).getTerm();
        SmElement count = (SmElement) ((SmParticle) it.next()).getTerm();
        assertEquals("body", body.getName());
        // An element part is wrapped: its element is referenced, not copied.
        SmParticle wrapped = (SmParticle) body.getType().getContentModel().getParticles().next();
        // Compared by identity with Order from the parsed WSDL's first embedded schema.
        assertSame(wsdl.getSchemas()[0].getComponent(SmComponent.ELEMENT, "Order"), wrapped.getTerm());
        // The type part's element takes xs:int directly, with no wrapper.
        assertEquals(XSDL.INT, count.getType());
    }
}
