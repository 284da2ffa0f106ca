// Stand-in for the outside XML library's lookup of schema namespaces by URI.
package com.tibco.xml.schema;

public interface SmNamespaceProvider {
    /** The namespace, or null when no schema defines it. */
    SmNamespace getNamespace(String namespaceURI);
}
