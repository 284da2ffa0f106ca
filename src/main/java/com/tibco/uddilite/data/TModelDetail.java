/*
 * Holds an ordered list of TModel objects and converts it to and from XML. load walks the cursor
 * with the loopChildElement helper for ELEM_TMODEL, building one TModel per accepted position and
 * appending it. unload writes the list back inside a single ELEM_TMODEL_DETAIL element. The list
 * is the only state: the positional accessors read and edit it, and both load and unload go
 * through it, so entries added by hand are emitted alongside loaded ones.
 */
package com.tibco.uddilite.data;

import com.tibco.xml.data.XmlFragmentEmitter;
import com.tibco.xml.data.cursor.XmlCursor;
import com.tibco.xml.soap.api.data.XmlElement;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Output Data from a get_tModelDetail call.
 */
public class TModelDetail extends UddiObject implements Serializable {
    /**
     * Starts empty rather than null, so every accessor and unload can use it without a null check;
     * it stores the TModel references that are passed in.
     */
    private Vector m_tModelList = new Vector();

    /**
     * Collection of tModels.
     */
    public void addTModel(TModel vTModel)
            throws java.lang.IndexOutOfBoundsException {
        m_tModelList.addElement(vTModel);
    }

    /**
     * Collection of tModels.
     */
    public void addTModel(int index, TModel vTModel)
            throws java.lang.IndexOutOfBoundsException {
        m_tModelList.insertElementAt(vTModel, index);
    }

    /**
     * Collection of tModels.
     */
    public Enumeration enumerateTModel() {
        return m_tModelList.elements();
    }

    /**
     * Collection of tModels.
     * @return TModel
     */
    public TModel getTModel(int index)
            throws java.lang.IndexOutOfBoundsException {
        if ( (index < 0) || (index > m_tModelList.size()) ) {
            throw new IndexOutOfBoundsException();
        }

        return (TModel) m_tModelList.elementAt(index);
    }

    /**
     * Collection of tModels.
     */
    public TModel[] getTModel() {
        int size = m_tModelList.size();
        TModel[] mArray = new TModel[size];
        for (int index = 0; index < size; index++) {
            // The returned array is a fresh snapshot: later adds or removals on the list do not
            // change it, though the TModel objects themselves are shared with the list.
            mArray[index] = (TModel) m_tModelList.elementAt(index);
        }
        return mArray;
    } //-- TModel[] getTModel() 

    /**
     * Method getTModelCount.
     * @return int
     */
    public int getTModelCount() {
        return m_tModelList.size();
    } //-- int getTModelCount() 

    /**
     * Collection of tModels.
     */
    public void removeAllTModel() {
        m_tModelList.removeAllElements();
    } //-- void removeAllTModel()

    /**
     * Collection of tModels.
     * @return TModel
     */
    public TModel removeTModel(int index) {
        Object obj = m_tModelList.elementAt(index);
        m_tModelList.removeElementAt(index);
        return (TModel) obj;
    } //-- TModel removeTModel(int)

    /**
     * Collection of tModels.
     */
    public void setTModel(int index, TModel vTModel)
            throws java.lang.IndexOutOfBoundsException {
        if ( (index < 0) || (index > m_tModelList.size()) ) {
            throw new IndexOutOfBoundsException();
        }
        m_tModelList.setElementAt(vTModel, index);
    } //-- void setTModel(int, TModel)

    /**
     * Collection of tModels.
     */
    public void setTModel(TModel[] TModelArray) {
        //-- copy array
        m_tModelList.removeAllElements();
        // The list is cleared before the loop runs, so a null array throws NullPointerException
        // only after the old entries are already gone.
        for (int i = 0; i < TModelArray.length; i++) {
            m_tModelList.addElement(TModelArray[i]);
        }
    } //-- void setTModel(TModel[]) 

    @Override
    public void load(XmlCursor cursor) {
        super.load (cursor);
        int i;
        i=0;
        // The counter starts at 0 and is incremented after each call. Existing entries are not
        // cleared first, so calling load twice on one instance appends a second set.
        while( loopChildElement(cursor, ELEM_TMODEL, i++) ) {
            TModel tModel = new TModel ();
            tModel.load(cursor);
            addTModel (tModel);
        }
    } //-- load.

    @Override
    public XmlCursor unload () {
        XmlElement elem = createElement ();
        XmlFragmentEmitter out = elem.getXmlEmitter();
        // The element is opened and closed even when the list is empty, so unload yields an empty
        // wrapper element rather than null.
        out.openElement (ELEM_TMODEL_DETAIL);
        emitEnum (out, enumerateTModel());

        out.closeElement ();
        return elem.getXmlCursor();
    } //-- unload.
}
