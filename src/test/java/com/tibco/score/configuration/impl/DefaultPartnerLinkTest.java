/*
 * Parses a WSDL with one port type in urn:t and serves it through a lambda provider for namespace
 * urn:t and kind WsNamespace only. Two partners of one model are resolved against it: the one
 * naming PT gets its port type, the one naming None gets none, and only that one reports an error,
 * with code BWBPEL-100105.
 */
package com.tibco.score.configuration.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.tns.TargetNamespaceProvider;
import com.tibco.xml.tns.parse.TnsErrorSeverity;
import com.tibco.xml.tns.parse.helpers.TnsErrorReporter;
import com.tibco.xml.tns.parse.helpers.TnsFragmentDefault;
import com.tibco.xml.ws.wsdl.WsNamespace;
import com.tibco.xml.ws.wsdl.impl.Wsdl;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.xml.sax.InputSource;

/** Partner port types are resolved in the WSDL namespace the provider serves; a missing one is reported. */
public class DefaultPartnerLinkTest {
    @Test
    public void portTypesResolveThroughTheNamespaceProvider() throws Exception {
        final Wsdl wsdl = Wsdl.parse(new InputSource(new StringReader("<definitions xmlns='http://schemas.xmlsoap.org/wsdl/'"
                + " targetNamespace='urn:t'><portType name='PT'/></definitions>")), null, null);
        // Any other namespace or kind gets null, which the missing partner runs into.
        TargetNamespaceProvider provider = (ns, kind) -> "urn:t".equals(ns) && kind == WsNamespace.class ? wsdl : null;

        DefaultScoreModel model = new DefaultScoreModel();
        model.setNamespace("urn:p");
        DefaultPartner found = new DefaultPartner(model, ExpandedName.makeName("urn:p", "a"), ExpandedName.makeName("urn:t", "PT"), "p");
        DefaultPartner missing = new DefaultPartner(model, ExpandedName.makeName("urn:p", "b"), ExpandedName.makeName("urn:t", "None"), "p");
        // Both partners are added under the same location.
        model.addPartner(found, "t.wsdl");
        model.addPartner(missing, "t.wsdl");
        ((TnsFragmentDefault) model.getSingleFragment()).resolveAndCheck(provider);

        assertNotNull(found.getPortType());
        assertNull(missing.getPortType());
        final List codes = new ArrayList();
        // The reporter keeps only the error codes.
        TnsErrorReporter reporter = (severity, code, message, line, column) -> codes.add(code);
        // The resolved partner reports nothing, so the single code comes from the missing one.
        found.reportErrors(reporter, TnsErrorSeverity.ERROR, false);
        missing.reportErrors(reporter, TnsErrorSeverity.ERROR, false);
        assertEquals(1, codes.size());
        assertEquals("BWBPEL-100105", codes.get(0));
    }
}
