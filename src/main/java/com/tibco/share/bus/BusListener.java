package com.tibco.share.bus;

//----------------------------------------------------------------------
/**
 * A Bus Listener.
 */
public interface BusListener {

    //----------------------------------------------------------------------
    /**
     * Get the listening address.
     */
    public Addr getAddr();

    /**
     * Get the bus transport of the listener.
     */
    public BusTransport getBusTransport();

    /**
     * Destroy the listener.
     */
    public void destroy();
}
//----------------------------------------------------------------------
