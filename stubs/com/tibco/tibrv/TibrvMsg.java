// Stand-in for the messaging client's message: typed fields found by name or field id, send and
// reply subjects, and a binary form (getAsBytes) used on the wire and for serialization.
// Binary form (DataOutputStream): send subject, reply subject, certified sender (strings: a
// present flag, then an int length and the bytes in the string encoding), certified sequence
// (long), time limit (double), field count (int), then per field: name (string), id (int), type
// tag (byte: the index in TYPES + 1) and the value (a nested message in this same form).
package com.tibco.tibrv;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TibrvMsg {

    private static final Class[] TYPES = {TibrvMsg.class, String.class, Boolean.class, Byte.class,
        Short.class, Integer.class, Long.class, Float.class, Double.class, byte[].class,
        TibrvDate.class, TibrvIPAddr.class};

    private static volatile Charset encoding = Charset.forName("UTF-8");

    private final List<TibrvMsgField> fields = new ArrayList<TibrvMsgField>();
    private String sendSubject;
    private String replySubject;
    // set by a certified transport while it sends the message (see TibrvCmMsg)
    String cmSender;
    long cmSeq;
    double cmTimeLimit;

    public TibrvMsg() {
    }

    public TibrvMsg(byte[] bytes) throws TibrvException {
        try {
            read(new DataInputStream(new ByteArrayInputStream(bytes)));
        } catch (IOException e) {
            throw new TibrvException("invalid message data: " + e);
        }
    }

    /** Sets the encoding of strings on the wire for this program. */
    public static void setStringEncoding(String name) throws UnsupportedEncodingException {
        try {
            encoding = Charset.forName(name);
        } catch (IllegalArgumentException e) {
            throw new UnsupportedEncodingException(name);
        }
    }

    public String getSendSubject() {
        return sendSubject;
    }

    public void setSendSubject(String subject) throws TibrvException {
        sendSubject = subject;
    }

    public String getReplySubject() {
        return replySubject;
    }

    public void setReplySubject(String subject) throws TibrvException {
        replySubject = subject;
    }

    // Primitive values arrive boxed; the field type follows the value's class.

    public void add(String name, Object data) throws TibrvException {
        add(name, data, (short) 0, 0);
    }

    public void add(String name, Object data, int fieldId) throws TibrvException {
        add(name, data, (short) 0, fieldId);
    }

    /** The type argument is accepted in the callers' form; the type is taken from the value. */
    public void add(String name, Object data, short type, int fieldId) throws TibrvException {
        addField(new TibrvMsgField(name, data, type, fieldId));
    }

    public void addField(TibrvMsgField f) throws TibrvException {
        // The field's own type tag is ignored in this stub and replaced by one derived from the
        // value's class, unlike the library, which stores the type the field carries. So a field
        // added as an unsigned or array type comes back tagged by its Java class.
        fields.add(new TibrvMsgField(f.name, f.data, typeOf(f.data), f.id));
    }

    public void update(String name, Object data) throws TibrvException {
        update(name, data, (short) 0, 0);
    }

    public void update(String name, Object data, int fieldId) throws TibrvException {
        update(name, data, (short) 0, fieldId);
    }

    public void update(String name, Object data, short type, int fieldId) throws TibrvException {
        updateField(new TibrvMsgField(name, data, type, fieldId));
    }

    /** Replaces the first field with the same id (or, without an id, name); adds one if there is none. */
    public void updateField(TibrvMsgField f) throws TibrvException {
        TibrvMsgField n = new TibrvMsgField(f.name, f.data, typeOf(f.data), f.id);
        int i = indexOf(f.name, f.id, 1);
        if (i < 0) {
            fields.add(n);
        } else {
            fields.set(i, n);
        }
    }

    public int getNumFields() {
        return fields.size();
    }

    public TibrvMsgField getFieldByIndex(int index) throws TibrvException {
        if (index < 0 || index >= fields.size()) {
            throw new TibrvException("no field at index " + index);
        }
        return fields.get(index);
    }

    public TibrvMsgField getField(String name) throws TibrvException {
        return getField(name, 0);
    }

    public TibrvMsgField getField(int fieldId) throws TibrvException {
        return getField(null, fieldId);
    }

    /** A non-zero field id finds the field by id, otherwise by name; null when there is none. */
    public TibrvMsgField getField(String name, int fieldId) throws TibrvException {
        int i = indexOf(name, fieldId, 1);
        return i < 0 ? null : fields.get(i);
    }

    /** The instance counts from 1 among the fields of that name. */
    public TibrvMsgField getFieldInstance(String name, int instance) throws TibrvException {
        int i = indexOf(name, 0, instance);
        return i < 0 ? null : fields.get(i);
    }

    /** The value, or null when there is no such field. */
    public Object get(String name) throws TibrvException {
        return get(name, 0);
    }

    public Object get(int fieldId) throws TibrvException {
        return get(null, fieldId);
    }

    public Object get(String name, int fieldId) throws TibrvException {
        TibrvMsgField f = getField(name, fieldId);
        return null == f ? null : f.data;
    }

    // getX: the field must hold that type; getAsX converts numbers, booleans and numeric text.

    public boolean getBoolean(String name, int fieldId) throws TibrvException {
        return need(name, fieldId, Boolean.class);
    }

    public byte getByte(String name, int fieldId) throws TibrvException {
        return need(name, fieldId, Byte.class);
    }

    public short getShort(String name, int fieldId) throws TibrvException {
        return need(name, fieldId, Short.class);
    }

    public int getInt(String name, int fieldId) throws TibrvException {
        return need(name, fieldId, Integer.class);
    }

    public long getLong(String name, int fieldId) throws TibrvException {
        return need(name, fieldId, Long.class);
    }

    public float getFloat(String name, int fieldId) throws TibrvException {
        return need(name, fieldId, Float.class);
    }

    public double getDouble(String name, int fieldId) throws TibrvException {
        return need(name, fieldId, Double.class);
    }

    public boolean getAsBoolean(String name, int fieldId) throws TibrvException {
        Object v = need(name, fieldId, Object.class);
        return v instanceof String ? Boolean.parseBoolean(((String) v).trim())
                                   : 0 != number(name, fieldId).doubleValue();
    }

    public byte getAsByte(String name, int fieldId) throws TibrvException {
        return number(name, fieldId).byteValue();
    }

    public short getAsShort(String name, int fieldId) throws TibrvException {
        return number(name, fieldId).shortValue();
    }

    public int getAsInt(String name, int fieldId) throws TibrvException {
        return number(name, fieldId).intValue();
    }

    public long getAsLong(String name, int fieldId) throws TibrvException {
        return number(name, fieldId).longValue();
    }

    public float getAsFloat(String name, int fieldId) throws TibrvException {
        return number(name, fieldId).floatValue();
    }

    public double getAsDouble(String name, int fieldId) throws TibrvException {
        return number(name, fieldId).doubleValue();
    }

    /** Each call removes the first matching field; false when there is none. */
    public boolean removeField(String name) {
        return removeField(name, 0);
    }

    public boolean removeField(int fieldId) {
        return removeField(null, fieldId);
    }

    public boolean removeField(String name, int fieldId) {
        return remove(indexOf(name, fieldId, 1));
    }

    public boolean removeFieldInstance(String name, int instance) {
        return remove(indexOf(name, 0, instance));
    }

    /**
     * These bytes follow this stub's own DataOutputStream layout, not the library's wire format.
     * The TibrvMsg(byte[]) constructor reads only that layout, so bytes produced by the real
     * library cannot be read here, nor these by it.
     */
    public byte[] getAsBytes() throws TibrvException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            write(new DataOutputStream(bytes));
        } catch (IOException e) {
            throw new TibrvException(e.toString());
        }
        return bytes.toByteArray();
    }

    /** Text form {name=value, ...}: strings quoted, nested messages in braces, byte arrays as their size. */
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (TibrvMsgField f : fields) {
            if (1 < sb.length()) {
                sb.append(", ");
            }
            sb.append(null == f.name ? "#" + f.id : f.name).append('=');
            if (f.data instanceof String) {
                sb.append('"').append(((String) f.data).replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
            } else if (f.data instanceof byte[]) {
                sb.append('[').append(((byte[]) f.data).length).append(" bytes]");
            } else {
                sb.append(f.data);
            }
        }
        return sb.append('}').toString();
    }

    private int indexOf(String name, int fieldId, int instance) {
        for (int i = 0; i < fields.size(); i++) {
            TibrvMsgField f = fields.get(i);
            boolean match = 0 != fieldId ? f.id == fieldId : null != name && name.equals(f.name);
            if (match && 0 == --instance) {
                return i;
            }
        }
        return -1;
    }

    private boolean remove(int i) {
        if (i < 0) {
            return false;
        }
        fields.remove(i);
        return true;
    }

    private <T> T need(String name, int fieldId, Class<T> type) throws TibrvException {
        TibrvMsgField f = getField(name, fieldId);
        String which = 0 != fieldId ? "#" + fieldId : name;
        if (null == f) {
            throw new TibrvException("no field " + which);
        }
        if (!type.isInstance(f.data)) {
            throw new TibrvException("field " + which + " is not " + type.getSimpleName());
        }
        return type.cast(f.data);
    }

    private Number number(String name, int fieldId) throws TibrvException {
        Object v = need(name, fieldId, Object.class);
        if (v instanceof Number) {
            return (Number) v;
        }
        if (v instanceof Boolean) {
            return ((Boolean) v).booleanValue() ? 1 : 0;
        }
        try {
            return new BigDecimal(v.toString().trim());
        } catch (NumberFormatException e) {
            throw new TibrvException("field " + name + " is not a number: " + v);
        }
    }

    /**
     * The type is the 1-based position of the first class in TYPES that the value is an instance
     * of. For example, an Integer gives 6 and a nested TibrvMsg gives 1. Anything else, such as
     * null or an int[], throws in this stub, unlike the library, which also carries numeric
     * arrays.
     */
    private static short typeOf(Object v) throws TibrvException {
        for (int i = 0; i < TYPES.length; i++) {
            if (TYPES[i].isInstance(v)) {
                return (short) (i + 1);
            }
        }
        throw new TibrvException("unsupported field value: " + (null == v ? "null" : v.getClass().getName()));
    }

    private void write(DataOutputStream out) throws IOException {
        writeString(out, sendSubject);
        writeString(out, replySubject);
        writeString(out, cmSender);
        out.writeLong(cmSeq);
        out.writeDouble(cmTimeLimit);
        out.writeInt(fields.size());
        for (TibrvMsgField f : fields) {
            writeString(out, f.name);
            out.writeInt(f.id);
            out.writeByte(f.type);
            Object v = f.data;
            switch (f.type) {
            case 1: ((TibrvMsg) v).write(out); break;
            case 2: writeString(out, (String) v); break;
            case 3: out.writeBoolean((Boolean) v); break;
            case 4: out.writeByte((Byte) v); break;
            case 5: out.writeShort((Short) v); break;
            case 6: out.writeInt((Integer) v); break;
            case 7: out.writeLong((Long) v); break;
            case 8: out.writeFloat((Float) v); break;
            case 9: out.writeDouble((Double) v); break;
            case 10: writeBytes(out, (byte[]) v); break;
            case 11: out.writeLong(((TibrvDate) v).time); break;
            default: writeBytes(out, ((TibrvIPAddr) v).address);
            }
        }
    }

    private void read(DataInputStream in) throws IOException {
        sendSubject = readString(in);
        replySubject = readString(in);
        cmSender = readString(in);
        cmSeq = in.readLong();
        cmTimeLimit = in.readDouble();
        for (int n = in.readInt(); 0 < n; n--) {
            String name = readString(in);
            int id = in.readInt();
            short type = in.readByte();
            Object v;
            switch (type) {
            case 1: TibrvMsg m = new TibrvMsg(); m.read(in); v = m; break;
            case 2: v = readString(in); break;
            case 3: v = in.readBoolean(); break;
            case 4: v = in.readByte(); break;
            case 5: v = in.readShort(); break;
            case 6: v = in.readInt(); break;
            case 7: v = in.readLong(); break;
            case 8: v = in.readFloat(); break;
            case 9: v = in.readDouble(); break;
            case 10: v = readBytes(in); break;
            case 11: v = new TibrvDate(new Date(in.readLong())); break;
            case 12: v = new TibrvIPAddr(InetAddress.getByAddress(readBytes(in))); break;
            default: throw new IOException("unknown field type " + type);
            }
            fields.add(new TibrvMsgField(name, v, type, id));
        }
    }

    private static void writeString(DataOutputStream out, String s) throws IOException {
        out.writeBoolean(null != s);
        if (null != s) {
            writeBytes(out, s.getBytes(encoding));
        }
    }

    private static String readString(DataInputStream in) throws IOException {
        return in.readBoolean() ? new String(readBytes(in), encoding) : null;
    }

    private static void writeBytes(DataOutputStream out, byte[] b) throws IOException {
        out.writeInt(b.length);
        out.write(b);
    }

    private static byte[] readBytes(DataInputStream in) throws IOException {
        byte[] b = new byte[in.readInt()];
        in.readFully(b);
        return b;
    }
}
