// Stand-in for the outside XML library's writer of typed (atomic) values as text.
package com.tibco.xml.serialization;

import com.tibco.xml.data.primitive.NamespaceToPrefixResolver;
import com.tibco.xml.data.primitive.XmlTypedValue;

/** Writes the lexical form of a typed value (for example XPath 1.0 number formatting). */
public interface XmlAtomicValueSerializer {
    String serialize(XmlTypedValue value, NamespaceToPrefixResolver resolver);
}
