// Stand-in for the outside XML library's context for writing and reading prefixed values.
package com.tibco.xml.data.primitive;

public interface SerializationContext extends NamespaceToPrefixResolver, PrefixToNamespaceResolver {
}
