/*
 * Holds the discoveryURLs of a business entity as a list of DiscoveryURL entries, each one text
 * with a useType attribute. load appends one DiscoveryURL per matching child in document order,
 * reading its text through UddiStringObject and then its useType. unload writes the entries back
 * in that order inside one discoveryURLs element.
 */
package com.tibco.uddilite.data;

import com.tibco.xml.data.XmlFragmentEmitter;
import com.tibco.xml.data.cursor.XmlCursor;
import com.tibco.xml.soap.api.data.XmlElement;

import java.io.Serializable;
import java.util.Vector;

/**
 * The discoveryURLs of a business entity: each a URL with its useType.
 */
public class DiscoveryURLs extends UddiObject implements Serializable {

    /**
     * One discoveryURL element.
     */
    public static class DiscoveryURL extends UddiStringObject implements Serializable {
        /**
         * Set only by load, since the class has no setter for it.
         */
        private String m_useType;

        public String getUseType() { return m_useType; }

        public void load(XmlCursor cursor) {
            // The superclass stores the element text first, and then the attribute is read from
            // the same cursor position.
            super.load(cursor);
            m_useType = cursor.getAttributeStringValue(ATT_USE_TYPE);
        }

        public XmlCursor unload() {
            // Passes the single attribute with its value, null included, to the three-argument
            // unload of UddiStringObject.
            return super.unload(ELEM_DISCOVERY_URL, ATT_USE_TYPE, m_useType);
        }
    }

    private Vector m_discoveryURLList = new Vector();

    public void addDiscoveryURL(DiscoveryURL vDiscoveryURL) {
        m_discoveryURLList.addElement(vDiscoveryURL);
    }

    public void load(XmlCursor r) {
        super.load(r);
        // The index rises with each call, and the loop stops when no further discoveryURL child is
        // found.
        for (int i = 0; loopChildElement(r, ELEM_DISCOVERY_URL, i++);) {
            DiscoveryURL vDiscoveryURL = new DiscoveryURL();
            vDiscoveryURL.load(r);
            addDiscoveryURL(vDiscoveryURL);
        }
    }

    /**
     * An empty list writes nothing and gives null.
     */
    public XmlCursor unload() {
        if (m_discoveryURLList.size() == 0) {
            return null;
        }
        XmlElement message = createElement();
        XmlFragmentEmitter w = message.getXmlEmitter();
        w.openElement(ELEM_DISCOVERY_URLS);
        // Entries are written in the order they were added.
        emitEnum(w, m_discoveryURLList.elements());
        w.closeElement();
        return message.getXmlCursor();
    }
}
