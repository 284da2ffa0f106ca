// Stand-in for the outside SOAP library's transport context: where a message is sent.
package com.tibco.xml.soap.api.transport;

import java.net.URL;

public class TransportContext {
    private final URL m_url;

    public TransportContext(URL url) {
        m_url = url;
    }

    public URL getUrl() {
        return m_url;
    }
}
