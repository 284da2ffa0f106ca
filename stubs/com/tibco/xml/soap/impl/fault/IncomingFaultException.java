// Stand-in for the outside SOAP library's exception for a fault received in a reply.
package com.tibco.xml.soap.impl.fault;

import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.data.primitive.PrefixToNamespaceResolver.PrefixNotFoundException;
import com.tibco.xml.data.primitive.XmlNodeKind;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.soap.api.SoapFault;
import com.tibco.xml.soap.api.SoapMessage;
import com.tibco.xml.soap.api.data.XmlElement;
import com.tibco.xml.soap.helpers.XmlElementHelper;

/** Reads the Fault body block of the message; faultcode is a QName resolved at the Fault. */
public class IncomingFaultException extends Exception {
    private final SoapFault m_fault;

    public IncomingFaultException(SoapMessage message) {
        XiNode fault = ((XmlElement) message.getSoapBodyBlocks().get(0)).getFragment().getFirstChild();
        String code = null, string = null, actor = null;
        XmlElement detail = null;
        for (XiNode c = fault.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c.getNodeKind() != XmlNodeKind.ELEMENT) continue;
            String name = c.getName().getLocalName();
            if (name.equals("faultcode")) code = c.getStringValue().trim();
            else if (name.equals("faultstring")) string = c.getStringValue();
            else if (name.equals("faultactor")) actor = c.getStringValue();
            else if (name.equals("detail")) {
                for (XiNode d = c.getFirstChild(); d != null && detail == null; d = d.getNextSibling()) {
                    if (d.getNodeKind() == XmlNodeKind.ELEMENT) detail = XmlElementHelper.createXmlElement(d);
                }
            }
        }
        m_fault = new SoapFault(qname(fault, code), string, actor, detail);
    }

    private static ExpandedName qname(XiNode context, String code) {
        if (code == null) return null;
        int colon = code.indexOf(':');
        try {
            return ExpandedName.makeName(context.getNamespaceURIForPrefix(colon < 0 ? "" : code.substring(0, colon)), code.substring(colon + 1));
        } catch (PrefixNotFoundException e) {
            return ExpandedName.makeName(code);
        }
    }

    public SoapFault getFault() {
        return m_fault;
    }
}
