// Stand-in for the outside XML library's schema language (flavor).
package com.tibco.xml.schema;

public interface SmFlavor {
    String getName();
}
