/*
 * Holds the data of a business entity record and moves it to and from XML: a key, an authorized
 * name, ordered lists of Name and Description objects, and five optional child objects. load fills
 * these from an XmlCursor on the element, and unload writes them back in the same order, so a
 * loaded entity unloads to the same child sequence. The list accessors wrap untyped Vectors and
 * cast on the way out; the casts hold because every add and set method accepts only the matching
 * type. load appends to the existing lists rather than clearing them, so loading into a used
 * object mixes old and new entries.
 */
package com.tibco.uddilite.data;

import com.tibco.xml.data.XmlFragmentEmitter;
import com.tibco.xml.data.cursor.XmlCursor;
import com.tibco.xml.soap.api.data.XmlElement;
import com.tibco.xml.soap.helpers.CursorHelper;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

public class BusinessEntity extends UddiObject implements Serializable {
	private String	m_businessKey;
	private java.lang.String m_authorizedName;
	/**
	 * Holds Name objects in document order; the Vector is untyped, so each getter casts the
	 * elements it returns.
	 */
	private Vector m_nameList = new Vector();
	private Vector m_descriptionList = new Vector();
	private DiscoveryURLs m_discoveryURLs;
	private Contacts m_contacts;
	private BusinessServices	m_businessServices;
	private IdentifierBag m_identifierBag;
	private CategoryBag m_categoryBag;

public BusinessEntity() {
	super();
}

public void addDescription(Description vDescription) 
    throws java.lang.IndexOutOfBoundsException {
    m_descriptionList.addElement(vDescription);
}

public void addDescription(int index, Description vDescription) 
    throws java.lang.IndexOutOfBoundsException {
    // Inserts before the element now at index and shifts later ones up; index may equal the size
    // to append, and any other out-of-range value makes Vector throw
    // ArrayIndexOutOfBoundsException.
    m_descriptionList.insertElementAt(vDescription, index);
}

public void addName(Name vName) 
    throws java.lang.IndexOutOfBoundsException {
    m_nameList.addElement(vName);
}

public void addName(int index, Name vName) 
    throws java.lang.IndexOutOfBoundsException {
    m_nameList.insertElementAt(vName, index);
}

public Enumeration enumerateDescription() {
    return m_descriptionList.elements();
}

public Enumeration enumerateName() {
    return m_nameList.elements();
}

public java.lang.String getAuthorizedName() {
	return m_authorizedName;
}

public String getBusinessKey() {
	return m_businessKey;
}

public BusinessServices getBusinessServices() {
	return m_businessServices;
}

public CategoryBag getCategoryBag() {
	return m_categoryBag;
}

public Contacts getContacts() {
	return m_contacts;
}

public Description getDescription(int index) 
    throws java.lang.IndexOutOfBoundsException {
    // check bounds for index
    if (index < 0 || index > m_descriptionList.size()) {
        throw new IndexOutOfBoundsException();
    }
    return (Description) m_descriptionList.elementAt(index);
}

public Description[] getDescription() {
    int size = m_descriptionList.size();
    // Copies into a new typed array sized to the current count, so an empty list yields a
    // zero-length array, not null, and changes to the array leave the list alone.
    Description[] mArray = new Description[size];
    for (int index = 0; index < size; index++) {
        mArray[index] = (Description) m_descriptionList.elementAt(index);
    }
    return mArray;
}

public int getDescriptionCount() {
    return m_descriptionList.size();
}

public DiscoveryURLs getDiscoveryURLs() {
	return m_discoveryURLs;
}

public IdentifierBag getIdentifierBag() {
	return m_identifierBag;
}

public Name getName(int index) 
    throws java.lang.IndexOutOfBoundsException {
    // check bounds for index
    if (index < 0 || index > m_nameList.size()) {
        throw new IndexOutOfBoundsException();
    }
    return (Name) m_nameList.elementAt(index);
}

public Name[] getName() {
    int size = m_nameList.size();
    Name[] mArray = new Name[size];
    for (int index = 0; index < size; index++) {
        mArray[index] = (Name) m_nameList.elementAt(index);
    }
    return mArray;
}

public int getNameCount() {
    return m_nameList.size();
}

public void removeAllDescription() {
    m_descriptionList.removeAllElements();
}

public void removeAllName() {
    m_nameList.removeAllElements();
}

public Description removeDescription(int index) {
    // The element is read before removal so it can be returned; an index outside 0..size-1 makes
    // Vector throw ArrayIndexOutOfBoundsException before anything is removed.
    Object obj = m_descriptionList.elementAt(index);
    m_descriptionList.removeElementAt(index);
    return (Description) obj;
}

public Name removeName(int index) {
    Object obj = m_nameList.elementAt(index);
    m_nameList.removeElementAt(index);
    return (Name) obj;
}

public void setAuthorizedName(java.lang.String authorizedName) {
	m_authorizedName = authorizedName;
}

public void setBusinessKey(String businessKey) {
	m_businessKey = businessKey;
}

public void setBusinessServices(BusinessServices businessServices) {
	m_businessServices = businessServices;
}

public void setCategoryBag(CategoryBag categoryBag) {
	this.m_categoryBag = categoryBag;
}


public void setContacts(Contacts contacts) {
	this.m_contacts = contacts;
}

public void setDescription(int index, Description vDescription) 
    throws java.lang.IndexOutOfBoundsException {
    // check bounds for index
    if (index < 0 || index > m_descriptionList.size()) {
        throw new IndexOutOfBoundsException();
    }
    m_descriptionList.setElementAt(vDescription, index);
}

public void setDescription(Description[] descriptionArray) {
    //-- copy array
    m_descriptionList.removeAllElements();
    // The list was cleared just above, so this replaces rather than merges; a null array fails
    // with NullPointerException here after the old descriptions are already gone.
    for (int i = 0; i < descriptionArray.length; i++) {
        m_descriptionList.addElement(descriptionArray[i]);
    }
}

public void setDiscoveryURLs(DiscoveryURLs discoveryURLs) {
	m_discoveryURLs = discoveryURLs;
}

public void setIdentifierBag(IdentifierBag identifierBag) {
	m_identifierBag = identifierBag;
}

public void setName(int index, Name vName) 
    throws java.lang.IndexOutOfBoundsException {
    // check bounds for index
    if (index < 0 || index > m_nameList.size()) {
        throw new IndexOutOfBoundsException();
    }
    m_nameList.setElementAt(vName, index);
}

public void setName(Name[] nameArray) {
    //-- copy array
    m_nameList.removeAllElements();
    for (int i = 0; i < nameArray.length; i++) {
        m_nameList.addElement(nameArray[i]);
    }
}

/**
 * load businessEntity
 * @param cursor
 */
public void load(XmlCursor cursor) {
	super.load(cursor);
	// Both attributes are read from the cursor's current element, so the cursor must be on the
	// businessEntity element itself when load is called.
	m_businessKey = cursor.getAttributeStringValue(ATT_BUSINESS_KEY);
	m_authorizedName = cursor.getAttributeStringValue(ATT_AUTHORIZED_NAME);

	// every name element is read
	Name name = null;
	int nameIndex = 0;
    // Each matched child is loaded with the cursor on it. loopChildElement asks for the next name
    // by index until none is found, as for descriptions below.
	while (loopChildElement(cursor, ELEM_NAME, nameIndex++)) {
		name = new Name();
		name.load(cursor);
		addName(name);
	}
	
	Description description = null;
	int index = 0;
	// A fresh counter starts the description scan at its first child; an entity with no
	// description children leaves the list as it was.
	while (loopChildElement(cursor, ELEM_DESCRIPTION,index++)) {
		description = new Description();
		description.load(cursor);
		addDescription(description);
	}
	
	DiscoveryURLs discoveryURLs = null;
	// Each optional child is read only if present; the helper leaves the cursor on the matched
	// child, and the moveToParent below returns it to the businessEntity element so the next
	// lookup searches the right children. An absent child leaves the field unchanged, null on a
	// new object.
	if (CursorHelper.moveToNamedChildElement(cursor, ELEM_DISCOVERY_URLS)) {
		discoveryURLs = new DiscoveryURLs();
		discoveryURLs.load(cursor);
		setDiscoveryURLs(discoveryURLs);
		cursor.moveToParent();
	}

	Contacts contacts = null;
	if (CursorHelper.moveToNamedChildElement(cursor, ELEM_CONTACTS)) {
		contacts = new Contacts();
		contacts.load(cursor);
		setContacts(contacts);
		cursor.moveToParent();
	}

	BusinessServices businessServices = null;
	if (CursorHelper.moveToNamedChildElement(cursor, ELEM_BUSINESS_SERVICES)) {
		businessServices = new BusinessServices();
		businessServices.load(cursor);
		setBusinessServices(businessServices);
		cursor.moveToParent();
	}
	
	IdentifierBag identifierBag = null;
	if (CursorHelper.moveToNamedChildElement(cursor, ELEM_IDENTIFIER_BAG)) {
		identifierBag = new IdentifierBag();
		identifierBag.load(cursor);
		setIdentifierBag(identifierBag);
		cursor.moveToParent();
	}
		
	CategoryBag categoryBag = null;
	if (CursorHelper.moveToNamedChildElement(cursor, ELEM_CATEGORY_BAG)) {
		categoryBag = new CategoryBag();
		categoryBag.load(cursor);
		setCategoryBag(categoryBag);
		cursor.moveToParent();
	}

}

/** 
 * @return XmlCursor
 */
public XmlCursor unload() {
	XmlElement elem = createElement();
	XmlFragmentEmitter out = elem.getXmlEmitter();

	out.openElement(ELEM_BUSINESS_ENTITY);

	// Attributes are written right after openElement, before any child content, so they belong to
	// the businessEntity start tag.
	emitAttribute(out, ATT_BUSINESS_KEY, m_businessKey);
	emitAttribute(out, ATT_AUTHORIZED_NAME, m_authorizedName);

	// Children go out in the order load reads them: names, descriptions, then discoveryURLs,
	// contacts, businessServices, identifierBag and categoryBag.
	emitEnum(out, enumerateName());
	emitEnum(out, enumerateDescription());
	emitObject(out, getDiscoveryURLs());
	emitObject(out, getContacts());
	emitObject(out, getBusinessServices());
	emitObject(out, getIdentifierBag());
	emitObject(out, getCategoryBag());

	out.closeElement();

	return elem.getXmlCursor();
}

}
