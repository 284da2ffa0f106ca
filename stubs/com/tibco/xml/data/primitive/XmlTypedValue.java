// Stand-in for the outside XML library's typed value (a sequence of atomic values of a schema type).
package com.tibco.xml.data.primitive;

public interface XmlTypedValue extends XmlSequence {
    /** The lexical form; prefixes of QName values come from the resolver. */
    String getSerializedForm(NamespaceToPrefixResolver context);
}
