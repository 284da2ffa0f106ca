// Stand-in for the outside XML library's helpers for XML names.
package com.tibco.xml.xdata;

public class XMLNameUtilities {
    /**
     * The text with every character that is neither a letter, a digit nor one of "._-" replaced
     * by '_'; with keepSeparators ':' and '/' stay too (for URIs), otherwise a name that does not
     * start with a letter or '_' gets a leading '_'.
     */
    public static String makeValidName(String text, boolean keepSeparators) {
        StringBuffer sb = new StringBuffer(text.length() + 1);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            boolean ok = Character.isLetterOrDigit(c) || c == '.' || c == '_' || c == '-' || (keepSeparators && (c == ':' || c == '/'));
            sb.append(ok ? c : '_');
        }
        if (!keepSeparators && (sb.length() == 0 || !(Character.isLetter(sb.charAt(0)) || sb.charAt(0) == '_'))) sb.insert(0, '_');
        return sb.toString();
    }
}
