// Stand-in for the outside SOAP library's fault (SOAP 1.1: faultcode, faultstring, faultactor, detail).
package com.tibco.xml.soap.api;

import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.datamodel.helpers.XiSerializer;
import com.tibco.xml.soap.api.data.XmlElement;

public class SoapFault {
    public static final String ENVELOPE_NAMESPACE = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final ExpandedName FAULT = ExpandedName.makeName(ENVELOPE_NAMESPACE, "Fault");

    private final ExpandedName m_code;
    private final String m_string;
    private final String m_actor;
    private final XmlElement m_detail;

    public SoapFault(ExpandedName code, String string, String actor, XmlElement detail) {
        m_code = code;
        m_string = string;
        m_actor = actor;
        m_detail = detail;
    }

    /** Code, string, actor and the detail as XML. */
    public String toString() {
        return m_code + ": " + m_string + (m_actor == null ? "" : " (" + m_actor + ")")
                + (m_detail == null ? "" : " " + XiSerializer.serialize(m_detail.getFragment()));
    }
}
