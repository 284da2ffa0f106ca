/*
 * Models an overview document as an optional URL string plus an ordered list of Description
 * objects kept in one Vector. load reads the overviewURL child and then each description child in
 * order, appending it to the list. unload writes an overviewDoc element holding the URL followed
 * by the descriptions in list order. The add, insert, set, get and remove methods all act on that
 * same list, so any change made through them shows up in the next unload.
 */
package com.tibco.uddilite.data;

import com.tibco.xml.data.XmlFragmentEmitter;
import com.tibco.xml.data.cursor.XmlCursor;
import com.tibco.xml.soap.api.data.XmlElement;
import com.tibco.xml.soap.helpers.CursorHelper;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

public class OverviewDoc extends UddiObject implements Serializable{

//	P R I V A T E   F I E L D S
	private Vector m_descriptionList;
	private String m_overviewURL;

//	C O N S T R U C T O R S

    public OverviewDoc() {
    		 m_descriptionList = new Vector();
    }

//	P U B L I C    M E T H O D S

    public void addDescription(Description vDescription) throws IndexOutOfBoundsException {
    		m_descriptionList.addElement(vDescription);
    }

    public void addDescription(int index, Description vDescription) throws IndexOutOfBoundsException {
    		m_descriptionList.insertElementAt(vDescription, index);
    }

    public Enumeration enumerateDescription()
    {
		return m_descriptionList.elements();
    }

    public Description getDescription(int index) throws IndexOutOfBoundsException {
        //// check bounds for index
        if ((index < 0) || (index > m_descriptionList.size()))
            throw new IndexOutOfBoundsException();
    		return (Description) m_descriptionList.elementAt(index);
    }

    /**
     * Copies the references into a fresh array sized to the current count, so later list changes
     * leave the returned array alone, though the Description objects themselves are shared.
     */
    public Description[] getDescription()
    {
		int size = m_descriptionList.size();
		Description[] mArray = new Description[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (Description) m_descriptionList.elementAt(index);
		}
		return mArray;
    }

    public int getDescriptionCount()
    {
		return m_descriptionList.size();
    }

	public String getOverviewURL() { return m_overviewURL;}

	public void removeAllDescription()
    {
		m_descriptionList.removeAllElements();
    }

    /**
     * elementAt is read before removal so the removed object can be returned; later descriptions
     * shift down by one.
     */
    public Description removeDescription(int index)
    {
		Object obj = m_descriptionList.elementAt(index);
		m_descriptionList.removeElementAt(index);
		return (Description) obj;
    }

    public void setDescription(int index, Description vDescription) throws IndexOutOfBoundsException {
        //// check bounds for index
        if ((index < 0) || (index > m_descriptionList.size()))
            throw new IndexOutOfBoundsException();
		m_descriptionList.setElementAt(vDescription, index);
    }

    /**
     * Clears the list first and then copies the array in order; a null array throws
     * NullPointerException after the list has already been emptied.
     */
    public void setDescription(Description[] descriptionArray) {
        //// Remove all elements
		m_descriptionList.removeAllElements();
        for (int i = 0; i < descriptionArray.length; i++) {
            m_descriptionList.addElement(descriptionArray[i]);
        }
    }

	public void setOverviewURL(String overviewURL) { m_overviewURL=overviewURL;}


    public void load(XmlCursor source)
	{
		super.load(source);

		// The URL lookup runs first and moves back to the parent, so the description loop below
		// scans children of the overviewDoc element.
		if (CursorHelper.moveToNamedChildElement(source, ELEM_OVERVIEW_URL)) {
			m_overviewURL = source.getStringValue();
			source.moveToParent();
		}

		UddiObject obj = null;

		int i = 0;
		// i starts at 0 and rises on each test, so the loop asks for the first, second, third
		// description child in turn and stops at the first index for which loopChildElement
		// returns false.
		while (loopChildElement(source, ELEM_DESCRIPTION, i++)) {
			obj = new Description();
			obj.load(source);
			this.addDescription((Description) obj);
		}
	}

	public XmlCursor unload()
	{
		XmlElement elem = createElement();
		XmlFragmentEmitter out = elem.getXmlEmitter();

		// The URL goes out before the descriptions, the same order in which load reads them.
		out.openElement(ELEM_OVERVIEW_DOC);
		emitString(out, ELEM_OVERVIEW_URL, this.getOverviewURL());
		emitEnum(out,this.enumerateDescription());

		out.closeElement();
		return elem.getXmlCursor();
	}

//end class
}
