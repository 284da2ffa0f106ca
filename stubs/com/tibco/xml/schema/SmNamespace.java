// Stand-in for the outside XML library's schema namespace (the components of one target namespace).
package com.tibco.xml.schema;

import com.tibco.xml.tns.TargetNamespace;

import java.util.Iterator;

public interface SmNamespace extends TargetNamespace {
    default String getNamespace() {
        return getNamespaceURI();
    }

    /** The global component of this kind (SmComponent.ELEMENT, TYPE, ...) and local name, or null. */
    default SmComponent getComponent(int kind, String name) {
        return (SmComponent) getComponent(name, kind);
    }

    /** Hands every global element, type, model group and attribute to the visitor. */
    default void accept(SmVisitor visitor) throws SmException {
        int[] kinds = {SmComponent.ELEMENT, SmComponent.TYPE, SmComponent.MODEL_GROUP, SmComponent.ATTRIBUTE};
        for (int i = 0; i < kinds.length; i++) {
            for (Iterator it = getComponents(kinds[i]); it.hasNext();) {
                visitor.visit((SmComponent) it.next());
            }
        }
    }
}
