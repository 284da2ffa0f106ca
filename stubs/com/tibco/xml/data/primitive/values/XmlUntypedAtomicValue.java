// Stand-in for the outside XML library's untyped atomic value (text not yet given a type).
package com.tibco.xml.data.primitive.values;

public class XmlUntypedAtomicValue extends AtomicValue {
    public XmlUntypedAtomicValue(String value) {
        super(value);
    }
}
