// Stand-in for the outside XML library's node kinds.
package com.tibco.xml.data.primitive;

public final class XmlNodeKind {
    public static final XmlNodeKind DOCUMENT = new XmlNodeKind("document");
    public static final XmlNodeKind ELEMENT = new XmlNodeKind("element");
    public static final XmlNodeKind ATTRIBUTE = new XmlNodeKind("attribute");
    public static final XmlNodeKind TEXT = new XmlNodeKind("text");
    public static final XmlNodeKind NAMESPACE = new XmlNodeKind("namespace");
    public static final XmlNodeKind COMMENT = new XmlNodeKind("comment");
    public static final XmlNodeKind PROCESSING_INSTRUCTION = new XmlNodeKind("processing-instruction");

    private final String name;

    private XmlNodeKind(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }
}
