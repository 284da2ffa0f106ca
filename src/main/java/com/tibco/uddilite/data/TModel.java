package com.tibco.uddilite.data;

import com.tibco.xml.data.XmlFragmentEmitter;
import com.tibco.xml.data.cursor.XmlCursor;
import com.tibco.xml.soap.api.data.XmlElement;
import com.tibco.xml.soap.helpers.CursorHelper;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A tModel has its key and authorized name as attributes. Its name, ordered descriptions, overview
 * document, category bag and identifier bag are optional child elements. load fills these from an
 * XML cursor, and unload writes them out as a new element.
 */
public class TModel extends UddiObject implements Serializable {
    private String             m_tModelKey;
    private String             m_authorizedName;
    private Name               m_name;
    /**
     * This list is created once and never replaced, so it is empty rather than null when there are
     * no descriptions. Its order is the order unload writes them in.
     */
    private Vector             m_descriptionList=new Vector();
    private OverviewDoc        m_overviewDoc;
    private IdentifierBag      m_identifierBag;
    private CategoryBag        m_categoryBag;

    /**
     * adds the vDescription value to the
     * end of the List of Descriptions.
     */
    public void addDescription(Description vDescription)
            throws java.lang.IndexOutOfBoundsException {
        m_descriptionList.addElement(vDescription);
    } //-- void addDescription(Description)

    /**
     * adds the vDescription value to the list
     * of Descriptions at the specified position.
     */
    public void addDescription(int index, Description vDescription)
            throws java.lang.IndexOutOfBoundsException {
        // index may equal the current size, which appends. A negative or larger index makes the
        // Vector throw ArrayIndexOutOfBoundsException.
        m_descriptionList.insertElementAt(vDescription, index);
    } //-- void addDescription(int, Description)

    /**
     * Method enumerateDescription.
     * @return Enumeration
     */
    public Enumeration enumerateDescription() {
        // The enumeration walks the live list, so changes made while it is in use show through.
        return m_descriptionList.elements();
    } //-- java.util.Enumeration enumerateDescription() 

    /**
     * Returns the value of field 'authorizedName'.
     * @return String
     * @return the value of field 'authorizedName'.
     */
    public String getAuthorizedName() {
        return this.m_authorizedName;
    } //-- String getAuthorizedName() 

    /**
     * Returns the value of field 'categoryBag'.
     * @return CategoryBag
     * @return the value of field 'categoryBag'.
     */
    public CategoryBag getCategoryBag() {
        return this.m_categoryBag;
    } //-- CategoryBag getCategoryBag() 

    /**
     * returns the Description at the specified index
     */
    public Description getDescription(int index)
            throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ( (index < 0) || (index > m_descriptionList.size()) ) {
            throw new IndexOutOfBoundsException();
        }

        return (Description) m_descriptionList.elementAt(index);
    } //-- Description getDescription(int)

    /**
     * returns the list of Description
     */
    public Description[] getDescription() {
        // Each call builds a new array, so changing it leaves the list alone. The Description
        // objects in it are shared with the list.
        int size = m_descriptionList.size();
        Description[] mArray = new Description[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (Description) m_descriptionList.elementAt(
                    index);
        }
        return mArray;
    } //-- Description[] getDescription() 

    /**
     * Method getDescriptionCount.
     * @return int
     */
    public int getDescriptionCount() {
        return m_descriptionList.size();
    } //-- int getDescriptionCount() 

    /**
     * Returns the value of field 'identifierBag'.
     * @return IdentifierBag
     * @return the value of field 'identifierBag'.
     */
    public IdentifierBag getIdentifierBag() {
        return this.m_identifierBag;
    } //-- IdentifierBag getIdentifierBag() 

    /**
     * Returns the value of field 'name'.
     * @return Name
     * @return the value of field 'name'.
     */
    public Name getName() {
        return this.m_name;
    } //-- Name getName() 

    /**
     * Returns the value of field 'overviewDoc'.
     * @return OverviewDoc
     * @return the value of field 'overviewDoc'.
     */
    public OverviewDoc getOverviewDoc() {
        return this.m_overviewDoc;
    } //-- OverviewDoc getOverviewDoc() 

    /**
     * Returns the value of field 'tModelKey'.
     * @return String
     * @return the value of field 'tModelKey'.
     */
    public String getTModelKey() {
        return this.m_tModelKey;
    } //-- String getTModelKey() 

    public void removeAllDescription() {
        m_descriptionList.removeAllElements();
    } //-- void removeAllDescription()

    /**
     * removes the element at index
     * @return Description
     */
    public Description removeDescription(int index) {
        // The entry is fetched before removal so it can be returned. A bad index throws here,
        // before the list changes.
        Object obj = m_descriptionList.elementAt(index);
        m_descriptionList.removeElementAt(index);
        return (Description) obj;
    } //-- Description removeDescription(int)

    /**
     * Sets the value of field 'authorizedName'.
     * @param authorizedName the value of field 'authorizedName'.
     */
    public void setAuthorizedName(String authorizedName) {
        m_authorizedName = authorizedName;
    } //-- void setAuthorizedName(String) 

    /**
     * Sets the value of field 'categoryBag'.
     * @param categoryBag the value of field 'categoryBag'.
     */
    public void setCategoryBag(CategoryBag categoryBag) {
        m_categoryBag = categoryBag;
    } //-- void setCategoryBag(CategoryBag) 

    /**
     * sets the value of the Description at the
     * specified index.
     */
    public void setDescription(int index, Description vDescription)
            throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ( (index < 0) || (index > m_descriptionList.size()) ) {
            throw new IndexOutOfBoundsException();
        }
        // setElementAt replaces an existing slot and never grows the list.
        m_descriptionList.setElementAt(vDescription, index);
    } //-- void setDescription(int, Description)

    /**
     * Replaces the list of Descriptions with the given array.
     * @param descriptionArray
     */
    public void setDescription(Description[] descriptionArray) {
        //-- copy array
        m_descriptionList.removeAllElements();
        // The list is already cleared by now, so a null array throws NullPointerException and
        // leaves no descriptions. Entries are added by reference, in array order.
        for (int i = 0; i < descriptionArray.length; i++) {
            m_descriptionList.addElement(descriptionArray[i]);
        }
    } //-- void setDescription(Description[]) 

    /**
     * Sets the value of field 'identifierBag'.
     * @param identifierBag the value of field 'identifierBag'.
     */
    public void setIdentifierBag(IdentifierBag identifierBag) {
        m_identifierBag = identifierBag;
    } //-- void setIdentifierBag(IdentifierBag) 

    /**
     * Sets the value of field 'name'.
     * @param name the value of field 'name'.
     */
    public void setName(Name name) {
        m_name = name;
    } //-- void setName(Name) 

    /**
     * Sets the value of field 'overviewDoc'.
     * @param overviewDoc the value of field 'overviewDoc'.
     */
    public void setOverviewDoc(OverviewDoc overviewDoc) {
        m_overviewDoc = overviewDoc;
    } //-- void setOverviewDoc(OverviewDoc) 

    /**
     * Sets the value of field 'tModelKey'.
     * @param tModelKey the value of field 'tModelKey'.
     */
    public void setTModelKey(String tModelKey) {
        m_tModelKey = tModelKey;
    } //-- void setTModelKey(String) 


    @Override
    public void load(XmlCursor cursor) {
        // Base state is loaded first. The attributes are then read while the cursor still sits on
        // the tModel element.
        super.load (cursor);
        m_tModelKey = cursor.getAttributeStringValue (ATT_TMODEL_KEY);
        m_authorizedName = cursor.getAttributeStringValue (ATT_AUTHORIZED_NAME);
        int i;
        Name name = null;
        // Each optional child is entered only if present. A missing one leaves its field as it
        // was, so loading into a used object can keep earlier values.
        if (CursorHelper.moveToNamedChildElement(cursor, ELEM_NAME)) {
            name = new Name ();
            name.load(cursor);
            setName(name);
            // This returns the cursor to the tModel element, so the next child lookup searches
            // from there and not inside the name.
            cursor.moveToParent();
        }
        Description description = null;
        i = 0;
        // i runs 0, 1, 2... over description children and stops at the first index with no match.
        // Descriptions are appended to those already held, so loading twice doubles them.
        while( loopChildElement(cursor, ELEM_DESCRIPTION, i++) ) {
            description = new Description ();
            description.load (cursor);
            addDescription (description);
        }

        OverviewDoc overviewDoc = null;
        if (CursorHelper.moveToNamedChildElement(cursor, ELEM_OVERVIEW_DOC)) {
            overviewDoc = new OverviewDoc ();
            overviewDoc.load(cursor);
            setOverviewDoc(overviewDoc);
            cursor.moveToParent();
        }

        CategoryBag categoryBag = null;
        if (CursorHelper.moveToNamedChildElement(cursor, ELEM_CATEGORY_BAG)) {
            categoryBag = new CategoryBag ();
            categoryBag.load(cursor);
            setCategoryBag(categoryBag);
            cursor.moveToParent();
        }

        IdentifierBag identifierBag = null;
        if (CursorHelper.moveToNamedChildElement(cursor, ELEM_IDENTIFIER_BAG)) {
            identifierBag = new IdentifierBag ();
            identifierBag.load(cursor);
            setIdentifierBag(identifierBag);
            cursor.moveToParent();
        }
    } //-- load.

    @Override
    public XmlCursor unload () {

        XmlElement elem = createElement ();
        XmlFragmentEmitter out = elem.getXmlEmitter();
        out.openElement (ELEM_TMODEL);
        // Attributes go out right after the open tag, before any child element is emitted.
        emitAttribute (out, ATT_TMODEL_KEY, getTModelKey());
        emitAttribute (out, ATT_AUTHORIZED_NAME, getAuthorizedName());
        Name name = getName();
        // Children are written in the order load reads them: name, descriptions, overview
        // document, category bag, identifier bag.
        emitObject (out, name);

        emitEnum (out, enumerateDescription());
        emitObject (out, getOverviewDoc());
        emitObject (out, getCategoryBag());
        emitObject (out, getIdentifierBag());

        out.closeElement ();
        return elem.getXmlCursor();
    } //-- unload.
}
