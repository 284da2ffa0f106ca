package com.tibco.uddilite.data;

import com.tibco.xml.data.XmlFragmentEmitter;
import com.tibco.xml.data.cursor.XmlCursor;
import com.tibco.xml.soap.api.data.XmlElement;

import java.io.Serializable;

public class Name extends UddiObject implements Serializable{

//	P R I V A T E    F I E L D S
	private String _lang;
	/**
	 * Content defaults to the empty string, so a fresh Name unloads as an empty name element
	 * rather than as null.
	 */
	private String _content="";


//	C O N S T R U C T O R S

	public Name() {this.setContent("");}


//	P U B L I C    M E T H O D S


	public String getContent() {return _content;}

	public String getLang() { return _lang;}

	public void setContent(String content) { this._content=content;}

	public void setLang(String lang) { this._lang=lang;}



    public void load(XmlCursor source)
	{
		super.load(source);
		this._lang=source.getAttributeStringValue(ATT_XML_LANG);
		this._content=source.getStringValue();
	}

	public XmlCursor unload()
	{
		// Null content yields no element at all, and callers then get a null cursor.
		if(_content==null)
			return null;

		XmlElement message = createElement();
		XmlFragmentEmitter out = message.getXmlEmitter();
		out.openElement(ELEM_NAME);
		// xml:lang is written only when it is set.
		if(_lang!=null) {out.attribute(ATT_XML_LANG,_lang);}
		out.text(_content);
		out.closeElement();
		return message.getXmlCursor();
	}

//end class
}
