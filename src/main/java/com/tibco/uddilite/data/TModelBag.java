package com.tibco.uddilite.data;

import com.tibco.xml.data.XmlFragmentEmitter;
import com.tibco.xml.data.cursor.XmlCursor;
import com.tibco.xml.soap.api.data.XmlElement;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/**
 * List of tModel keys.
 */
public class TModelBag extends UddiObject implements Serializable {
    /**
     * Keys are plain strings kept in insertion order. The list starts empty and is never replaced.
     */
    private Vector m_tModelKeyList=new Vector();

    /**
     * adds a tModelKey to the end of the list.
     */
    public void addTModelKey(String vTModelKey)
            throws java.lang.IndexOutOfBoundsException {
        m_tModelKeyList.addElement(vTModelKey);
    }

    /**
     * adds a tModelKey at the specified position.
     */
    public void addTModelKey(int index, String vTModelKey)
            throws java.lang.IndexOutOfBoundsException {
        // index may equal the size to append. Outside 0..size the Vector throws
        // ArrayIndexOutOfBoundsException.
        m_tModelKeyList.insertElementAt(vTModelKey, index);
    }

    /**
     * Method enumerateTModelKey.
     * @return Enumeration
     */
    public Enumeration enumerateTModelKey() {
        return m_tModelKeyList.elements();
    }

    /**
     * Returns the tModelKey at the specified index.
     * @return String
     */
    public String getTModelKey(int index)
            throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ( (index < 0) || (index > m_tModelKeyList.size()) ) {
            throw new IndexOutOfBoundsException();
        }

        return (String) m_tModelKeyList.elementAt(index);
    }

    /**
     * Returns the array of tModelKeys.
     * @return String[]
     */
    public String[] getTModelKey() {
        int size = m_tModelKeyList.size();
        // Each call builds a new array, so changing it does not change the bag.
        String[] mArray = new String[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (String) m_tModelKeyList.elementAt(index);
        }
        return mArray;
    } //-- String[] getTModelKey() 

    /**
     * Method getTModelKeyCount.
     * @return int
     */
    public int getTModelKeyCount() {
        return m_tModelKeyList.size();
    } //-- int getTModelKeyCount() 

    public void removeAllTModelKey() {
        m_tModelKeyList.removeAllElements();
    } //-- void removeAllTModelKey()

    /**
     * removes the tModelKey at index
     * @return String
     */
    public String removeTModelKey(int index) {
        // The key is read before removal so it can be returned. A bad index throws before anything
        // is removed.
        Object obj = m_tModelKeyList.elementAt(index);
        m_tModelKeyList.removeElementAt(index);
        return (String) obj;
    } //-- String removeTModelKey(int)

    /**
     * sets the tModelKey at the specified index.
     */
    public void setTModelKey(int index, String vTModelKey)
            throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ( (index < 0) || (index > m_tModelKeyList.size()) ) {
            throw new IndexOutOfBoundsException();
        }
        m_tModelKeyList.setElementAt(vTModelKey, index);
    } //-- void setTModelKey(int, String)

    /**
     * replaces the list of tModelKeys with the given array.
     */
    public void setTModelKey(String[] TModelKeyArray) {
        //-- copy array
        m_tModelKeyList.removeAllElements();
        // The keys are already cleared here, so a null array throws NullPointerException and
        // leaves the bag empty.
        for (int i = 0; i < TModelKeyArray.length; i++) {
            m_tModelKeyList.addElement(TModelKeyArray[i]);
        }
    } //-- void setTModelKey(String[])

    @Override
    public void load(XmlCursor cursor) {
        super.load (cursor);
        int i;
        i = 0;
        String key;
        // Each key child's text becomes one key, appended after any keys already held. i walks 0,
        // 1, 2... until no child matches.
        while( loopChildElement(cursor, ELEM_TMODEL_KEY, i++) ) {
            key = cursor.getStringValue();
            addTModelKey (key);
        }
    } //-- load.

    @Override
    public XmlCursor unload () {

        // An empty bag produces no element at all, so callers of unload must handle a null cursor.
        if ((m_tModelKeyList == null) || (m_tModelKeyList.size() == 0)) {
            return null;
        }

        XmlElement elem = createElement ();
        XmlFragmentEmitter out = elem.getXmlEmitter();
        out.openElement (ELEM_TMODEL_BAG);

        Enumeration enumeration = m_tModelKeyList.elements();
        while (enumeration.hasMoreElements()) {
            String key = (String) enumeration.nextElement();
            // Each entry gets one key element, with the key as its text content, in list order.
            out.openElement (ELEM_TMODEL_KEY);
            out.text(key);
            out.closeElement ();
        }
        out.closeElement ();
        return elem.getXmlCursor();
    } //-- unload.
}
