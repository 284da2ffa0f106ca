// Stand-in for the outside XML library's XPath function carried out by a static Java method.
package com.tibco.xml.xdata.xpath.func;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.List;

import javax.xml.xpath.XPathFunction;
import javax.xml.xpath.XPathFunctionException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Calls a public static method with strings, numbers and booleans. Arguments are converted by
 * the XPath 1.0 rules (a node-set by its first node's string value); the result is given back
 * as a string, a number (Double) or a boolean.
 */
public abstract class InvokeJavaXFunction implements XPathFunction {
    private static final List VALUE_TYPES = Arrays.asList(new Class[] {String.class, boolean.class, Boolean.class,
            int.class, Integer.class, long.class, Long.class, double.class, Double.class, float.class, Float.class,
            short.class, Short.class, byte.class, Byte.class});

    public abstract Method getMethod();

    public int getArity() {
        return getMethod().getParameterTypes().length;
    }

    /** Public, static, and taking and giving only strings, numbers and booleans. */
    public static boolean isValidXPathFunction(Method m) {
        if (!Modifier.isPublic(m.getModifiers()) || !Modifier.isStatic(m.getModifiers())) return false;
        if (!VALUE_TYPES.contains(m.getReturnType())) return false;
        return VALUE_TYPES.containsAll(Arrays.asList(m.getParameterTypes()));
    }

    public Object evaluate(List args) throws XPathFunctionException {
        Class[] types = getMethod().getParameterTypes();
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) values[i] = convert(args.get(i), types[i]);
        try {
            Object r = getMethod().invoke(null, values);
            if (r instanceof Number) return Double.valueOf(((Number) r).doubleValue());
            return r == null ? "" : r;
        } catch (InvocationTargetException e) {
            throw new XPathFunctionException(e.getTargetException());
        } catch (IllegalAccessException e) {
            throw new XPathFunctionException(e);
        }
    }

    private static Object convert(Object v, Class type) {
        if (type == String.class) return string(v);
        if (type == boolean.class || type == Boolean.class) {
            if (v instanceof Boolean) return v;
            if (v instanceof Double) return Boolean.valueOf(((Double) v).doubleValue() != 0 && !((Double) v).isNaN());
            if (v instanceof NodeList) return Boolean.valueOf(((NodeList) v).getLength() > 0);
            return Boolean.valueOf(string(v).length() > 0);
        }
        double d = number(v);
        if (type == int.class || type == Integer.class) return Integer.valueOf((int) d);
        if (type == long.class || type == Long.class) return Long.valueOf((long) d);
        if (type == float.class || type == Float.class) return Float.valueOf((float) d);
        if (type == short.class || type == Short.class) return Short.valueOf((short) d);
        if (type == byte.class || type == Byte.class) return Byte.valueOf((byte) d);
        return Double.valueOf(d);
    }

    private static double number(Object v) {
        if (v instanceof Double) return ((Double) v).doubleValue();
        if (v instanceof Boolean) return ((Boolean) v).booleanValue() ? 1 : 0;
        try {
            return Double.parseDouble(string(v).trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    /** The XPath 1.0 string value. */
    static String string(Object v) {
        if (v instanceof NodeList) {
            NodeList l = (NodeList) v;
            return l.getLength() == 0 ? "" : l.item(0).getTextContent();
        }
        if (v instanceof Node) return ((Node) v).getTextContent();
        if (v instanceof Double) {
            double d = ((Double) v).doubleValue();
            if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 1e18) return String.valueOf((long) d);
            if (Double.isNaN(d)) return "NaN";
            return Double.isInfinite(d) ? (d > 0 ? "Infinity" : "-Infinity") : new java.math.BigDecimal(d).stripTrailingZeros().toPlainString();
        }
        return String.valueOf(v);
    }
}
