// Stand-in for the outside XML library's named component of a target namespace.
package com.tibco.xml.tns;

import com.tibco.xml.data.primitive.ExpandedName;

/** A named component of a target namespace; its kind is a code the owning namespace kind defines. */
public interface TnsComponent {
    int getComponentType();

    ExpandedName getExpandedName();
}
