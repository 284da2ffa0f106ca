// Stand-in for the outside XML library's lookup of WSDL namespaces by URI.
package com.tibco.xml.ws.wsdl;

public interface WsNamespaceProvider {
    /** The namespace, or null when no WSDL defines it. */
    WsNamespace getNamespace(String namespaceURI);
}
