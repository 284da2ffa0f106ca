// Stand-in for the outside XML library's predefined simple types.
package com.tibco.xml.xdata.xpath.type;

public class SimpleXTypes {
    /** The empty sequence (the type of the context of a condition without input). */
    public static final XType EMPTY = new XType(null, null, "empty-sequence()", XOccurrence.OPTIONAL);
    public static final XType BOOLEAN = new XType(null, null, "xs:boolean", null);
    public static final XType DOUBLE = new XType(null, null, "xs:double", null);
    /** Any item: the type of an expression whose type is not worked out. */
    public static final XType ITEM = new XType(null, null, null, XOccurrence.REPEATING);
}
