// Stand-in for the outside SOAP library's message.
package com.tibco.xml.soap.api;

import com.tibco.xml.soap.api.transport.TransportContext;

import java.util.List;

public interface SoapMessage {
    /** The body blocks (XmlElement), in order. */
    List getSoapBodyBlocks();

    /** True when the first body block is a SOAP Fault. */
    boolean isFault();

    TransportContext getTransportContext();

    void setTransportContext(TransportContext context);
}
