// Stand-in for the outside XML library's expanded name (namespace URI + local name).
package com.tibco.xml.data.primitive;

/**
 * An expanded name; it is also a typed value (one xs:QName), so it can stand as an attribute or text
 * value. Serializable, as job data that keys by name (ScoreVariableList) is checkpointed.
 */
public class ExpandedName implements XmlTypedValue, XmlItem, java.io.Serializable {
    public final String namespaceURI;
    public final String localName;

    /** A name in no namespace. */
    public ExpandedName(String localName) {
        this("", localName);
    }

    public ExpandedName(String namespaceURI, String localName) {
        this.namespaceURI = namespaceURI == null ? "" : namespaceURI;
        this.localName = localName;
    }

    public static ExpandedName makeName(String localName) {
        return new ExpandedName("", localName);
    }

    public static ExpandedName makeName(String namespaceURI, String localName) {
        return new ExpandedName(namespaceURI, localName);
    }

    public String getNamespaceURI() {
        return namespaceURI;
    }

    public String getLocalName() {
        return localName;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ExpandedName)) return false;
        ExpandedName n = (ExpandedName) o;
        return namespaceURI.equals(n.namespaceURI) && (localName == null ? n.localName == null : localName.equals(n.localName));
    }

    public boolean equals(String namespaceURI, String localName) {
        return equals(makeName(namespaceURI, localName));
    }

    public int hashCode() {
        return namespaceURI.hashCode() * 31 + (localName == null ? 0 : localName.hashCode());
    }

    /** Clark notation: "{uri}local", or just "local" in no namespace. */
    public String toString() {
        return namespaceURI.length() == 0 ? localName : "{" + namespaceURI + "}" + localName;
    }

    public int size() {
        return 1;
    }

    public XmlItem getItem(int index) {
        if (index != 0) throw new IndexOutOfBoundsException(String.valueOf(index));
        return this;
    }

    /** The serialized QName, "prefix:local", with the prefix taken from the context. */
    public String getSerializedForm(NamespaceToPrefixResolver context) {
        if (namespaceURI.length() == 0) return localName;
        try {
            String p = context.getPrefixForNamespaceURI(namespaceURI);
            return p == null || p.length() == 0 ? localName : p + ":" + localName;
        } catch (NamespaceToPrefixResolver.NamespaceNotFoundException e) {
            return localName;
        }
    }
}
