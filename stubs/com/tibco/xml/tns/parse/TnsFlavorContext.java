// Stand-in for the outside XML library's context given to a flavor while it parses a document.
package com.tibco.xml.tns.parse;

public interface TnsFlavorContext {
    /** The base URI that document locations are relative to. */
    String getBaseURI();
}
