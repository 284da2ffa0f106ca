/*
 * An address line's text, handled by UddiStringObject, plus an optional key name and key value
 * read from and written to attributes.
 */
package com.tibco.uddilite.data;

import com.tibco.xml.data.cursor.XmlCursor;
import com.tibco.xml.data.primitive.ExpandedName;

import java.io.Serializable;

public class AddressLine extends UddiStringObject implements Serializable{
    private String m_keyName;

    private String m_keyValue;

    public String getKeyName(){
        return m_keyName;
    }

    public String getKeyValue(){
        return m_keyValue;
    }

    public void setKeyName(String keyName) {
        m_keyName = keyName;
    }

    public void setKeyValue(String keyValue){
        m_keyValue = keyValue;
    }

    public void load(XmlCursor cursor){
        super.load(cursor);
        setKeyName(cursor.getAttributeStringValue(ATT_KEY_NAME));
        setKeyValue(cursor.getAttributeStringValue(ATT_KEY_VALUE));
    }

    public XmlCursor unload(){
        // The name and value arrays are parallel, so position 0 pairs the key name attribute with
        // its value and position 1 the key value attribute with its value.
        return super.unload(ELEM_ADDRESS_LINE, new ExpandedName[]{ATT_KEY_NAME, ATT_KEY_VALUE}, new String[]{m_keyName, m_keyValue});
    }
}
