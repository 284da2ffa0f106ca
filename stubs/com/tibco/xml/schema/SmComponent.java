// Stand-in for the outside XML library's schema component (element, type, model group, attribute, wildcard).
package com.tibco.xml.schema;

import com.tibco.xml.tns.TnsComponent;

public interface SmComponent extends TnsComponent {
    /** Component kinds, as getComponentType and SmNamespace.getComponent use them. */
    int ELEMENT = 1, TYPE = 2, MODEL_GROUP = 3, ATTRIBUTE = 4, WILDCARD = 7;

    /** Local name; null for an anonymous type, a model group that is not global, or a wildcard. */
    String getName();

    String getNamespace();

    /** The schema that declares the component. */
    SmSchema getSchema();
}
