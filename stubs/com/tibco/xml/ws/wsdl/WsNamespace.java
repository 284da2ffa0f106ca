// Stand-in for the outside XML library's WSDL namespace: messages, port types, bindings and services of one target namespace.
package com.tibco.xml.ws.wsdl;

import com.tibco.xml.tns.TargetNamespace;

public interface WsNamespace extends TargetNamespace {
    /** Component kinds, as getComponent uses them. */
    int MESSAGE = 1, PORT_TYPE = 2, BINDING = 3, SERVICE = 4;

    default WsMessage getMessage(String localName) {
        return (WsMessage) getComponent(localName, MESSAGE);
    }

    default WsPortType getPortType(String localName) {
        return (WsPortType) getComponent(localName, PORT_TYPE);
    }

    default WsBinding getBinding(String localName) {
        return (WsBinding) getComponent(localName, BINDING);
    }
}
