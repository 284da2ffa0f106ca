/*
 * Builds and sends a delete_tModel request. Callers collect TModelKey objects in an ordered list
 * through the accessors, then invoke() serializes the call with unload() and publishes it with
 * DELETE_T_MODEL. unload() emits the inherited content first and each key's serialization after
 * it, in list order, inside one new element. A non-null reply becomes a DispositionReport; a null
 * reply comes back as null.
 */
package com.tibco.uddilite.api;

import com.tibco.uddilite.data.DispositionReport;
import com.tibco.uddilite.data.TModelKey;
import com.tibco.uddilite.data.UddiObject;
import com.tibco.xml.data.XmlFragmentEmitter;
import com.tibco.xml.data.cursor.XmlCursor;
import com.tibco.xml.soap.api.data.XmlElement;
import com.tibco.xml.soap.helpers.CursorHelper;

import java.io.Serializable;
import java.util.Enumeration;

/**
 * Class for the delete_tModel UDDI API call
 * 
 */
public class DeleteTModel extends UddiUpdateCall implements Serializable {

	/**
	 * TModel keys in emission order; created at declaration.
	 */
	private java.util.Vector<TModelKey> m_tModelKeyList = new java.util.Vector<TModelKey>();

	public void addTModelKey(TModelKey vTModelKey)
			throws IndexOutOfBoundsException {
		m_tModelKeyList.addElement(vTModelKey);
	}

	public void addTModelKey(int index, TModelKey vTModelKey)
			throws IndexOutOfBoundsException {
		// Index 0 prepends, index equal to the size appends, and Vector throws for other indexes
		// outside the list.
		m_tModelKeyList.insertElementAt(vTModelKey, index);
	}

	public java.util.Enumeration<TModelKey> enumerateTModelKey() {
		return m_tModelKeyList.elements();
	}

	public TModelKey getTModelKey(int index) throws IndexOutOfBoundsException {
		if (index < 0 || index > m_tModelKeyList.size())
			throw new IndexOutOfBoundsException();
		return m_tModelKeyList.elementAt(index);
	}

	/**
	 * A fresh copy; two keys give a length-2 array, and writes into it do not reach the list.
	 */
	public TModelKey[] getTModelKey() {
		int size = m_tModelKeyList.size();
		TModelKey[] mArray = new TModelKey[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = m_tModelKeyList.elementAt(index);
		}
		return mArray;
	}

	public int getTModelKeyCount() {
		return m_tModelKeyList.size();
	}

	public void removeAllTModelKey() {
		m_tModelKeyList.removeAllElements();
	}

	/**
	 * Vector.elementAt throws for an index outside 0 to size-1 before the removal.
	 */
	public TModelKey removeTModelKey(int index) {
		Object obj = m_tModelKeyList.elementAt(index);
		m_tModelKeyList.removeElementAt(index);
		return (TModelKey) obj;
	}

	public void setTModelKey(int index, TModelKey vTModelKey)
			throws IndexOutOfBoundsException {
		// Check for index being in bounds
		if (index < 0 || index > m_tModelKeyList.size())
			throw new IndexOutOfBoundsException();
		m_tModelKeyList.setElementAt(vTModelKey, index);
	}

	/**
	 * Clears first and then appends in array order; a null array throws after the list is already
	 * empty.
	 */
	public void setTModelKey(TModelKey[] bindingKeyArray) {
		// Remove all previous elements
		m_tModelKeyList.removeAllElements();
		for (int i = 0; i < bindingKeyArray.length; i++)
			m_tModelKeyList.addElement(bindingKeyArray[i]);
	}

	/**
	 * invoke this API, publish to server and returns the disposition report
	 * 
	 * @post returns DispositionReport object, or null if there is no result
	 */
	@Override
	protected UddiObject invoke() {

		// The list is read here, so the keys must be set before invoke.
		XmlCursor callContent = unload();
		XmlCursor result = super.publish(DELETE_T_MODEL,
				callContent);

		// No reply means a null result.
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
		// Inherited content goes before the keys.
		XmlCursor cursor = super.unload();
		if (cursor != null) {
			CursorHelper.emit(cursor, out);
		}

		// An empty list runs no iterations, leaving only the inherited content.
		if (m_tModelKeyList != null || m_tModelKeyList.size() > 0) {
			Enumeration<TModelKey> enumeration = m_tModelKeyList.elements();
			while (enumeration.hasMoreElements()) {
				TModelKey pa = enumeration.nextElement();
				// A key whose unload returns null contributes nothing.
				cursor = pa.unload();
				if (cursor != null)
					CursorHelper.emit(cursor, out);
			}
		}
		return message.getXmlCursor();
	}

}
