/*
 * Models a category bag as an ordered Vector of KeyedReference entries and converts it to and from
 * XML. load appends one KeyedReference per keyedReference child of the cursor's element. unload
 * writes them back inside a categoryBag element, or returns null when there is nothing to write.
 * The indexed and array methods edit or copy the same Vector in place.
 */
package com.tibco.uddilite.data;

import com.tibco.xml.data.XmlFragmentEmitter;
import com.tibco.xml.data.cursor.XmlCursor;
import com.tibco.xml.soap.api.data.XmlElement;
import com.tibco.xml.soap.helpers.CursorHelper;

import java.io.Serializable;
import java.util.Enumeration;

public class CategoryBag extends UddiObject
        implements Serializable {
    //--------------------------------------------------------------------------
    // 変数
    //--------------------------------------------------------------------------

    private java.util.Vector _keyedReferenceList = new java.util.Vector();

    //--------------------------------------------------------------------------
    // 内部構造
    //--------------------------------------------------------------------------

    public void addKeyedReference(KeyedReference vKeyedReference) throws java.lang.IndexOutOfBoundsException {
        _keyedReferenceList.addElement(vKeyedReference);
    }
    // method: addKeyedReference

    public void addKeyedReference(int index, KeyedReference vKeyedReference) throws java.lang.IndexOutOfBoundsException {
        // insertElementAt takes 0 through size; with 2 references, index 0 puts the new one first
        // and pushes the others up by one.
        _keyedReferenceList.insertElementAt(vKeyedReference, index);
    }
    // method: addKeyedReference

    public java.util.Enumeration enumerateKeyedReference() {
        return _keyedReferenceList.elements();
    }
    // method: enumerateKeyedReference

    public KeyedReference getKeyedReference(int index) throws java.lang.IndexOutOfBoundsException {
        if (index >= 0 && index <= _keyedReferenceList.size()) {
            return (KeyedReference) _keyedReferenceList.elementAt(index);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }
    // method: getKeyedReference

    public KeyedReference[] getKeyedReference() {
        int count = _keyedReferenceList.size();
        KeyedReference[] mArray = new KeyedReference[count];
        for (int i = 0; i < count; i++) {
            mArray[i] = (KeyedReference) _keyedReferenceList.elementAt(i);
        }
        return mArray;
    }
    // method: getKeyedReference

    public int getKeyedReferenceCount() {
        return _keyedReferenceList.size();
    }
    // method: getKeyedReferenceCount

    public void removeAllKeyedReference() {
        _keyedReferenceList.removeAllElements();
    }
    // method: removeAllKeyedReference

    public KeyedReference removeKeyedReference(int index) {
        // The entry is fetched before removal, so an out-of-range index throws and nothing is
        // removed.
        Object obj = _keyedReferenceList.elementAt(index);
        _keyedReferenceList.removeElementAt(index);
        return (KeyedReference) obj;
    }
    // method: removeKeyedReference

    public void setKeyedReference(int index, KeyedReference vKeyedReference) throws java.lang.IndexOutOfBoundsException {
        if (index >= 0 && index <= _keyedReferenceList.size()) {
            _keyedReferenceList.setElementAt(vKeyedReference, index);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }
    // method: setKeyedReference

    public void setKeyedReference(KeyedReference[] keyedReferenceArray) {
        //-- copy array
        _keyedReferenceList.removeAllElements();
        // Copies the array's references in order after clearing; an empty array leaves the bag
        // empty.
        for (int i = 0; i < keyedReferenceArray.length; i++) {
            _keyedReferenceList.addElement(keyedReferenceArray[i]);
        }
    }
    // method: setKeyedReference


    /**
     * XMLリーダからオブジェクトモデルに変換する。
     */
    @Override
    public void load(final XmlCursor r) {
        super.load(r);

        // 列挙<keyedReference>の変換
        KeyedReference vKeyedReference = null;
        // The post-increment hands 0 to the first call, then 1, 2 and so on until loopChildElement
        // returns false; results are appended to any entries already present.
        for (int i = 0; loopChildElement(r, ELEM_KEYED_REFERENCE, i++);) {
            vKeyedReference = new KeyedReference();
            vKeyedReference.load(r);
            addKeyedReference(vKeyedReference);
        }
    }

    /**
     * オブジェクトモデルからXMLリーダに変換する。
     */
    @Override
    public XmlCursor unload() {

        // An empty bag yields null rather than an empty categoryBag element, so a caller gets no
        // cursor at all in that case.
        if (_keyedReferenceList == null || _keyedReferenceList.size() == 0) {
            return null;
        }

        XmlElement message = createElement();
        XmlFragmentEmitter w = message.getXmlEmitter();

        // <categoryBag>の変換
        w.openElement(ELEM_CATEGORY_BAG);

        // 列挙<keyedReference>の変換
        final Enumeration enu = _keyedReferenceList.elements();
        // Each reference is unloaded to its own cursor, and CursorHelper.emit copies that content
        // into this emitter, in list order.
        while (enu.hasMoreElements()) {
            final KeyedReference kr = (KeyedReference) enu.nextElement();
            final XmlCursor cursor = kr.unload();
            // A reference whose unload returns null is skipped and adds nothing to the output.
            if (cursor != null) {
                CursorHelper.emit(cursor, w);
            }
        }

        w.closeElement();
        return message.getXmlCursor();
    }
}
// class: CategoryBag
