package com.tibco.uddilite.data;

import com.tibco.xml.data.cursor.XmlCursor;

import java.io.Serializable;

/**
 * The errInfo of a disposition report result: the error text and its errCode (e.g. E_success).
 */
public class ErrInfo extends UddiStringObject implements Serializable {

    private String m_errCode;

    public void load(XmlCursor cursor) {
        super.load(cursor);
        m_errCode = cursor.getAttributeStringValue(ATT_ERRCODE);
    }

    public XmlCursor unload() {
        return super.unload(ELEM_ERRINFO, ATT_ERRCODE, m_errCode);
    }
}
