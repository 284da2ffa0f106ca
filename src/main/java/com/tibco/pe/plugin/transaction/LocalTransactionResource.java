package com.tibco.pe.plugin.transaction;

import com.tibco.pe.plugin.TransactionResource;

/**
 * Base for local transaction resources; it only holds the key under which the resource is stored,
 * which is null until setResourceKey is called.
 */
public abstract class LocalTransactionResource implements TransactionResource
{
	private String resourceKey;

	/**
	 * @param resourceKey
	 *            The resourceKey to set.
	 */
	public void setResourceKey(String resourceKey)
	{
		this.resourceKey = resourceKey;
	}

	/**
	 * @return Returns the resourceKey.
	 */
	public String getResourceKey()
	{
		return resourceKey;
	}
}
