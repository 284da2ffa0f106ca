/*
 * Builds a UDDI set_publisherAssertions publish request carrying an ordered list of publisher
 * assertions and parses the reply into a PublisherAssertions object. invoke calls unload, which
 * declares the UDDI v2 namespace as default and writes the inherited authInfo fragment. unload
 * then writes the fragment from unloadPublisherAssertionList, which gathers every assertion's own
 * output. No public execute is defined here, so the protected invoke is the way in; it returns
 * null when publish yields no response cursor.
 */
package com.tibco.uddilite.api;

import com.tibco.uddilite.data.PublisherAssertion;
import com.tibco.uddilite.data.PublisherAssertions;
import com.tibco.uddilite.data.UddiObject;
import com.tibco.xml.data.XmlFragmentEmitter;
import com.tibco.xml.data.cursor.XmlCursor;
import com.tibco.xml.soap.api.data.XmlElement;
import com.tibco.xml.soap.helpers.CursorHelper;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/**
 * SetPublisherAssertion object.
 *
 */
public class SetPublisherAssertions extends UddiUpdateCall implements Serializable {
    /**
     * Assertions in request order; assigned only in the constructor, and the other methods use it
     * without a null check.
     */
    private Vector m_publisherAssertionList;

    public SetPublisherAssertions() {
        m_publisherAssertionList = new Vector();
    }

    public void addPublisherAssertion(PublisherAssertion vPublisherAssertion) throws IndexOutOfBoundsException {
        m_publisherAssertionList.addElement(vPublisherAssertion);
    }
    
    /**
     * Inserting P at 2 into [A, B] appends it, giving [A, B, P]; index 3 would throw
     * ArrayIndexOutOfBoundsException from Vector.
     */
    public void addPublisherAssertion(int index, PublisherAssertion vPublisherAssertion) throws IndexOutOfBoundsException {
        m_publisherAssertionList.insertElementAt(vPublisherAssertion, index);
    }
    
    public Enumeration enumeratePublisherAssertion() {
        return m_publisherAssertionList.elements();
    }
    
    public PublisherAssertion getPublisherAssertion(int index) throws IndexOutOfBoundsException {
        if (index >= 0 && index <= m_publisherAssertionList.size()) 
            return (PublisherAssertion) m_publisherAssertionList.elementAt(index);
        throw new IndexOutOfBoundsException();
    }    

    /**
     * Fresh array each call, holding the same assertion objects as the list.
     */
    public PublisherAssertion[] getPublisherAssertion() {
        int size = m_publisherAssertionList.size();
        PublisherAssertion[] mArray = new PublisherAssertion[size];
        for (int index=0; index<size; index++) {
            mArray[index] = (PublisherAssertion) m_publisherAssertionList.elementAt(index);
        }
        return mArray;
    }

    public int getPublisherAssertionCount() {
        return m_publisherAssertionList.size();
    }
    
    public void removeAllPublisherAssertion() {
        m_publisherAssertionList.removeAllElements();
    }
    
    /**
     * Throws from elementAt on a bad index before removing anything.
     */
    public PublisherAssertion removePublisherAssertion(int index) {
        Object obj = m_publisherAssertionList.elementAt(index);
        m_publisherAssertionList.removeElementAt(index);
        return ((PublisherAssertion) obj);
    }    
    
    public void setPublisherAssertion(int index, PublisherAssertion vPublisherAssertion) throws IndexOutOfBoundsException {
        if (index >= 0 && index <= m_publisherAssertionList.size()) 
            m_publisherAssertionList.setElementAt(vPublisherAssertion, index);
        else throw new IndexOutOfBoundsException();
    }

    /**
     * Replaces the whole list in array order; a null array throws NullPointerException once the
     * list is already cleared.
     */
    public void setPublisherAssertion(PublisherAssertion[] publisherAssertionArray) {
        m_publisherAssertionList.removeAllElements();
        for (int i=0; i<publisherAssertionArray.length; i++) {
            m_publisherAssertionList.addElement(publisherAssertionArray[i]);              
        }        
    }

  /**
   * This will perform the actual invocation to the UDDI Server.
   */
  protected UddiObject invoke() {
    XmlCursor content = unload();
    // publish hands any fault to a registered UddiFaultReceiver and returns null, so no
    // PublisherAssertions is built then.
    XmlCursor response = super.publish(SET_PUBLISHER_ASSERTIONS, content);
    if (response == null) return null;
    PublisherAssertions dr = new PublisherAssertions();
    dr.load(response);
    return dr;
  }

  /**
   * This method will unload the contents of the list of PublisherAssertions.
   */
  private XmlCursor unloadPublisherAssertionList() {
    // Null for an empty list, so unload then writes nothing after the authInfo fragment.
    if (m_publisherAssertionList == null || m_publisherAssertionList.size() == 0) return null;
    XmlElement message = createElement();
    XmlFragmentEmitter out = message.getXmlEmitter();
    Enumeration en = m_publisherAssertionList.elements();
    while (en.hasMoreElements()) {
      PublisherAssertion assertion = (PublisherAssertion) en.nextElement();
      XmlCursor cursor = assertion.unload();
          // Assertions whose unload gives null add nothing, so the list size can exceed the number
          // of assertions written.
          if (cursor != null) CursorHelper.emit(cursor, out);
    }
    return message.getXmlCursor();
  }

  /**
   * This will format the content for the set publisher 
   * assertions XML format.
   */
  public XmlCursor unload() {      
    XmlElement message = createElement();
    XmlFragmentEmitter out = message.getXmlEmitter();

    // Declare the UDDI v2 namespace as the default namespace
    out.declareNamespace("urn:uddi-org:api_v2", "");

    XmlCursor cursor = super.unload();
    if (cursor != null) {
      CursorHelper.emit(cursor, out);
    }
    // Emitted after authInfo so the auth element comes first in the request body.
    cursor = unloadPublisherAssertionList();
    if (cursor != null) {
      CursorHelper.emit(cursor, out);
    }
    return message.getXmlCursor();
  }
}
