// Stand-in for the outside XML library's atomic value base (one value, its own one-item sequence).
package com.tibco.xml.data.primitive.values;

import com.tibco.xml.data.primitive.NamespaceToPrefixResolver;
import com.tibco.xml.data.primitive.XmlItem;
import com.tibco.xml.data.primitive.XmlTypedValue;

abstract class AtomicValue implements XmlTypedValue, XmlItem {
    private final String lexical;

    AtomicValue(String lexical) {
        this.lexical = lexical;
    }

    public int size() {
        return 1;
    }

    public XmlItem getItem(int index) {
        if (index != 0) throw new IndexOutOfBoundsException(String.valueOf(index));
        return this;
    }

    public String getSerializedForm(NamespaceToPrefixResolver context) {
        return lexical;
    }

    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((AtomicValue) o).lexical.equals(lexical);
    }

    public int hashCode() {
        return lexical.hashCode();
    }

    public String toString() {
        return lexical;
    }
}
