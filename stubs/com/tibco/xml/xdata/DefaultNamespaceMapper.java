// Stand-in for the outside XML library's in-memory table of namespace prefixes.
package com.tibco.xml.xdata;

import com.tibco.xml.nsutils.NamespaceImporter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/** Prefix bindings in the order made; "xml" is always bound. */
public class DefaultNamespaceMapper implements NamespaceImporter {
    private static final String XML_NS = "http://www.w3.org/XML/1998/namespace";

    private final Map uriByPrefix = new LinkedHashMap();

    public synchronized String getOrAddPrefixForNamespaceURI(String namespaceURI, String suggestedPrefix) {
        for (Iterator i = uriByPrefix.entrySet().iterator(); i.hasNext();) {
            Map.Entry e = (Map.Entry) i.next();
            if (e.getValue().equals(namespaceURI)) return (String) e.getKey();
        }
        String base = suggestedPrefix == null || suggestedPrefix.length() == 0 ? "ns" : suggestedPrefix;
        String prefix = base;
        for (int n = 0; uriByPrefix.containsKey(prefix) || prefix.equals("xml"); n++) prefix = base + n;
        uriByPrefix.put(prefix, namespaceURI);
        return prefix;
    }

    public synchronized String getNamespaceURIForPrefix(String prefix) throws PrefixNotFoundException {
        if ("xml".equals(prefix)) return XML_NS;
        String uri = (String) uriByPrefix.get(prefix == null ? "" : prefix);
        if (uri != null) return uri;
        if (prefix == null || prefix.length() == 0) return "";
        throw new PrefixNotFoundException(prefix);
    }

    public synchronized String getPrefixForNamespaceURI(String namespaceURI) throws NamespaceNotFoundException {
        if (namespaceURI == null || namespaceURI.length() == 0) return "";
        if (XML_NS.equals(namespaceURI)) return "xml";
        for (Iterator i = uriByPrefix.entrySet().iterator(); i.hasNext();) {
            Map.Entry e = (Map.Entry) i.next();
            if (e.getValue().equals(namespaceURI)) return (String) e.getKey();
        }
        throw new NamespaceNotFoundException(namespaceURI);
    }

    public synchronized Iterator getPrefixes() {
        return new ArrayList(uriByPrefix.keySet()).iterator();
    }
}
