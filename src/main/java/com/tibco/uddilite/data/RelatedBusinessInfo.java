/*
 * Describes a related business as a business key, ordered lists of Name and Description objects,
 * and a list of SharedRelationships that both add methods refuse to grow past two entries. Each
 * list lives in its own Vector created in the constructor. load reads the key child and then walks
 * the name, description and sharedRelationships children in that order, appending to the lists.
 * unload emits them in the same order inside a relatedBusinessInfo element.
 */
package com.tibco.uddilite.data;

import com.tibco.xml.data.XmlFragmentEmitter;
import com.tibco.xml.data.cursor.XmlCursor;
import com.tibco.xml.soap.api.data.XmlElement;
import com.tibco.xml.soap.helpers.CursorHelper;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

public class RelatedBusinessInfo extends UddiObject implements Serializable{


//	P R I V A T E      F I E L D S
	private Vector m_nameList;
	private Vector m_descriptionList;
	private String m_businessKey;
	private Vector m_sharedRelationshipsList;

//	C O N S T R U C T O R S

    public RelatedBusinessInfo() {
    		 // All three lists start empty rather than null, which the enumerate, count, array and
    		 // unload paths rely on.
    		 m_nameList = new Vector();
    		 m_descriptionList = new Vector();
    		 m_sharedRelationshipsList = new Vector();
    }

//	P U B L I C      M E T H O D S

    public void addDescription(Description vDescription) throws IndexOutOfBoundsException {
    		m_descriptionList.addElement(vDescription);
    }

    public void addDescription(int index, Description vDescription) throws IndexOutOfBoundsException {
    		m_descriptionList.insertElementAt(vDescription, index);
    }

    public void addName(Name vName) throws IndexOutOfBoundsException {
    		m_nameList.addElement(vName);
    }

    public void addName(int index, Name vName) throws IndexOutOfBoundsException {
    		m_nameList.insertElementAt(vName, index);
    }

    public void addSharedRelationships(SharedRelationships vSharedRelationships) throws IndexOutOfBoundsException {
        
    		// The cap is checked before adding. With two entries already present, a third add
    		// throws IndexOutOfBoundsException and leaves the list unchanged; with one entry the
    		// add succeeds and makes two.
    		if ( m_sharedRelationshipsList.size() >= 2)
    			throw new IndexOutOfBoundsException();
    		
    		m_sharedRelationshipsList.addElement(vSharedRelationships);
    }

    public void addSharedRelationships(int index, SharedRelationships vSharedRelationships) throws IndexOutOfBoundsException {
    		
    		// Same two-entry cap as the appending overload. The count is checked before the index,
    		// so a full list throws even for a position that would otherwise be valid.
    		if ( m_sharedRelationshipsList.size() >= 2)
    			throw new IndexOutOfBoundsException();
    		
    		m_sharedRelationshipsList.insertElementAt(vSharedRelationships, index);
    }

    public Enumeration enumerateDescription()
    {
		return m_descriptionList.elements();
    }

    public Enumeration enumerateName()
    {
		return m_nameList.elements();
    }

    public Enumeration enumerateSharedRelationships()
    {
		return m_sharedRelationshipsList.elements();
    }

	public String getBusinessKey()	{ return m_businessKey;}

    public Description getDescription(int index) throws IndexOutOfBoundsException {
        //// check bounds for index
        if ((index < 0) || (index > m_descriptionList.size()))
            throw new IndexOutOfBoundsException();
    		return (Description) m_descriptionList.elementAt(index);
    }

    /**
     * Copies the current references into a new array of the list's size; the Description objects
     * are shared with the list, not duplicated.
     */
    public Description[] getDescription()
    {
		int size = m_descriptionList.size();
		Description[] mArray = new Description[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (Description) m_descriptionList.elementAt(index);
		}
		return mArray;
    }

    public int getDescriptionCount()
    {
		return m_descriptionList.size();
    }

    public Name getName(int index) throws IndexOutOfBoundsException {
        //// check bounds for index
        if ((index < 0) || (index > m_nameList.size()))
            throw new IndexOutOfBoundsException();
    		return (Name) m_nameList.elementAt(index);
    }

    public Name[] getName()
    {
		int size = m_nameList.size();
		Name[] mArray = new Name[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (Name) m_nameList.elementAt(index);
		}
		return mArray;
    }

    public int getNameCount()
    {
		return m_nameList.size();
    }

    public SharedRelationships getSharedRelationships(int index) throws IndexOutOfBoundsException {
        //// check bounds for index
        if ((index < 0) || (index > m_sharedRelationshipsList.size()))
            throw new IndexOutOfBoundsException();
    		return (SharedRelationships) m_sharedRelationshipsList.elementAt(index);
    }

    public SharedRelationships[] getSharedRelationships()
    {
		int size = m_sharedRelationshipsList.size();
		SharedRelationships[] mArray = new SharedRelationships[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (SharedRelationships) m_sharedRelationshipsList.elementAt(index);
		}
		return mArray;
    }

    public int getSharedRelationshipsCount()
    {
		return m_sharedRelationshipsList.size();
    }

	public void removeAllDescription()
    {
		m_descriptionList.removeAllElements();
    }

	public void removeAllName()
    {
		m_nameList.removeAllElements();
    }

	public void removeAllSharedRelationships()
    {
		m_sharedRelationshipsList.removeAllElements();
    }

    /**
     * elementAt is read first so the removed Description can be returned; later entries shift down
     * by one.
     */
    public Description removeDescription(int index)
    {
		Object obj = m_descriptionList.elementAt(index);
		m_descriptionList.removeElementAt(index);
		return (Description) obj;
    }

    public Name removeName(int index)
    {
		Object obj = m_nameList.elementAt(index);
		m_nameList.removeElementAt(index);
		return (Name) obj;
    }

    public SharedRelationships removeSharedRelationships(int index)
    {
		Object obj = m_sharedRelationshipsList.elementAt(index);
		m_sharedRelationshipsList.removeElementAt(index);
		return (SharedRelationships) obj;
    }

	public void setBusinessKey(String businessKey) { m_businessKey=businessKey;}

    public void setDescription(int index, Description vDescription) throws IndexOutOfBoundsException {
        //// check bounds for index
        if ((index < 0) || (index > m_descriptionList.size()))
            throw new IndexOutOfBoundsException();
		m_descriptionList.setElementAt(vDescription, index);
    }

    public void setDescription(Description[] descriptionArray) {
        //// Remove all elements
		m_descriptionList.removeAllElements();
        for (int i = 0; i < descriptionArray.length; i++) {
            m_descriptionList.addElement(descriptionArray[i]);
        }
    }

    public void setName(int index, Name vName) throws IndexOutOfBoundsException {
        //// check bounds for index
        if ((index < 0) || (index > m_nameList.size()))
            throw new IndexOutOfBoundsException();
		m_nameList.setElementAt(vName, index);
    }

    /**
     * Clears the name list and then appends every array element in order, so the result holds
     * exactly the array's names.
     */
    public void setName(Name[] nameArray) {
        //// Remove all elements
		m_nameList.removeAllElements();
        for (int i = 0; i < nameArray.length; i++) {
            m_nameList.addElement(nameArray[i]);
        }
    }

    /**
     * Two guards apply: the general bounds check, and a cap that refuses index 2 and above, so
     * only positions 0 and 1 can be replaced. setElementAt only overwrites an existing entry, so
     * this never grows the list.
     */
    public void setSharedRelationships(int index, SharedRelationships vSharedRelationships) throws IndexOutOfBoundsException {
        //// check bounds for index
        if ((index < 0) || (index > m_sharedRelationshipsList.size()))
            throw new IndexOutOfBoundsException();
          if ( index >= 2)
  			throw new IndexOutOfBoundsException();
        
		m_sharedRelationshipsList.setElementAt(vSharedRelationships, index);
    }

    /**
     * Unlike the add methods, this replacement applies no two-entry cap. It copies every array
     * element in order after clearing the list.
     */
    public void setSharedRelationships(SharedRelationships[] sharedRelationshipsArray) {
        //// Remove all elements
		m_sharedRelationshipsList.removeAllElements();
        for (int i = 0; i < sharedRelationshipsArray.length; i++) {
            m_sharedRelationshipsList.addElement(sharedRelationshipsArray[i]);
        }
    }

   	public void load(XmlCursor source)
	{
		super.load(source);

		// The key child is read first and the cursor moved back, so the loops below start from the
		// relatedBusinessInfo element.
		if (CursorHelper.moveToNamedChildElement(source, ELEM_BUSINESS_KEY)) {
           this.setBusinessKey(source.getStringValue());
           source.moveToParent();
		}

		UddiObject obj = null;

		int i = 0;
		// Each loop resets i to 0 and increments it on every test, asking for the first, second
		// and later children of one element name until loopChildElement returns false. obj is
		// reused across loops because each pass creates a fresh object.
		while (loopChildElement(source, ELEM_NAME, i++)) {
			obj = new Name();
			obj.load(source);
			this.addName((Name) obj);
		}

		i = 0;
		while (loopChildElement(source, ELEM_DESCRIPTION, i++)) {
			obj = new Description();
			obj.load(source);
			this.addDescription((Description) obj);
		}

		i = 0;
		// Loaded entries go through addSharedRelationships. If the list was empty before load, a
		// third sharedRelationships child makes it throw IndexOutOfBoundsException, ending load
		// with the first two already stored.
		while (loopChildElement(source, ELEM_SHARED_RELATIONSHIPS, i++)) {
			obj = new SharedRelationships();
			obj.load(source);
			this.addSharedRelationships((SharedRelationships) obj);
		}

	}

	public XmlCursor unload()
	{
		XmlElement elem = createElement();
		XmlFragmentEmitter out = elem.getXmlEmitter();

		// Emission order matches load order: key, then names, then descriptions, then shared
		// relationships. A loaded object written back therefore keeps its children grouped in that
		// sequence.
		out.openElement(ELEM_RELATED_BUSINESS_INFO);
		emitString(out, ELEM_BUSINESS_KEY, this.getBusinessKey());
		emitEnum(out, this.enumerateName());
		emitEnum(out, this.enumerateDescription());
		emitEnum(out, this.enumerateSharedRelationships());
		out.closeElement();
		return elem.getXmlCursor();
	}


//end class
}
