/*
 * Collects PublisherAssertion objects in a Vector together with an authorizedName string taken
 * from an attribute. load reads the attribute and then every publisherAssertion child in document
 * order, appending each one to the list. unload writes the attribute and the list back inside a
 * publisherAssertions element. The list accessors and load share that one Vector, and load never
 * clears it, so assertions added by hand before load stay ahead of the loaded ones.
 */
package com.tibco.uddilite.data;

import com.tibco.xml.data.XmlFragmentEmitter;
import com.tibco.xml.data.cursor.XmlCursor;
import com.tibco.xml.soap.api.data.XmlElement;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

public class PublisherAssertions extends UddiObject  implements Serializable {

//	P R I V A T E    F I E L D S

	private Vector m_publisherAssertionList;
	private String m_authorizedName;


//	C O N S T R U C T O R S

    public PublisherAssertions() {
    		 m_publisherAssertionList = new Vector();
    }


//	P U B L I C    M E T H O D S

    public void addPublisherAssertion(PublisherAssertion vPublisherAssertion) throws IndexOutOfBoundsException {
    		m_publisherAssertionList.addElement(vPublisherAssertion);
    }

    public void addPublisherAssertion(int index, PublisherAssertion vPublisherAssertion) throws IndexOutOfBoundsException {
    		// insertElementAt accepts an index from 0 to the current size, shifting later entries
    		// up; a negative or larger index throws from the Vector.
    		m_publisherAssertionList.insertElementAt(vPublisherAssertion, index);
    }

    public Enumeration enumeratePublisherAssertion()
    {
		return m_publisherAssertionList.elements();
    }

	public String getAuthorizedName() { return m_authorizedName;}

    public PublisherAssertion getPublisherAssertion(int index) throws IndexOutOfBoundsException {
        //// check bounds for index
        if ((index < 0) || (index > m_publisherAssertionList.size()))
            throw new IndexOutOfBoundsException();
    		return (PublisherAssertion) m_publisherAssertionList.elementAt(index);
    }

    /**
     * Returns a new array holding the current references in list order; an empty list gives a
     * zero-length array, not null.
     */
    public PublisherAssertion[] getPublisherAssertion()
    {
		int size = m_publisherAssertionList.size();
		PublisherAssertion[] mArray = new PublisherAssertion[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (PublisherAssertion) m_publisherAssertionList.elementAt(index);
		}
		return mArray;
    }

    public int getPublisherAssertionCount()
    {
		return m_publisherAssertionList.size();
    }

	public void removeAllPublisherAssertion()
    {
		m_publisherAssertionList.removeAllElements();
    }

    /**
     * The element is fetched before removal so it can be returned; an index outside 0 to size
     * minus 1 throws from the Vector.
     */
    public PublisherAssertion removePublisherAssertion(int index)
    {
		Object obj = m_publisherAssertionList.elementAt(index);
		m_publisherAssertionList.removeElementAt(index);
		return (PublisherAssertion) obj;
    }

	public void setAuthorizedName(String authorizedName) { m_authorizedName=authorizedName;}

    public void setPublisherAssertion(int index, PublisherAssertion vPublisherAssertion) throws IndexOutOfBoundsException {
        //// check bounds for index
        if ((index < 0) || (index > m_publisherAssertionList.size()))
            throw new IndexOutOfBoundsException();
		m_publisherAssertionList.setElementAt(vPublisherAssertion, index);
    }

    /**
     * Replaces the whole list with the array's contents in array order, after clearing the list.
     */
    public void setPublisherAssertion(PublisherAssertion[] publisherAssertionArray) {
        //// Remove all elements
		m_publisherAssertionList.removeAllElements();
        for (int i = 0; i < publisherAssertionArray.length; i++) {
            m_publisherAssertionList.addElement(publisherAssertionArray[i]);
        }
    }

    public void load(XmlCursor source)
	{
		super.load(source);

		// The attribute is read from the current element before the loop moves into any
		// publisherAssertion child.
		setAuthorizedName(source.getAttributeStringValue(ATT_AUTHORIZED_NAME));

		int i = 0;

		// The index restarts at 0 on every load and rises on each test, so the n-th pass asks for
		// the n-th publisherAssertion child. Each child is parsed into a new object and appended.
		while(this.loopChildElement(source,ELEM_PUBLISHER_ASSERTION,i++))
		{
			PublisherAssertion publisherAssertion = new PublisherAssertion();
			publisherAssertion.load(source);
			this.addPublisherAssertion(publisherAssertion);
		}
	}

	public XmlCursor unload()
	{
		XmlElement elem = createElement();
		XmlFragmentEmitter out = elem.getXmlEmitter();

		out.openElement(ELEM_PUBLISHER_ASSERTIONS);
		// The attribute goes out before the child assertions, while the publisherAssertions start
		// tag is still the open element.
		emitAttribute(out, ATT_AUTHORIZED_NAME, this.getAuthorizedName());
		emitEnum(out, this.enumeratePublisherAssertion());

		out.closeElement();
		return elem.getXmlCursor();
	}

//end class
}
