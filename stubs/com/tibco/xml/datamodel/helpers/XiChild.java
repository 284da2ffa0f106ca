// Stand-in for the outside XML library's helpers for reading and writing child elements.
package com.tibco.xml.datamodel.helpers;

import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.data.primitive.XmlAtomicValueCastException;
import com.tibco.xml.data.primitive.XmlNodeKind;
import com.tibco.xml.data.primitive.XmlTypedValue;
import com.tibco.xml.datamodel.XiNode;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;

/**
 * Child-element helpers. A child "has no value" when it is missing or its text is empty:
 * the getters then give null or the default.
 */
public class XiChild {
    /** The first child element, or null. */
    public static XiNode getFirstChild(XiNode node) {
        return next(node.getFirstChild(), null);
    }

    /** The first child element of that name, or null. */
    public static XiNode getChild(XiNode node, ExpandedName name) {
        return next(node.getFirstChild(), name);
    }

    /** The first element of that name among the siblings after the given child, or null. */
    public static XiNode getChildAfter(XiNode node, XiNode after, ExpandedName name) {
        return next(after.getNextSibling(), name);
    }

    private static XiNode next(XiNode from, ExpandedName name) {
        for (XiNode c = from; c != null; c = c.getNextSibling()) {
            if (c.getNodeKind() == XmlNodeKind.ELEMENT && (name == null || name.equals(c.getName()))) return c;
        }
        return null;
    }

    /** The child elements. */
    public static Iterator getIterator(XiNode node) {
        return getIterator(node, null);
    }

    /** The child elements of that name. */
    public static Iterator getIterator(XiNode node, ExpandedName name) {
        List l = new ArrayList();
        for (XiNode c = getChild(node, name); c != null; c = getChildAfter(node, c, name)) l.add(c);
        return l.iterator();
    }

    public static String getString(XiNode node, ExpandedName name) {
        return getString(node, name, null);
    }

    public static String getString(XiNode node, ExpandedName name, String defaultValue) {
        XiNode c = getChild(node, name);
        String s = c == null ? null : c.getStringValue();
        return s == null || s.length() == 0 ? defaultValue : s;
    }

    public static int getInt(XiNode node, ExpandedName name, int defaultValue) {
        String s = getString(node, name);
        return s == null ? defaultValue : Integer.parseInt(s.trim());
    }

    public static long getLong(XiNode node, ExpandedName name, long defaultValue) {
        String s = getString(node, name);
        return s == null ? defaultValue : Long.parseLong(s.trim());
    }

    /** xs:boolean: "true" or "1" is true, any other value false. */
    public static boolean getBoolean(XiNode node, ExpandedName name, boolean defaultValue) {
        String s = getString(node, name);
        return s == null ? defaultValue : s.trim().equals("true") || s.trim().equals("1");
    }

    /** The base64 content of the child, or null without a value. */
    public static byte[] getBytes(XiNode node, ExpandedName name) throws XmlAtomicValueCastException {
        return getBytes(node, name, false);
    }

    /** As {@link #getBytes(XiNode, ExpandedName)}; when required, a missing value is an error too. */
    public static byte[] getBytes(XiNode node, ExpandedName name, boolean required) throws XmlAtomicValueCastException {
        String s = getString(node, name);
        if (s == null) {
            if (required) throw new XmlAtomicValueCastException("No value for " + name);
            return null;
        }
        try {
            return Base64.getMimeDecoder().decode(s.trim());
        } catch (IllegalArgumentException e) {
            throw new XmlAtomicValueCastException("Not base64 in " + name + ": " + e.getMessage());
        }
    }

    /** Appends a child element holding the text (empty for null) and returns it. */
    public static XiNode appendString(XiNode node, ExpandedName name, String value) {
        return node.appendElement(name, value);
    }

    /** Appends the child only for a non-null value. */
    public static XiNode appendOptional(XiNode node, ExpandedName name, String value) {
        return value == null ? null : appendString(node, name, value);
    }

    public static XiNode appendInt(XiNode node, ExpandedName name, int value) {
        return appendString(node, name, String.valueOf(value));
    }

    public static XiNode appendLong(XiNode node, ExpandedName name, long value) {
        return appendString(node, name, String.valueOf(value));
    }

    public static XiNode appendShort(XiNode node, ExpandedName name, short value) {
        return appendString(node, name, String.valueOf(value));
    }

    public static XiNode appendByte(XiNode node, ExpandedName name, byte value) {
        return appendString(node, name, String.valueOf(value));
    }

    public static XiNode appendFloat(XiNode node, ExpandedName name, float value) {
        return appendString(node, name, String.valueOf(value));
    }

    public static XiNode appendBoolean(XiNode node, ExpandedName name, boolean value) {
        return appendString(node, name, String.valueOf(value));
    }

    /** Appends the bytes as base64 text. */
    public static XiNode appendBytes(XiNode node, ExpandedName name, byte[] value) {
        return appendString(node, name, value == null ? null : Base64.getEncoder().encodeToString(value));
    }

    public static XiNode appendChild(XiNode node, ExpandedName name, XmlTypedValue value) {
        return node.appendElement(name, value);
    }

    /** Sets the text of the first child of that name, appending the child when there is none. */
    public static XiNode setChildValue(XiNode node, ExpandedName name, String value) {
        XiNode c = getChild(node, name);
        if (c == null) return appendString(node, name, value);
        c.setStringValue(value);
        return c;
    }
}
