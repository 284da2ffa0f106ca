package com.tibco.pe.plugin;

/**
 * Transactional resources implement this interface to take part in the
 * commit/rollback phases of a transaction.
 *
 */
public interface TransactionResource {

	/**
	 *
	 * Implementations who need to participate in the commit stage of the tx lifecycle
	 * should implement this method.
	 *
	 * @param pc
	 * @throws ActivityException
	 */
	void commit(ProcessContext pc) throws ActivityException;

	/**
	 * Implementations who need to participate in the rollback stage of the tx lifecycle
	 * should implement this method.
	 *
	 * @param pc
	 * @throws ActivityException
	 */
	void rollback(ProcessContext pc) throws ActivityException;
}
