// Stand-in for the outside XML library's document flavor (a file kind that defines target namespaces).
package com.tibco.xml.tns.parse;

import org.xml.sax.InputSource;

public interface TnsFlavor {
    /** File extensions of this flavor, without the dot. */
    String[] getExtensions();

    TnsDocument parse(InputSource source, TnsFlavorContext context);

    /** Locations of documents of this flavor that are always loaded. */
    String[] getStaticResources();
}
