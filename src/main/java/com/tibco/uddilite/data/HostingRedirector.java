/*
 * Holds the bindingKey read from a hostingRedirector element and writes it back as an element that
 * has that attribute and no content.
 */
package com.tibco.uddilite.data;

import com.tibco.xml.data.XmlFragmentEmitter;
import com.tibco.xml.data.cursor.XmlCursor;
import com.tibco.xml.soap.api.data.XmlElement;

import java.io.Serializable;

/**
 * An empty hostingRedirector element naming the binding that redirects, in its bindingKey attribute.
 */
public class HostingRedirector extends UddiObject implements Serializable {

    private String m_bindingKey;

    public String getBindingKey() { return m_bindingKey; }

    public void load(XmlCursor cursor) {
        super.load(cursor);
        // Set only here, since the class has no setter. A new HostingRedirector therefore unloads
        // with a null key handed to emitAttribute.
        m_bindingKey = cursor.getAttributeStringValue(ATT_BINDING_KEY);
    }

    public XmlCursor unload() {
        XmlElement elem = createElement();
        XmlFragmentEmitter out = elem.getXmlEmitter();
        out.openElement(ELEM_HOSTING_REDIRECTOR);
        emitAttribute(out, ATT_BINDING_KEY, m_bindingKey);
        out.closeElement();
        return elem.getXmlCursor();
    }
}
