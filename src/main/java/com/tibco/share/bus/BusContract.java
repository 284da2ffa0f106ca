package com.tibco.share.bus;

import java.io.Serializable;

//----------------------------------------------------------------------
/**
 * A {@link BusContract} is a delivery semantic passed for each message received.
 * This enables certified messaging and other transport specific contracts to be used.
 */
public interface BusContract extends Serializable {

    //------------------------------------------------------------------------------------
    // constants
    /** Plain delivery semantics */
    public static final int PLAIN         = 0;
    /** Certified delivery semantics */
    public static final int CERTIFIED     = 1;
    /** Transactional certified delivery semantics */
    public static final int TRANSACTIONAL = 2;

    /**
     * Get the class of messaging support.
     * @return the message delivery class
     */
    public int getType();

    /**
     * Get the sender name.
     * @return the sender
     */
    public String getSender();

    /**
     * Get the message sequence number.
     * @return the sequence
     */
    public long getSequence();

    /**
     * Get the unique message identifier.
     * @return the identifier
     */
    public String getMessageId();

    /**
     * Get the correlation identifier.
     * @return the identifier
     */
    public String getCorrelationId();

    /**
     * Get the time limit for the message.
     * @return the time limit (ms)
     */
    public long getTimeLimit();

    /**
     * Get the reply address for this delivery.
     * @return the reply address
     */
    public Addr getReplyAddr();

    /**
     * Confirm a message delivery.
     */
    public void confirm() throws Exception;

    /**
     * Confirm a transactional message delivery.
     * @param txContext the transaction context
     */
    public void confirm(BusTxContext txContext) throws Exception;

    /**
     * Destroy the listener for the callback.  Calling this method will make isValid() return false.
     */
    public void destroyListener();

    /**
     * Get the certified messaging agreement as a non-serializable object.
     * @return the non-serializable object
     */
    public Object getNonSerializableData() throws Exception;

    /**
     * Restore a certified messaging agreement from a non-serializable object.
     * @param clientData the non-serializable data object
     */
    public void restoreFromNonSerializableData(Object clientData) throws Exception;

    //------------------------------------------------------------------------------------
    /**
     * Check if a message is still validly enclosed by a contract.
     * Certified agreements can expire, and thus no longer be valid.
     * @return true if the message is still valid
     */
    public boolean isValid();
}
