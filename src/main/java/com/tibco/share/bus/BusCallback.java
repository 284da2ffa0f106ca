package com.tibco.share.bus;

//----------------------------------------------------------------------
/**
 * BusCallback is the interface for callback objects created by {@link BusListener}.
 * An object that implements this interface is tied to a specific {@link Addr} via a transport
 * specific {@link BusListener}. When a message is received at the callback address, the {@link #onMsg}
 * method on the object is called asynchronously.
 * <p>
 * When using certified messaging, the developer must take responsibility for confirming message
 * receipt via {@link BusContract#confirm()} or {@link BusContract#confirm(BusTxContext)}.
 */
public interface BusCallback {

    //----------------------------------------------------------------------
    /**
     * When the BusListener receives a message on this addr, this method is called.
     * @param addr             the listener address where the message was received
     * @param msg              the message (of the transport specific type)
     * @param replyAddr        the reply address for the requester to use if they wish a reply
     * @param contract         the certified messaging contract (delivery semantics)
     */
    public void onMsg(Addr addr, BusMsg msg, Addr replyAddr, BusContract contract);

}
//----------------------------------------------------------------------
