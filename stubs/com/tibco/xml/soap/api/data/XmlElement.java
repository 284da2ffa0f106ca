// Stand-in for the outside SOAP library's XML element holder: a fragment written by an emitter, read by a cursor.
package com.tibco.xml.soap.api.data;

import com.tibco.xml.data.XmlFragmentEmitter;
import com.tibco.xml.data.cursor.XmlCursor;
import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.datamodel.XiFactory;
import com.tibco.xml.datamodel.XiFactoryFactory;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.datamodel.helpers.XmlCursor4XiNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds an XML fragment as the children of a document node. The emitter appends to it; each
 * cursor starts on the first top-level node (on the document node while the fragment is empty).
 */
public class XmlElement {
    private final XiNode m_fragment;
    private Emitter m_emitter;

    public XmlElement() {
        this(XiFactoryFactory.newInstance().createDocument());
    }

    /** Wraps a document node whose children are the fragment. */
    public XmlElement(XiNode fragment) {
        m_fragment = fragment;
    }

    /** The document node holding the fragment. */
    public XiNode getFragment() {
        return m_fragment;
    }

    public XmlFragmentEmitter getXmlEmitter() {
        if (m_emitter == null) m_emitter = new Emitter();
        return m_emitter;
    }

    public XmlCursor getXmlCursor() {
        XmlCursor cursor = new XmlCursor4XiNode(m_fragment);
        cursor.moveToFirstChild();
        return cursor;
    }

    /**
     * Builds the tree. As in written XML, an element name without namespace takes the default
     * namespace in scope (declared on an open element or recorded as existing).
     */
    private class Emitter implements XmlFragmentEmitter {
        private final XiFactory factory = m_fragment.getNodeFactory();
        private final List pending = new ArrayList();
        private XiNode current = m_fragment;

        public void declareNamespace(String uri, String prefix) {
            pending.add(factory.createNamespace(prefix, uri));
        }

        /** Bound on the document node: in scope for every element, but never written out. */
        public void declareExistingPrefix(String prefix, String uri) {
            m_fragment.setNamespace(factory.createNamespace(prefix, uri));
        }

        public void openElement(ExpandedName name) {
            if (name.getNamespaceURI().length() == 0) {
                String uri = current.getNamespaceURIForPrefix("");
                for (int i = 0; i < pending.size(); i++) {
                    XiNode ns = (XiNode) pending.get(i);
                    if (ns.getName().getLocalName().length() == 0) uri = ns.getStringValue();
                }
                name = ExpandedName.makeName(uri, name.getLocalName());
            }
            XiNode element = factory.createElement(name);
            for (int i = 0; i < pending.size(); i++) element.setNamespace((XiNode) pending.get(i));
            pending.clear();
            current = current.appendChild(element);
        }

        public void attribute(ExpandedName name, String value) {
            current.setAttributeStringValue(name, value);
        }

        public void text(String value) {
            if (value != null && value.length() > 0) current.appendChild(factory.createText(value));
        }

        public void cdata(String value) {
            text(value);
        }

        public void closeElement() {
            current = current.getParentNode();
        }
    }
}
