/*
 * Holds one business service as an in-memory model and converts it to and from XML through a
 * cursor. load reads the businessKey and serviceKey attributes, appends every name and description
 * child, and replaces the binding templates and category bag only when those children are found.
 * unload writes the same data back inside a businessService element: attributes first, then names,
 * descriptions, bindingTemplates and categoryBag. The indexed add, get, set and remove methods
 * edit the two Vectors in place, and the array getters and setters copy between them and plain
 * arrays.
 */
package com.tibco.uddilite.data;

import com.tibco.xml.data.XmlFragmentEmitter;
import com.tibco.xml.data.cursor.XmlCursor;
import com.tibco.xml.soap.api.data.XmlElement;
import com.tibco.xml.soap.helpers.CursorHelper;

import java.io.Serializable;
import java.util.Vector;

public class BusinessService extends UddiObject
        implements Serializable {
    //--------------------------------------------------------------------------
    // 変数
    //--------------------------------------------------------------------------

    private Vector m_nameList = new Vector();
    private Vector m_descriptionList = new Vector();
    /**
     * Null until setBindingTemplates is called or load finds a bindingTemplates child; a load
     * without that child leaves any earlier value here untouched.
     */
    private BindingTemplates m_bindingTemplates;
    private CategoryBag m_categoryBag;

    /**
     * Both keys are filled by load from attributes of the element and written back as attributes
     * by unload; they are null on a fresh object.
     */
    private String m_serviceKey;
    private String m_businessKey;

    //--------------------------------------------------------------------------
    // 内部構造
    //--------------------------------------------------------------------------

    public void addDescription(Description vDescription) throws java.lang.IndexOutOfBoundsException {
        m_descriptionList.addElement(vDescription);
    }
    // method: addDescription

    public void addDescription(int index, Description vDescription) throws java.lang.IndexOutOfBoundsException {
        // Vector.insertElementAt shifts later entries up and accepts indices 0 to size inclusive,
        // so with 2 descriptions index 2 appends, while 3 or -1 throws
        // ArrayIndexOutOfBoundsException.
        m_descriptionList.insertElementAt(vDescription, index);
    }
    // method: addDescription

    public void addName(Name vName) throws java.lang.IndexOutOfBoundsException {
        m_nameList.addElement(vName);
    }
    // method: addName

    public void addName(int index, Name vName) throws java.lang.IndexOutOfBoundsException {
        m_nameList.insertElementAt(vName, index);
    }
    // method: addName

    public java.util.Enumeration enumerateDescription() {
        return m_descriptionList.elements();
    }
    // method: enumerateDescription

    public java.util.Enumeration enumerateName() {
        return m_nameList.elements();
    }
    // method: enumerateName

    public BindingTemplates getBindingTemplates() {
        return m_bindingTemplates;
    }
    // method: getBindingTemplates

    public String getBusinessKey() {
        return m_businessKey;
    }
    // method: getBusinessKey

    public CategoryBag getCategoryBag() {
        return m_categoryBag;
    }
    // method: getCategoryBag

    public Description getDescription(int index) throws java.lang.IndexOutOfBoundsException {
        if (index >= 0 && index <= m_descriptionList.size()) {
            return (Description) m_descriptionList.elementAt(index);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }
    // method: getDescription

    public Description[] getDescription() {
        // Builds a new array on each call, so writing into the returned array does not change the
        // list, though the Description objects are shared with it.
        int count = m_descriptionList.size();
        Description mArray[] = new Description[count];
        for (int i = 0; i < count; i++) {
            mArray[i] = (Description) m_descriptionList.elementAt(i);
        }
        return mArray;
    }
    // method: getDescription

    public int getDescriptionCount() {
        return m_descriptionList.size();
    }
    // method: getDescriptionCount

    public Name getName(int index) throws java.lang.IndexOutOfBoundsException {
        if (index >= 0 && index <= m_nameList.size()) {
            return (Name) m_nameList.elementAt(index);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }
    // method: getName

    public Name[] getName() {
        int count = m_nameList.size();
        Name mArray[] = new Name[count];
        for (int i = 0; i < count; i++) {
            mArray[i] = (Name) m_nameList.elementAt(i);
        }
        return mArray;
    }
    // method: getName

    public int getNameCount() {
        return m_nameList.size();
    }
    // method: getNameCount

    public String getServiceKey() {
        return m_serviceKey;
    }
    // method: getServiceKey

    public void removeAllDescription() {
        m_descriptionList.removeAllElements();
    }
    // method: removeAllDescription

    public void removeAllName() {
        m_nameList.removeAllElements();
    }
    // method: removeAllName

    public Description removeDescription(int index) {
        // elementAt runs before removeElementAt, so a bad index throws while the list is still
        // whole.
        Object obj = m_descriptionList.elementAt(index);
        m_descriptionList.removeElementAt(index);
        return (Description) obj;
    }
    // method: removeDescription

    public Name removeName(int index) {
        Object obj = m_nameList.elementAt(index);
        m_nameList.removeElementAt(index);
        return (Name) obj;
    }
    // method: removeName

    public void setBindingTemplates(BindingTemplates bindingTemplates) {
        m_bindingTemplates = bindingTemplates;
    }
    // method: setBindingTemplates

    public void setBusinessKey(String businessKey) {
        m_businessKey = businessKey;
    }
    // method: setBusinessKey

    public void setCategoryBag(CategoryBag categoryBag) {
        m_categoryBag = categoryBag;
    }
    // method: setCategoryBag

    public void setDescription(int index, Description vDescription) throws java.lang.IndexOutOfBoundsException {
        if (index >= 0 && index <= m_descriptionList.size()) {
            m_descriptionList.setElementAt(vDescription, index);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }
    // method: setDescription

    public void setDescription(Description[] descriptionArray) {
        // Replaces the whole list: old entries are dropped, then the array's elements are appended
        // in array order; an empty array leaves the list empty, and the array object is not kept.
        m_descriptionList.removeAllElements();
        for (int i = 0; i < descriptionArray.length; i++) {
            m_descriptionList.addElement(descriptionArray[i]);
        }
    }
    // method: setDescription

    public void setName(int index, Name vName) throws java.lang.IndexOutOfBoundsException {
        if (index >= 0 && index <= m_nameList.size()) {
            m_nameList.setElementAt(vName, index);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }
    // method: setName

    public void setName(Name[] nameArray) {
        m_nameList.removeAllElements();
        for (int i = 0; i < nameArray.length; i++) {
            m_nameList.addElement(nameArray[i]);
        }
    }
    // method: setName

    public void setServiceKey(String serviceKey) {
        m_serviceKey = serviceKey;
    }
    // method: setServiceKey


    /**
     * XMLリーダからオブジェクトモデルに変換する。
     */
    @Override
    public void load(XmlCursor r) {
        // super.load runs first on the same cursor, before any attribute or child of this element
        // is read.
        super.load(r);

        m_businessKey = r.getAttributeStringValue(ATT_BUSINESS_KEY);

        m_serviceKey = r.getAttributeStringValue(ATT_SERVICE_KEY);

        // 列挙</name>の変換
        Name vName = null;
        // The index is passed before it is incremented, so loopChildElement sees 0, 1, 2 and so
        // on, and the loop ends on its first false result; each pass appends a new Name, so
        // loading into an object that already has names adds to them.
        for (int i = 0; loopChildElement(r, ELEM_NAME, i++);) {
            vName = new Name();
            vName.load(r);
            addName(vName);
        }

        // 列挙</description>の変換
        Description vDescription = null;
        for (int i = 0; loopChildElement(r, ELEM_DESCRIPTION, i++);) {
            vDescription = new Description();
            vDescription.load(r);
            addDescription(vDescription);
        }

        // <bindingTemplates>の変換
        BindingTemplates vBindingTemplates = null;
        // When the child is found the cursor sits on it for BindingTemplates.load, and
        // moveToParent then brings it back so the categoryBag lookup below starts from the service
        // element again.
        if (CursorHelper.moveToNamedChildElement(r, ELEM_BINDING_TEMPLATES)) {
            vBindingTemplates = new BindingTemplates();
            vBindingTemplates.load(r);
            setBindingTemplates(vBindingTemplates);
            r.moveToParent();
        }

        // <categoryBag>の変換
        CategoryBag vCategoryBag = null;
        if (CursorHelper.moveToNamedChildElement(r, ELEM_CATEGORY_BAG)) {
            vCategoryBag = new CategoryBag();
            vCategoryBag.load(r);
            setCategoryBag(vCategoryBag);
            r.moveToParent();
        }
    }
    // method: load

    /**
     * オブジェクトモデルからXMLリーダに変換する。
     */
    @Override
    public XmlCursor unload() {
        // Each call creates a new element and writes the current state into it; the order of the
        // emit calls fixes the order of children in the output, and attributes go out straight
        // after openElement, before any child content.
        XmlElement message = createElement();
        XmlFragmentEmitter w = message.getXmlEmitter();
        // <businessService>の変換
        w.openElement(ELEM_BUSINESS_SERVICE);
        // 属性businessKeyの変換
        emitAttribute(w, ATT_BUSINESS_KEY,
                getBusinessKey());

        // 属性serviceKeyの変換
        emitAttribute(w, ATT_SERVICE_KEY,
                getServiceKey());

        // 列挙</name>の変換
        emitEnum(w, enumerateName());

        // 列挙</description>の変換
        emitEnum(w, enumerateDescription());

        // 要素</bindingTemplates>の変換
        emitObject(w, getBindingTemplates());

        // <categoryBag>の変換
        emitObject(w, getCategoryBag());
        // Closes the businessService element opened above, before its cursor is handed back.
        w.closeElement();
        return message.getXmlCursor();
    }
    // method: unload
}
// class: BusinessService
