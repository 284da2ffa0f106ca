// Stand-in for the outside utility library's string helpers.
package com.tibco.util;

import java.util.ArrayList;
import java.util.List;

public final class StringUtilities {

    private StringUtilities() {
    }

    /** The non-empty pieces of s between occurrences of delim: "a/b" gives [a, b], "" gives []. */
    public static String[] split(String s, String delim) {
        List<String> parts = new ArrayList<String>();
        int start = 0;
        for (int i = s.indexOf(delim); i >= 0; i = s.indexOf(delim, start)) {
            if (i > start) {
                parts.add(s.substring(start, i));
            }
            start = i + delim.length();
        }
        if (start < s.length()) {
            parts.add(s.substring(start));
        }
        return parts.toArray(new String[parts.size()]);
    }
}
