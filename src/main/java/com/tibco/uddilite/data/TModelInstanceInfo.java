package com.tibco.uddilite.data;

import com.tibco.xml.data.XmlFragmentEmitter;
import com.tibco.xml.data.cursor.XmlCursor;
import com.tibco.xml.soap.api.data.XmlElement;
import com.tibco.xml.soap.helpers.CursorHelper;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Holds the specific details about an individual instance of
 * a given
 * tModel.
 */
public class TModelInstanceInfo extends UddiObject implements Serializable {
    /**
     * The key is an attribute, the descriptions are ordered children, and the instance details
     * form one optional child.
     */
    private String          m_tModelKey;
    private Vector          m_descriptionList=new Vector();
    private InstanceDetails m_instanceDetails;

    /**
     * Defines description(s) used to clarify the instance
     * reference.
     */
    public void addDescription(Description vDescription)
            throws java.lang.IndexOutOfBoundsException {
        m_descriptionList.addElement(vDescription);
    }

    /**
     * Defines description(s) used to clarify the instance
     * reference.
     */
    public void addDescription(int index, Description vDescription)
            throws java.lang.IndexOutOfBoundsException {
        // index may equal the size to append. Outside that range the Vector throws
        // ArrayIndexOutOfBoundsException.
        m_descriptionList.insertElementAt(vDescription, index);
    }

    /**
     * Defines description(s) used to clarify the instance
     * reference.
     */
    public Enumeration enumerateDescription() {
        return m_descriptionList.elements();
    }

    /**
     * Defines description(s) used to clarify the instance
     * reference.
     * @return Description
     */
    public Description getDescription(int index)
            throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ( (index < 0) || (index > m_descriptionList.size()) ) {
            throw new IndexOutOfBoundsException();
        }

        return (Description) m_descriptionList.elementAt(index);
    }

    /**
     * Defines description(s) used to clarify the instance
     * reference.
     */
    public Description[] getDescription() {
        int size = m_descriptionList.size();
        // Each call builds a new array, while the Description objects stay shared with the list.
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
     * Returns the value of field 'instanceDetails'.
     * @return InstanceDetails
     * @return the value of field 'instanceDetails'.
     */
    public InstanceDetails getInstanceDetails() {
        return this.m_instanceDetails;
    } //-- InstanceDetails getInstanceDetails() 

    /**
     * Returns the value of field 'tModelKey'.
     * @return String
     * @return the value of field 'tModelKey'.
     */
    public String getTModelKey() {
        return this.m_tModelKey;
    } //-- String getTModelKey() 

    /**
     * Defines description(s) used to clarify the instance
     * reference.
     */
    public void removeAllDescription() {
        m_descriptionList.removeAllElements();
    } //-- void removeAllDescription()

    /**
     * Defines description(s) used to clarify the instance
     * reference.
     * @return Description
     */
    public Description removeDescription(int index) {
        // The description is read before removal so it can be returned. A bad index throws before
        // the list changes.
        Object obj = m_descriptionList.elementAt(index);
        m_descriptionList.removeElementAt(index);
        return (Description) obj;
    } //-- Description removeDescription(int)

    /**
     * Defines description(s) used to clarify the instance
     * reference.
     */
    public void setDescription(int index, Description vDescription)
            throws java.lang.IndexOutOfBoundsException {
        if ( (index < 0) || (index > m_descriptionList.size()) ) {
            throw new IndexOutOfBoundsException();
        }
        m_descriptionList.setElementAt(vDescription, index);
    } //-- void setDescription(int, Description)

    /**
     * Defines description(s) used to clarify the instance
     * reference.
     */
    public void setDescription(Description[] descriptionArray) {
        //-- copy array
        m_descriptionList.removeAllElements();
        // The list is cleared first, so a null array throws NullPointerException after the old
        // descriptions are gone.
        for (int i = 0; i < descriptionArray.length; i++) {
            m_descriptionList.addElement(descriptionArray[i]);
        }
    } //-- void setDescription(Description[]) 

    /**
     * Sets the value of field 'instanceDetails'.
     * @param instanceDetails the value of field 'instanceDetails'.
     */
    public void setInstanceDetails(InstanceDetails instanceDetails) {
        m_instanceDetails = instanceDetails;
    } //-- void setInstanceDetails(InstanceDetails) 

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
        // The key is read while the cursor is still on the tModelInstanceInfo element, before
        // moving into children.
        m_tModelKey       = cursor.getAttributeStringValue (ATT_TMODEL_KEY);
        Description desc  = null;
        int i = 0;
        // i runs 0, 1, 2... until no description child matches. Descriptions are appended to
        // existing ones.
        while( loopChildElement(cursor, ELEM_DESCRIPTION, i++) ) {
            desc = new Description();
            desc.load(cursor);
            addDescription (desc);
        }
        // This object is built even when the child is absent. In that case it is dropped and the
        // field keeps its earlier value.
        InstanceDetails instanceDetails = new InstanceDetails ();
        if (CursorHelper.moveToNamedChildElement(cursor, ELEM_INSTANCE_DETAILS)) {
            instanceDetails.load(cursor);
            setInstanceDetails(instanceDetails);
            // This returns the cursor to the tModelInstanceInfo element for the caller.
            cursor.moveToParent();
        }
    } //-- load.

    @Override
    public XmlCursor unload () {

        XmlElement elem = createElement ();
        XmlFragmentEmitter out = elem.getXmlEmitter();
        out.openElement (ELEM_TMODEL_INSTANCE_INFO);
        // The key attribute is emitted before the description and instance-details children.
        emitAttribute (out, ATT_TMODEL_KEY, getTModelKey());
        emitEnum (out, enumerateDescription());
        emitObject(out, getInstanceDetails());
        out.closeElement ();
        return elem.getXmlCursor();

    }//-- unload.
}
