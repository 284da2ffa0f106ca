package com.tibco.pe.plugin.transaction;

/**
 * Interface for transaction resource providers
 */
public interface TransactionResourceProvider 
{
	/**
	 * Passes the available transaction manager to the provider.
	 * 
	 * @param tm The transaction manager.
	 */
	void availableTM(BWTransactionManager tm);
}
