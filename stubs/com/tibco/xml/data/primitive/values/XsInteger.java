// Stand-in for the outside XML library's xs:integer value.
package com.tibco.xml.data.primitive.values;

import com.tibco.xml.data.primitive.XmlAtomicValueCastException;

import java.math.BigInteger;

public class XsInteger extends AtomicValue {
    private XsInteger(BigInteger value) {
        super(value.toString());
    }

    /** Reads the xs:integer lexical form (surrounding whitespace and a leading + allowed). */
    public static XsInteger compile(String lexical) throws XmlAtomicValueCastException {
        try {
            return new XsInteger(new BigInteger(lexical.trim()));
        } catch (NumberFormatException e) {
            throw new XmlAtomicValueCastException("Not an xs:integer: " + lexical);
        }
    }
}
