// Stand-in for the outside XML library's import of a target namespace by a document.
package com.tibco.xml.tns.parse;

public interface TnsImport {
    String getLocation();

    String getNamespaceURI();

    /** The kind of namespace imported, e.g. WsNamespace.class. */
    Class getNamespaceType();
}
