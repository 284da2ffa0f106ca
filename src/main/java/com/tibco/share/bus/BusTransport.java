package com.tibco.share.bus;

import java.util.Properties;

//----------------------------------------------------------------------
/**
 * The base of the bus transports.  {@link Bus} loads a transport by class name from the
 * properties, keeps it under its key (the section name, e.g. "Default" for the Bus.Default.*
 * properties) and hands it the sends, requests and listeners on addresses of that key.
 */
public abstract class BusTransport {

  /** The transport key, interned so that {@link Bus} can compare keys with ==. */
  protected String key;

  /** Trace sends and receipts on stdout; the Debug property of the transport's section. */
  protected boolean debug;

  protected BusTransport(String key) {
    this.key = null == key ? null : key.intern();
  }

  //------------------------------------------------------------------------------------
  /**
   * Initialise from the properties of the section prefix.id.  Called by {@link Bus}.
   * @param props the properties
   * @param prefix the property prefix (e.g. "Bus")
   * @param id the transport key (e.g. "Default")
   */
  protected void init(Properties props, String prefix, String id) throws Exception {
    key = id.intern();
    debug = getBooleanProp(props, prefix + "." + id, "Debug", false);
  }

  public String getKey() {
    return key;
  }

  public abstract BusMsg newBusMsg();

  public abstract BusListener createListener(BusCallback callback, Addr addr, boolean autoConfirm) throws Exception;

  public abstract void destroy();

  protected abstract void send(Addr addr, BusMsg msg, Addr replyAddr) throws Exception;

  protected abstract void send(Addr addr, BusMsg msg, Addr replyAddr, BusTxContext txContext) throws Exception;

  protected abstract BusMsg sendRequest(Addr addr, BusMsg msg, long timeout) throws Exception;

  protected abstract Addr genUniqueAddr() throws Exception;

  /** Only certified transports keep known listeners; the others have none to add. */
  protected void addKnownListener(String listenerName, Addr addr) throws Exception {
  }

  protected void removeKnownListener(String listenerName, Addr addr) throws Exception {
  }

  //------------------------------------------------------------------------------------
  /**
   * Get the property prefix.name.
   * @return the trimmed value, or null when it is missing or empty
   */
  protected String getProp(Properties props, String prefix, String name) {
    String value = props.getProperty(prefix + "." + name);
    if (null == value || 0 == value.trim().length()) {
      return null;
    }
    return value.trim();
  }

  protected int getIntProp(Properties props, String prefix, String name, int def) {
    String value = getProp(props, prefix, name);
    return null == value ? def : Integer.parseInt(value);
  }

  protected long getLongProp(Properties props, String prefix, String name, long def) {
    String value = getProp(props, prefix, name);
    return null == value ? def : Long.parseLong(value);
  }

  protected boolean getBooleanProp(Properties props, String prefix, String name, boolean def) {
    String value = getProp(props, prefix, name);
    return null == value ? def : Boolean.valueOf(value).booleanValue();
  }
}
//----------------------------------------------------------------------
