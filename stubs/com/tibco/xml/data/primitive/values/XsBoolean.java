// Stand-in for the outside XML library's xs:boolean value.
package com.tibco.xml.data.primitive.values;

import com.tibco.xml.data.primitive.XmlAtomicValueCastException;

public class XsBoolean extends AtomicValue {
    public XsBoolean(boolean value) {
        super(String.valueOf(value));
    }

    public static XsBoolean create(boolean value) {
        return new XsBoolean(value);
    }

    /** Reads the xs:boolean lexical form: true, false, 1 or 0 (surrounding whitespace allowed). */
    public static XsBoolean compile(String lexical) throws XmlAtomicValueCastException {
        String s = lexical.trim();
        if (s.equals("true") || s.equals("1")) return create(true);
        if (s.equals("false") || s.equals("0")) return create(false);
        throw new XmlAtomicValueCastException("Not an xs:boolean: " + lexical);
    }
}
