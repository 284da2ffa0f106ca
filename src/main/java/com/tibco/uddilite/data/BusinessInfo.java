/*
 * Holds a business summary: a key, ordered Name and Description lists, and an optional
 * ServiceInfos child. load fills these from the cursor's current element. It reads the key
 * attribute, then every name child, then every description child, then the serviceInfos child if
 * one is present. The accessors work as in BusinessEntity, with untyped Vectors cast on read and
 * inserts and removes handed to Vector. unload produces no XML and returns null.
 */
package com.tibco.uddilite.data;

import com.tibco.xml.data.cursor.XmlCursor;
import com.tibco.xml.soap.helpers.CursorHelper;

import java.io.Serializable;
import java.util.Vector;

public class BusinessInfo extends UddiObject implements Serializable {
	private java.lang.String _businessKey;
	/**
	 * Name objects in document order; only addName and setName put elements here, so the cast in
	 * getName holds.
	 */
	private java.util.Vector _nameList = new Vector();
	private java.util.Vector _descriptionList = new Vector();
	private ServiceInfos _serviceInfos;

public BusinessInfo() {
	super();
}

public void addDescription(Description vDescription) 
    throws java.lang.IndexOutOfBoundsException {
    _descriptionList.addElement(vDescription);
}

public void addDescription(int index, Description vDescription) 
    throws java.lang.IndexOutOfBoundsException {
    // Valid positions run from 0 to the current size, where size appends; others make Vector throw
    // ArrayIndexOutOfBoundsException.
    _descriptionList.insertElementAt(vDescription, index);
}

public void addName(Name vName) 
    throws java.lang.IndexOutOfBoundsException {
    _nameList.addElement(vName);
}

public void addName(int index, Name vName) 
    throws java.lang.IndexOutOfBoundsException {
    _nameList.insertElementAt(vName, index);
}

public java.util.Enumeration enumerateDescription() {
    return _descriptionList.elements();
}

public java.util.Enumeration enumerateName() {
    return _nameList.elements();
}

public java.lang.String getBusinessKey() {
	return _businessKey;
}

public Description getDescription(int index) 
    throws java.lang.IndexOutOfBoundsException {
    // check bounds for index
    if (index < 0 || index > _descriptionList.size()) {
        throw new IndexOutOfBoundsException();
    }
    return (Description) _descriptionList.elementAt(index);
}

public Description[] getDescription() {
    int size = _descriptionList.size();
    // A new array of the current size; zero descriptions gives a zero-length array.
    Description[] mArray = new Description[size];
    for (int index = 0; index < size; index++) {
        mArray[index] = (Description) _descriptionList.elementAt(index);
    }
    return mArray;
}

public int getDescriptionCount() {
    return _descriptionList.size();
}

public Name getName(int index) 
    throws java.lang.IndexOutOfBoundsException {
    // check bounds for index
    if (index < 0 || index > _nameList.size()) {
        throw new IndexOutOfBoundsException();
    }
    return (Name) _nameList.elementAt(index);
}

public Name[] getName() {
    int size = _nameList.size();
    Name[] mArray = new Name[size];
    for (int index = 0; index < size; index++) {
        mArray[index] = (Name) _nameList.elementAt(index);
    }
    return mArray;
}

public int getNameCount() {
    return _nameList.size();
}

public ServiceInfos getServiceInfos() {
	return _serviceInfos;
}

public void removeAllDescription() {
    _descriptionList.removeAllElements();
}

public void removeAllName() {
    _nameList.removeAllElements();
}

public Description removeDescription(int index) {
    // The element is fetched first so it can be returned, and a bad index throws before any
    // removal.
    Object obj = _descriptionList.elementAt(index);
    _descriptionList.removeElementAt(index);
    return (Description) obj;
}

public Name removeName(int index) {
    Object obj = _nameList.elementAt(index);
    _nameList.removeElementAt(index);
    return (Name) obj;
}

public void setBusinessKey(java.lang.String businessKey) {
	_businessKey = businessKey;
}

public void setDescription(int index, Description vDescription) 
    throws java.lang.IndexOutOfBoundsException {
    // check bounds for index
    if (index < 0 || index > _descriptionList.size()) {
        throw new IndexOutOfBoundsException();
    }
    _descriptionList.setElementAt(vDescription, index);
}

public void setDescription(Description[] descriptionArray) {
    //-- copy array
    _descriptionList.removeAllElements();
    // The list was emptied just above, so the call replaces its contents; a null array throws
    // NullPointerException only after the clear.
    for (int i = 0; i < descriptionArray.length; i++) {
        _descriptionList.addElement(descriptionArray[i]);
    }
}

public void setName(int index, Name vName) 
    throws java.lang.IndexOutOfBoundsException {
    // check bounds for index
    if (index < 0 || index > _nameList.size()) {
        throw new IndexOutOfBoundsException();
    }
    _nameList.setElementAt(vName, index);
}

public void setName(Name[] nameArray) {
    //-- copy array
    _nameList.removeAllElements();
    for (int i = 0; i < nameArray.length; i++) {
        _nameList.addElement(nameArray[i]);
    }
}

public void setServiceInfos(ServiceInfos serviceInfos) {
	_serviceInfos = serviceInfos;
}

public void load(XmlCursor cursor) {
	super.load(cursor);
	// Read from the element the cursor is on, so the caller must position it on the businessInfo
	// element.
	_businessKey = cursor.getAttributeStringValue(ATT_BUSINESS_KEY);

	Name name = null;
	int index = 0;
	while (loopChildElement(cursor, ELEM_NAME,index++)) {
		name = new Name();
		name.load(cursor);
		addName(name);
	}
	
	Description description = null;
	// The shared counter must go back to 0 so the description scan asks for its first child. After
	// two names, for example, the failing probe at index 2 leaves index at 3, so without this
	// reset the first three descriptions would be skipped.
	index = 0;
	while (loopChildElement(cursor, ELEM_DESCRIPTION,index++)) {
		description = new Description();
		description.load(cursor);
		addDescription(description);
	}
	
    // Optional child; moveToParent puts the cursor back on the businessInfo element after the
    // nested load, and an absent child leaves any earlier ServiceInfos in place.
    if (CursorHelper.moveToNamedChildElement(cursor, ELEM_SERVICE_INFOS)) {
 		ServiceInfos serviceInfos = new ServiceInfos();
 		serviceInfos.load(cursor);
 		setServiceInfos(serviceInfos);
		cursor.moveToParent();
    }
}

/** 
 * @return XmlCursor
 */
public XmlCursor unload() {
	return null;
}
}
