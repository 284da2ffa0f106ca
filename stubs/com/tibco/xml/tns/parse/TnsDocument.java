// Stand-in for the outside XML library's parsed document that contributes to target namespaces.
package com.tibco.xml.tns.parse;

import com.tibco.xml.tns.TargetNamespaceProvider;

import java.util.Iterator;

public interface TnsDocument {
    /** The fragments (one per target namespace) the document holds. */
    Iterator getFragments();

    /** The only fragment, or null when the document holds none or several. */
    TnsFragment getSingleFragment();

    String getLocation();

    void setLocation(String location);

    /** Resolves the document's references against the provider and records what fails. */
    void resolveAndCheck(TargetNamespaceProvider provider);
}
