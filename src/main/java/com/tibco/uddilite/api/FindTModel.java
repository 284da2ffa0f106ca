/*
 * Builds a tModel search from an optional single name, identifier bag and category bag, and loads
 * the reply into a TModelList. execute runs invoke, which serializes the criteria with unload and
 * passes them to inquire with the row limit. Unlike the business and service searches, only one
 * Name is held, and it is set or replaced as a whole.
 */
package com.tibco.uddilite.api;

import com.tibco.uddilite.data.CategoryBag;
import com.tibco.uddilite.data.IdentifierBag;
import com.tibco.uddilite.data.Name;
import com.tibco.uddilite.data.TModelList;
import com.tibco.uddilite.data.UddiObject;
import com.tibco.xml.data.XmlFragmentEmitter;
import com.tibco.xml.data.cursor.XmlCursor;
import com.tibco.xml.soap.api.data.XmlElement;
import com.tibco.xml.soap.helpers.CursorHelper;

import java.io.Serializable;

public class FindTModel extends UddiFindCall implements Serializable {
    private Name m_name;
    private IdentifierBag m_identifierBag;
    private CategoryBag m_categoryBag;

    public CategoryBag getCategoryBag() {
        return m_categoryBag;
    }

    public IdentifierBag getIdentifierBag() {
        return m_identifierBag;
    }

    public Name getName() {
        return m_name;
    }

    public void setName(Name name) {
        m_name = name;
    }

    public void setCategoryBag(CategoryBag categoryBag) {
        m_categoryBag = categoryBag;
    }

    public void setIdentifierBag(IdentifierBag identifierBag) {
        m_identifierBag = identifierBag;
    }

    public void load(XmlCursor cursor) {
        throw new RuntimeException("Not Implemented");
    }

    /**
     * Every criterion goes in the body under the UDDI v2 namespace. The order is base-class
     * content first, then name, identifier bag and category bag, and each is skipped when null or
     * when its own unload returns null.
     */
    public XmlCursor unload() {

        XmlElement message = createElement();
        XmlFragmentEmitter out = message.getXmlEmitter();

        out.declareNamespace("urn:uddi-org:api_v2", "");

        // create the top elements
        XmlCursor cursor = super.unload();

        if (cursor != null) {
            CursorHelper.emit(cursor, out);
        }
        if (m_name != null) {
            cursor = m_name.unload();
            if (cursor != null) {
                CursorHelper.emit(cursor, out);
            }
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
        return message.getXmlCursor();
    }


    protected UddiObject invoke() {
        XmlCursor callContent = unload();

        // No key attribute is passed. The row limit from getMaxRows is the only extra argument.
        XmlCursor result = super.inquire(FIND_T_MODELS, callContent, getMaxRows());
        // A missing reply yields null rather than an empty TModelList.
        if (result == null) {
            return null;
        }

        TModelList tModelList = new TModelList();
        tModelList.load(result);

        return tModelList;
    }

    public TModelList execute() throws Exception {
        return (TModelList) invoke();
    }


}
