/*
 * Holds an ordered list of RelatedBusinessInfo entries and converts it to and from XML. The add,
 * get, set and remove methods all address one Vector by position. load appends an entry for each
 * relatedBusinessInfo child of the cursor's element, keeping document order. unload writes a
 * relatedBusinessInfos element that holds the entries in list order.
 */
package com.tibco.uddilite.data;

import com.tibco.xml.data.XmlFragmentEmitter;
import com.tibco.xml.data.cursor.XmlCursor;
import com.tibco.xml.soap.api.data.XmlElement;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/**
 *
 * 	Class for holding a list of RelatedBusinessInfo.
 * */

public class RelatedBusinessInfos
    extends UddiObject implements Serializable
{

    /**
     * Kept in insertion order; null and duplicate entries are stored as given.
     */
    private Vector m_relatedBusinessInfoList = new Vector();

    public RelatedBusinessInfos()
    {
    }


    public void addRelatedBusinessInfo(RelatedBusinessInfo vRelatedBusinessInfo)
        throws IndexOutOfBoundsException
    {
        m_relatedBusinessInfoList.addElement(vRelatedBusinessInfo);
    }

    public void addRelatedBusinessInfo(int index, RelatedBusinessInfo vRelatedBusinessInfo)
        throws IndexOutOfBoundsException
    {
        // Later entries shift up by one, and an index equal to the count appends, e.g. index 2 in
        // a list of 2.
        m_relatedBusinessInfoList.insertElementAt(vRelatedBusinessInfo, index);
    }

    public Enumeration enumerateRelatedBusinessInfo()
    {
        return m_relatedBusinessInfoList.elements();
    }

    public RelatedBusinessInfo getRelatedBusinessInfo(int index)
        throws IndexOutOfBoundsException
    {
        if (index < 0 || index > m_relatedBusinessInfoList.size()) {
            throw new IndexOutOfBoundsException();
        }
        return (RelatedBusinessInfo) m_relatedBusinessInfoList.elementAt(index);
    }

    public RelatedBusinessInfo[] getRelatedBusinessInfo()
    {
        int size = m_relatedBusinessInfoList.size();
        // A new array sized to the current count, so later list changes do not show in it, though
        // the entries themselves are shared.
        RelatedBusinessInfo[] mArray = new RelatedBusinessInfo[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (RelatedBusinessInfo) m_relatedBusinessInfoList.elementAt(index);
        }
        return mArray;
    }

    public int getRelatedBusinessInfoCount()
    {
        return m_relatedBusinessInfoList.size();
    }

    public void removeAllRelatedBusinessInfo()
    {
        m_relatedBusinessInfoList.removeAllElements();
    }

    public RelatedBusinessInfo removeRelatedBusinessInfo(int index)
    {
        // Read before removal because removeElementAt returns nothing; the entries after index
        // shift down by one.
        Object obj = m_relatedBusinessInfoList.elementAt(index);
        m_relatedBusinessInfoList.removeElementAt(index);
        return (RelatedBusinessInfo) obj;
    }

    public void setRelatedBusinessInfo(int index, RelatedBusinessInfo vRelatedBusinessInfo)
        throws IndexOutOfBoundsException
    {
        if (index < 0 || index > m_relatedBusinessInfoList.size()) {
            throw new IndexOutOfBoundsException();
        }
        m_relatedBusinessInfoList.setElementAt(vRelatedBusinessInfo, index);
    }

    public void setRelatedBusinessInfo(RelatedBusinessInfo[] relatedBusinessInfoArray)
    {
        // Clears first, so the array replaces all entries; a null array throws after the clear and
        // leaves the list empty.
        m_relatedBusinessInfoList.removeAllElements();
        for (int i = 0; i < relatedBusinessInfoArray.length; i++) {
            m_relatedBusinessInfoList.addElement(relatedBusinessInfoArray[i]);
        }
    }

    @Override
    public void load(XmlCursor cursor)
    {
        super.load(cursor);
        RelatedBusinessInfo relatedBusinessInfo = null;
        int i=0;
        // The index starts at 0 and rises by one each pass; entries already held stay, so loading
        // twice appends a second copy.
        while (loopChildElement(cursor, ELEM_RELATED_BUSINESS_INFO,i++)){
            relatedBusinessInfo = new RelatedBusinessInfo();
            relatedBusinessInfo.load(cursor);	//Load children first.
            addRelatedBusinessInfo(relatedBusinessInfo);
        }
    }

    @Override
    public XmlCursor unload()
    {
        XmlElement elem = createElement();
        XmlFragmentEmitter out = elem.getXmlEmitter();

        out.openElement(ELEM_RELATED_BUSINESS_INFOS);
        // Entries are written between the open and close calls in enumeration order.
        emitEnum(out, enumerateRelatedBusinessInfo());
        out.closeElement();

        return elem.getXmlCursor(); //Return the root element information as a cursor
    }
}
