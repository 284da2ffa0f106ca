/*
 * Pairs an access point's text, handled by UddiStringObject, with a URL type that load parses from
 * its attribute and unload writes back.
 */
package com.tibco.uddilite.data;

import com.tibco.uddilite.data.types.URLType;
import com.tibco.xml.data.cursor.XmlCursor;

import java.io.Serializable;

public class AccessPoint extends UddiStringObject implements Serializable{
    private URLType m_URLType;

    public URLType getURLType(){
        return m_URLType;
    }

    public void setURLType(URLType URLType){
        m_URLType = URLType;
    }

    public void load(XmlCursor cursor){
        super.load(cursor);
        m_URLType = URLType.valueOf(cursor.getAttributeStringValue(ATT_URL_TYPE));
    }

    public XmlCursor unload(){
        // unload needs the URL type set, because toString is called on it directly.
        return super.unload(ELEM_ACCESS_POINT, ATT_URL_TYPE, m_URLType.toString());
    }
}
