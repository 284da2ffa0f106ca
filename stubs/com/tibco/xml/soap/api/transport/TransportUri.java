// Stand-in for the outside SOAP library's endpoint address.
package com.tibco.xml.soap.api.transport;

public class TransportUri {
    private final String m_uri;

    public TransportUri(String uri) {
        m_uri = uri;
    }

    public String toString() {
        return m_uri;
    }
}
