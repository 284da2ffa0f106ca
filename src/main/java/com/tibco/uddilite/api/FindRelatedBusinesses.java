/*
 * Builds a related-businesses search from an optional business key and keyed reference, and loads
 * the reply into a RelatedBusinessesList. execute runs invoke, which serializes the call with
 * unload and sends it through inquire with the row limit from getMaxRows. Unlike the binding
 * search, the key here is written into the body as a child element, after the base-class content
 * and before the keyed reference.
 */
package com.tibco.uddilite.api;

import com.tibco.uddilite.data.BusinessKey;
import com.tibco.uddilite.data.KeyedReference;
import com.tibco.uddilite.data.RelatedBusinessesList;
import com.tibco.uddilite.data.UddiObject;
import com.tibco.xml.data.XmlFragmentEmitter;
import com.tibco.xml.data.cursor.XmlCursor;
import com.tibco.xml.soap.api.data.XmlElement;
import com.tibco.xml.soap.helpers.CursorHelper;

import java.io.Serializable;

public class FindRelatedBusinesses extends UddiFindCall implements Serializable {

    private BusinessKey m_businessKey;
    private KeyedReference m_keyedReference;

    public BusinessKey getBusinessKey() {
        return m_businessKey;
    }

    public KeyedReference getKeyedReference() {
        return m_keyedReference;
    }

    public void setBusinessKey(BusinessKey businessKey) {
        m_businessKey = businessKey;
    }

    public void setKeyedReference(KeyedReference keyedReference) {
        m_keyedReference = keyedReference;
    }

    public void load(XmlCursor cursor) {
        throw new RuntimeException("Not Implemented");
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
        // A null business key is simply left out, since unload itself does not require one.
        if (m_businessKey != null) {
            cursor = m_businessKey.unload();
            if (cursor != null) {
                CursorHelper.emit(cursor, out);
            }
        }
        if (m_keyedReference != null) {
            cursor = m_keyedReference.unload();
            if (cursor != null) {
                CursorHelper.emit(cursor, out);
            }
        }
        return message.getXmlCursor();
    }


    protected UddiObject invoke() {
        XmlCursor callContent = unload();

        // A null reply gives null from both invoke and execute, not an empty list.
        XmlCursor result = super.inquire(FIND_RELATED_BUSINESSES, callContent, getMaxRows());
        if (result == null) {
            return null;
        }

        RelatedBusinessesList businessList = new RelatedBusinessesList();
        businessList.load(result);

        return businessList;
    }

    public RelatedBusinessesList execute() throws Exception {
        return (RelatedBusinessesList) invoke();
    }

}
