package com.tibco.uddilite.data;

import com.tibco.xml.data.XmlFragmentEmitter;
import com.tibco.xml.data.cursor.XmlCursor;
import com.tibco.xml.soap.api.data.XmlElement;

/**
 * Holds one keyed reference entirely as three attributes: tModel key, key name and key value. It
 * has no child elements.
 */
public class KeyedReference extends UddiObject  implements java.io.Serializable{


//	P R I V A T E    F I E L D S
    private String _tModelKey;

    private String _keyName;

    private String _keyValue;


//	P U B L I C     M E T H O D S

    public String getKeyName()
	{
		return _keyName;
	}

    public String getKeyValue()
	{
		return _keyValue;
	}

    public String getTModelKey()
	{
		return _tModelKey;
	}

    public void setKeyName(String keyName)
	{
		_keyName=keyName;
	}

    public void setKeyValue(String keyValue)
	{
		_keyValue=keyValue;
	}

    public void setTModelKey(String tModelKey)
	{
		_tModelKey=tModelKey;
	}



    public void load(XmlCursor source)
	{
		super.load(source);
		this._tModelKey=source.getAttributeStringValue(ATT_TMODEL_KEY);
		this._keyName=source.getAttributeStringValue(ATT_KEY_NAME);
		this._keyValue=source.getAttributeStringValue(ATT_KEY_VALUE);
	}

    public XmlCursor unload()
	{
		XmlElement elem = createElement();
		XmlFragmentEmitter out = elem.getXmlEmitter();
		out.openElement(ELEM_KEYED_REFERENCE);
		// The attributes must go out right after openElement and before closeElement, so that they
		// land on the keyedReference element.
		unload(out);
		out.closeElement();
		return elem.getXmlCursor();
	}

    /**
     * Writes only the three attributes into whatever element is already open on out. A caller
     * embedding this in its own element opens and closes that element itself.
     */
    public void unload(XmlFragmentEmitter out)
	{
		out.attribute(ATT_TMODEL_KEY, _tModelKey);
		out.attribute(ATT_KEY_NAME, _keyName);
		out.attribute(ATT_KEY_VALUE, _keyValue);
	}//end method

//end class
}
