/*
 * Models one contact entry: a useType attribute, an optional personName, and ordered lists of
 * descriptions, phones, emails and addresses, converted to and from XML through a cursor. load
 * reads the attribute, takes the personName text only if that child exists, then appends one
 * object per description, phone, email and address child. unload writes the same parts back in
 * that order inside a contact element, with the attribute first. Each list is its own Vector,
 * edited in place by the indexed methods and copied by the array getters and setters.
 */
package com.tibco.uddilite.data;

import com.tibco.xml.data.XmlFragmentEmitter;
import com.tibco.xml.data.cursor.XmlCursor;
import com.tibco.xml.soap.api.data.XmlElement;
import com.tibco.xml.soap.helpers.CursorHelper;

import java.io.Serializable;
import java.util.Vector;

public class Contact extends UddiObject
        implements Serializable {
    //--------------------------------------------------------------------------
    // 変数
    //--------------------------------------------------------------------------

    private String m_useType;
    /**
     * Each list keeps insertion order, which is also the order unload emits its children in; all
     * four start empty rather than null on a new object.
     */
    private Vector m_descriptionList = new Vector();
    /**
     * Plain text of the personName child; it stays null when load finds no such child, and any
     * earlier value is kept in that case.
     */
    private String m_personName;
    private Vector m_phoneList = new Vector();
    private Vector m_emailList = new Vector();
    private Vector m_addressList = new Vector();

    //--------------------------------------------------------------------------
    // 内部構造
    //--------------------------------------------------------------------------

    public void addAddress(Address vAddress) throws java.lang.IndexOutOfBoundsException {
        m_addressList.addElement(vAddress);
    }
    // method: addAddress

    public void addAddress(int index, Address vAddress) throws java.lang.IndexOutOfBoundsException {
        // insertElementAt accepts 0 through size: with 2 addresses, index 2 appends and index 0
        // pushes the others up by one, while index 3 throws ArrayIndexOutOfBoundsException.
        m_addressList.insertElementAt(vAddress, index);
    }
    // method: addAddress

    public void addDescription(Description vDescription) throws java.lang.IndexOutOfBoundsException {
        m_descriptionList.addElement(vDescription);
    }
    // method: addDescription

    public void addDescription(int index, Description vDescription) throws java.lang.IndexOutOfBoundsException {
        m_descriptionList.insertElementAt(vDescription, index);
    }
    // method: addDescription

    public void addEmail(Email vEmail) throws java.lang.IndexOutOfBoundsException {
        m_emailList.addElement(vEmail);
    }
    // method: addEmail

    public void addEmail(int index, Email vEmail) throws java.lang.IndexOutOfBoundsException {
        m_emailList.insertElementAt(vEmail, index);
    }
    // method: addEmail

    public void addPhone(Phone vPhone) throws java.lang.IndexOutOfBoundsException {
        m_phoneList.addElement(vPhone);
    }
    // method: addPhone

    public void addPhone(int index, Phone vPhone) throws java.lang.IndexOutOfBoundsException {
        m_phoneList.insertElementAt(vPhone, index);
    }
    // method: addPhone

    public java.util.Enumeration enumerateAddress() {
        return m_addressList.elements();
    }
    // method: enumerateAddress

    public java.util.Enumeration enumerateDescription() {
        // The Enumeration from Vector.elements reads the list itself, so entries added or removed
        // during iteration change what it yields; unload hands these enumerations to emitEnum.
        return m_descriptionList.elements();
    }
    // method: enumerateDescription

    public java.util.Enumeration enumerateEmail() {
        return m_emailList.elements();
    }
    // method: enumerateEmail

    public java.util.Enumeration enumeratePhone() {
        return m_phoneList.elements();
    }
    // method: enumeratePhone

    public Address getAddress(int index) throws java.lang.IndexOutOfBoundsException {
        // Negative indices throw IndexOutOfBoundsException here, and the other indexed getters and
        // setters in this class use the same check.
        if (index >= 0 && index <= m_addressList.size()) {
            return (Address) m_addressList.elementAt(index);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }
    // method: getAddress

    public Address[] getAddress() {
        // A fresh array per call, sized to the current count; with 0 addresses it is an empty
        // array, not null.
        int count = m_addressList.size();
        Address mArray[] = new Address[count];
        for (int i = 0; i < count; i++) {
            mArray[i] = (Address) m_addressList.elementAt(i);
        }
        return mArray;
    }
    // method: getAddress

    public int getAddressCount() {
        return m_addressList.size();
    }
    // method: getAddressCount

    public Description getDescription(int index) throws java.lang.IndexOutOfBoundsException {
        if (index >= 0 && index <= m_descriptionList.size()) {
            return (Description) m_descriptionList.elementAt(index);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }
    // method: getDescription

    public Description[] getDescription() {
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

    public Email getEmail(int index) throws java.lang.IndexOutOfBoundsException {
        if (index >= 0 && index <= m_emailList.size()) {
            return (Email) m_emailList.elementAt(index);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }
    // method: getEmail

    public Email[] getEmail() {
        int count = m_emailList.size();
        Email mArray[] = new Email[count];
        for (int i = 0; i < count; i++) {
            mArray[i] = (Email) m_emailList.elementAt(i);
        }
        return mArray;
    }
    // method: getEmail

    public int getEmailCount() {
        return m_emailList.size();
    }
    // method: getEmailCount

    public String getPersonName() {
        return m_personName;
    }
    // method: getPersonName

    public Phone getPhone(int index) throws java.lang.IndexOutOfBoundsException {
        if (index >= 0 && index <= m_phoneList.size()) {
            return (Phone) m_phoneList.elementAt(index);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }
    // method: getPhone

    public Phone[] getPhone() {
        int count = m_phoneList.size();
        Phone mArray[] = new Phone[count];
        for (int i = 0; i < count; i++) {
            mArray[i] = (Phone) m_phoneList.elementAt(i);
        }
        return mArray;
    }
    // method: getPhone

    public int getPhoneCount() {
        return m_phoneList.size();
    }
    // method: getPhoneCount

    public String getUseType() {
        return m_useType;
    }
    // method: getUseType

    public Address removeAddress(int index) {
        // Fetch before remove: a bad index throws from elementAt while the list is still whole,
        // and the removed object goes back to the caller.
        Object obj = m_addressList.elementAt(index);
        m_addressList.removeElementAt(index);
        return (Address) obj;
    }
    // method: removeAddress

    public void removeAllAddress() {
        m_addressList.removeAllElements();
    }
    // method: removeAllAddress

    public void removeAllDescription() {
        m_descriptionList.removeAllElements();
    }
    // method: removeAllDescription

    public void removeAllEmail() {
        m_emailList.removeAllElements();
    }
    // method: removeAllEmail

    public void removeAllPhone() {
        m_phoneList.removeAllElements();
    }
    // method: removeAllPhone

    public Description removeDescription(int index) {
        Object obj = m_descriptionList.elementAt(index);
        m_descriptionList.removeElementAt(index);
        return (Description) obj;
    }
    // method: removeDescription

    public Email removeEmail(int index) {
        Object obj = m_emailList.elementAt(index);
        m_emailList.removeElementAt(index);
        return (Email) obj;
    }
    // method: removeEmail

    public Phone removePhone(int index) {
        Object obj = m_phoneList.elementAt(index);
        m_phoneList.removeElementAt(index);
        return (Phone) obj;
    }
    // method: removePhone

    public void setAddress(int index, Address vAddress) throws java.lang.IndexOutOfBoundsException {
        if (index >= 0 && index <= m_addressList.size()) {
            m_addressList.setElementAt(vAddress, index);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }
    // method: setAddress

    public void setAddress(Address[] addressArray) {
        // Clears first, then appends the array's elements in order, so the list ends up matching
        // the array; the array object itself is not stored.
        m_addressList.removeAllElements();
        for (int i = 0; i < addressArray.length; i++) {
            m_addressList.addElement(addressArray[i]);
        }
    }
    // method: setAddress

    public void setDescription(int index, Description vDescription) throws java.lang.IndexOutOfBoundsException {
        if (index >= 0 && index <= m_descriptionList.size()) {
            m_descriptionList.setElementAt(vDescription, index);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }
    // method: setDescription

    public void setDescription(Description[] descriptionArray) {
        m_descriptionList.removeAllElements();
        for (int i = 0; i < descriptionArray.length; i++) {
            m_descriptionList.addElement(descriptionArray[i]);
        }
    }
    // method: setDescription

    public void setEmail(int index, Email vEmail) throws java.lang.IndexOutOfBoundsException {
        if (index >= 0 && index <= m_emailList.size()) {
            m_emailList.setElementAt(vEmail, index);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }
    // method: setEmail

    public void setEmail(Email[] emailArray) {
        m_emailList.removeAllElements();
        for (int i = 0; i < emailArray.length; i++) {
            m_emailList.addElement(emailArray[i]);
        }
    }
    // method: setEmail

    public void setPersonName(String personName) {
        m_personName = personName;
    }
    // method: setPersonName

    public void setPhone(int index, Phone vPhone) throws java.lang.IndexOutOfBoundsException {
        if (index >= 0 && index <= m_phoneList.size()) {
            m_phoneList.setElementAt(vPhone, index);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }
    // method: setPhone

    public void setPhone(Phone[] phoneArray) {
        m_phoneList.removeAllElements();
        for (int i = 0; i < phoneArray.length; i++) {
            m_phoneList.addElement(phoneArray[i]);
        }
    }
    // method: setPhone

    public void setUseType(String useType) {
        m_useType = useType;
    }
    // method: setUseType


    /**
     * XMLリーダからオブジェクトモデルに変換する。
     */
    @Override
    public void load(XmlCursor r) {
        // super.load runs on the same cursor before this element's own attribute and children are
        // read.
        super.load(r);

        // 属性useTypeの変換
        m_useType = r.getAttributeStringValue(ATT_USE_TYPE);

        // 要素</personName>の変換
        if (CursorHelper.moveToNamedChildElement(r, ELEM_PERSON_NAME)) {
            // Only the text of personName is kept, as one string; the cursor is on that child here
            // because moveToNamedChildElement returned true.
            m_personName = r.getStringValue();
            // Returns to the contact element so the description, phone, email and address searches
            // that follow run against its children rather than those of personName.
            r.moveToParent();
        }

        // 列挙</description>の変換
        Description vDescription = null;
        // The lists are read in a fixed sequence; for each, the index given to loopChildElement
        // starts at 0 and rises by one per pass, and the loop stops on the first false result.
        // Loaded items are appended, so existing entries are kept.
        for (int i = 0; loopChildElement(r, ELEM_DESCRIPTION, i++);) {
            vDescription = new Description();
            vDescription.load(r);
            addDescription(vDescription);
        }

        // 列挙</phone>の変換
        Phone vPhone = null;
        // Same pattern as the descriptions: one new Phone per true result from loopChildElement,
        // appended after any phones already held.
        for (int i = 0; loopChildElement(r, ELEM_PHONE, i++);) {
            vPhone = new Phone();
            vPhone.load(r);
            addPhone(vPhone);
        }

        // 列挙</email>の変換
        Email vEmail = null;
        // Emails follow phones; each Email loads itself from the cursor before it is appended.
        for (int i = 0; loopChildElement(r, ELEM_EMAIL, i++);) {
            vEmail = new Email();
            vEmail.load(r);
            addEmail(vEmail);
        }

        // 列挙</address>の変換
        Address vAddress = null;
        // Addresses come last, both here and in unload.
        for (int i = 0; loopChildElement(r, ELEM_ADDRESS, i++);) {
            vAddress = new Address();
            vAddress.load(r);
            addAddress(vAddress);
        }
    }
    // method: load

    /**
     * オブジェクトモデルからXMLリーダに変換する。
     */
    @Override
    public XmlCursor unload() {
        // A new element is built per call; the order of the emit calls below fixes the order of
        // attribute and children in the result, matching the order load reads them in.
        XmlElement message = createElement();
        XmlFragmentEmitter w = message.getXmlEmitter();
        // 要素</contact>の変換
        w.openElement(ELEM_CONTACT);

        // 属性useTypeの変換
        emitAttribute(w, ATT_USE_TYPE,
                getUseType());

        // 要素</personName>の変換
        emitString(w, ELEM_PERSON_NAME,
                getPersonName());

        // 列挙</description>の変換
        emitEnum(w, enumerateDescription());

        // 列挙</phone>の変換
        emitEnum(w, enumeratePhone());

        // 列挙</email>の変換
        emitEnum(w, enumerateEmail());

        // 列挙</address>の変換
        emitEnum(w, enumerateAddress());
        // Matches the openElement for contact, and the cursor is taken only after the element is
        // closed.
        w.closeElement();
        return message.getXmlCursor();
    }
    // method: unload
}
// class: Contact
