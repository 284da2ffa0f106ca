/*
 * Builds a UDDI save_business publish request from an ordered list of business entities and parses
 * the reply into a BusinessDetail. Callers fill the list through the add and set methods, then
 * call execute, which runs invoke. invoke serializes the request with unload, authInfo first and
 * then each entity in list order, and passes it to the inherited publish call. A null result means
 * publish returned no response cursor, such as after a SOAP fault or a transport error.
 */
package com.tibco.uddilite.api;

import com.tibco.uddilite.data.BusinessDetail;
import com.tibco.uddilite.data.BusinessEntity;
import com.tibco.uddilite.data.UddiObject;
import com.tibco.xml.data.XmlFragmentEmitter;
import com.tibco.xml.data.cursor.XmlCursor;
import com.tibco.xml.soap.api.data.XmlElement;
import com.tibco.xml.soap.helpers.CursorHelper;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The function call representing a UDDI Business Save.
 *
 */
public class SaveBusiness extends UddiUpdateCall implements Serializable {
    /**
     * Entities in the order they are written into the request; assigned only in the constructor.
     */
    private Vector m_businessEntityList;

    public SaveBusiness() {
        m_businessEntityList = new Vector();
    }

    public void addBusinessEntity(BusinessEntity vBusinessEntity) throws IndexOutOfBoundsException {
        m_businessEntityList.addElement(vBusinessEntity);
    }    
    
    /**
     * Shifts later entries up, so inserting X at 1 into [A, B] gives [A, X, B]; index may equal
     * the size to append, and a larger one makes Vector throw ArrayIndexOutOfBoundsException.
     */
    public void addBusinessEntity(int index, BusinessEntity vBusinessEntity) throws IndexOutOfBoundsException {
        m_businessEntityList.insertElementAt(vBusinessEntity, index);
    }
    
    public Enumeration enumerateBusinessEntity() {
        return m_businessEntityList.elements();
    }
    
    public BusinessEntity getBusinessEntity(int index) throws IndexOutOfBoundsException {
        if (index >= 0 && index <= m_businessEntityList.size()) 
            return (BusinessEntity) m_businessEntityList.elementAt(index);
        throw new IndexOutOfBoundsException();
    }    

    /**
     * Fills a fresh array, so reordering it leaves the list alone, though the entity objects are
     * shared.
     */
    public BusinessEntity[] getBusinessEntity() {
        int size = m_businessEntityList.size();
        BusinessEntity[] mArray = new BusinessEntity[size];
        for (int index=0; index<size; index++) {
            mArray[index] = (BusinessEntity) m_businessEntityList.elementAt(index);
        }
        return mArray;
    }

    public int getBusinessEntityCount() {
        return m_businessEntityList.size();
    }
    
    public void removeAllBusinessEntity() {
        m_businessEntityList.removeAllElements();
    }
    
    /**
     * A bad index throws from elementAt before anything is removed.
     */
    public BusinessEntity removeBusinessEntity(int index) {
        Object obj = m_businessEntityList.elementAt(index);
        m_businessEntityList.removeElementAt(index);
        return ((BusinessEntity) obj);
    }    
    
    public void setBusinessEntity(int index, BusinessEntity vBusinessEntity) throws IndexOutOfBoundsException {
        if (index >= 0 && index <= m_businessEntityList.size()) 
            m_businessEntityList.setElementAt(vBusinessEntity, index);
        else throw new IndexOutOfBoundsException();
    }

    /**
     * Clears before copying, so a null array throws NullPointerException with the list already
     * emptied.
     */
    public void setBusinessEntity( BusinessEntity[] businessEntityArray) {
        m_businessEntityList.removeAllElements();
        for (int i=0; i<businessEntityArray.length; i++) {
            m_businessEntityList.addElement(businessEntityArray[i]);              
        }        
    }
    
  /**
   * This will perform a business save.
   */  
  public BusinessDetail execute() {
    return (BusinessDetail) invoke();
  }

  /**
   * This will perform the actual invocation to the UDDI Server.
   */
  protected UddiObject invoke() {
    XmlCursor content = unload();
    XmlCursor response = super.publish(SAVE_BUSINESS, content);
    if (response == null) return null;
    BusinessDetail dr = new BusinessDetail();
    dr.load(response);
    return dr;
  }

  /**
   * This will format the content for the save 
   * business XML format.
   */
  public XmlCursor unload() {      
    XmlElement message = createElement();
    XmlFragmentEmitter out = message.getXmlEmitter();

    // The inherited fragment holds authInfo and goes out ahead of every entity; it is skipped when
    // the cursor has no element name.
    XmlCursor cursor = super.unload();
    if (cursor != null && cursor.getName() != null) {
        CursorHelper.emit(cursor, out);
    }
    if (m_businessEntityList != null || m_businessEntityList.size() > 0) {
        Enumeration en = m_businessEntityList.elements();
        while (en.hasMoreElements()) {
            BusinessEntity businessEntity = (BusinessEntity) en.nextElement();
            cursor = businessEntity.unload();
            if (cursor != null) CursorHelper.emit(cursor, out);
        }
    }
    return message.getXmlCursor();
  }
}
