// Stand-in for the outside XML library's lexical qualified name ("prefix:local").
package com.tibco.xml.data.primitive;

/** A lexical QName; its prefix is resolved against a resolver (for example the node it was read on). */
public class QName {
    private final String prefix;
    private final String localName;

    /** Splits "prefix:local"; without a colon the prefix is "". */
    public QName(String qname) {
        int i = qname.indexOf(':');
        this.prefix = i < 0 ? "" : qname.substring(0, i);
        this.localName = i < 0 ? qname : qname.substring(i + 1);
    }

    public QName(String prefix, String localName) {
        this.prefix = prefix == null ? "" : prefix;
        this.localName = localName;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getLocalName() {
        return localName;
    }

    public ExpandedName getExpandedName(PrefixToNamespaceResolver resolver)
            throws PrefixToNamespaceResolver.PrefixNotFoundException {
        return ExpandedName.makeName(resolver.getNamespaceURIForPrefix(prefix), localName);
    }

    public boolean equals(Object o) {
        return o instanceof QName && ((QName) o).prefix.equals(prefix) && ((QName) o).localName.equals(localName);
    }

    public int hashCode() {
        return prefix.hashCode() * 31 + localName.hashCode();
    }

    public String toString() {
        return prefix.length() == 0 ? localName : prefix + ":" + localName;
    }
}
