/*
 * Builds and sends a delete_binding request. Callers gather BindingKey objects in an ordered list
 * through the accessors, then invoke() serializes the call with unload() and publishes it with
 * DELETE_BINDING. unload() writes the inherited content first and then each key's own
 * serialization, in list order, into one new element. A non-null reply is read into a
 * DispositionReport, and a null reply comes back as null.
 */
package com.tibco.uddilite.api;

import com.tibco.uddilite.data.BindingKey;
import com.tibco.uddilite.data.DispositionReport;
import com.tibco.uddilite.data.UddiObject;
import com.tibco.xml.data.XmlFragmentEmitter;
import com.tibco.xml.data.cursor.XmlCursor;
import com.tibco.xml.soap.api.data.XmlElement;
import com.tibco.xml.soap.helpers.CursorHelper;

import java.io.Serializable;
import java.util.Enumeration;

/**
 * Class for the delete_binding UDDI API call
 * 
 */
public class DeleteBinding extends UddiUpdateCall implements Serializable {

	/**
	 * Binding keys in the order they are written into the request; created at declaration.
	 */
	private java.util.Vector<BindingKey> m_bindingKeyList = new java.util.Vector<BindingKey>();

	public void addBindingKey(BindingKey vBindingKey)
			throws IndexOutOfBoundsException {
		m_bindingKeyList.addElement(vBindingKey);
	}

	public void addBindingKey(int index, BindingKey vBindingKey)
			throws IndexOutOfBoundsException {
		// Index 0 prepends, index equal to the size appends, and Vector throws for any other index
		// outside the list.
		m_bindingKeyList.insertElementAt(vBindingKey, index);
	}

	public java.util.Enumeration<BindingKey> enumerateBindingKey() {
		return m_bindingKeyList.elements();
	}

	public BindingKey getBindingKey(int index) throws IndexOutOfBoundsException {
		if (index < 0 || index > m_bindingKeyList.size())
			throw new IndexOutOfBoundsException();
		return m_bindingKeyList.elementAt(index);
	}

	/**
	 * Returns a new array snapshot; three keys give an array of length 3 in list order.
	 */
	public BindingKey[] getBindingKey() {
		int size = m_bindingKeyList.size();
		BindingKey[] mArray = new BindingKey[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = m_bindingKeyList.elementAt(index);
		}
		return mArray;
	}

	public int getBindingKeyCount() {
		return m_bindingKeyList.size();
	}

	public void removeAllBindingKey() {
		m_bindingKeyList.removeAllElements();
	}

	/**
	 * Vector.elementAt throws for an index outside 0 to size-1 before the removal, leaving the
	 * list unchanged.
	 */
	public BindingKey removeBindingKey(int index) {
		Object obj = m_bindingKeyList.elementAt(index);
		m_bindingKeyList.removeElementAt(index);
		return (BindingKey) obj;
	}

	public void setBindingKey(int index, BindingKey vBindingKey)
			throws IndexOutOfBoundsException {
		// Check for index being in bounds
		if (index < 0 || index > m_bindingKeyList.size())
			throw new IndexOutOfBoundsException();
		m_bindingKeyList.setElementAt(vBindingKey, index);
	}

	/**
	 * Clears the list first, then copies in array order; a null array throws after the clear.
	 */
	public void setBindingKey(BindingKey[] bindingKeyArray) {
		// Remove all previous elements
		m_bindingKeyList.removeAllElements();
		for (int i = 0; i < bindingKeyArray.length; i++)
			m_bindingKeyList.addElement(bindingKeyArray[i]);
	}

	/**
	 * invoke this API, publish to server and returns the disposition report
	 * 
	 * @post returns DispositionReport object, or null if there is no result
	 */
	@Override
	protected UddiObject invoke() {

		// The keys must be set before this point, because serialization reads the list only here.
		XmlCursor callContent = unload();
		XmlCursor result = super
				.publish(DELETE_BINDING, callContent);

		// No reply means no report: the caller receives null.
		if (result == null)
			return null;

		DispositionReport dr = new DispositionReport();
		dr.load(result);

		return dr;
	}

	@Override
	public XmlCursor unload() {

		XmlElement message = super.createElement();
		XmlFragmentEmitter out = message.getXmlEmitter();
		// Inherited content goes first, ahead of every key.
		XmlCursor cursor = super.unload();
		if (cursor != null) {
			CursorHelper.emit(cursor, out);
		}

		// With an empty list the loop body never runs, so only the inherited content is written.
		if (m_bindingKeyList != null || m_bindingKeyList.size() > 0) {
			Enumeration<BindingKey> enumeration = m_bindingKeyList.elements();
			while (enumeration.hasMoreElements()) {
				BindingKey pa = enumeration.nextElement();
				// A key whose unload returns null is skipped.
				cursor = pa.unload();
				if (cursor != null)
					CursorHelper.emit(cursor, out);
			}
		}
		return message.getXmlCursor();
	}

}
