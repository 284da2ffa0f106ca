/*
 * Reads and writes import entries as child elements of a single element node. getImports turns
 * each matching child into an entry, while setImports replaces all matching children with new
 * elements placed at the front of the node.
 */
package com.tibco.xml.nsutils;

import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.data.primitive.XmlNodeKind;
import com.tibco.xml.datamodel.XiFactory;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.datamodel.helpers.XiAttribute;
import com.tibco.xml.datamodel.helpers.XiChild;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A wrapper ImportRegistry implementation for a XiNode.
 */
public class XiNodeImportRegistry
implements ImportRegistry
{
	/**
	 * the parent node
	 */
	private final XiNode m_parentNode;
	/**
	 * the name expected for the import nodes
	 */
	private final ExpandedName m_importName;
	
	/**
	 * @param parentNode the parent of the imports. must not be null
	 * @param importName the name of the import element. must not be null
	 */
	public XiNodeImportRegistry(XiNode parentNode, ExpandedName importName) {
		// Construction fails with NullPointerException for a null parent or import name, and with
		// IllegalArgumentException when the parent is not an element.
		m_parentNode = parentNode;
    	if (parentNode == null) {
    		throw new NullPointerException();
    	}
    	if (parentNode.getNodeKind() != XmlNodeKind.ELEMENT) {
    		throw new IllegalArgumentException("Expected an element");
    	}
    	if (importName == null) {
    		throw new NullPointerException();
    	}
    	m_importName = importName;
    }
    
	/**
	 * @see com.tibco.xml.nsutils.ImportRegistry#getImports()
	 */
	public ImportRegistryEntry[] getImports() {
    	ArrayList imps = new ArrayList();
    	// Only direct children are examined, and only element children whose name equals the
    	// import name are kept, in document order.
    	for (Iterator i = XiChild.getIterator(m_parentNode); i.hasNext(); ) {
    		XiNode c = (XiNode)i.next();
    		if (c.getNodeKind() == XmlNodeKind.ELEMENT &&
    			(c.getName().equals(m_importName))) {
    			String ns = XiAttribute.getStringValue(c, "namespace");
    			if (ns == null) {
    				ns="";
    			}
    			// The location is passed on as read, so an entry may carry a null location;
    			// setImports writes no location attribute for such an entry.
    			String loc = XiAttribute.getStringValue(c, "location");
    			ImportRegistryEntry ire = new ImportRegistryEntry(ns, loc);
    			imps.add(ire);
    		}
    	}
    	return (ImportRegistryEntry[])imps.toArray(new ImportRegistryEntry[imps.size()]);
    }

	/**
	 * @see com.tibco.xml.nsutils.ImportRegistry#setImports(com.tibco.xml.nsutils.ImportRegistryEntry[])
	 */
	public void setImports(final ImportRegistryEntry[] imports) {
    	// Matching children are removed first, so a repeated call replaces the imports instead of
    	// duplicating them, and an empty array leaves none.
    	removeChildren(m_parentNode, m_importName);
    	
    	XiNode[] children = new XiNode[imports.length];
    	XiFactory f = m_parentNode.getNodeFactory();
    	
    	for (int i = 0; i < children.length; i++) {
    		XiNode c = f.createElement(m_importName);
    		XiAttribute.setStringValue(c, "namespace", imports[i].getNamespaceURI());
    		if(imports[i].getLocation()!=null) {
    			XiAttribute.setStringValue(c, "location", imports[i].getLocation());
    		}
    		children[i] = c;
    	}
    	prependChildren(m_parentNode, children);

    }
    
    private static void prependChildren(XiNode parent, XiNode[] children) {
        // Each insert goes to the same place, so inserting from last to first keeps array order:
        // with [A,B] and children [doc,X], the result is doc,A,B,X.
        for (int i = children.length - 1; i >= 0; i--) {
            prependChild(parent, children[i]);
        }
    }
    
    public static final ExpandedName WSDL_DOC_NODE_NAME = ExpandedName.makeName("http://schemas.xmlsoap.org/wsdl/", "documentation");
    
    private static void prependChild(XiNode parent, XiNode child) {
         
        XiNode beforeChild;
        // New imports are placed after any leading text nodes, and after a documentation element
        // when that is the first non-text child.
        for (beforeChild = parent.getFirstChild();
             beforeChild != null && beforeChild.getNodeKind() == XmlNodeKind.TEXT;
             beforeChild = beforeChild.getNextSibling()) {
            //skip leading text nodes
        }
        if (beforeChild != null && WSDL_DOC_NODE_NAME.equals(beforeChild.getName())) {
            beforeChild = beforeChild.getNextSibling();
        }
        // When no node follows the insertion point, the child is appended at the end.
        if (beforeChild == null) {
        	parent.appendChild(child);
        }
        else {
        	parent.insertBefore(child, beforeChild);
        }
    }

    private static void removeChildren(XiNode parent, ExpandedName name) {
       for (XiNode next, at = XiChild.getFirstChild(parent);
		      	at != null;
		  		at = next) {
		    // The next sibling is read before removal so that the walk can continue after the
		    // current node is detached.
		    next = at.getNextSibling();
		    if (at.getNodeKind() == XmlNodeKind.ELEMENT &&
		    		at.getName().equals(name)) {
		        parent.removeChild(at);
		    }
		}
    }
}
