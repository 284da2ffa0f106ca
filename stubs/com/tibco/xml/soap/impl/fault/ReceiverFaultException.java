// Stand-in for the outside SOAP library's exception for a fault raised on this side.
package com.tibco.xml.soap.impl.fault;

import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.schema.helpers.NoNamespace;
import com.tibco.xml.soap.api.SoapFault;
import com.tibco.xml.soap.api.data.XmlElement;

public class ReceiverFaultException extends Exception {
    private final SoapFault m_fault;

    public ReceiverFaultException(String message, String code, XmlElement detail) {
        super(message);
        m_fault = new SoapFault(ExpandedName.makeName(NoNamespace.URI, code), message, null, detail);
    }

    public SoapFault getFault() {
        return m_fault;
    }
}
