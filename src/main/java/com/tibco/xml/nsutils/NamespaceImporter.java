package com.tibco.xml.nsutils;

import com.tibco.xml.data.primitive.NamespaceContext;

/**
 * A namespace context that hands out prefixes for namespaces, declaring new ones on demand.
 */
public interface NamespaceImporter
extends NamespaceContext
{
	/**
	 * Returns the prefix bound to the namespace, binding one first when there is none: the
	 * suggested prefix if it is free, otherwise a new one.
	 */
	String getOrAddPrefixForNamespaceURI(String namespaceURI, String suggestedPrefix);
}
