// Stand-in for the outside XML library's severity of a namespace document error.
package com.tibco.xml.tns.parse;

public final class TnsErrorSeverity {
    public static final TnsErrorSeverity WARNING = new TnsErrorSeverity("warning", 1);
    public static final TnsErrorSeverity ERROR = new TnsErrorSeverity("error", 2);

    private final String name;
    private final int level;

    private TnsErrorSeverity(String name, int level) {
        this.name = name;
        this.level = level;
    }

    /** True if this severity is at least as grave as the other. */
    public boolean isAtLeast(TnsErrorSeverity other) {
        return other == null || level >= other.level;
    }

    public String toString() {
        return name;
    }
}
