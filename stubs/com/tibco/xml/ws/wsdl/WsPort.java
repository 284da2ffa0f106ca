// Stand-in for the outside XML library's port of a WSDL service.
package com.tibco.xml.ws.wsdl;

import com.tibco.xml.data.primitive.ExpandedName;

public interface WsPort {
    ExpandedName getName();

    /** The binding's name. */
    ExpandedName getBindingName();
}
