// Stand-in for the outside XML library's plain import record.
package com.tibco.xml.tns.parse.impl;

import com.tibco.xml.tns.parse.TnsImport;

public class TnsImportImpl implements TnsImport {
    private final String location;
    private final String resolvedLocation;
    private final String namespaceURI;
    private final Class namespaceType;

    /** resolvedLocation may be null when the location has not been made absolute. */
    public TnsImportImpl(String location, String resolvedLocation, String namespaceURI, Class namespaceType) {
        this.location = location;
        this.resolvedLocation = resolvedLocation;
        this.namespaceURI = namespaceURI;
        this.namespaceType = namespaceType;
    }

    public String getLocation() {
        return resolvedLocation != null ? resolvedLocation : location;
    }

    public String getNamespaceURI() {
        return namespaceURI;
    }

    public Class getNamespaceType() {
        return namespaceType;
    }
}
