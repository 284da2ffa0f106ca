/*
 * Builds and sends an add_publisherAssertions request. Callers fill an ordered list of
 * PublisherAssertion objects through the add, set and remove accessors, then invoke() serializes
 * the call with unload() and hands it to the inherited publish method with
 * ADD_PUBLISHER_ASSERTIONS. unload() writes the inherited content first and the serialized
 * assertions after it, all under one element that declares the api_v2 default namespace. A
 * non-null server reply is loaded into a DispositionReport, and a null reply is returned as null.
 * The list is read only when unload() runs, so every change must happen before invoke().
 */
package com.tibco.uddilite.api;

import com.tibco.uddilite.data.DispositionReport;
import com.tibco.uddilite.data.PublisherAssertion;
import com.tibco.uddilite.data.UddiObject;
import com.tibco.xml.data.XmlFragmentEmitter;
import com.tibco.xml.data.cursor.XmlCursor;
import com.tibco.xml.soap.api.data.XmlElement;
import com.tibco.xml.soap.helpers.CursorHelper;

import java.io.Serializable;
import java.util.Enumeration;

/**
 * Class for the add_publisherAssertions UDDI API call
 * 
 */
public class AddPublisherAssertions extends UddiUpdateCall implements
		Serializable {

	/**
	 * Assertions in the order they are emitted into the request; created at declaration, and no
	 * method here reassigns it.
	 */
	private java.util.Vector<PublisherAssertion> m_publisherAssertionList = new java.util.Vector<PublisherAssertion>();

	public void addPublisherAssertion(PublisherAssertion vPublisherAssertion)
			throws IndexOutOfBoundsException {
		m_publisherAssertionList.addElement(vPublisherAssertion);
	}

	/**
	 * Shifts later entries up by one; index 0 prepends, index equal to the size appends, and
	 * Vector throws for anything outside that range.
	 */
	public void addPublisherAssertion(int index,
			PublisherAssertion vPublisherAssertion)
			throws IndexOutOfBoundsException {
		m_publisherAssertionList.insertElementAt(vPublisherAssertion, index);
	}

	public java.util.Enumeration<PublisherAssertion> enumeratePublisherAssertion() {
		return m_publisherAssertionList.elements();
	}

	public PublisherAssertion getPublisherAssertion(int index)
			throws IndexOutOfBoundsException {
		if (index < 0 || index > m_publisherAssertionList.size())
			throw new IndexOutOfBoundsException();
		return m_publisherAssertionList.elementAt(index);
	}

	/**
	 * Copies into a new array of the current size, so writing into the returned array leaves the
	 * list unchanged; two assertions give an array of length 2 in list order.
	 */
	public PublisherAssertion[] getPublisherAssertion() {
		int size = m_publisherAssertionList.size();
		PublisherAssertion[] mArray = new PublisherAssertion[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = m_publisherAssertionList
					.elementAt(index);
		}
		return mArray;
	}

	public int getPublisherAssertionCount() {
		return m_publisherAssertionList.size();
	}

	public void removeAllPublisherAssertion() {
		m_publisherAssertionList.removeAllElements();
	}

	/**
	 * Vector.elementAt throws for an index outside 0 to size-1 before anything is removed, so a
	 * bad index leaves the list intact.
	 */
	public PublisherAssertion removePublisherAssertion(int index) {
		Object obj = m_publisherAssertionList.elementAt(index);
		m_publisherAssertionList.removeElementAt(index);
		return (PublisherAssertion) obj;
	}

	public void setPublisherAssertion(int index,
			PublisherAssertion vPublisherAssertion)
			throws IndexOutOfBoundsException {
		// Check for index being in bounds
		if (index < 0 || index > m_publisherAssertionList.size())
			throw new IndexOutOfBoundsException();
		m_publisherAssertionList.setElementAt(vPublisherAssertion, index);
	}

	/**
	 * Replaces the whole contents: a list [a, b] given [c] ends as [c]. A null array throws
	 * NullPointerException after the list has already been cleared.
	 */
	public void setPublisherAssertion(
			PublisherAssertion[] publisherAssertionArray) {
		// Remove all previous elements
		m_publisherAssertionList.removeAllElements();
		for (int i = 0; i < publisherAssertionArray.length; i++)
			m_publisherAssertionList.addElement(publisherAssertionArray[i]);
	}

	/**
	 * invoke this API, publish to server and returns the disposition report
	 * 
	 * @post returns DispositionReport object, or null if there is no result
	 */
	@Override
	protected UddiObject invoke() {

		// Serialization happens first, so the request reflects the list exactly as it stands at
		// this moment.
		XmlCursor callContent = unload();
		XmlCursor result = super.publish(ADD_PUBLISHER_ASSERTIONS,
				callContent);

		// A missing reply from publish is passed back as null rather than as an empty report.
		if (result == null)
			return null;

		DispositionReport dr = new DispositionReport();
		dr.load(result);

		return dr;
	}

	/**
	 * Internal method used by unload() method to Get the Xml representation of
	 * the PublisherAssertion list
	 * 
	 * @return the Xml cursor, or null if the list is empty
	 */
	private XmlCursor unloadPublisherAssertionList() {
		// No publisher assertions to unload, return null
		if (m_publisherAssertionList == null
				|| m_publisherAssertionList.size() == 0)
			return null;

		// A separate container element whose cursor unload() later emits into the outer message.
		XmlElement message = super.createElement();
		XmlFragmentEmitter out = message.getXmlEmitter();

		Enumeration<PublisherAssertion> enumeration = m_publisherAssertionList
				.elements();
		while (enumeration.hasMoreElements()) {
			PublisherAssertion pa = enumeration
					.nextElement();
			// An assertion whose unload returns null is skipped and adds nothing to the request.
			XmlCursor cursor = pa.unload();
			if (cursor != null)
				CursorHelper.emit(cursor, out);
		}
		return message.getXmlCursor();
	}

	@Override
	public XmlCursor unload() {

		XmlElement message = super.createElement();
		XmlFragmentEmitter out = message.getXmlEmitter();
		// Binds the empty prefix to the api_v2 namespace on the outer element, so unprefixed
		// children written below fall into that namespace.
		out.declareNamespace("urn:uddi-org:api_v2", "");
		// The inherited content is emitted before the assertions, which fixes its position in the
		// element order.
		XmlCursor cursor = super.unload();
		if (cursor != null) {
			CursorHelper.emit(cursor, out);
		}
		// Null when the list is empty, in which case only the inherited content is written.
		cursor = unloadPublisherAssertionList();
		if (cursor != null)
			CursorHelper.emit(cursor, out);

		return message.getXmlCursor();

	}

}
