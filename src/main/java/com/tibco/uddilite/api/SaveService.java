/*
 * Builds a UDDI save_service publish request from an ordered list of business services and parses
 * the reply into a ServiceDetail. invoke calls unload, which emits the inherited authInfo fragment
 * and then each service's own fragment in list order. invoke hands that content to the inherited
 * publish call and loads the response into a new ServiceDetail. No public execute is defined here,
 * so the protected invoke is the way in; it returns null when publish yields no response cursor.
 */
package com.tibco.uddilite.api;

import com.tibco.uddilite.data.BusinessService;
import com.tibco.uddilite.data.ServiceDetail;
import com.tibco.uddilite.data.UddiObject;
import com.tibco.xml.data.XmlFragmentEmitter;
import com.tibco.xml.data.cursor.XmlCursor;
import com.tibco.xml.soap.api.data.XmlElement;
import com.tibco.xml.soap.helpers.CursorHelper;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The function call representing a UDDI Save Service.
 *
 */
public class SaveService extends UddiUpdateCall implements Serializable {
    /**
     * Services in the order they are written into the request; assigned only in the constructor.
     */
    private Vector m_businessServiceList;

    public SaveService() {
        m_businessServiceList = new Vector();
    }

    public void addBusinessService(BusinessService vBusinessService) throws IndexOutOfBoundsException {
        m_businessServiceList.addElement(vBusinessService);
    }
    
    /**
     * Inserting S at 0 into [A, B] gives [S, A, B]; an index above the size makes Vector throw
     * ArrayIndexOutOfBoundsException.
     */
    public void addBusinessService(int index, BusinessService vBusinessService) throws IndexOutOfBoundsException {
        m_businessServiceList.insertElementAt(vBusinessService, index);
    }
    
    public Enumeration enumerateBusinessService() {
        return m_businessServiceList.elements();
    }
    
    public BusinessService getBusinessService(int index) throws IndexOutOfBoundsException {
        if (index >= 0 && index <= m_businessServiceList.size()) 
            return (BusinessService) m_businessServiceList.elementAt(index);
        throw new IndexOutOfBoundsException();
    }    

    /**
     * Returns a new array each call; the service objects in it are the same ones the list holds.
     */
    public BusinessService[] getBusinessService() {
        int size = m_businessServiceList.size();
        BusinessService[] mArray = new BusinessService[size];
        for (int index=0; index<size; index++) {
            mArray[index] = (BusinessService) m_businessServiceList.elementAt(index);
        }
        return mArray;
    }

    public int getBusinessServiceCount() {
        return m_businessServiceList.size();
    }
    
    public void removeAllBusinessService() {
        m_businessServiceList.removeAllElements();
    }
    
    /**
     * elementAt throws on a bad index before removeElementAt runs, leaving the list unchanged.
     */
    public BusinessService removeBusinessService(int index) {
        Object obj = m_businessServiceList.elementAt(index);
        m_businessServiceList.removeElementAt(index);
        return ((BusinessService) obj);
    }    
    
    public void setBusinessService(int index, BusinessService vBusinessService) throws IndexOutOfBoundsException {
        if (index >= 0 && index <= m_businessServiceList.size()) 
            m_businessServiceList.setElementAt(vBusinessService, index);
        else throw new IndexOutOfBoundsException();
    }

    /**
     * Replaces the whole list; a null array throws NullPointerException after the clear has
     * already happened.
     */
    public void setBusinessService( BusinessService[] businessServiceArray) {
        m_businessServiceList.removeAllElements();
        for (int i=0; i < businessServiceArray.length; i++) {
            m_businessServiceList.addElement(businessServiceArray[i]);              
        }        
    }
  /**
   * This will perform the actual invocation to the UDDI Server.
   */
  protected UddiObject invoke() {
    XmlCursor content = unload();
    // publish returns null after a fault or a thrown error, having passed it to any registered
    // UddiFaultReceiver first.
    XmlCursor response = super.publish(SAVE_SERVICE, content);
    if (response == null) return null;
    ServiceDetail dr = new ServiceDetail();
    dr.load(response);
    return dr;
  }

  /**
   * This will format the content for the save 
   * service XML format.
   */
  public XmlCursor unload() {      
    XmlElement message = createElement();
    XmlFragmentEmitter out = message.getXmlEmitter();

    XmlCursor cursor = super.unload();
    // The auth fragment is written before any service; unlike SaveBusiness, no element-name check
    // guards it.
    if (cursor != null) {
        CursorHelper.emit(cursor, out);
    }
    if (m_businessServiceList != null || m_businessServiceList.size() > 0) {
        Enumeration en = m_businessServiceList.elements();
        while (en.hasMoreElements()) {
            BusinessService businessService = (BusinessService) en.nextElement();
            cursor = businessService.unload();
            if (cursor != null) CursorHelper.emit(cursor, out);
        }
    }
    return message.getXmlCursor();
  }
}
