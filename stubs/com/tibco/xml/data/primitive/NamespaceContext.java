// Stand-in for the outside XML library's namespace context (prefix bindings in scope).
package com.tibco.xml.data.primitive;

import java.util.Iterator;

public interface NamespaceContext extends PrefixToNamespaceResolver, NamespaceToPrefixResolver {
    /** The prefixes in scope (String). */
    Iterator getPrefixes();
}
