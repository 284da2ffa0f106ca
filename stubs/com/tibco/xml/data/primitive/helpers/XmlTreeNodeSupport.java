// Stand-in for the outside XML library's tree copying support.
package com.tibco.xml.data.primitive.helpers;

import com.tibco.xml.channel.infoset.XmlContentHandler;
import com.tibco.xml.data.primitive.XmlNodeKind;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.schema.SmElement;

import java.util.Iterator;

import org.xml.sax.SAXException;

public class XmlTreeNodeSupport {
    /**
     * Streams a copy of the node to the handler: a document node as a whole document, other
     * nodes as their own events.
     *
     * @param inScopeNamespaces also declare, on the top element, the namespaces in scope from its ancestors
     * @param declaration the declaration reported for the top element (may be null)
     * @param withTypes report each element's schema type as its actual type
     */
    public static void deepCopy(XiNode node, boolean inScopeNamespaces, SmElement declaration, boolean withTypes,
            XmlContentHandler out) throws SAXException {
        if (node.getNodeKind() == XmlNodeKind.DOCUMENT) {
            out.startDocument();
            for (XiNode c = node.getFirstChild(); c != null; c = c.getNextSibling()) {
                copy(c, inScopeNamespaces, declaration, withTypes, out);
            }
            out.endDocument();
        } else {
            copy(node, inScopeNamespaces, declaration, withTypes, out);
        }
    }

    private static void copy(XiNode node, boolean inScope, SmElement declaration, boolean withTypes,
            XmlContentHandler out) throws SAXException {
        if (node.getNodeKind() != XmlNodeKind.ELEMENT) {
            node.serialize(out);
            return;
        }
        for (Iterator i = inScope ? node.getPrefixes() : node.getNamespaces(); i.hasNext();) {
            if (inScope) {
                String p = (String) i.next();
                try {
                    out.prefixMapping(p, node.getNamespaceURIForPrefix(p));
                } catch (XiNode.PrefixNotFoundException e) {
                    // not reached: p is in scope
                }
            } else {
                XiNode ns = (XiNode) i.next();
                out.prefixMapping(ns.getName().getLocalName(), ns.getStringValue());
            }
        }
        out.startElement(node.getName(), declaration, withTypes ? node.getType() : null);
        for (XiNode a = node.getFirstAttribute(); a != null; a = a.getNextSibling()) {
            out.attribute(a.getName(), a.getStringValue(), null);
        }
        for (XiNode c = node.getFirstChild(); c != null; c = c.getNextSibling()) {
            copy(c, false, null, withTypes, out);
        }
        out.endElement(node.getName(), declaration, withTypes ? node.getType() : null);
    }
}
