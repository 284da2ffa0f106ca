// Stand-in for the outside XML library's xs:string value.
package com.tibco.xml.data.primitive.values;

public class XsString extends AtomicValue {
    public XsString(String value) {
        super(value);
    }
}
