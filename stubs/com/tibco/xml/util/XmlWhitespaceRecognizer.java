// Stand-in for the outside XML library's whitespace test.
package com.tibco.xml.util;

public class XmlWhitespaceRecognizer {
    /** True when every character is XML whitespace (space, tab, CR, LF); true for "". */
    public static boolean isWhiteSpace(String s) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != ' ' && c != '\t' && c != '\r' && c != '\n') return false;
        }
        return true;
    }
}
