// Stand-in for the outside XML library's WSDL message.
package com.tibco.xml.ws.wsdl;

import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.tns.TnsComponent;

import java.util.Iterator;

public interface WsMessage extends TnsComponent {
    ExpandedName getName();

    String getLocalName();

    WsWsdl getWsdl();

    /** The parts (WsMessagePart) in order. */
    Iterator getMessageParts();
}
