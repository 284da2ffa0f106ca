/*
 * Requests an authentication token through publish and loads the reply into an AuthToken. The user
 * ID and credential are sent as attributes, paired by position in two parallel arrays, while
 * unload contributes only an element from createElement. load reads the same two attributes back
 * from a cursor.
 */
package com.tibco.uddilite.api;

import com.tibco.uddilite.data.AuthToken;
import com.tibco.uddilite.data.UddiObject;
import com.tibco.xml.data.cursor.XmlCursor;
import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.soap.api.data.XmlElement;

import java.io.Serializable;

public class GetAuthToken extends UddiCall implements Serializable {

    private String m_userID;
    private String m_cred;

    public String getCred() {
        return m_cred;
    }

    public String getUserID() {
        return m_userID;
    }

    public void setCred(String cred) {
        m_cred = cred;
    }

    public void setUserID(String userID) {
        m_userID = userID;
    }

    protected UddiObject invoke() {
        XmlCursor callContent = unload();

        // Names and values must stay in matching positions. Index 0 pairs ATT_USERID with the user
        // ID, and index 1 pairs ATT_CRED with the credential.
        XmlCursor result = super.publish(GET_AUTH_TOKEN, callContent,
                new ExpandedName[]{ATT_USERID, ATT_CRED},
                new String[]{getUserID(), getCred()});

        if (result == null) {
            return null;
        }

        AuthToken dr = new AuthToken();
        dr.load(result);

        return dr;
    }

    public AuthToken execute() {
        return (AuthToken) invoke();
    }

    public XmlCursor unload() {
        XmlElement message = createElement();
        message.getXmlEmitter();

        return message.getXmlCursor();
    }

    /**
     * An absent attribute leaves the current value unchanged. Loading a cursor that carries only a
     * user ID therefore keeps any credential set earlier.
     */
    public void load(XmlCursor cursor) {
        String val = null;
        val = cursor.getAttributeStringValue(ATT_USERID);
        if (val != null) {
            setUserID(val);
        }
        val = cursor.getAttributeStringValue(ATT_CRED);
        if (val != null) {
            setCred(val);
        }
    }
}
