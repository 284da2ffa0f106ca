/*
 * Reads and writes an instanceDetails element that holds descriptions, an optional overviewDoc and
 * optional instanceParms text. load takes these children in that order from one cursor. After each
 * single child it moves back up, so the next lookup starts from the instanceDetails element. A
 * field whose child is absent keeps its earlier value.
 */
package com.tibco.uddilite.data;

import com.tibco.xml.data.XmlFragmentEmitter;
import com.tibco.xml.data.cursor.XmlCursor;
import com.tibco.xml.soap.api.data.XmlElement;
import com.tibco.xml.soap.helpers.CursorHelper;

import java.io.Serializable;
import java.util.Vector;

/**
 * The instanceDetails of a tModelInstanceInfo: descriptions, an overviewDoc and instanceParms.
 */
public class InstanceDetails extends UddiObject implements Serializable {

    private Vector m_descriptionList = new Vector();
    private OverviewDoc m_overviewDoc;
    private String m_instanceParms;

    public void addDescription(Description vDescription) {
        m_descriptionList.addElement(vDescription);
    }

    public OverviewDoc getOverviewDoc() { return m_overviewDoc; }

    public void setOverviewDoc(OverviewDoc overviewDoc) { m_overviewDoc = overviewDoc; }

    public void setInstanceParms(String instanceParms) { m_instanceParms = instanceParms; }

    public void load(XmlCursor cursor) {
        super.load(cursor);
        // Descriptions are loaded first. The named-child lookups below start from the cursor as
        // this loop leaves it.
        for (int i = 0; loopChildElement(cursor, ELEM_DESCRIPTION, i++);) {
            Description desc = new Description();
            desc.load(cursor);
            addDescription(desc);
        }
        // When the child is found the cursor sits on it, so moveToParent is needed before the
        // instanceParms lookup. Without it, that lookup would search inside the overviewDoc.
        if (CursorHelper.moveToNamedChildElement(cursor, ELEM_OVERVIEW_DOC)) {
            m_overviewDoc = new OverviewDoc();
            m_overviewDoc.load(cursor);
            cursor.moveToParent();
        }
        if (CursorHelper.moveToNamedChildElement(cursor, ELEM_INSTANCE_PARMS)) {
            // Only the element's text is kept, as a plain string.
            m_instanceParms = cursor.getStringValue();
            cursor.moveToParent();
        }
    }

    /**
     * Children in schema order: descriptions, overviewDoc, instanceParms (each left out when unset).
     */
    public XmlCursor unload() {
        XmlElement elem = createElement();
        XmlFragmentEmitter out = elem.getXmlEmitter();
        out.openElement(ELEM_INSTANCE_DETAILS);
        emitEnum(out, m_descriptionList.elements());
        emitObject(out, m_overviewDoc);
        if (m_instanceParms != null) {
            emitString(out, ELEM_INSTANCE_PARMS, m_instanceParms);
        }
        out.closeElement();
        return elem.getXmlCursor();
    }
}
