// Stand-in for the outside XML library's namespace-to-prefix lookup.
package com.tibco.xml.data.primitive;

public interface NamespaceToPrefixResolver {
    String getPrefixForNamespaceURI(String namespaceURI) throws NamespaceNotFoundException;

    class NamespaceNotFoundException extends RuntimeException {
        private final String namespaceURI;

        public NamespaceNotFoundException(String namespaceURI) {
            super("Namespace not found: " + namespaceURI);
            this.namespaceURI = namespaceURI;
        }

        public String getNamespaceURI() {
            return namespaceURI;
        }
    }
}
