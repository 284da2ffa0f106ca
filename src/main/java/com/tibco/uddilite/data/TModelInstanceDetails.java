/*
 * Holds an ordered list of TModelInstanceInfo objects and converts it to and from XML. load steps
 * through the cursor with loopChildElement for ELEM_TMODEL_INSTANCE_INFO, letting each new
 * TModelInstanceInfo read itself from the cursor before appending it. unload wraps the list's
 * entries in one ELEM_TMODEL_INSTANCE_DETAILS element. The Vector is the only shared state, so any
 * positional edit made between load and unload shows up in the emitted XML.
 */
package com.tibco.uddilite.data;

import com.tibco.xml.data.XmlFragmentEmitter;
import com.tibco.xml.data.cursor.XmlCursor;
import com.tibco.xml.soap.api.data.XmlElement;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Lists instances of tModels invoked by a given service.
 */
public class TModelInstanceDetails extends UddiObject implements Serializable {
    /**
     * Starts empty rather than null, so the accessors, load and unload never need a null check; it
     * stores the references that are passed in.
     */
    private Vector m_tModelInstanceInfoList = new Vector();

    /**
     * Collection of tModel instances
     */
    public void addTModelInstanceInfo(TModelInstanceInfo vTModelInstanceInfo)
            throws java.lang.IndexOutOfBoundsException {
        m_tModelInstanceInfoList.addElement(vTModelInstanceInfo);
    }

    /**
     * Collection of tModel instances
     */
    public void addTModelInstanceInfo(int index, TModelInstanceInfo vTModelInstanceInfo)
            throws java.lang.IndexOutOfBoundsException {
        m_tModelInstanceInfoList.insertElementAt(vTModelInstanceInfo, index);
    }

    /**
     * Collection of tModel instances
     */
    public Enumeration enumerateTModelInstanceInfo() {
        return m_tModelInstanceInfoList.elements();
    }

    /**
     * Collection of tModel instances
     * @return TModelInstanceInfo
     */
    public TModelInstanceInfo getTModelInstanceInfo(int index)
            throws java.lang.IndexOutOfBoundsException {
        if ( (index < 0) || (index > m_tModelInstanceInfoList.size()) ) {
            throw new IndexOutOfBoundsException();
        }

        return (TModelInstanceInfo) m_tModelInstanceInfoList.elementAt(
                index);
    }

    /**
     * Collection of tModel instances
     */
    public TModelInstanceInfo[] getTModelInstanceInfo() {
        int size = m_tModelInstanceInfoList.size();
        TModelInstanceInfo[] mArray = new TModelInstanceInfo[size];
        for (int index = 0; index < size; index++) {
            // The array is built fresh on each call. Adding or removing entries afterwards leaves
            // it unchanged, but the TModelInstanceInfo objects are the same ones the list holds.
            mArray[index] = (TModelInstanceInfo) m_tModelInstanceInfoList.elementAt(
                    index);
        }
        return mArray;
    } //-- TModelInstanceInfo[] getTModelInstanceInfo() 

    /**
     * Method getTModelInstanceInfoCount.
     * @return int
     */
    public int getTModelInstanceInfoCount() {
        return m_tModelInstanceInfoList.size();
    } //-- int getTModelInstanceInfoCount() 

    /**
     * Collection of tModel instances
     */
    public void removeAllTModelInstanceInfo() {
        m_tModelInstanceInfoList.removeAllElements();
    } //-- void removeAllTModelInstanceInfo()

    /**
     * Collection of tModel instances
     * @return TModelInstanceInfo
     */
    public TModelInstanceInfo removeTModelInstanceInfo(int index) {
        // The element is read before removal so that it can be returned. An out-of-range index
        // makes elementAt throw before the list is changed.
        Object obj = m_tModelInstanceInfoList.elementAt(index);
        m_tModelInstanceInfoList.removeElementAt(index);
        return (TModelInstanceInfo) obj;
    } //-- TModelInstanceInfo removeTModelInstanceInfo(int)

    /**
     * Collection of tModel instances
     */
    public void setTModelInstanceInfo(int index, TModelInstanceInfo vTModelInstanceInfo)
            throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ( (index < 0) || (index > m_tModelInstanceInfoList.size()) ) {
            throw new IndexOutOfBoundsException();
        }
        m_tModelInstanceInfoList.setElementAt(vTModelInstanceInfo, index);
    } //-- void setTModelInstanceInfo(int, TModelInstanceInfo)

    /**
     * Collection of tModel instances
     */
    public void setTModelInstanceInfo(TModelInstanceInfo[] TModelInstanceInfoArray) {
        //-- copy array
        m_tModelInstanceInfoList.removeAllElements();
        // Clearing happens before the loop, so a null array throws NullPointerException only after
        // the previous entries have already been removed.
        for (int i = 0; i < TModelInstanceInfoArray.length; i++) {
            m_tModelInstanceInfoList.addElement(TModelInstanceInfoArray[i]);
        }
    } //-- void setTModelInstanceInfo(TModelInstanceInfo[]) 

    @Override
    public void load(XmlCursor cursor) {
        super.load (cursor);
        // The variable is reused, but a new TModelInstanceInfo is built on each pass, so every
        // appended entry is a distinct object.
        TModelInstanceInfo tmInstanceInfo = null;
        int i = 0;
        // The counter starts at 0 and is incremented after each call; the loop ends when
        // loopChildElement returns false. Entries already in the list are kept, so calling load
        // again on the same instance appends to them.
        while( loopChildElement(cursor, ELEM_TMODEL_INSTANCE_INFO, i++) ) {
            tmInstanceInfo = new TModelInstanceInfo ();
            tmInstanceInfo.load(cursor);
            addTModelInstanceInfo (tmInstanceInfo);
        }
    } //-- load.

    @Override
    public XmlCursor unload () {
        XmlElement elem = createElement ();
        XmlFragmentEmitter out = elem.getXmlEmitter();
        // The wrapper is opened and closed even when the list is empty, so unload yields an
        // element with no children rather than null.
        out.openElement (ELEM_TMODEL_INSTANCE_DETAILS);
        emitEnum (out, enumerateTModelInstanceInfo());
        out.closeElement ();
        return elem.getXmlCursor();

    } //-- unload.
}
