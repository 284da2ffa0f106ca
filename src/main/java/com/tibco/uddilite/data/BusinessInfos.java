/*
 * Holds an ordered list of BusinessInfo objects. load appends one new BusinessInfo for each
 * businessInfo child it finds at increasing indexes, and each is loaded with the cursor on that
 * child. The add, set and remove methods map directly onto the Vector, and unload returns null
 * without writing anything.
 */
package com.tibco.uddilite.data;

import com.tibco.xml.data.cursor.XmlCursor;

import java.io.Serializable;
import java.util.Vector;

public class BusinessInfos extends UddiObject implements Serializable {
    /**
     * Only BusinessInfo objects enter through the add and set methods, so the casts on read hold.
     */
    private java.util.Vector _businessInfoList = new Vector();

public BusinessInfos() {
	super();
}

public void addBusinessInfo(BusinessInfo vBusinessInfo) 
    throws java.lang.IndexOutOfBoundsException {
    _businessInfoList.addElement(vBusinessInfo);
}

public void addBusinessInfo(int index, BusinessInfo vBusinessInfo) 
    throws java.lang.IndexOutOfBoundsException {
    // index may be 0 through the current size; outside that, Vector throws
    // ArrayIndexOutOfBoundsException.
    _businessInfoList.insertElementAt(vBusinessInfo, index);
}

public java.util.Enumeration enumerateBusinessInfo() {
    return _businessInfoList.elements();
}

public BusinessInfo getBusinessInfo(int index) 
    throws java.lang.IndexOutOfBoundsException {
    // check bounds for index
    if (index < 0 || index > _businessInfoList.size()) {
        throw new IndexOutOfBoundsException();
    }
    return (BusinessInfo) _businessInfoList.elementAt(index);
}

public BusinessInfo[] getBusinessInfo() {
    int size = _businessInfoList.size();
    // Copies into a new typed array, zero-length when the list is empty.
    BusinessInfo[] mArray = new BusinessInfo[size];
    for (int index = 0; index < size; index++) {
        mArray[index] = (BusinessInfo) _businessInfoList.elementAt(index);
    }
    return mArray;
}

public int getBusinessInfoCount() {
    return _businessInfoList.size();
}

public void removeAllBusinessInfo() {
    _businessInfoList.removeAllElements();
}

public BusinessInfo removeBusinessInfo(int index) {
    // Fetched before removal so it can be returned; a bad index throws before the list changes.
    Object obj = _businessInfoList.elementAt(index);
    _businessInfoList.removeElementAt(index);
    return (BusinessInfo) obj;
}

public void setBusinessInfo(int index, BusinessInfo vBusinessInfo) 
    throws java.lang.IndexOutOfBoundsException {
    // check bounds for index
    if (index < 0 || index > _businessInfoList.size()) {
        throw new IndexOutOfBoundsException();
    }
    _businessInfoList.setElementAt(vBusinessInfo, index);
}

public void setBusinessInfo(BusinessInfo[] businessInfoArray) {
    //-- copy array
    _businessInfoList.removeAllElements();
    // The clear above makes this a replacement, and a null array throws only after the old entries
    // are gone.
    for (int i = 0; i < businessInfoArray.length; i++) {
        _businessInfoList.addElement(businessInfoArray[i]);
    }
}

public void load(XmlCursor cursor) {
	super.load(cursor);
	
	BusinessInfo businessInfo = null;
	int index = 0;
	// Indexes run 0, 1, 2 and so on until no child exists at that index; entries already present
	// are kept, so loading twice doubles the list.
	while (loopChildElement(cursor, ELEM_BUSINESS_INFO,index++)) {
		businessInfo = new BusinessInfo();
		businessInfo.load(cursor);
		addBusinessInfo(businessInfo);
	}
}

/** 
 * @return XmlCursor
 */
public XmlCursor unload() {
	return null;
}
}
