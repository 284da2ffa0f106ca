// Stand-in for the outside XML library's occurrence of a type (how many items: 1, ?, *, +).
package com.tibco.xml.xdata.xpath.type;

/** Occurrence bounds of a type; written as "1", "?", "*" or "+". */
public final class XOccurrence {
    public static final XOccurrence EXACTLY_ONE = new XOccurrence(1, 1);
    public static final XOccurrence OPTIONAL = new XOccurrence(0, 1);
    public static final XOccurrence REPEATING = new XOccurrence(0, Integer.MAX_VALUE);
    public static final XOccurrence AT_LEAST_ONE = new XOccurrence(1, Integer.MAX_VALUE);

    private final int min, max;

    public XOccurrence(int minOccurs, int maxOccurs) {
        this.min = minOccurs;
        this.max = maxOccurs;
    }

    public int getMinOccurs() {
        return min;
    }

    /** Integer.MAX_VALUE for unbounded. */
    public int getMaxOccurs() {
        return max;
    }

    public boolean equals(Object o) {
        return o instanceof XOccurrence && ((XOccurrence) o).min == min && ((XOccurrence) o).max == max;
    }

    public int hashCode() {
        return min * 31 + max;
    }

    public String toString() {
        if (max > 1) return min == 0 ? "*" : "+";
        return min == 0 ? "?" : "1";
    }
}
