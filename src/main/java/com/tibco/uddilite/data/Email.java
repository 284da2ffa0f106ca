/*
 * An email element's text plus its optional useType, read by load and written through
 * UddiStringObject's shared text-element writer.
 */
package com.tibco.uddilite.data;

import com.tibco.xml.data.cursor.XmlCursor;

import java.io.Serializable;

/**
 * An email address with an optional useType attribute.
 */
public class Email extends UddiStringObject implements Serializable {

    private String m_useType;

    public String getUseType() { return m_useType; }

    public void setUseType(String useType) { m_useType = useType; }

    public void load(XmlCursor cursor) {
        // The text is read before the attribute, from the same cursor.
        super.load(cursor);
        m_useType = cursor.getAttributeStringValue(ATT_USE_TYPE);
    }

    public XmlCursor unload() {
        return super.unload(ELEM_EMAIL, ATT_USE_TYPE, m_useType);
    }
}
