/*
 * Holds the pair of key strings for a keysOwned element. load pulls the text of its optional
 * fromKey and toKey children, and unload builds a new element that holds only the keys that are
 * set.
 */
package com.tibco.uddilite.data;

import com.tibco.xml.data.XmlFragmentEmitter;
import com.tibco.xml.data.cursor.XmlCursor;
import com.tibco.xml.soap.api.data.XmlElement;
import com.tibco.xml.soap.helpers.CursorHelper;

public class KeysOwned extends UddiObject implements java.io.Serializable {

    //	P R I V A T E    F I E L D S
    private String _fromKey;

    private String _toKey;


//	P U B L I C     M E T H O D S

    public String getFromKey() {
        return _fromKey;
    }

    public String getToKey() {
        return _toKey;
    }

    public void setFromKey(String fromKey) {
        _fromKey = fromKey;
    }

    public void setToKey(String toKey) {
        _toKey = toKey;
    }

    /**
     * Each child lookup moves the cursor back to the parent afterwards, so the toKey search also
     * starts from the keysOwned element. A missing child leaves its field as it was.
     */
    public void load(XmlCursor source) {
        super.load(source);
        if (CursorHelper.moveToNamedChildElement(source, ELEM_FROM_KEY)) {
            this.setFromKey(source.getStringValue());
            source.moveToParent();
        }
        if (CursorHelper.moveToNamedChildElement(source, ELEM_TO_KEY)) {
            this.setToKey(source.getStringValue());
            source.moveToParent();
        }
    }

    public XmlCursor unload() {
        XmlElement elem = createElement();
        XmlFragmentEmitter out = elem.getXmlEmitter();
        out.openElement(ELEM_KEYS_OWNED);
        // A null key emits no child at all, while an empty string still emits an empty fromKey or
        // toKey element; for example, fromKey "" with toKey null writes one empty fromKey child.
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
        out.closeElement();
        return elem.getXmlCursor();
    }

//end class
}
