// Stand-in for the outside XML library's namespace information of a mapping element.
package com.tibco.xml.xdata.bind;

import com.tibco.xml.nsutils.NamespaceImporter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The namespace declarations made on an element of a mapping, and the namespace table of the
 * document around the mapping (for prefixes used in XPath but declared further out).
 */
public class BindingElementInfo {
    public static final BindingElementInfo EMPTY_INFO = new BindingElementInfo(null);

    private final NamespaceImporter context;
    private final Map declarations = new LinkedHashMap();

    public BindingElementInfo(NamespaceImporter context) {
        this.context = context;
    }

    /** The surrounding namespace table, or null. */
    public NamespaceImporter getNamespaceImporter() {
        return context;
    }

    void declare(String prefix, String uri) {
        declarations.put(prefix == null ? "" : prefix, uri);
    }

    /** prefix to URI, in order. */
    Map getDeclarations() {
        return declarations;
    }
}
