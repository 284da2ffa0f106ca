package com.tibco.uddilite.data;

import com.tibco.xml.data.XmlFragmentEmitter;
import com.tibco.xml.data.cursor.XmlCursor;
import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.soap.api.data.XmlElement;

import java.io.Serializable;

/**
 * Base of the objects that are a single text element (keys, phone, address line, access point...).
 * Subclasses name the element, and any attributes, in their unload.
 */
public abstract class UddiStringObject extends UddiObject implements Serializable {

    private String m_content;

    public String getContent() { return m_content; }

    public void setContent(String content) { m_content = content; }

    public void load(XmlCursor cursor) {
        super.load(cursor);
        m_content = cursor.getStringValue();
    }

    protected XmlCursor unload(ExpandedName elem) {
        return unload(elem, new ExpandedName[0], new String[0]);
    }

    protected XmlCursor unload(ExpandedName elem, ExpandedName attr, String value) {
        return unload(elem, new ExpandedName[] {attr}, new String[] {value});
    }

    /**
     * Writes &lt;elem attrs&gt;content&lt;/elem&gt;; attributes with a null value are left out.
     */
    protected XmlCursor unload(ExpandedName elem, ExpandedName[] attrs, String[] values) {
        XmlElement message = createElement();
        XmlFragmentEmitter out = message.getXmlEmitter();
        out.openElement(elem);
        for (int i = 0; i < attrs.length; i++) {
            emitAttribute(out, attrs[i], values[i]);
        }
        if (m_content != null) {
            out.text(m_content);
        }
        out.closeElement();
        return message.getXmlCursor();
    }
}
