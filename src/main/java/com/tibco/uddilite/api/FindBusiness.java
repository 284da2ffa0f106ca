/*
 * Builds a business search request from optional criteria and loads the reply into a BusinessList.
 * Names are kept in an ordered Vector with index-based accessors. The identifier, category and
 * tModel bags and the discovery URLs are each a single optional object. execute calls invoke,
 * which uses unload to serialize every set criterion into one element under the UDDI v2 namespace
 * and then passes it to inquire with the row limit. A null criterion or an empty name list adds
 * nothing to the request.
 */
package com.tibco.uddilite.api;

import com.tibco.uddilite.data.BusinessList;
import com.tibco.uddilite.data.CategoryBag;
import com.tibco.uddilite.data.DiscoveryURLs;
import com.tibco.uddilite.data.IdentifierBag;
import com.tibco.uddilite.data.Name;
import com.tibco.uddilite.data.TModelBag;
import com.tibco.uddilite.data.UddiObject;
import com.tibco.xml.data.XmlFragmentEmitter;
import com.tibco.xml.data.cursor.XmlCursor;
import com.tibco.xml.soap.api.data.XmlElement;
import com.tibco.xml.soap.helpers.CursorHelper;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

public class FindBusiness extends UddiFindCall implements Serializable {

    /**
     * Ordered list of Name objects. It is created when the object is, so the name methods never
     * see null, and its order is the order in which names appear in the request.
     */
    private Vector m_nameList = new Vector();
    private IdentifierBag m_identifierBag;
    private CategoryBag m_categoryBag;
    private TModelBag m_tModelBag;
    private DiscoveryURLs m_discoveryURLs;

    public void addName(Name vName) throws IndexOutOfBoundsException {
        m_nameList.addElement(vName);
    }

    /**
     * Inserts at index and shifts later names up. Vector throws when index is negative or greater
     * than the current size, and an index equal to the size appends.
     */
    public void addName(int index, Name vName) throws IndexOutOfBoundsException {
        m_nameList.insertElementAt(vName, index);
    }

    public Enumeration enumerateName() {
        return m_nameList.elements();
    }

    public CategoryBag getCategoryBag() {
        return m_categoryBag;
    }

    public DiscoveryURLs getDiscoveryURLs() {
        return m_discoveryURLs;
    }

    public IdentifierBag getIdentifierBag() {
        return m_identifierBag;
    }

    public Name getName(int index) throws IndexOutOfBoundsException {
        if ((index < 0) || (index > m_nameList.size())) {
            throw new IndexOutOfBoundsException();
        }
        return (Name) m_nameList.elementAt(index);
    }

    /**
     * Copies the names into a new array, so changing the array does not touch the list. With names
     * [a, b] it returns a two-element array, and with none it returns an empty array.
     */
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

    public TModelBag getTModelBag() {
        return m_tModelBag;
    }

    public void removeAllName() {
        m_nameList.removeAllElements();
    }

    /**
     * Returns the removed name. Vector throws for an index outside 0..size-1.
     */
    public Name removeName(int index) {
        Object obj = m_nameList.elementAt(index);
        m_nameList.removeElementAt(index);
        return (Name) obj;
    }

    public void setCategoryBag(CategoryBag categoryBag) {
        m_categoryBag = categoryBag;
    }

    public void setDiscoveryURLs(DiscoveryURLs discoveryURLs) {
        m_discoveryURLs = discoveryURLs;
    }

    public void setIdentifierBag(IdentifierBag identifierBag) {
        m_identifierBag = identifierBag;
    }

    public void setName(int index, Name vName) throws IndexOutOfBoundsException {
        if ((index < 0) || (index > m_nameList.size())) {
            throw new IndexOutOfBoundsException();
        }
        m_nameList.setElementAt(vName, index);
    }

    /**
     * Replaces the whole list with the array contents in array order. A null array throws
     * NullPointerException after the list has already been cleared.
     */
    public void setName(Name[] nameArray) {
        m_nameList.removeAllElements();
        for (int i = 0; i < nameArray.length; i++) {
            m_nameList.addElement(nameArray[i]);
        }
    }

    public void setTModelBag(TModelBag tModelBag) {
        m_tModelBag = tModelBag;
    }

    public void load(XmlCursor cursor) {
        throw new RuntimeException("Not Implemented");
    }

    /**
     * Returns null when there are no names, so unload can skip this block. Otherwise each name is
     * serialized in list order into an element from createElement, and names whose unload gives
     * null are skipped.
     */
    private XmlCursor unloadName() {
        if ((m_nameList == null) || (m_nameList.size() == 0)) {
            return null;
        }

        XmlElement message = createElement();
        XmlFragmentEmitter out = message.getXmlEmitter();

        Enumeration enumeration = m_nameList.elements();

        while (enumeration.hasMoreElements()) {
            Name name = (Name) enumeration.nextElement();
            XmlCursor cursor = name.unload();
            if (cursor != null) {
                CursorHelper.emit(cursor, out);
            }
        }
        return message.getXmlCursor();
    }

    public XmlCursor unload() {
        XmlElement message = createElement();
        XmlFragmentEmitter out = message.getXmlEmitter();
        out.declareNamespace("urn:uddi-org:api_v2", "");

        // create the top elements
        XmlCursor cursor = super.unload();

        if (cursor != null) {
            CursorHelper.emit(cursor, out);
        }
        // Names follow the base-class content and come before the bags. Each block below is
        // appended in a fixed order, so moving one changes the order of children in the request.
        cursor = unloadName();
        if (cursor != null) {
            CursorHelper.emit(cursor, out);
        }
        if (m_identifierBag != null) {
            cursor = m_identifierBag.unload();
            if (cursor != null) {
                CursorHelper.emit(cursor, out);
            }
        }
        if (m_categoryBag != null) {
            cursor = m_categoryBag.unload();
            if (cursor != null) {
                CursorHelper.emit(cursor, out);
            }
        }
        if (m_tModelBag != null) {
            cursor = m_tModelBag.unload();
            if (cursor != null) {
                CursorHelper.emit(cursor, out);
            }
        }
        if (m_discoveryURLs != null) {
            cursor = m_discoveryURLs.unload();
            if (cursor != null) {
                CursorHelper.emit(cursor, out);
            }
        }

        return message.getXmlCursor();
    }


    protected UddiObject invoke() {
        XmlCursor callContent = unload();

        // Unlike the binding and service searches, no key attribute is passed here. Every
        // criterion travels in the body.
        XmlCursor result = super.inquire(FIND_BUSINESSES, callContent, getMaxRows());
        if (result == null) {
            return null;
        }

        BusinessList businessList = new BusinessList();
        businessList.load(result);

        return businessList;
    }

    /**
     * Returns null when inquire gave no reply.
     */
    public BusinessList execute() throws Exception {
        return (BusinessList) invoke();
    }

}
