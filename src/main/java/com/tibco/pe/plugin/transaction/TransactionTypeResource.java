/*
 * Carries an integer transaction type code as a process resource whose release does nothing.
 */
package com.tibco.pe.plugin.transaction;

import com.tibco.pe.plugin.ProcessResource;

/**
 * 
 * Indicates the type of the transaction.
 */
public class TransactionTypeResource implements ProcessResource
{
	/**
	 * Starts at 0, but the only constructor always overwrites it.
	 */
	private int transactionType = 0;
	
	public TransactionTypeResource(int type)
	{
		this.transactionType = type;
	}
	
	public void release() throws Exception
	{
		// no operation
	}

	public int getTransactionType()
	{
		return this.transactionType;
	}
	
	public void setTransactionType(int transactionType)
	{
		this.transactionType = transactionType;
	}
}
