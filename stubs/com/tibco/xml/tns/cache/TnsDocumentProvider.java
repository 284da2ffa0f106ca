// Stand-in for the outside XML library's lookup of parsed namespace documents by location.
package com.tibco.xml.tns.cache;

import com.tibco.xml.tns.parse.TnsDocument;

public interface TnsDocumentProvider {
    /** The document read from this location, or null. */
    TnsDocument getDocument(String location);
}
