// Stand-in for the outside XML library's element-by-element XML writer.
package com.tibco.xml.data;

import com.tibco.xml.data.primitive.ExpandedName;

/** Writes XML in document order: an element's attributes right after openElement. */
public interface XmlEmitter {
    void openElement(ExpandedName name);

    void attribute(ExpandedName name, String value);

    void text(String value);

    void closeElement();
}
