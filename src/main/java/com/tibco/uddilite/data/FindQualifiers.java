/*
 * Collects find qualifier strings and writes them as one findQualifiers element, with one
 * findQualifier child per string in the order they were added.
 */
package com.tibco.uddilite.data;

import com.tibco.xml.data.XmlFragmentEmitter;
import com.tibco.xml.data.cursor.XmlCursor;
import com.tibco.xml.soap.api.data.XmlElement;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The findQualifiers of a find call (e.g. "exactNameMatch", "caseSensitiveMatch").
 */
public class FindQualifiers extends UddiObject implements Serializable {

    private Vector m_findQualifierList = new Vector();

    /**
     * Strings are kept exactly as given, duplicates included, and each one becomes its own child.
     */
    public void addFindQualifier(String vFindQualifier) {
        m_findQualifierList.addElement(vFindQualifier);
    }

    /**
     * An empty list writes nothing and gives null.
     */
    public XmlCursor unload() {
        if (m_findQualifierList.size() == 0) {
            return null;
        }
        XmlElement message = createElement();
        XmlFragmentEmitter out = message.getXmlEmitter();
        out.openElement(ELEM_FIND_QUALIFIERS);
        // The String cast below holds because addFindQualifier is the only way strings are added,
        // and it takes only Strings.
        Enumeration enumeration = m_findQualifierList.elements();
        while (enumeration.hasMoreElements()) {
            emitString(out, ELEM_FIND_QUALIFIER, (String) enumeration.nextElement());
        }
        out.closeElement();
        return message.getXmlCursor();
    }
}
