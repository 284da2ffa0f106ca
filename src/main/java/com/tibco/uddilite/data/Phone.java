package com.tibco.uddilite.data;

import com.tibco.xml.data.cursor.XmlCursor;

import java.io.Serializable;

/**
 * A phone number with an optional useType attribute.
 */
public class Phone extends UddiStringObject  implements Serializable{


//	P R I V A T E    F I E L D S
    private String m_useType;

//	P U B L I C    M E T H O D S

    public String getUseType() { return m_useType;}

	public void setUseType(String useType) { 	m_useType=useType;}

	public void load(XmlCursor cursor)
	{
		super.load(cursor);
		m_useType = cursor.getAttributeStringValue(ATT_USE_TYPE);
	}

	public XmlCursor unload()
	{
		return super.unload(ELEM_PHONE, ATT_USE_TYPE, m_useType);
	}

	//end class

}
