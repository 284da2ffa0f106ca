// Stand-in for the outside XML library's sequence of items.
package com.tibco.xml.data.primitive;

public interface XmlSequence {
    int size();

    XmlItem getItem(int index);
}
