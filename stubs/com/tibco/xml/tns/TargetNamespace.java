// Stand-in for the outside XML library's target namespace (components looked up by name and kind).
package com.tibco.xml.tns;

import java.util.Iterator;

public interface TargetNamespace {
    String getNamespaceURI();

    /** The component of this kind with this local name, or null. */
    TnsComponent getComponent(String name, int kind);

    /** The components of one kind, in no particular order. */
    Iterator getComponents(int kind);
}
