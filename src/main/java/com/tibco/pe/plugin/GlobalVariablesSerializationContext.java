/*
 * Serialization context that GlobalVariablesUtils hands to getSerializedForm when it turns typed
 * values into strings before substitution. Every lookup here throws UnsupportedOperationException.
 * Serializing a value therefore works only when its string form needs no prefix or namespace
 * resolution.
 */
package com.tibco.pe.plugin;

import com.tibco.xml.data.primitive.NamespaceToPrefixResolver;
import com.tibco.xml.data.primitive.PrefixToNamespaceResolver;
import com.tibco.xml.data.primitive.SerializationContext;

/**
 * Serialization context used by GlobalVariablesUtils; it supports no namespace resolution.
 */
class GlobalVariablesSerializationContext implements SerializationContext 
{
	/* (non-Javadoc)
	 * @see com.tibco.xml.data.primitive.NamespaceToPrefixResolver#getPrefixForNamespaceURI(java.lang.String)
	 */
	public String getPrefixForNamespaceURI(String namespaceURI)
			throws NamespaceToPrefixResolver.NamespaceNotFoundException 
	{
		// Throws the unchecked UnsupportedOperationException, not the declared
		// NamespaceNotFoundException, so a caller catching only the checked type will not catch
		// it.
		throw new UnsupportedOperationException();
	}

	/* (non-Javadoc)
	 * @see com.tibco.xml.data.primitive.PrefixToNamespaceResolver#getNamespaceURIForPrefix(java.lang.String)
	 */
	public String getNamespaceURIForPrefix(String prefix)
			throws PrefixToNamespaceResolver.PrefixNotFoundException 
	{
		throw new UnsupportedOperationException();
	}

	/* (non-Javadoc)
	 * @see com.tibco.xml.data.primitive.SerializedNamespaceResolutionInterface#getURI(java.lang.String)
	 */
	public String getURI(String prefix) 
	{
		// Prefix lookups fail the same way, so any typed value whose serialized form asks for a
		// prefix's URI throws during serialization.
		throw new UnsupportedOperationException();
	}

	/* (non-Javadoc)
	 * @see com.tibco.xml.data.primitive.SerializedNamespaceResolutionInterface#getDefaultNamespaceForElementAndTypeNames()
	 */
	public String getDefaultNamespaceForElementAndTypeNames() 
	{
		throw new UnsupportedOperationException();
	}
	
	/* (non-Javadoc)
	 * @see com.tibco.xml.data.primitive.SerializedNamespaceResolutionInterface#getDefaultNamespaceForFunctionNames()
	 */
	public String getDefaultNamespaceForFunctionNames()
	{
		throw new UnsupportedOperationException();
	}
	
}
