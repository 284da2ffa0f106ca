/*
 * Wraps one BusinessEntity together with a list of arbitrary extra objects. load reads a nested
 * businessEntity child into a new BusinessEntity, and unload writes a businessEntityExt element
 * that contains that entity. The extra-object list lives only in memory: neither load nor unload
 * touches it.
 */
package com.tibco.uddilite.data;

import com.tibco.xml.data.XmlFragmentEmitter;
import com.tibco.xml.data.cursor.XmlCursor;
import com.tibco.xml.soap.api.data.XmlElement;
import com.tibco.xml.soap.helpers.CursorHelper;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

public class BusinessEntityExt extends UddiObject implements Serializable {
	private BusinessEntity m_businessEntity;

    /**
     * Elements may be of any type, and the getters return them uncast.
     */
    private Vector m_anyObject = new Vector();

public BusinessEntityExt() {
	super();
}

public void addAnyObject(Object vAnyObject) 
    throws java.lang.IndexOutOfBoundsException {
    
    m_anyObject.addElement(vAnyObject);
}

public void addAnyObject(int index, Object vAnyObject) 
throws java.lang.IndexOutOfBoundsException {
    
    // index may run from 0 to the current size; anything else makes Vector throw
    // ArrayIndexOutOfBoundsException.
    m_anyObject.insertElementAt(vAnyObject, index);
}

public Enumeration enumerateAnyObject() {
    return m_anyObject.elements();
}

public Object getAnyObject(int index) 
    throws java.lang.IndexOutOfBoundsException {
    // check bounds for index
    if (index < 0 || index > m_anyObject.size()) {
        throw new IndexOutOfBoundsException();
    }
    return m_anyObject.elementAt(index);
}

public Object[] getAnyObject() {
    int size = m_anyObject.size();
    // Returns a new Object[] holding the same references, so reordering the array does not change
    // the list.
    Object[] mArray = new Object[size];
    for (int index = 0; index < size; index++) {
        mArray[index] = m_anyObject.elementAt(index);
    }
    return mArray;
}

public int getAnyObjectCount() {
    return m_anyObject.size();
}

public BusinessEntity getBusinessEntity() {
	return m_businessEntity;
}

public void removeAllAnyObject() {
    m_anyObject.removeAllElements();
}

public Object removeAnyObject(int index) {
    // Reading before removing lets the removed element be returned; a bad index throws from
    // elementAt before the list changes.
    Object obj = m_anyObject.elementAt(index);
    m_anyObject.removeElementAt(index);
    return obj;
}

public void setAnyObject(int index, Object vAnyObject) 
    throws java.lang.IndexOutOfBoundsException {
    // check bounds for index
    if (index < 0 || index > m_anyObject.size()) {
        throw new IndexOutOfBoundsException();
    }
    m_anyObject.setElementAt(vAnyObject, index);
}

public void setAnyObject(Object[] anyObjectArray) {
    //-- copy array
    m_anyObject.removeAllElements();
    for (int i = 0; i < anyObjectArray.length; i++) {
        m_anyObject.addElement(anyObjectArray[i]);
    }
}

public void setBusinessEntity(BusinessEntity businessEntity) {
	m_businessEntity = businessEntity;
}


public void load(XmlCursor cursor) {
	super.load(cursor);

	// When no businessEntity child exists, the held entity stays as it was, null on a new object.
	if (CursorHelper.moveToNamedChildElement(cursor, ELEM_BUSINESS_ENTITY)) {
		BusinessEntity businessEntity = new BusinessEntity();
		businessEntity.load(cursor);
		setBusinessEntity(businessEntity);
	}
}

/** 
 * @return XmlCursor
 */
public XmlCursor unload() {
	XmlElement elem = createElement();
	XmlFragmentEmitter out = elem.getXmlEmitter();

	out.openElement(ELEM_BUSINESS_ENTITY_EXT);
	emitObject(out, getBusinessEntity());
	out.closeElement();

	return elem.getXmlCursor();
}


}
