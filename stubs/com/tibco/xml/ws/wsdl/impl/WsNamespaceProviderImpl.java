// Stand-in for the outside XML library's WSDL namespace lookup over a target namespace provider.
package com.tibco.xml.ws.wsdl.impl;

import com.tibco.xml.ws.wsdl.WsNamespace;
import com.tibco.xml.ws.wsdl.WsNamespaceProvider;
import com.tibco.xml.tns.TargetNamespaceProvider;

public class WsNamespaceProviderImpl implements WsNamespaceProvider {
    private final TargetNamespaceProvider provider;

    public WsNamespaceProviderImpl(TargetNamespaceProvider provider) {
        this.provider = provider;
    }

    public WsNamespace getNamespace(String namespaceURI) {
        return (WsNamespace) provider.getNamespace(namespaceURI, WsNamespace.class);
    }
}
