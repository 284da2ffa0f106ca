// Stand-in for the outside XML library's tree node (document, element, attribute, text, namespace,
// comment and processing-instruction nodes).
package com.tibco.xml.datamodel;

import com.tibco.xml.channel.infoset.XmlContentHandler;
import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.data.primitive.NamespaceContext;
import com.tibco.xml.data.primitive.XmlItem;
import com.tibco.xml.data.primitive.XmlNodeKind;
import com.tibco.xml.data.primitive.XmlTypedValue;
import com.tibco.xml.schema.SmType;

import java.util.Iterator;

import org.xml.sax.SAXException;

/**
 * A node of a mutable XML tree. Element names are expanded names; the namespace declarations
 * of an element are namespace nodes (name = prefix in no namespace, string value = URI). As a
 * NamespaceContext a node answers for the declarations in scope at it.
 */
public interface XiNode extends XmlItem, NamespaceContext {
    XmlNodeKind getNodeKind();

    /** Element and attribute name; the prefix for namespace nodes, the target for processing instructions; null otherwise. */
    ExpandedName getName();

    XiFactory getNodeFactory();

    XiNode getParentNode();

    XiNode getFirstChild();

    XiNode getLastChild();

    /** The next node of the same list: the next child, or for an attribute the next attribute. */
    XiNode getNextSibling();

    XiNode getPreviousSibling();

    boolean hasNextSibling();

    boolean hasChildNodes();

    /** Children in document order; remove() detaches the last one returned. */
    Iterator getChildren();

    Iterator getAttributes();

    Iterator getNamespaces();

    XiNode getFirstAttribute();

    /** Appends the node (detaching it from its former parent) and returns it. */
    XiNode appendChild(XiNode child);

    /** Inserts child before the given child of this node (appends when before is null). */
    XiNode insertBefore(XiNode child, XiNode before);

    XiNode removeChild(XiNode child);

    /** Removes the child; with mergeText the text nodes left side by side become one. */
    void removeChild(XiNode child, boolean mergeText);

    XiNode appendElement(ExpandedName name);

    XiNode appendElement(ExpandedName name, String value);

    XiNode appendElement(ExpandedName name, XmlTypedValue value);

    /** Text content (all descendant text for documents and elements). */
    String getStringValue();

    /** Sets the value; for an element or document the children become one text node. */
    void setStringValue(String value);

    /** Sets the value from the lexical form of a typed value (QName prefixes from this node). */
    void setTypedValue(XmlTypedValue value);

    /** The schema type the node was validated against, or null. */
    SmType getType();

    void setType(SmType type);

    String getAttributeStringValue(ExpandedName name);

    void setAttributeStringValue(ExpandedName name, String value);

    /** Adds the attribute node, replacing one of the same name. */
    void setAttribute(XiNode attribute);

    XiNode removeAttribute(ExpandedName name);

    /** Adds the namespace node, replacing a declaration of the same prefix. */
    void setNamespace(XiNode namespace);

    /** A deep copy without parent. */
    XiNode copy();

    /** Streams the node (for a document, its children) as content events. */
    void serialize(XmlContentHandler handler) throws SAXException;
}
