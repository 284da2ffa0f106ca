// Stand-in for the outside XML library's WSDL binding.
package com.tibco.xml.ws.wsdl;

import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.tns.TnsComponent;

public interface WsBinding extends TnsComponent {
    ExpandedName getName();

    /** The bound port type's name. */
    ExpandedName getPortTypeName();
}
