package com.tibco.uddilite.data;

import com.tibco.xml.data.XmlFragmentEmitter;
import com.tibco.xml.data.cursor.XmlCursor;
import com.tibco.xml.soap.api.data.XmlElement;
import com.tibco.xml.soap.helpers.CursorHelper;

import java.io.Serializable;

/**
 * The short form of a tModel: a key attribute and an optional name element, with no descriptions
 * or bags.
 */
public class TModelInfo extends UddiObject implements Serializable {
    private String  m_tModelKey;
    private Name    m_name;

    /**
     * Returns the value of field 'name'.
     * @return Name
     * @return the value of field 'name'.
     */
    public Name getName() {
        return this.m_name;
    } //-- Name getName() 

    /**
     * Returns the value of field 'tModelKey'.
     * @return String
     * @return the value of field 'tModelKey'.
     */
    public String getTModelKey() {
        return this.m_tModelKey;
    } //-- String getTModelKey() 

    /**
     * Sets the value of field 'name'.
     * @param name the value of field 'name'.
     */
    public void setName(Name name) {
        m_name = name;
    } //-- void setName(Name) 

    /**
     * Sets the value of field 'tModelKey'.
     * @param tModelKey the value of field 'tModelKey'.
     */
    public void setTModelKey(String tModelKey) {
        m_tModelKey = tModelKey;
    } //-- void setTModelKey(String) 

    @Override
    public void load(XmlCursor cursor) {
        super.load (cursor);
        // The key is read before moving into any child, while the cursor is still on this element.
        m_tModelKey = cursor.getAttributeStringValue (ATT_TMODEL_KEY);
        Name name = null;
        // Without a name child, the name set earlier is kept.
        if (CursorHelper.moveToNamedChildElement(cursor, ELEM_NAME)) {
            name = new Name ();
            name.load(cursor);
            setName(name);
            // This returns the cursor to the tModelInfo element, where the caller left it.
            cursor.moveToParent();
        }
    } //-- load.

    @Override
    public XmlCursor unload () {

        XmlElement elem = createElement ();
        XmlFragmentEmitter out = elem.getXmlEmitter();
        out.openElement (ELEM_TMODEL_INFO);
        // The key attribute must precede the name child element.
        emitAttribute (out, ATT_TMODEL_KEY, getTModelKey());
        emitObject (out, getName());

        out.closeElement ();
        return elem.getXmlCursor();
    } //-- unload.
}
