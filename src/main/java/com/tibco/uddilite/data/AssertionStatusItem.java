/*
 * Holds one assertion status: a completion status attribute, from and to keys, and an optional
 * keyed reference and keys-owned block. load fills each part only when the attribute or child
 * element is present. unload writes back only the parts that are set, in a fixed order, nesting
 * the child objects' own XML. Parts missing from the input keep whatever value the object already
 * had.
 */
package com.tibco.uddilite.data;

import com.tibco.xml.data.XmlFragmentEmitter;
import com.tibco.xml.data.cursor.XmlCursor;
import com.tibco.xml.soap.api.data.XmlElement;
import com.tibco.xml.soap.helpers.CursorHelper;

import java.io.Serializable;

public class AssertionStatusItem extends UddiObject implements Serializable{
    private CompletionStatus m_completionStatus;

    private String m_fromKey;

    private String m_toKey;

    private KeyedReference m_keyedReference;

    private KeysOwned m_keysOwned;

    public CompletionStatus getCompletionStatus(){
        return m_completionStatus;
    }

    public String getFromKey(){
        return m_fromKey;
    }

    public KeyedReference getKeyedReference(){
        return m_keyedReference;
    }

    public KeysOwned getKeysOwned(){
        return m_keysOwned;
    }

    public String getToKey(){
        return m_toKey;
    }

    public void setCompletionStatus(CompletionStatus completionStatus){
        m_completionStatus = completionStatus;
    }

    public void setFromKey(String fromKey){
        m_fromKey = fromKey;
    }

    public void setKeyedReference(KeyedReference keyedReference){
        m_keyedReference = keyedReference;
    }

    public void setKeysOwned(KeysOwned keysOwned){
        m_keysOwned = keysOwned;
    }

    public void setToKey(String toKey){
        m_toKey = toKey;
    }

    public void load(XmlCursor cursor){
        super.load(cursor);

            // CompletionStatus
            String val = cursor.getAttributeStringValue(ATT_COMPLETION_STATUS);
        // Only a present attribute creates a CompletionStatus, whose content is the raw attribute
        // text; an absent attribute leaves the field as it was.
        if (val != null) {
            CompletionStatus cs = new CompletionStatus();
            cs.setContent(val);
            this.setCompletionStatus(cs);
        }
        // FromKey
        if (CursorHelper.moveToNamedChildElement(cursor, ELEM_FROM_KEY)) {
            this.setFromKey(cursor.getStringValue());
            // Going back to the item element is needed because the next named-child lookup starts
            // from where the cursor stands; without it, the to-key search would run inside
            // from-key.
            cursor.moveToParent();
        }
        // ToKey
        if (CursorHelper.moveToNamedChildElement(cursor, ELEM_TO_KEY)) {
            this.setToKey(cursor.getStringValue());
            cursor.moveToParent();
        }
        // KeyedReference
        if (CursorHelper.moveToNamedChildElement(cursor, ELEM_KEYED_REFERENCE)) {
            KeyedReference kr = new KeyedReference();
            // The nested object reads its own content from the cursor while it sits on the keyed
            // reference child; the move to the parent afterward restores the item position for the
            // keys-owned lookup.
            kr.load(cursor);
            this.setKeyedReference(kr);
            cursor.moveToParent();
        }

        // KeysOwned
        if (CursorHelper.moveToNamedChildElement(cursor, ELEM_KEYS_OWNED)) {
            KeysOwned kr = new KeysOwned();
            kr.load(cursor);
            this.setKeysOwned(kr);
            cursor.moveToParent();
        }


    }

    public XmlCursor unload(){

        XmlElement elem = createElement();
        XmlFragmentEmitter out = elem.getXmlEmitter();

        out.openElement(ELEM_ASSERTION_STATUS_ITEM);

        // Each part is written only when set, in the order attribute, from key, to key, keyed
        // reference, keys owned; an item with nothing set unloads as an empty element.
        if (this.getCompletionStatus() != null) {
            out.attribute(ATT_COMPLETION_STATUS, this.getCompletionStatus().getContent());
        }
        if (this.getFromKey() != null) {
            out.openElement(ELEM_FROM_KEY);
            out.text(this.getFromKey());
            out.closeElement();
        }
        if (this.getToKey() != null) {
            out.openElement(ELEM_TO_KEY);
            out.text(this.getToKey());
            out.closeElement();
        }
        // One cursor variable is reused for both nested objects; each is set from its own unload
        // just before use.
        XmlCursor cursor = null;
        if (this.getKeyedReference() != null) {
            // The nested object unloads into its own tree, and CursorHelper.emit copies that tree
            // into this emitter inside the open item element; a null cursor adds nothing.
            cursor = this.getKeyedReference().unload();
            if (cursor != null) {
                CursorHelper.emit(cursor, out);
            }
        }
        if (this.getKeysOwned() != null) {
            cursor = this.getKeysOwned().unload();
            if (cursor != null) {
                CursorHelper.emit(cursor, out);
            }
        }
        out.closeElement();
        return elem.getXmlCursor();
    }
}
