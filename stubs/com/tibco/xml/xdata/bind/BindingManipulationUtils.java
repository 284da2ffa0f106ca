// Stand-in for the outside XML library's helpers that build mapping trees from types.
package com.tibco.xml.xdata.bind;

import com.tibco.xml.nsutils.NamespaceImporter;
import com.tibco.xml.schema.SmElement;
import com.tibco.xml.xdata.xpath.type.XType;

public class BindingManipulationUtils {
    /** An empty literal element for an element type; null for other types. */
    public static Binding createAppropriateAttributeOrElementOrMarkerBinding(XType type, NamespaceImporter namespaces) {
        if (!(type.getParticleTerm() instanceof SmElement)) return null;
        return new ElementBinding(new BindingElementInfo(namespaces), type.getParticleTerm().getExpandedName());
    }
}
