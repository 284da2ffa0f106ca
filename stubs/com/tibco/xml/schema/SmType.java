// Stand-in for the outside XML library's type definition (simple or complex).
package com.tibco.xml.schema;

import java.util.Iterator;

public interface SmType extends SmComponent {
    /** Null for a simple type; for a complex type the type of its text: its simple content, or anyType. */
    SmType getValueType();

    /** The type this one derives from; null for anyType. */
    SmType getBaseType();

    /** The element content of a complex type, or null (simple types, simple or empty content). */
    SmModelGroup getContentModel();

    /** The attribute declarations (SmAttribute) of a complex type. */
    Iterator getAttributes();
}
