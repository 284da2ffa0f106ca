// Stand-in for the messaging client's message field: name, value, type tag and optional field id (0 = none).
package com.tibco.tibrv;

public class TibrvMsgField {

    public String name;
    public Object data;
    public short type;
    public int id;

    public TibrvMsgField(String name, Object data, short type, int id) {
        this.name = name;
        this.data = data;
        this.type = type;
        this.id = id;
    }
}
