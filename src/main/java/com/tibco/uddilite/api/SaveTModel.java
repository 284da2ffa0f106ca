/*
 * Builds a UDDI save_tModel publish request from an ordered list of tModels and parses the reply
 * into a TModelDetail. execute runs invoke, which uses unload to serialize authInfo followed by
 * every tModel in list order and sends the result with the inherited publish call. A null from
 * execute means publish returned no response cursor.
 */
package com.tibco.uddilite.api;

import com.tibco.uddilite.data.TModel;
import com.tibco.uddilite.data.TModelDetail;
import com.tibco.uddilite.data.UddiObject;
import com.tibco.xml.data.XmlFragmentEmitter;
import com.tibco.xml.data.cursor.XmlCursor;
import com.tibco.xml.soap.api.data.XmlElement;
import com.tibco.xml.soap.helpers.CursorHelper;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The function call representing a UDDI Save Tmodel.
 *
 */
public class SaveTModel extends UddiUpdateCall implements Serializable {
    /**
     * tModels in request order; assigned only in the constructor.
     */
    private Vector m_tModelList;

    public SaveTModel() {
        m_tModelList = new Vector();
    }

    public void addTModel(TModel vTModel) throws IndexOutOfBoundsException {
        m_tModelList.addElement(vTModel);
    }    
    
    /**
     * Shifts later tModels up one place; an index equal to the size appends.
     */
    public void addTModel(int index, TModel vTModel) throws IndexOutOfBoundsException {
        m_tModelList.insertElementAt(vTModel, index);
    }
    
    public Enumeration enumerateTModel() {
        return m_tModelList.elements();
    }
    
    public TModel getTModel(int index) throws IndexOutOfBoundsException {
        if (index >= 0 && index <= m_tModelList.size()) 
            return (TModel) m_tModelList.elementAt(index);
        throw new IndexOutOfBoundsException();
    }    

    /**
     * Snapshot array of the current entries; later list changes do not show in it.
     */
    public TModel[] getTModel() {
        int size = m_tModelList.size();
        TModel[] mArray = new TModel[size];
        for (int index=0; index<size; index++) {
            mArray[index] = (TModel) m_tModelList.elementAt(index);
        }
        return mArray;
    }

    public int getTModelCount() {
        return m_tModelList.size();
    }
    
    public void removeAllTModel() {
        m_tModelList.removeAllElements();
    }
    
    /**
     * A bad index throws before anything is removed.
     */
    public TModel removeTModel(int index) {
        Object obj = m_tModelList.elementAt(index);
        m_tModelList.removeElementAt(index);
        return ((TModel) obj);
    }    
    
    public void setTModel(int index, TModel vTModel) throws IndexOutOfBoundsException {
        if (index >= 0 && index <= m_tModelList.size()) 
            m_tModelList.setElementAt(vTModel, index);
        else throw new IndexOutOfBoundsException();
    }

    /**
     * Clears, then appends in array order; a null array leaves the list empty and throws
     * NullPointerException.
     */
    public void setTModel( TModel[] modelArray) {
        m_tModelList.removeAllElements();
        for (int i=0; i < modelArray.length; i++) {
            m_tModelList.addElement(modelArray[i]);              
        }        
    }
  /**
   * This will perform a tModel save.
   */  
  public TModelDetail execute() {
    return (TModelDetail) invoke();
  }

  /**
   * This will perform the actual invocation to the UDDI Server.
   */
  protected UddiObject invoke() {
    XmlCursor content = unload();
    // Null after a SOAP fault or a failed send, which publish reports to any registered fault
    // receiver before returning.
    XmlCursor response = super.publish(SAVE_T_MODEL, content);
    if (response == null) return null;
    TModelDetail dr = new TModelDetail();
    dr.load(response);
    return dr;
  }

  /**
   * This will format the content for the save 
   * tModel XML format.
   */
  public XmlCursor unload() {      
    XmlElement message = createElement();
    XmlFragmentEmitter out = message.getXmlEmitter();

    XmlCursor cursor = super.unload();
    if (cursor != null) {
        CursorHelper.emit(cursor, out);
    }
    // Each tModel writes its own fragment after authInfo; an empty list adds nothing, and a tModel
    // whose unload gives null is skipped.
    if (m_tModelList != null || m_tModelList.size() > 0) {
        Enumeration en = m_tModelList.elements();
        while (en.hasMoreElements()) {
            TModel tmodel = (TModel) en.nextElement();
            cursor = tmodel.unload();
            if (cursor != null) CursorHelper.emit(cursor, out);
        }
    }
    return message.getXmlCursor();
  }
}
