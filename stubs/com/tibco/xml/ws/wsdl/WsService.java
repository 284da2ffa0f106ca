// Stand-in for the outside XML library's WSDL service.
package com.tibco.xml.ws.wsdl;

import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.tns.TnsComponent;

public interface WsService extends TnsComponent {
    ExpandedName getName();

    /** The port named in the service's namespace, or null. */
    WsPort getPort(ExpandedName name);
}
