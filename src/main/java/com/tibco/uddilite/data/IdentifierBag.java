/*
 * Holds the keyed references that identify an entity. load appends one KeyedReference per
 * keyedReference child in document order, and unload writes them back in that order inside one
 * identifierBag element. getKeyedReference hands out a copy of the list as an array.
 */
package com.tibco.uddilite.data;

import com.tibco.xml.data.XmlFragmentEmitter;
import com.tibco.xml.data.cursor.XmlCursor;
import com.tibco.xml.soap.api.data.XmlElement;

import java.io.Serializable;
import java.util.Vector;

/**
 * Holds the KeyedReference identifiers of an entity, like CategoryBag; an empty bag produces no XML.
 */
public class IdentifierBag extends UddiObject implements Serializable {

    private Vector _keyedReferenceList = new Vector();

    public void addKeyedReference(KeyedReference vKeyedReference) {
        _keyedReferenceList.addElement(vKeyedReference);
    }

    public KeyedReference[] getKeyedReference() {
        // The array is sized and filled when the method is called, so a later add does not show in
        // it, and changing the array does not change the bag. The KeyedReference objects
        // themselves are shared, not copied.
        KeyedReference[] mArray = new KeyedReference[_keyedReferenceList.size()];
        _keyedReferenceList.copyInto(mArray);
        return mArray;
    }

    public void load(XmlCursor r) {
        super.load(r);
        // The index rises with each call, and each KeyedReference loads from the cursor as that
        // call left it.
        for (int i = 0; loopChildElement(r, ELEM_KEYED_REFERENCE, i++);) {
            KeyedReference vKeyedReference = new KeyedReference();
            vKeyedReference.load(r);
            addKeyedReference(vKeyedReference);
        }
    }

    public XmlCursor unload() {
        if (_keyedReferenceList.size() == 0) {
            return null;
        }
        XmlElement message = createElement();
        XmlFragmentEmitter w = message.getXmlEmitter();
        w.openElement(ELEM_IDENTIFIER_BAG);
        emitEnum(w, _keyedReferenceList.elements());
        w.closeElement();
        return message.getXmlCursor();
    }
}
