/*
 * Wraps a Rendezvous TibrvMsg so it can be used through the BusMsg interface. Typed add, update,
 * get and remove calls forward to the wrapped message. Object values pass through makeTibrvable on
 * the way in and objToBusMsgIfTibrvMsg on the way out, so callers see nested messages as
 * BusTibrvMsg while the wrapped message holds TibrvMsg. Sender and sequence are read once from
 * certified-message metadata when an incoming message is wrapped, and they form the message id.
 * Serialization writes the message bytes, then sender, then sequence, and readObject must read
 * them back in that same order.
 */
package com.tibco.share.bus;

import com.tibco.tibrv.TibrvCmMsg;
import com.tibco.tibrv.TibrvDate;
import com.tibco.tibrv.TibrvException;
import com.tibco.tibrv.TibrvIPAddr;
import com.tibco.tibrv.TibrvMsg;
import com.tibco.tibrv.TibrvMsgField;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.WriteAbortedException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.util.Date;

/** Implementation of BusMsg for Java TibrvMsg messages. @see BusMsg */
class BusTibrvMsg implements BusMsg {

  /**
   * Every field operation forwards to this message. It is null only after readObject could not
   * rebuild it from bytes; getNumFields and toString check for that case.
   */
  protected TibrvMsg msg;

  /**
   * Stays null unless certified-message metadata supplied a sender, and getMessageId returns null
   * while it is null.
   */
  String sender = null;
  long sequence = 0;

  protected BusTibrvMsg() { msg = new TibrvMsg(); }

  /**
   * Each metadata lookup has its own try, so a failure reading the sender does not skip the
   * sequence; a lookup that throws leaves its field at null or 0.
   */
  protected BusTibrvMsg(TibrvMsg tv) {
    msg = tv;
    try { sender   = TibrvCmMsg.getSender(tv); } catch (Exception ignore) {}
    try { sequence = TibrvCmMsg.getSequence(tv); } catch (Exception ignore) {}
  }

  /**
   * A BusTibrvMsg argument shares the same TibrvMsg instance rather than copying it, so changes
   * made through either wrapper are seen by both. Any other BusMsg is copied field by field, and
   * its sender and sequence are not carried over.
   */
  protected BusTibrvMsg(BusMsg m) throws Exception {
    if (m instanceof BusTibrvMsg) {
      msg = ((BusTibrvMsg) m).msg;
      sender = ((BusTibrvMsg) m).getSender();
      sequence = ((BusTibrvMsg) m).getSequence();
    }
    else
      msg = toTibrvMsg(m);
  }

  // Add methods

  public void add(String fieldName, boolean v) throws Exception {
    msg.add(fieldName, v);
  }

  public void add(String fieldName, byte v) throws Exception {
    msg.add(fieldName, v);
  }

  public void add(String fieldName, short v) throws Exception {
    msg.add(fieldName, v);
  }

  public void add(String fieldName, int v) throws Exception {
    msg.add(fieldName, v);
  }

  public void add(String fieldName, long v) throws Exception {
    msg.add(fieldName, v);
  }

  public void add(String fieldName, float v) throws Exception {
    msg.add(fieldName, v);
  }

  public void add(String fieldName, double v) throws Exception {
    msg.add(fieldName, v);
  }

  /**
   * makeTibrvable converts the value first; for example a Date is stored as a TibrvDate and a null
   * becomes an empty nested message.
   */
  public void add(String fieldName, Object v) throws Exception {
    msg.add(fieldName, makeTibrvable(v));
  }

  public void add(String fieldName, boolean v, int fid) throws Exception {
    msg.add(fieldName, v, fid);
  }

  public void add(String fieldName, byte v, int fid) throws Exception {
    msg.add(fieldName, v, fid);
  }

  public void add(String fieldName, short v, int fid) throws Exception {
    msg.add(fieldName, v, fid);
  }

  public void add(String fieldName, int v, int fid) throws Exception {
    msg.add(fieldName, v, fid);
  }

  public void add(String fieldName, long v, int fid) throws Exception {
    msg.add(fieldName, v, fid);
  }

  public void add(String fieldName, float v, int fid) throws Exception {
    msg.add(fieldName, v, fid);
  }

  public void add(String fieldName, double v, int fid) throws Exception {
    msg.add(fieldName, v, fid);
  }

  public void add(String fieldName, Object v, int fid) throws Exception {
    // The overload that takes a field id also takes a type code before it, and zero is passed
    // here.
    msg.add(fieldName, makeTibrvable(v), (short) 0, fid);
  }

  // Update methods

  public void update(String fieldName, boolean v) throws Exception {
    msg.update(fieldName, v);
  }

  public void update(String fieldName, byte v) throws Exception {
    msg.update(fieldName, v);
  }

  public void update(String fieldName, short v) throws Exception {
    msg.update(fieldName, v);
  }

  public void update(String fieldName, int v) throws Exception {
    msg.update(fieldName, v);
  }

  public void update(String fieldName, long v) throws Exception {
    msg.update(fieldName, v);
  }

  public void update(String fieldName, float v) throws Exception {
    msg.update(fieldName, v);
  }

  public void update(String fieldName, double v) throws Exception {
    msg.update(fieldName, v);
  }

  public void update(String fieldName, Object v) throws Exception {
    msg.update(fieldName, makeTibrvable(v));
  }

  public void update(String fieldName, boolean v, int fid) throws Exception {
    msg.update(fieldName, v, fid);
  }

  public void update(String fieldName, byte v, int fid) throws Exception {
    msg.update(fieldName, v, fid);
  }

  public void update(String fieldName, short v, int fid) throws Exception {
    msg.update(fieldName, v, fid);
  }

  public void update(String fieldName, int v, int fid) throws Exception {
    msg.update(fieldName, v, fid);
  }

  public void update(String fieldName, long v, int fid) throws Exception {
    msg.update(fieldName, v, fid);
  }

  public void update(String fieldName, float v, int fid) throws Exception {
    msg.update(fieldName, v, fid);
  }

  public void update(String fieldName, double v, int fid) throws Exception {
    msg.update(fieldName, v, fid);
  }

  public void update(String fieldName, Object v, int fid) throws Exception {
    msg.update(fieldName, makeTibrvable(v), (short) 0, fid);
  }

  // Get methods

  public Object get(String fieldName) throws Exception {
    // A nested TibrvMsg comes back wrapped as a BusTibrvMsg, and any other value is returned as
    // stored.
    return objToBusMsgIfTibrvMsg(msg.get(fieldName));
  }

  public Object get(int fid) throws Exception {
    return objToBusMsgIfTibrvMsg(msg.get(fid));
  }

  public Object get(String fieldName, int fid) throws Exception {
    return objToBusMsgIfTibrvMsg(msg.get(fieldName, fid));
  }

  public boolean getAsBoolean(String fieldName, int fid) throws Exception {
    return msg.getAsBoolean(fieldName, fid);
  }

  public byte getAsByte(String fieldName, int fid) throws Exception {
    return msg.getAsByte(fieldName, fid);
  }

  public short getAsShort(String fieldName, int fid) throws Exception {
    return msg.getAsShort(fieldName, fid);
  }

  public int getAsInt(String fieldName, int fid) throws Exception {
    return msg.getAsInt(fieldName, fid);
  }

  public long getAsLong(String fieldName, int fid) throws Exception {
    return msg.getAsLong(fieldName, fid);
  }

  public float getAsFloat(String fieldName, int fid) throws Exception {
    return msg.getAsFloat(fieldName, fid);
  }

  public double getAsDouble(String fieldName, int fid) throws Exception {
    return msg.getAsDouble(fieldName, fid);
  }

  /**
   * Uses the stored object's toString, so a numeric field such as 42 comes back as "42" instead of
   * failing.
   */
  public String getAsString(String fieldName, int fid) throws Exception {
    return msg.get(fieldName, fid).toString();
  }

  public boolean getBoolean(String fieldName, int fid) throws Exception {
    return msg.getBoolean(fieldName, fid);
  }

  public byte getByte(String fieldName, int fid) throws Exception {
    return msg.getByte(fieldName, fid);
  }

  public short getShort(String fieldName, int fid) throws Exception {
    return msg.getShort(fieldName, fid);
  }

  public int getInt(String fieldName, int fid) throws Exception {
    return msg.getInt(fieldName, fid);
  }

  public long getLong(String fieldName, int fid) throws Exception {
    return msg.getLong(fieldName, fid);
  }

  public float getFloat(String fieldName, int fid) throws Exception {
    return msg.getFloat(fieldName, fid);
  }

  public double getDouble(String fieldName, int fid) throws Exception {
    return msg.getDouble(fieldName, fid);
  }

  /**
   * Casts the stored value, so a field holding anything other than a String throws
   * ClassCastException.
   */
  public String getString(String fieldName, int fid) throws Exception {
    return (String) msg.get(fieldName, fid);
  }

  /**
   * Any exception, whether from a missing field or a failed lookup, is swallowed and def is
   * returned in its place.
   */
  public Object get(String fieldName, Object def) {
    Object o;
    try { o = objToBusMsgIfTibrvMsg(msg.get(fieldName));
    } catch (Exception e) { o = def; }
    return o;
  }

  public Object get(int fid, Object def) {
    Object o;
    try { o = objToBusMsgIfTibrvMsg(msg.get(fid));
    } catch (Exception e) { o = def; }
    return o;
  }

  public Object get(String fieldName, int fid, Object def) {
    Object o;
    try { o = objToBusMsgIfTibrvMsg(msg.get(fieldName, fid));
    } catch (Exception e) { o = def; }
    return o;
  }

  public boolean getAsBoolean(String fieldName, int fid, boolean def) {
    try { return getAsBoolean(fieldName, fid); }
    catch (Exception e) { return def; }
  }

  public byte getAsByte(String fieldName, int fid, byte def) {
    try { return getAsByte(fieldName, fid); }
    catch (Exception e) { return def; }
  }

  public short getAsShort(String fieldName, int fid, short def) {
    try { return getAsShort(fieldName, fid); }
    catch (Exception e) { return def; }
  }

  public int getAsInt(String fieldName, int fid, int def) {
    try { return getAsInt(fieldName, fid); }
    catch (Exception e) { return def; }
  }

  public long getAsLong(String fieldName, int fid, long def) {
    try { return getAsLong(fieldName, fid); }
    catch (Exception e) { return def; }
  }

  public float getAsFloat(String fieldName, int fid, float def) {
    try { return getAsFloat(fieldName, fid); }
    catch (Exception e) { return def; }
  }

  public double getAsDouble(String fieldName, int fid, double def) {
    try { return getAsDouble(fieldName, fid); }
    catch (Exception e) { return def; }
  }

  public String getAsString(String fieldName, int fid, String def) {
    try { return getAsString(fieldName, fid); }
    catch (Exception e) { return def; }
  }

  /**
   * A field that is not a nested message makes the cast throw, and def is returned.
   */
  public BusMsg getAsMsg(String fieldName, int fid, BusMsg def) {
    try { return (BusMsg) get(fieldName, fid); }
    catch (Exception e) { return def; }
  }

  // Remove methods

  public boolean removeField(String fieldName) {
    return msg.removeField(fieldName);
  }

  public boolean removeField(int fid) {
    return msg.removeField(fid);
  }

  /**
   * Unlike the single-key overloads, this lookup can throw, and a thrown exception is reported as
   * nothing removed.
   */
  public boolean removeField(String fieldName, int fid) {
    try { return msg.removeField(fieldName, fid); }
    catch (Exception e) { return false; }
  }

  public boolean removeFieldInstance(String fieldName, int instance) {
    return msg.removeFieldInstance(fieldName, instance);
  }

  public boolean removeAll(String fieldName) {
    // Removes one instance per call until removeField reports false, so the result is true when at
    // least one instance was removed.
    boolean removed = false;
    while (msg.removeField(fieldName)) removed = true;
    return removed;
  }

  public boolean removeAll(int fid) {
    boolean removed = false;
    while (msg.removeField(fid)) removed = true;
    return removed;
  }

  public boolean removeAll(String fieldName, int fid) {
    boolean removed = false;
    // An exception ends the loop but keeps any removals already counted.
    try { while (msg.removeField(fieldName, fid)) removed = true; }
    catch (Exception ignore) {}
    return removed;
  }

  public void removeAll() {
    // Swaps in a new empty message instead of deleting fields, so another wrapper sharing the old
    // TibrvMsg keeps its fields. Send and reply subjects set on the old message are also dropped.
    msg = new TibrvMsg();
  }

  // Field list methods

  public int getNumFields() {
    if (null == msg) return 0;
    return msg.getNumFields();
  }

  public void addField(BusMsgField f) throws Exception {
    // The field value is converted with makeTibrvable, and the zero type code matches the one the
    // add and update overloads use.
    msg.addField(new TibrvMsgField(f.name, makeTibrvable(f.data), (short) 0, f.id));
  }

  public void updateField(BusMsgField f) throws Exception {
    msg.updateField(new TibrvMsgField(f.name, makeTibrvable(f.data), (short) 0, f.id));
  }

  public BusMsgField getFieldByIndex(int index) throws Exception {
    // toBusMsgField wraps a nested TibrvMsg value, so nested messages read by index also come back
    // as BusTibrvMsg.
    return toBusMsgField(msg.getFieldByIndex(index));
  }

  public BusMsgField getField(String fieldName) throws Exception {
    return toBusMsgField(msg.getField(fieldName));
  }

  public BusMsgField getField(int fid) throws Exception {
    return toBusMsgField(msg.getField(fid));
  }

  public BusMsgField getField(String fieldName, int fid) throws Exception {
    return toBusMsgField(msg.getField(fieldName, fid));
  }

  public BusMsgField getFieldInstance(String fieldName, int instance) throws Exception {
    return toBusMsgField(msg.getFieldInstance(fieldName, instance));
  }

  // Miscellaneous methods

  public String toString() {
    if (null == msg) return "null";
    return msg.toString();
  }

  public String getSender() { return sender; }

  public void setSequence(long seqnum) throws Exception {
    // Always throws, because the sequence here comes only from an incoming certified message.
    throw new BusException("setSequence() not supported for this transport type.");
  }

  public long getSequence() { return sequence; }

  /**
   * Joins the sender and sequence with a dot; for example sender "RCV" with sequence 42 gives
   * "RCV.42".
   */
  public String getMessageId() {
    if (sender == null) return null;
    return sender + "." + String.valueOf(sequence);
  }

  public void setCorrelationId(String s) throws Exception {}

  // Private methods

  private static Object objToBusMsgIfTibrvMsg(Object o) {
    // Shared by every get path and by toBusMsgField, so all nested messages reach callers in the
    // same wrapped form.
    if (o instanceof TibrvMsg)
      o = new BusTibrvMsg((TibrvMsg) o);
    return o;
  }

  /**
   * Maps bus-side values to types the wrapped message accepts. A BusTibrvMsg is unwrapped to its
   * own message, and any other BusMsg is copied through toTibrvMsg. A BigDecimal is stored as its
   * string, so 1.50 is read back as the String "1.50" rather than a BigDecimal. Every other type
   * passes through unchanged.
   */
  private static Object makeTibrvable(Object o) throws Exception {
    if (o instanceof BusMsg) {
      if (o instanceof BusTibrvMsg)
        o = ((BusTibrvMsg) o).msg;
      else
        o = toTibrvMsg((BusMsg) o);
    }
    else if (o instanceof Date)
      o = new TibrvDate((Date) o);
    else if (o instanceof InetAddress)
      o = new TibrvIPAddr((InetAddress) o);
    else if (o instanceof BigDecimal)
      o = o.toString();
    else if (null == o)
      o = new TibrvMsg();
    return o;
  }

  /**
   * Copies fields in index order from 0 to getNumFields minus one. A nested BusMsg value goes back
   * through makeTibrvable, which calls this method again for each nested level.
   */
  private static TibrvMsg toTibrvMsg(BusMsg busMsg) throws Exception {
    TibrvMsg tibrvMsg = new TibrvMsg();
    int cnt = busMsg.getNumFields();
    for (int i = 0; i < cnt; i++) {
      BusMsgField busField = busMsg.getFieldByIndex(i);
      tibrvMsg.addField(toTibrvMsgField(busField));
    }
    return tibrvMsg;
  }

  /**
   * A null field maps to null, so a failed lookup that returns null gives the caller null instead
   * of an exception.
   */
  private static BusMsgField toBusMsgField(TibrvMsgField f) {
    if (null == f) return null;
    return new BusMsgField(f.name, objToBusMsgIfTibrvMsg(f.data), f.id);
  }

  private static TibrvMsgField toTibrvMsgField(BusMsgField f) throws Exception {
    if (null == f) return null;
    return new TibrvMsgField(f.name, makeTibrvable(f.data), (short) 0, f.id);
  }

  // ObjectInputStream & ObjectOutputStream methods

  private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
    // Reads in the order writeObject wrote: the byte array, then the sender, then the sequence.
    byte[] b = (byte[]) stream.readObject();
    try { msg = new TibrvMsg(b); } catch (Exception e) { msg = null; }
    sender = (String) stream.readObject();
    sequence = stream.readLong();
  }

  private void writeObject(ObjectOutputStream stream) throws IOException {
    byte[] b = null;
    // A TibrvException is rethrown as WriteAbortedException, which is an IOException, so
    // serialization callers see a stream error.
    try { b = msg.getAsBytes(); }
    catch (TibrvException e) {
      throw new WriteAbortedException("can not prepare TibrvMsg for serialization", e);
    }
    stream.writeObject(b);
    stream.writeObject(sender);
    stream.writeLong(sequence);
  }

}
