// Stand-in for the outside utility library's debugging helpers.
package com.tibco.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class Debug {

    private Debug() {
    }

    /** The throwable's stack trace as printStackTrace would print it. */
    public static String getStackTrace(Throwable t) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }
}
