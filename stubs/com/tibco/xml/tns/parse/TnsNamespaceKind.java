// Stand-in for the outside XML library's description of one kind of target namespace.
package com.tibco.xml.tns.parse;

public interface TnsNamespaceKind {
    /** Name of the interface that namespaces of this kind implement. */
    String getNamespaceClassName();

    /** A namespace that gathers the fragments of several documents. */
    TnsFragmentedNamespace createFragmentedNamespace();
}
