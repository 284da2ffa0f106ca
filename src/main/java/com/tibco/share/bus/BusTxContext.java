package com.tibco.share.bus;

//----------------------------------------------------------------------
/**
 * The transaction context in which a transactional transport sends and confirms messages.
 * None of the transports here is transactional; they refuse it with
 * {@link BusNotTransactionalException}.
 */
public interface BusTxContext {
}
//----------------------------------------------------------------------
