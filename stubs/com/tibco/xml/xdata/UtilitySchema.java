// Stand-in for the outside XML library's schema of utility components (error markers).
package com.tibco.xml.xdata;

import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.schema.SmElement;
import com.tibco.xml.schema.SmFactory;
import com.tibco.xml.schema.build.MutableSchema;
import com.tibco.xml.schema.build.MutableSupport;
import com.tibco.xml.schema.flavor.XSDL;

/** Error markers: elements of any content that stand where a type could not be found. */
public class UtilitySchema {
    public static final ExpandedName ERROR_MARKER = ExpandedName.makeName("urn:x-utility-schema", "ErrorMarker");

    public static SmElement createErrorMarkerElement(String message) {
        return createErrorMarkerElement(ERROR_MARKER, message);
    }

    /** A marker element of that name; the message is what went wrong (the caller reports it). */
    public static SmElement createErrorMarkerElement(ExpandedName name, String message) {
        MutableSchema schema = SmFactory.newInstance().createMutableSchema();
        schema.setNamespace(name.getNamespaceURI());
        return MutableSupport.createElement(schema, name.getLocalName(), XSDL.ANY_TYPE);
    }
}
