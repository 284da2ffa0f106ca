package com.tibco.share.bus;

//----------------------------------------------------------------------
/**
 * An object that writes itself into a {@link BusMsg} and reads itself back, in place of the
 * reflected field mapping that {@link Bus} uses otherwise.
 */
public interface Messageable {

  /**
   * @param transport the transport that makes the message
   * @return a message holding this object
   */
  public BusMsg toMsg(BusTransport transport) throws Exception;

  /**
   * @param msg a message made by {@link #toMsg}
   */
  public void fromMsg(BusMsg msg) throws Exception;
}
//----------------------------------------------------------------------
