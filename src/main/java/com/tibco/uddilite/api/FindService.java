/*
 * Builds a service search and loads the reply into a ServiceList. unload puts the names (an
 * ordered Vector), the category bag and the tModel bag into the request body. The business key,
 * when set, is handed to inquire separately with ATT_BUSINESS_KEY. execute calls invoke, which
 * serializes first and then picks the inquire overload according to whether a business key is
 * present. main is a small command-line driver that searches by one name.
 */
package com.tibco.uddilite.api;

import com.tibco.uddilite.data.BusinessKey;
import com.tibco.uddilite.data.CategoryBag;
import com.tibco.uddilite.data.Name;
import com.tibco.uddilite.data.ServiceList;
import com.tibco.uddilite.data.TModelBag;
import com.tibco.uddilite.data.UddiObject;
import com.tibco.xml.data.XmlFragmentEmitter;
import com.tibco.xml.data.cursor.XmlCursor;
import com.tibco.xml.soap.api.data.XmlElement;
import com.tibco.xml.soap.helpers.CursorHelper;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

public class FindService extends UddiFindCall implements Serializable {

    private BusinessKey m_businessKey;
    /**
     * Created when the object is, so the name accessors and unloadName never meet a null list.
     * List order is request order.
     */
    private Vector m_nameList = new Vector();
    private CategoryBag m_categoryBag;
    private TModelBag m_tModelBag;

    public void addName(Name vName) throws IndexOutOfBoundsException {
        m_nameList.addElement(vName);
    }

    public void addName(int index, Name vName) throws IndexOutOfBoundsException {
        m_nameList.insertElementAt(vName, index);
    }

    public Enumeration enumerateName() {
        return m_nameList.elements();
    }

    public CategoryBag getCategoryBag() {
        return m_categoryBag;
    }

    public BusinessKey getBusinessKey() {
        return m_businessKey;
    }

    public void setBusinessKey(BusinessKey businessKey) {
        m_businessKey = businessKey;
    }

    /**
     * Wraps the string in a new BusinessKey on every call, replacing any object set before.
     */
    public void setBusinessKey(String businessKey) {
        m_businessKey = new BusinessKey();
        m_businessKey.setContent(businessKey);
    }

    public Name getName(int index) throws IndexOutOfBoundsException {
        if ((index < 0) || (index > m_nameList.size())) {
            throw new IndexOutOfBoundsException();
        }
        return (Name) m_nameList.elementAt(index);
    }

    /**
     * Returns a fresh copy. For three stored names the array has length three, and for none it has
     * length zero.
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

    public Name removeName(int index) {
        Object obj = m_nameList.elementAt(index);
        m_nameList.removeElementAt(index);
        return (Name) obj;
    }

    public void setCategoryBag(CategoryBag categoryBag) {
        m_categoryBag = categoryBag;
    }

    public void setName(int index, Name vName) throws IndexOutOfBoundsException {
        if ((index < 0) || (index > m_nameList.size())) {
            throw new IndexOutOfBoundsException();
        }
        m_nameList.setElementAt(vName, index);
    }

    /**
     * Clears the list first and then copies in array order, so the call replaces the names rather
     * than appending to them.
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

    /**
     * Returns null when the list is empty, which lets unload skip the block. Otherwise every name
     * whose unload is non-null is emitted in list order into an element from createElement.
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

    public void load(XmlCursor cursor) {
        throw new RuntimeException("Not Implemented");
    }

    /**
     * These null-guarded helpers let unload treat each optional part the same way: a null result
     * means nothing to emit.
     */
    private XmlCursor unloadTModelBag() {
        if (m_tModelBag == null) {
            return null;
        }
        return m_tModelBag.unload();
    }

    private XmlCursor unloadCategoryBag() {
        if (m_categoryBag == null) {
            return null;
        }
        return m_categoryBag.unload();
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
        // Emission order is base content, names, category bag, then tModel bag. The business key
        // never appears in the body.
        cursor = unloadName();
        if (cursor != null) {
            CursorHelper.emit(cursor, out);
        }
        cursor = unloadCategoryBag();
        if (cursor != null) {
            CursorHelper.emit(cursor, out);
        }
        cursor = unloadTModelBag();
        if (cursor != null) {
            CursorHelper.emit(cursor, out);
        }
        return message.getXmlCursor();
    }


    protected UddiObject invoke() {
        XmlCursor callContent = unload();

        XmlCursor result = null;

        // Without a business key the plain overload is used and no key attribute argument is sent.
        // With a key, it is passed beside ATT_BUSINESS_KEY.
        if (m_businessKey == null) {
            result = inquire(FIND_SERVICES, callContent, getMaxRows());
        } else {
            result = inquire(FIND_SERVICES, callContent, ATT_BUSINESS_KEY, m_businessKey, getMaxRows());
        }

        // A null reply gives null, and execute returns that null.
        if (result == null) {
            return null;
        }

        ServiceList serviceList = new ServiceList();
        serviceList.load(result);

        return serviceList;
    }

    public ServiceList execute() throws Exception {
        return (ServiceList) invoke();
    }

    public static void main(String[] args) {
        try {
            // Sets the inquiryUrl system property from the first argument before building the
            // call. With no arguments, args[0] throws ArrayIndexOutOfBoundsException, which the
            // catch block prints.
            System.setProperty("inquiryUrl", args[0]);
            FindService call = new FindService();

            Name name = new Name();
            name.setContent("weather");
            call.addName(name);

            call.execute();
        } catch (Exception excp) {
            excp.printStackTrace();
        }


    }


}
