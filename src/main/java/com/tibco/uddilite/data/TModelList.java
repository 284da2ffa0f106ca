/*
 * Holds the tModelInfos child of a list response element. load reads the inherited generic,
 * operator and truncated attributes and then this child from an XML cursor. unload writes the
 * child back through the emit helpers inherited from UddiObject.
 */
package com.tibco.uddilite.data;

import com.tibco.xml.data.XmlFragmentEmitter;
import com.tibco.xml.data.cursor.XmlCursor;
import com.tibco.xml.soap.api.data.XmlElement;
import com.tibco.xml.soap.helpers.CursorHelper;

import java.io.Serializable;

public class TModelList extends UddiObject implements Serializable
{

    /**
     * Stays null when the loaded element had no tModelInfos child; unload then writes nothing for
     * it, because emitObject returns early on a null object.
     */
    private TModelInfos m_tModelInfos;
    
    /**
     * Returns the tModelInfos.
     * @return TModelInfos
     */
    public TModelInfos getTModelInfos() 
    {
        return m_tModelInfos;
    }

    /**
     * Sets the tModelInfos.
     * @param tModelInfos The tModelInfos to set
     */
    public void setTModelInfos(TModelInfos tModelInfos) 
    {
        this.m_tModelInfos = tModelInfos;
    }

	/**
	 * @see com.tibco.uddilite.data.UddiObject#load(XmlCursor)
	 */
	public void load(XmlCursor cursor)
	{
		super.load(cursor);
		// On success the cursor is left on the child, so it is moved back to the parent after the
		// child loads; the caller's cursor position is then unchanged.
		if (CursorHelper.moveToNamedChildElement(cursor,ELEM_TMODEL_INFOS))
		{
			m_tModelInfos = new TModelInfos();
			m_tModelInfos.load(cursor);
			cursor.moveToParent();
		}
	}
	
	/**
	 * @see com.tibco.uddilite.data.UddiObject#unload()
	 */
	public XmlCursor unload()
	{
		XmlElement elem = createElement();
		XmlFragmentEmitter out = elem.getXmlEmitter();
		emitObject(out,getTModelInfos());
		out.closeElement();
		return elem.getXmlCursor();
	}
	
}
