/*
 * Base for BusTransport implementations over Rendezvous. init opens Tibrv if it is not already
 * open, choosing the implementation from the Implementation property. It also starts a Dispatcher
 * thread that drains a dedicated queue, or the default queue if a new one cannot be created.
 * Listeners register on that queue with this object as their callback, and onMsg wraps each
 * incoming message and its subjects in bus types before calling the BusCallback stored as the
 * listener's closure. The subclasses assign the transport field, and destroy releases the queue
 * before the transport.
 */
package com.tibco.share.bus;

import com.tibco.tibrv.Tibrv;
import com.tibco.tibrv.TibrvCmListener;
import com.tibco.tibrv.TibrvCmMsg;
import com.tibco.tibrv.TibrvException;
import com.tibco.tibrv.TibrvListener;
import com.tibco.tibrv.TibrvMsg;
import com.tibco.tibrv.TibrvMsgCallback;
import com.tibco.tibrv.TibrvQueue;
import com.tibco.tibrv.TibrvTransport;

import java.util.Properties;

/**
 * The Tibrv transport creation utility.
 * This class is not instantiable; to create a Tibrv transport use
 * one of the Tibrv component-specific subclasses, such as
 * {@link BusTibrvaTransport BusTibrvaTransport} or
 * {@link BusTibrvProcTransport BusTibrvProcTransport}.
 *
 * <h3>Configurable Properties</h3>
 *
 * The following properties are configurable as property names with the
 * appropriate Bus profile prefix:
 *
 * <dl>
 *
 * <dt> Implementation </dt>
 *
 * <dd> Specify the desired Tibrv implementation; if absent, Tibrv is
 *      opened with its own default.  Possible values are SELECT, NATIVE
 *      and JAVA.  It only takes effect while Tibrv is not yet open.
 * </dd>
 *
 * </dl>
 *
 */
public abstract class BusTibrvTransport extends BusTransport implements TibrvMsgCallback {

  /**
   * Parses generic string to a TibrvMsg
   * @param s The generic String to parse
   * @return A TibrvMsg object
   */
  public static TibrvMsg parseRvMsg(String s) throws Exception {
    // The BusTibrvProcTransport here serves only as context for parsing. Its no-argument
    // constructor starts no dispatcher and init is never called on it. The cast assumes
    // Bus.parseBusMsg returns a BusTibrvMsg.
    BusTibrvTransport ctx = new BusTibrvProcTransport();
    BusMsg busMsg = Bus.parseBusMsg(ctx, s);
    return ((BusTibrvMsg) busMsg).msg;
  }

  /**
   * Keeps dispatching until the queue is destroyed. An exception is printed only while the queue
   * is still valid, so the one raised by destroying the queue mid-dispatch ends the loop silently.
   */
  final class Dispatcher extends Thread {
    TibrvQueue queue;
    Dispatcher(TibrvQueue tq) {
      queue = tq;
    }
    /** @exclude */
    public void run() {
      while (queue.isValid()) {
        try { queue.dispatch(); }
        catch (Exception e) {
          if (queue.isValid()) e.printStackTrace();
        }
      }
    }
  }

  /** @exclude */
  protected TibrvTransport transport;

  /**
   * Null until the two-argument constructor or init runs, and getTibrvQueue and createListener
   * dereference it.
   */
  protected Dispatcher dispatcher;

  // BusTibrvTransport class

  protected BusTibrvTransport() { super(null); }

  /**
   * Starts the dispatcher immediately because the transport is already supplied, and the thread is
   * named after the id.
   */
  protected BusTibrvTransport(String id, TibrvTransport tt) {
    super(id);
    transport = tt;
    TibrvQueue tq;
    try { tq = new TibrvQueue(); } catch (Exception e) { tq = Tibrv.defaultQueue(); }
    dispatcher = new Dispatcher(tq);
    dispatcher.setName(id);
    dispatcher.start();
  }

  protected void init(Properties props, String prefixName, String id) throws Exception {
    super.init(props, prefixName, id);
    // For example, prefix "Bus.Profile" with id "Hawk" makes the property key
    // "Bus.Profile.Hawk.Implementation".
    prefixName += "." + id;

    if (!Tibrv.isValid()) {
      // Values are matched without regard to case, with or without the IMPL_ prefix. An
      // unrecognized value leaves Tibrv unopened.
      String implementationProp = props.getProperty(prefixName + ".Implementation");
      if (null == implementationProp)
        Tibrv.open();
      else if ("SELECT".equalsIgnoreCase(implementationProp) || "IMPL_SELECT".equalsIgnoreCase(implementationProp))
        Tibrv.open(0);
      else if ("NATIVE".equalsIgnoreCase(implementationProp) || "IMPL_NATIVE".equalsIgnoreCase(implementationProp))
        Tibrv.open(2);
      else if ("JAVA".equalsIgnoreCase(implementationProp) || "IMPL_JAVA".equalsIgnoreCase(implementationProp))
        Tibrv.open(1);
    }

    // Skipped when the constructor already started a dispatcher, so no second thread is created.
    if (null == dispatcher) {
      TibrvQueue tq;

      try { tq = new TibrvQueue(); } catch (Exception e) { tq = Tibrv.defaultQueue(); }
      dispatcher = new Dispatcher(tq);
      dispatcher.setName(id);
      dispatcher.start();
    }
  }

  public void destroy() {
    // The queue is destroyed first so the dispatcher thread leaves its loop before the transport
    // goes away.
    if (dispatcher != null) {
      dispatcher.queue.destroy();
      dispatcher = null;
    }
    if (transport != null) {
      transport.destroy();
      transport = null;
    }
  }

  public BusMsg newBusMsg() {
    return new BusTibrvMsg();
  }

  public TibrvTransport getTibrvTransport() {
    return transport;
  }

  public TibrvQueue getTibrvQueue() {
    return dispatcher.queue;
  }

  // listener

  final class BusTibrvListener extends TibrvListener implements BusListener {

    BusTibrvTransport transport;

    BusTibrvListener(BusTibrvTransport bt, Addr addr, BusCallback cb) throws TibrvException {
      // The dispatcher's queue delivers the messages, this transport's onMsg handles them, and cb
      // is kept as the closure that onMsg later retrieves.
      super(bt.dispatcher.queue, bt, bt.transport, addr.getSubject(), cb);
      transport = bt;
    }

    public Addr getAddr() { return new Addr(transport, getSubject()); }

    public BusTransport getBusTransport() { return transport; }

  }

  public BusListener createListener(BusCallback cb, Addr addr, boolean autoConfirm) throws Exception {
    return new BusTibrvListener(this, addr, cb);
  }

  public void onMsg(TibrvListener l, TibrvMsg tm) {

    if (debug) {
      System.out.println("onMsg(" + l + ", " + tm + ")");
      if (l instanceof TibrvCmListener) {
        try {
          System.out.println("  senderName = " + TibrvCmMsg.getSender(tm) +
            ", subject = " + tm.getSendSubject() +
            ", sequenceNumber = " + TibrvCmMsg.getSequence(tm));
        }
        catch (Exception e) {
          System.out.println("  " + e.getMessage());
        }
      }
    }

    // A message without a reply subject reaches the callback with a null reply address.
    String replyAddrString = tm.getReplySubject();
    Addr replyAddr;
    if (null != replyAddrString)
      replyAddr = new Addr(this, replyAddrString);
    else
      replyAddr = null;

    ((BusCallback) l.getClosure())
      .onMsg(
        new Addr(this, tm.getSendSubject()),
        new BusTibrvMsg(tm),
        replyAddr,
        new BusTibrvContract(l, tm, replyAddr, debug));
  }

  // Protected BusTransport interface

  protected void send(Addr addr, BusMsg msg, Addr replyAddr) throws Exception {
    BusTibrvMsg tm;
    if (msg instanceof BusTibrvMsg)
      tm = (BusTibrvMsg) msg;
    else
      tm = new BusTibrvMsg(msg);
    // The caller's message is changed in place when it is already a BusTibrvMsg. The reply subject
    // is cleared when none is given so a reused message does not keep an earlier one.
    tm.msg.setSendSubject(addr.getSubject());
    if (null != replyAddr)
      tm.msg.setReplySubject(replyAddr.getSubject());
    else
      tm.msg.setReplySubject(null);
    transport.send(tm.msg);
  }

  protected void send(Addr addr, BusMsg msg, Addr replyAddr, BusTxContext tx) throws Exception {
    // Always throws, because this transport has no transactional send.
    throw new BusNotTransactionalException(key + " transport is not transactional");
  }

  protected BusMsg sendRequest(Addr addr, BusMsg msg, long timeout) throws Exception {
    BusTibrvMsg tm;
    if (msg instanceof BusTibrvMsg)
      tm = (BusTibrvMsg) msg;
    else
      tm = new BusTibrvMsg(msg);
    tm.msg.setSendSubject(addr.getSubject());
    // Converts the timeout from milliseconds to seconds, so 2500 becomes 2.5, and a null reply
    // gives a null result.
    TibrvMsg reply = transport.sendRequest(tm.msg, (double) timeout / 1000.0);
    return (null == reply) ? null : new BusTibrvMsg(reply);
  }

  protected Addr genUniqueAddr() throws Exception {
    // A new inbox subject on the transport serves as the unique address.
    return new Addr(this, transport.createInbox());
  }

}
