// Stand-in for the outside XML library's xs:int value.
package com.tibco.xml.data.primitive.values;

public class XsInt extends AtomicValue {
    public XsInt(int value) {
        super(String.valueOf(value));
    }
}
