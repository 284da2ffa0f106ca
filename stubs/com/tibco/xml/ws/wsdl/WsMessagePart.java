// Stand-in for the outside XML library's part of a WSDL message: either an element or a type.
package com.tibco.xml.ws.wsdl;

import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.schema.SmElement;
import com.tibco.xml.schema.SmType;

public interface WsMessagePart {
    /** The part name, in no namespace. */
    ExpandedName getName();

    /** The element of an element part, else null. */
    SmElement getElement();

    /** The type of a type part, else null. */
    SmType getType();
}
