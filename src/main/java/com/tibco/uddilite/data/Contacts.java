/*
 * Holds a list of Contact objects, read from and written back as one contacts element. load reads
 * each contact child in turn into a new Contact and appends it in document order, and unload
 * writes the contacts back in that order.
 */
package com.tibco.uddilite.data;

import com.tibco.xml.data.XmlFragmentEmitter;
import com.tibco.xml.data.cursor.XmlCursor;
import com.tibco.xml.soap.api.data.XmlElement;

import java.io.Serializable;
import java.util.Vector;

/**
 * The contacts of a business entity, held under one contacts element.
 */
public class Contacts extends UddiObject implements Serializable {

    private Vector m_contactList = new Vector();

    public void addContact(Contact vContact) {
        m_contactList.addElement(vContact);
    }

    public void load(XmlCursor r) {
        super.load(r);
        // The index goes up by one on each call, and the loop stops when loopChildElement returns
        // false. Each Contact loads from the cursor as that call left it.
        for (int i = 0; loopChildElement(r, ELEM_CONTACT, i++);) {
            Contact vContact = new Contact();
            vContact.load(r);
            addContact(vContact);
        }
    }

    /**
     * An empty list writes nothing and gives null.
     */
    public XmlCursor unload() {
        if (m_contactList.size() == 0) {
            return null;
        }
        XmlElement message = createElement();
        XmlFragmentEmitter w = message.getXmlEmitter();
        w.openElement(ELEM_CONTACTS);
        // A fresh enumeration is taken here, so contacts come out in the order they were added.
        emitEnum(w, m_contactList.elements());
        w.closeElement();
        return message.getXmlCursor();
    }
}
