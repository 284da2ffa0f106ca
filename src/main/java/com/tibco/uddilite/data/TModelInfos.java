package com.tibco.uddilite.data;

import com.tibco.xml.data.XmlFragmentEmitter;
import com.tibco.xml.data.cursor.XmlCursor;
import com.tibco.xml.soap.api.data.XmlElement;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Collection of tModelInfo elements.
 */
public class TModelInfos extends UddiObject implements Serializable {
    /**
     * Entries are kept in insertion or load order. The list starts empty and is never replaced.
     */
    private Vector m_tModelInfoList = new Vector();

    /**
     * adds a tModelInfo to the collection of
     * tModelInfos.
     */
    public void addTModelInfo(TModelInfo vTModelInfo)
            throws java.lang.IndexOutOfBoundsException {
        m_tModelInfoList.addElement(vTModelInfo);
    }

    /**
     * adds a tModelInfo to the collection of
     * tModelInfos at the specified position.
     */
    public void addTModelInfo(int index, TModelInfo vTModelInfo)
            throws java.lang.IndexOutOfBoundsException {
        // index may equal the size to append. Outside 0..size the Vector throws
        // ArrayIndexOutOfBoundsException.
        m_tModelInfoList.insertElementAt(vTModelInfo, index);
    }

    /**
     * enumerates the collection of tModelInfos.
     */
    public Enumeration enumerateTModelInfo() {
        return m_tModelInfoList.elements();
    }

    /**
     * returns the tModelInfo at the specified index.
     * @return TModelInfo
     */
    public TModelInfo getTModelInfo(int index)
            throws java.lang.IndexOutOfBoundsException {
        if ( (index < 0) || (index > m_tModelInfoList.size()) ) {
            throw new IndexOutOfBoundsException();
        }

        return (TModelInfo) m_tModelInfoList.elementAt(index);
    }

    /**
     * returns the collection of tModelInfos as an array.
     */
    public TModelInfo[] getTModelInfo() {
        int size = m_tModelInfoList.size();
        // Each call builds a new array, but the TModelInfo objects are shared with the collection.
        TModelInfo[] mArray = new TModelInfo[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (TModelInfo) m_tModelInfoList.elementAt(
                    index);
        }
        return mArray;
    } //-- TModelInfo[] getTModelInfo() 

    /**
     * Method getTModelInfoCount.
     * @return int
     */
    public int getTModelInfoCount() {
        return m_tModelInfoList.size();
    } //-- int getTModelInfoCount() 

    /**
     * removes all tModelInfos from the collection.
     */
    public void removeAllTModelInfo() {
        m_tModelInfoList.removeAllElements();
    } //-- void removeAllTModelInfo()

    /**
     * removes the tModelInfo at the specified index.
     * @return TModelInfo
     */
    public TModelInfo removeTModelInfo(int index) {
        // The entry is read first so it can be returned. A bad index throws before the list
        // changes.
        Object obj = m_tModelInfoList.elementAt(index);
        m_tModelInfoList.removeElementAt(index);
        return (TModelInfo) obj;
    } //-- TModelInfo removeTModelInfo(int)

    /**
     * sets the tModelInfo at the specified index.
     */
    public void setTModelInfo(int index, TModelInfo vTModelInfo)
            throws java.lang.IndexOutOfBoundsException {
        if ( (index < 0) || (index > m_tModelInfoList.size()) ) {
            throw new IndexOutOfBoundsException();
        }
        m_tModelInfoList.setElementAt(vTModelInfo, index);
    } //-- void setTModelInfo(int, TModelInfo)

    /**
     * replaces the collection of tModelInfos with the given array.
     */
    public void setTModelInfo(TModelInfo[] TModelInfoArray) {
        //-- copy array
        m_tModelInfoList.removeAllElements();
        // The collection is cleared before the copy, so a null array throws NullPointerException
        // after the old entries are gone.
        for (int i = 0; i < TModelInfoArray.length; i++) {
            m_tModelInfoList.addElement(TModelInfoArray[i]);
        }
    } //-- void setTModelInfo(TModelInfo[]) 

    @Override
    public void load(XmlCursor cursor) {
        super.load (cursor);
        int i = 0;
        // i walks 0, 1, 2... over tModelInfo children until none matches. Each child is appended,
        // so earlier entries stay.
        while( loopChildElement(cursor, ELEM_TMODEL_INFO, i++) ) {
            TModelInfo tModelInfo = new TModelInfo ();
            tModelInfo.load(cursor);
            addTModelInfo (tModelInfo);
        }
    } //-- load.

    @Override
    public XmlCursor unload () {
        XmlElement elem = createElement ();
        XmlFragmentEmitter out = elem.getXmlEmitter();
        // The wrapping element is always written, even when the collection is empty.
        out.openElement (ELEM_TMODEL_INFOS);
        emitEnum (out, enumerateTModelInfo());
        out.closeElement ();
        return elem.getXmlCursor();
    } //-- unload.
}
