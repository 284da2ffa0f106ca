// Stand-in for the outside XML library's writer of typed values in their XPath 1.0 string form.
package com.tibco.xml.xpath.serialization;

import com.tibco.xml.data.primitive.NamespaceToPrefixResolver;
import com.tibco.xml.data.primitive.XmlTypedValue;
import com.tibco.xml.data.primitive.values.XmlUntypedAtomicValue;
import com.tibco.xml.data.primitive.values.XsString;
import com.tibco.xml.serialization.XmlAtomicValueSerializer;

import java.math.BigDecimal;

/**
 * Values as XPath 1.0's string() gives them: a number in plain decimal form ("1.0E3" gives
 * "1000"); strings and untyped values as they are.
 */
public class XPath10Serializer implements XmlAtomicValueSerializer {
    private static final XPath10Serializer INSTANCE = new XPath10Serializer();

    public static XPath10Serializer getInstance() {
        return INSTANCE;
    }

    public String serialize(XmlTypedValue value, NamespaceToPrefixResolver resolver) {
        String s = value.getSerializedForm(resolver);
        if (value instanceof XsString || value instanceof XmlUntypedAtomicValue) return s;
        String t = s.trim();
        if (t.matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?") && (t.indexOf('.') >= 0 || t.indexOf('e') >= 0 || t.indexOf('E') >= 0)) {
            BigDecimal d = new BigDecimal(t).stripTrailingZeros();
            return d.signum() == 0 ? "0" : d.toPlainString();
        }
        return s;
    }
}
