package com.tibco.share.bus;

import com.tibco.tibrv.TibrvCmListener;
import com.tibco.tibrv.TibrvCmMsg;
import com.tibco.tibrv.TibrvListener;
import com.tibco.tibrv.TibrvMsg;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Implementation of BusContract for TIBCO Rendezvous-specific tasks.
 * Contains methods for deserialization of contract and deferred initialization.
 */
final class BusTibrvContract implements BusContract
{
    /**
     * Because listeners are non-serializable local objects, this reference will be
     * null after remote execution and reset in restoreFromNonSerializableData()
     */
    private TibrvListener  listener;
    /**
     * Due to its non-serializability, the contract msg will be null after remote execution
     * and must be retrieved for local listeners in reconstructed contracts
     */
    private TibrvMsg       msg;
    private Addr           replyAddr;
    private boolean        debug;
    private String         sender;
    private long           seqno;
    private String         msgid;
    private long           timeLimit;
    private int            type;
    
    /**
     * Changing this value stops previously serialized contracts from deserializing.
     */
    private static final long serialVersionUID = 3329817850866231205L;
    
/**
 * Leaves listener and msg null, so isValid is false until restoreFromNonSerializableData runs.
 */
public BusTibrvContract() {
}

protected BusTibrvContract(TibrvListener listener,
                           TibrvMsg msg,
                           Addr replyAddr,
                           boolean debug)
{
    this.listener  = listener;
    this.replyAddr = replyAddr;
    this.debug     = debug;
    this.msg       = msg;
    // Gives the reply address a back-reference to this contract.
    if (null != replyAddr) {
        replyAddr.setContract(this);
    }
    try {
        this.sender = TibrvCmMsg.getSender(msg);
    } catch (Exception e) {
        // A failure leaves sender null, which also leaves msgid null.
        this.sender = null;
    }
    try {
        this.seqno = TibrvCmMsg.getSequence(msg);
    } catch (Exception e) {
        this.seqno = 0;
    }
    // Example: sender S1 and sequence 42 give msgid S1.42.
    if (this.sender != null) {
        this.msgid = this.sender + "." + String.valueOf(this.seqno);
    }
    try {
        // Seconds to milliseconds, truncated: 2.5 gives 2500 and 0.0004 gives 0.
        this.timeLimit = (long)(1000 * TibrvCmMsg.getTimeLimit(msg));
    } catch (Exception e) {
        this.timeLimit = 0;
    }
    // 1 marks a certified message, 0 an uncertified one
    if ((listener instanceof TibrvCmListener) && 0 < getSequence()) {
        // Certified requires both a CM listener and a positive sequence, because a CM listener can
        // also deliver messages whose sequence is 0.
        this.type = CERTIFIED;
    } else {
        this.type = PLAIN;
    }
}

/**
 * Return integer code for type of message for self-identification.
 * The return value is 1 for certified messages and 0 otherwise.
 * @see BusContract
 */
@Override
public int getType()
{
    return type;
}

/**
 * Get string identifying the sender of the message
 * @return the name of the sender or null if not known 
 * @see com.tibco.share.bus.BusContract
 */
@Override
public String getSender()
{
    return sender;
}

/**
 * Get the sequence number
 * @return sequence number
 * @see com.tibco.share.bus.BusContract
 */
@Override
public long getSequence()
{
    return seqno;
}
    
/**
 * Get a string identifying the specific message.  May return a null string if not available.
 * @return id of the messge
 * @see com.tibco.share.bus.BusContract
 */
@Override
public String getMessageId()
{
    return msgid;
}

/**
 * Get the optional correlation id for a message threaded through its reply.
 * @return always null
 * @see com.tibco.share.bus.BusContract
 */
@Override
public String getCorrelationId()
{
    return null;
}

/**
 * Get time limit for reception
 * @return time limit in msec
 * @see com.tibco.share.bus.BusContract
 */
@Override
public long getTimeLimit()
{
    return timeLimit;
}

/**
 * Get Addr object that may contain a valid reply address
 * @return Addr object of reply address or null
 * @see com.tibco.share.bus.BusContract
 */
@Override
public Addr getReplyAddr()
{
    return replyAddr;
}

/**
 * Confirm this message (confirm reception)
 * @throws Exception if confirmation fails
 * @see com.tibco.share.bus.BusContract
 */
@Override
public void confirm()
    throws Exception
{
    // A deserialized contract stays invalid until restoreFromNonSerializableData supplies listener
    // and msg.
    if (!isValid()) {
        throw new Exception("Invalid contract; cannot confirm");
    }
    // For type 0 the call succeeds and does nothing.
    if (type == CERTIFIED) {
        if (debug) {
            System.out.println(listener + " Confirming with senderName = " + this.getSender() + ", subject = " + this.msg.getSendSubject() + ", sequenceNumber = " + this.getSequence());
        }
        ((TibrvCmListener)listener).confirmMsg(msg);
    }
}

/**
 * Always fails, since Rendezvous messages are not transactional.
 * @throws Exception always
 * @see com.tibco.share.bus.BusContract
 */
@Override
public void confirm(BusTxContext txContext)
    throws Exception
{
    throw new BusException("Message " + this.getSequence() + " from = " + this.getSender() + " on " + (null == this.msg ? null : this.msg.getSendSubject()) + " is not a transactional message.");
}

/**
 * Get listener
 */
public Object getListener()
{
    return listener;
}

/**
 * Set listener
 */
public void setListener(Object listener)
    throws Exception
{
    // A null listener fails the instanceof test and is rejected.
    if (listener instanceof TibrvListener) {
        this.listener = (TibrvListener)listener;
        return;
    }
    throw new BusException("Cannot set invalid listener - " + listener);
}

/**
 * Output internal TIBCO Rendezvous data for remote serialization.
 */
@Override
public Object getNonSerializableData()
    throws Exception
{
    // Carries exactly the two fields that writeObject leaves out.
    return new NonSerializableBusContractData(listener, msg);
}

/**
 * Reconstruct internal TIBCO Rendezvous data from collected remote NonSerializble object.
 */
@Override
public void restoreFromNonSerializableData(Object data)
    throws Exception
{
    // A null data also fails the instanceof test and throws.
    if (data instanceof NonSerializableBusContractData) {
        NonSerializableBusContractData bcd = (NonSerializableBusContractData) data;
        this.listener = (TibrvListener)bcd.listener;
        this.msg      = bcd.msg;
    } else {
        throw new BusException("Cannot restore from invalid data - " + data);
    }
}

/**
 * Destroy the listener for this contract.
 */
@Override
public void destroyListener()
{
    // Does nothing when listener was never restored after deserialization.
    if (null != listener) {
        listener.destroy();
    }
}

/**
 * Check if the contract is still valid.
 * If an exception occurred during deserialization the contract may
 * have the wrong fields and be invalid.
 */
@Override
public boolean isValid()
{
    return (null != listener) && (null != msg);
}

/**
 * Restore the serializable fields.  Deserialization errors are ignored so that they do not halt deserialization
 * of the message.  A contract that cannot be fully restored still returns the basic field values it has read
 * but cannot be confirmed.
 */
private void readObject(ObjectInputStream st)
    throws IOException, ClassNotFoundException
{
    // Cleared first so the contract reads as invalid until restoreFromNonSerializableData runs.
    msg = null;
    listener = null;
    try {
        // The order must match writeObject. When a read fails, the earlier fields keep their
        // values and the rest stay at defaults.
        replyAddr = (Addr)st.readObject();
        debug = st.readBoolean();
        sender = (String)st.readObject();
        seqno = st.readLong();
        msgid = (String)st.readObject();
        timeLimit = st.readLong();
        type = st.readInt();
    } catch (Exception e) {
    }
}

/**
 * Write the serializable fields
 */
private void writeObject(ObjectOutputStream st)
    throws IOException
{
    // The order must match readObject; listener and msg are never written.
    st.writeObject(replyAddr);
    st.writeBoolean(debug);
    st.writeObject(sender);
    st.writeLong(seqno);
    st.writeObject(msgid);
    st.writeLong(timeLimit);
    st.writeInt(type);
}

} // BusTibrvContract
