// Stand-in for the outside XML library's "no namespace" URI.
package com.tibco.xml.schema.helpers;

public class NoNamespace {
    /** The empty string: names in no namespace carry it as their namespace URI. */
    public static final String URI = "";

    public static boolean isNoNamespaceURI(String uri) {
        return uri == null || uri.length() == 0;
    }
}
