// Stand-in for the outside SOAP library's message implementation.
package com.tibco.xml.soap.impl;

import com.tibco.xml.data.cursor.XmlCursor;
import com.tibco.xml.soap.api.SoapFault;
import com.tibco.xml.soap.api.SoapMessage;
import com.tibco.xml.soap.api.data.XmlElement;
import com.tibco.xml.soap.api.transport.TransportContext;

import java.util.ArrayList;
import java.util.List;

public class DefaultSoapMessage implements SoapMessage {
    private final List m_bodyBlocks = new ArrayList();
    private TransportContext m_context;

    public List getSoapBodyBlocks() {
        return m_bodyBlocks;
    }

    public boolean isFault() {
        if (m_bodyBlocks.isEmpty()) return false;
        XmlCursor cursor = ((XmlElement) m_bodyBlocks.get(0)).getXmlCursor();
        return SoapFault.FAULT.equals(cursor.getName());
    }

    public TransportContext getTransportContext() {
        return m_context;
    }

    public void setTransportContext(TransportContext context) {
        m_context = context;
    }
}
