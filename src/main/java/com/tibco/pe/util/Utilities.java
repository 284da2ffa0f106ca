package com.tibco.pe.util;

import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.data.primitive.PrefixToNamespaceResolver;
import com.tibco.xml.data.primitive.QName;
import com.tibco.xml.data.primitive.XmlNodeKind;
import com.tibco.xml.data.primitive.values.XsBoolean;
import com.tibco.xml.data.primitive.values.XsInt;
import com.tibco.xml.data.primitive.values.XsLong;
import com.tibco.xml.data.primitive.values.XsString;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.datamodel.helpers.XiChild;
import com.tibco.xml.datamodel.helpers.XiSerializer;
import com.tibco.xml.schema.helpers.NoNamespace;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/**
 * Utility functions which would be useful for any type of Engine.
 */
public class Utilities {
    /**
     * Get parameter value from a name. The parent node in the Data structure
     * has a child whose name matches the passed name. The value is returned.
     *
     * @param parent    node containing children
     * @param namespaceURI namespace uri of name, may be null;
     * @param LocalPart name to return value of.
     */
    public static ExpandedName
        getExpandedName(XiNode parent , String namespaceURI, String LocalPart) {
        // A null namespace means an unqualified name, so callers can pass null instead of
        // NoNamespace.URI.
        if (namespaceURI==null) namespaceURI = NoNamespace.URI;
        XiNode childNode = XiChild.getChild(parent,
                ExpandedName.makeName(namespaceURI,LocalPart));
        if (childNode != null) {
            String str=childNode.getStringValue();
            // The child's text is read as a prefixed name such as "p:item", and its prefix is
            // resolved against the namespace declarations in scope at the child node itself.
            QName qn = new QName(str);
            return qn.getExpandedName(childNode);
        }
        // Returns null only when no child has this name; an unresolvable prefix is left to QName.
        return null;
    }

   /**
     * Get parameter value from a name. The parent node in the Data structure
     * has a child whose name matches the passed name. The value is returned.
     *
     * @param parent    node containing children
     * @param name    name of qname to return value of.
     */
    public static ExpandedName getExpandedName(XiNode parent ,
            ExpandedName name, PrefixToNamespaceResolver resolver) {
        // The child is looked up by the full expanded name as given, with no null-namespace
        // substitution.
        XiNode childNode = XiChild.getChild(parent, name);
        if (childNode != null) {
            String str=childNode.getStringValue();
            QName qn = new QName(str);
            // The prefix is resolved through the supplied resolver rather than the child node, so
            // the caller decides which declarations apply.
            return qn.getExpandedName(resolver);
        }
        return null;
    }

    /**
     * Get parameter value from a name. The parent node in the Data structure
     * has a child whose name matches the passed name. The value is returned.
     *
     * @param parent    node containing children
     * @param namespaceURI the namespace of the String value to return, may be null;
     * @param localPart   the local name of the String value to return.
     */
    public static String getString(XiNode parent , String namespaceURI, String localPart) {
        if (namespaceURI==null) namespaceURI = NoNamespace.URI;
        XiNode childNode = XiChild.getChild(parent,
                ExpandedName.makeName(namespaceURI,localPart));
        if (childNode != null) {
            // An element that is present but empty counts as absent, so this returns null rather
            // than an empty string.
            if (childNode.getStringValue().length()>0) {
                return childNode.getStringValue();
            }
        }
        return null;
    }
     public static String getString(XiNode parent , String namespaceURI, String localPart,
             String defaultValue) {
        if (namespaceURI==null) namespaceURI = NoNamespace.URI;
        XiNode childNode = XiChild.getChild(parent,
                ExpandedName.makeName(namespaceURI,localPart));
        if (childNode != null) {
            if (childNode.getStringValue().length()>0) {
                return childNode.getStringValue();
            }
        }
        // The default is returned both for a missing element and for an empty one.
        return defaultValue;
    }

    /**
     * Get parameter value from a name. The parent node in the Data structure
     * has a child whose name matches the passed name. The value is returned.
     *
     * @param parent    node containing children
     * @param namespaceURI     namespace of the boolean to return, may be null.
     * @param localPart       name of the boolean to return.
     * @param defaultValue    default value to use if node is not there.
     */
    public static boolean getBoolean(XiNode parent ,String namespaceURI, String localPart, boolean defaultValue) {
        if (namespaceURI==null) namespaceURI = NoNamespace.URI;
        XiNode childNode = XiChild.getChild(parent,
                ExpandedName.makeName(namespaceURI,localPart));
        if (childNode != null) {
            // Boolean parses to true only for "true", ignoring case. Any other text, including ""
            // or "1", gives false rather than the default, which applies only when the element is
            // missing.
            return new Boolean(childNode.getStringValue()).booleanValue();
        }
        return defaultValue;
    }
    public static int getInt(XiNode parent, String namespaceURI, String localPart, int defaultValue) {
        if (namespaceURI==null) namespaceURI = NoNamespace.URI;
        XiNode childNode = XiChild.getChild(parent,
                ExpandedName.makeName(namespaceURI,localPart));
        if (childNode != null) {
            // Integer.parseInt throws NumberFormatException on empty, non-numeric or out-of-range
            // text. The default covers only a missing element, not bad content.
            return Integer.parseInt(childNode.getStringValue());
        }
        return defaultValue;
    }
    public static int getInt(XiNode parent, String namespaceURI, String localPart) {
        if (namespaceURI==null) namespaceURI = NoNamespace.URI;
        XiNode childNode = XiChild.getChild(parent,
                ExpandedName.makeName(namespaceURI,localPart));
        if (childNode != null) {
            return Integer.parseInt(childNode.getStringValue());
        }
        // This variant has no default, so a missing element is an error that names the local part.
        throw new RuntimeException("parameter not specified: " + localPart);
    }
    public static long getLong(XiNode parent, String namespaceURI, String localPart) {
        if (namespaceURI==null) namespaceURI = NoNamespace.URI;
        XiNode childNode = XiChild.getChild(parent,
                ExpandedName.makeName(namespaceURI,localPart));
        if (childNode != null) {
            // Long.parseLong throws NumberFormatException on empty, non-numeric or out-of-range
            // text.
            return Long.parseLong(childNode.getStringValue());
        }
        throw new RuntimeException("parameter not specified: " + localPart);
    }
    public static long getLong(XiNode parent, String namespaceURI, String localPart, long defaultValue) {
        if (namespaceURI==null) namespaceURI = NoNamespace.URI;
        XiNode childNode = XiChild.getChild(parent,
                ExpandedName.makeName(namespaceURI,localPart));
        if (childNode != null) {
            return Long.parseLong(childNode.getStringValue());
        }
        return defaultValue;
    }

    /**
     * Set a String based on the name.
     *
     * @param parent    node containing children
     * @param namespaceURI     namespace of the String to set
     * @param localPart       name of the String to set
     * @param value     value to set in the node.
     */
    public static void setString(XiNode parent,String namespaceURI, String localPart, String value){
        if (namespaceURI==null) namespaceURI = NoNamespace.URI;
        XiChild.setChildValue(parent, ExpandedName.makeName(namespaceURI,localPart) , value);
    }
     /**
     * Set a boolean based on the name.
     *
     * @param parent    node containing children
     * @param namespaceURI     namespace of the boolean to set
     * @param localPart       name of the boolean to set
     * @param value     value to set in the node.
     */
    public static void setBoolean(XiNode parent,String namespaceURI, String localPart, boolean value){
        if (namespaceURI==null) namespaceURI = NoNamespace.URI;
        XiChild.setChildValue(parent, ExpandedName.makeName(namespaceURI,localPart),
            (value)? "true":"false");
    }
    public static void setInt(XiNode parent,String namespaceURI, String localPart, int value){
        if (namespaceURI==null) namespaceURI = NoNamespace.URI;
        XiChild.setChildValue(parent, ExpandedName.makeName(namespaceURI,localPart),
            Integer.toString(value));
    }
    public static void setLong(XiNode parent,String namespaceURI, String localPart, long value){
        if (namespaceURI==null) namespaceURI = NoNamespace.URI;
        XiChild.setChildValue(parent, ExpandedName.makeName(namespaceURI,localPart),
            Long.toString(value));
    }
     public static void setDate(XiNode parent,String namespaceURI, String localPart, Date value){
        if (namespaceURI==null) namespaceURI = NoNamespace.URI;
        XiChild.setChildValue(parent, ExpandedName.makeName(namespaceURI,localPart),
            value.toString());
    }

    /**
     * Determine if there is a parameter with a specific name in the Data structure.
     *
     * @param parent    node containing children
     * @param namespaceURI     namespace of parameter to check for, may be null.
     * @param localPart       name of parameter to check for.
     */
    public static boolean isSet(XiNode parent , String namespaceURI, String localPart){
        if (namespaceURI==null) namespaceURI = NoNamespace.URI;
        XiNode childNode = XiChild.getChild(parent, ExpandedName.makeName(namespaceURI,localPart));
        // Only presence is tested, so an empty element still counts as set.
        return childNode !=null;
    }

    /**
     * Add a String sub node to a Node. Nothing is added if the value is null.
     *
     * @param parent node to add parameter to
     * @param namespaceURI     namespace of the String to add
     * @param localPart       name of the String to add
     * @param value     value to set in the new string Node.
     * @return subnode
     */
    public static XiNode addStringElement(XiNode parent , String namespaceURI, String localPart,
        String value)
    {
        // A null value adds nothing and returns null, so callers must not assume a node comes
        // back.
        if (value == null) return null;
        if (namespaceURI==null) namespaceURI = NoNamespace.URI;
        XiNode newNode = parent.getNodeFactory().
            createElement(ExpandedName.makeName(namespaceURI,localPart));

        newNode.setTypedValue(new XsString(value));
        // Appends a new element on every call, even if one with the same name already exists,
        // unlike setString.
        parent.appendChild(newNode);
        return newNode;
    }
    public static XiNode addStringElement(XiNode parent , ExpandedName expandedName,
        String value)
    {
        // A null value adds nothing and returns null.
        if (value == null) return null;
        XiNode newNode = parent.getNodeFactory().createElement(expandedName);
        newNode.setTypedValue(new XsString(value));
        parent.appendChild(newNode);
        return newNode;
    }
    public static XiNode addBooleanElement(XiNode parent , String namespaceURI, String localPart,
        boolean value)
    {
        if (namespaceURI==null) namespaceURI = NoNamespace.URI;
        XiNode newNode = parent.getNodeFactory().
            createElement(ExpandedName.makeName(namespaceURI,localPart));

        // The value is stored as a typed XsBoolean rather than as text.
        newNode.setTypedValue(new XsBoolean(value));
        parent.appendChild(newNode);
        return newNode;
    }
    public static XiNode addIntElement(XiNode parent , String namespaceURI, String localPart,
        int value)
    {
        if (namespaceURI==null) namespaceURI = NoNamespace.URI;
        XiNode newNode = parent.getNodeFactory().
            createElement(ExpandedName.makeName(namespaceURI,localPart));

        newNode.setTypedValue(new XsInt(value));
        parent.appendChild(newNode);
        return newNode;
    }
    public static XiNode addLongElement(XiNode parent , String namespaceURI, String localPart,
        long value)
    {
        if (namespaceURI==null) namespaceURI = NoNamespace.URI;
        XiNode newNode = parent.getNodeFactory().
            createElement(ExpandedName.makeName(namespaceURI,localPart));

        newNode.setTypedValue(new XsLong(value));
        parent.appendChild(newNode);
        return newNode;
    }
    /**
     * get a string representation of a node, suitable for printing.
     * @param tree node to serialize
     * @return string representation of node.
     */
    public static String XiNodeToXMLString(XiNode tree) {

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        String xml;
        try {
         XiSerializer.serialize(tree, os, "UTF-8",false);
         xml = os.toString("UTF-8");
        }
        catch ( IOException e) {
            // An IOException is turned into this placeholder text instead of being thrown, so
            // callers always receive a string.
            return "xml format not available";
        }
        return xml;
    }
    /**
     * get the children of a specific node. if not an element, empty list is returned.
     *
     * @param n node to use
     * @return array of children, will always be non-null
     */
    public static XiNode[] getChildren(XiNode n) {
        ArrayList buffer = new ArrayList(0);
        // Any node that is not an element (text, comment, attribute) yields an empty array, never
        // null.
        if (XmlNodeKind.ELEMENT == n.getNodeKind())
        {
            // Children are copied into an array, so callers can change the tree while walking the
            // result.
            Iterator i = n.getChildren();
            while (i.hasNext())
            {
                buffer.add(i.next());
            }
        }
        return (XiNode[]) buffer.toArray(new XiNode[0])   ;
    }
    /**
     * remove all of the children of an node
     * @param n node to use
     * @return list of removed nodes: array of children, will always be non-null
     */
    public static XiNode[] removeAllChildren(XiNode n) {
        // The child list is taken before removing anything, so removals do not disturb the loop.
        XiNode[] retVal = getChildren(n);
        int max=retVal.length;
        for (int i=0;i<max;i++){
            n.removeChild(retVal[i]);
        }
        return retVal;
    }

    /**
     * get the value of the sub-node of the passed node with an expanded name of
     * ns,name. it will return null if not found.
     * @param node the node to look in.
     * @param namespace string for namesapce to match, null=no namespace.
     * @param name the name of the sub-node
     * @return value of the node, null if not found.
     */
    public static String getChildNodeValue(XiNode node, String namespace, String name) {
        if (namespace==null) namespace = NoNamespace.URI;
        String retVal = null;
        XiNode sub = getChildNode(node, namespace, name);
        if (sub != null) {
            // An empty element gives "" here, whereas getString returns null for the same node.
            retVal = sub.getStringValue();
        }
        return retVal;
    }
    /**
     * get the sub-node of the passed node with an expanded name of ns,name.
     * also, try the same name but with no namespace.
     * it will return null if not found.
     * @param node the node to look in.
     * @param namespace string for namespace to match, null=no namespace.
     * @param name the name of the sub-node
     * @return the sub node, null if not found.
     */
    public static XiNode getChildNode(XiNode node, String namespace, String name) {
        if (namespace==null) namespace = NoNamespace.URI;
        XiNode retVal = null;
        XiNode child = XiChild.getFirstChild(node);
        ExpandedName expName = ExpandedName.makeName(namespace,name);
        // The unqualified form of the name is also accepted. The first matching element in
        // document order wins, whichever of the two names it carries.
        ExpandedName noNSExpName = ExpandedName.makeName(name);

        while (child != null) {
            // Only element children are compared; text and other node kinds are skipped.
            if (XmlNodeKind.ELEMENT.equals(child.getNodeKind())) {
                if (expName.equals(child.getName())
                    ||  noNSExpName.equals(child.getName())) {
                    retVal = child;
                    break;
                }
            }
            child = child.getNextSibling();
        }
        return retVal;
    }
}
