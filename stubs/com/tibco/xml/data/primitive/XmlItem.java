// Stand-in for the outside XML library's sequence item (a node or an atomic value).
package com.tibco.xml.data.primitive;

public interface XmlItem {
}
