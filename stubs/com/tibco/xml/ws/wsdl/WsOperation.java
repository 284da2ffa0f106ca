// Stand-in for the outside XML library's operation of a WSDL port type.
package com.tibco.xml.ws.wsdl;

import com.tibco.xml.data.primitive.ExpandedName;

public interface WsOperation {
    ExpandedName getName();

    /** The input message, or null. */
    WsMessage getInputMessage();

    /** The output message, or null. */
    WsMessage getOutputMessage();
}
