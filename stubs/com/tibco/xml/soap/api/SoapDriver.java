// Stand-in for the outside SOAP library's transport driver.
package com.tibco.xml.soap.api;

import com.tibco.io.TimeoutException;
import com.tibco.xml.soap.api.transport.TransportContext;
import com.tibco.xml.soap.api.transport.TransportUri;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public interface SoapDriver {
    TransportContext createTransportContext(TransportUri uri) throws MalformedURLException;

    TransportContext createTransportContext(URL url);

    /** Sends the request to its transport context and returns the reply; timeout in ms, 0 waits forever. */
    SoapMessage sendRequest(SoapMessage request, int timeout) throws IOException, TimeoutException;
}
