// Stand-in for the outside XML library's lookup of target namespaces by URI and kind.
package com.tibco.xml.tns;

public interface TargetNamespaceProvider {
    /** The namespace of this URI that is of the given kind (an interface such as SmNamespace or WsNamespace), or null. */
    TargetNamespace getNamespace(String namespaceURI, Class kind);
}
