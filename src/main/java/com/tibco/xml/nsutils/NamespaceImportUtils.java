/*
 * Offers prefix helpers over a mutable namespace context; the two-argument lookup forwards to the
 * four-argument form, and the root context comes from popping the given context.
 */
package com.tibco.xml.nsutils;

import com.tibco.xml.data.primitive.MutableNamespaceContext;

public class NamespaceImportUtils {
	String getOrAddPrefixForNamespaceURI(
		MutableNamespaceContext namespaceContext,
		String uri) {
		// Forwards with no import name and without adding to the root.
		return getOrAddPrefixForNamespaceURI(namespaceContext, uri, null, false);
	}
	String getOrAddPrefixForNamespaceURI(
		MutableNamespaceContext namespaceContext,
		String uri,
		String importName,
		boolean addToRoot) {
		return null;
	}
	public MutableNamespaceContext getRootContext(MutableNamespaceContext mutableNamespaceContext) {
		return mutableNamespaceContext.popNamespaceContext();
	}
}
