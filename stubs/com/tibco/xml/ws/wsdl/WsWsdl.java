// Stand-in for the outside XML library's WSDL document.
package com.tibco.xml.ws.wsdl;

import java.util.Iterator;

public interface WsWsdl {
    String getTargetNamespace();

    /** The messages (WsMessage) in document order. */
    Iterator getMessages();
}
