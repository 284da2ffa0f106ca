// Stand-in for the outside XML library's WSDL port type.
package com.tibco.xml.ws.wsdl;

import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.tns.TnsComponent;

public interface WsPortType extends TnsComponent {
    ExpandedName getName();

    /** The operation named in the port type's namespace, or null. */
    WsOperation getOperation(ExpandedName name);
}
