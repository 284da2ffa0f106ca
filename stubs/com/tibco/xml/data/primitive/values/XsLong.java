// Stand-in for the outside XML library's xs:long value.
package com.tibco.xml.data.primitive.values;

public class XsLong extends AtomicValue {
    public XsLong(long value) {
        super(String.valueOf(value));
    }
}
