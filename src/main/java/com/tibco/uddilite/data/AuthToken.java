/*
 * Carries the auth info string for a session, plus the operator kept by UddiObject, reading both
 * from an auth token element and writing them back.
 */
package com.tibco.uddilite.data;

import com.tibco.xml.data.XmlFragmentEmitter;
import com.tibco.xml.data.cursor.XmlCursor;
import com.tibco.xml.soap.api.data.XmlElement;
import com.tibco.xml.soap.helpers.CursorHelper;

import java.io.Serializable;

public class AuthToken extends UddiObject implements Serializable{
    private String m_authInfo;

    public String getAuthInfo(){
        return m_authInfo;
    }

    public void setAuthInfo(String authInfo){
        m_authInfo = authInfo;
    }

    public void load(XmlCursor cursor){
        super.load(cursor);
        String val = cursor.getAttributeStringValue(ATT_OPERATOR);
        // The operator is set only when the attribute is present, so a missing attribute keeps any
        // operator set before load.
        if (val != null) {
            this.setOperator(val);
        }
        if (CursorHelper.moveToNamedChildElement(cursor, ELEM_AUTH_INFO)) {
            this.setAuthInfo(cursor.getStringValue());
            cursor.moveToParent();
        }
    }

    public XmlCursor unload(){
        XmlElement message = createElement();
        XmlFragmentEmitter out = message.getXmlEmitter();
        out.openElement(ELEM_AUTH_TOKEN);
        emitAttribute(out, ATT_OPERATOR, this.getOperator());
        // The auth info element is always written, empty when no auth info is set, so the output
        // always has this child.
        out.openElement(ELEM_AUTH_INFO);
        if (this.getAuthInfo() != null){
            out.text(this.getAuthInfo());
        }
        out.closeElement(); // AuthInfo
        out.closeElement(); // AuthToken
        return message.getXmlCursor();
    }
}
