package com.tibco.xml.nsutils;

/**
 * The list of namespace imports (namespace and optional location) of a document.
 */
public interface ImportRegistry
{
	ImportRegistryEntry[] getImports();

	/**
	 * Replaces all imports with the given ones, in this order.
	 */
	void setImports(ImportRegistryEntry[] imports);
}
