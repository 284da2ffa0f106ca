/*
 * Builds and sends a delete_business request. BusinessKey objects are collected in an ordered list
 * through the accessors; invoke() then serializes the call with unload() and publishes it with
 * DELETE_BUSINESS. unload() emits the inherited content first, followed by each key's
 * serialization in list order, all inside one new element. A non-null reply becomes a
 * DispositionReport; a null reply is returned as null.
 */
package com.tibco.uddilite.api;

import com.tibco.uddilite.data.BusinessKey;
import com.tibco.uddilite.data.DispositionReport;
import com.tibco.uddilite.data.UddiObject;
import com.tibco.xml.data.XmlFragmentEmitter;
import com.tibco.xml.data.cursor.XmlCursor;
import com.tibco.xml.soap.api.data.XmlElement;
import com.tibco.xml.soap.helpers.CursorHelper;

import java.io.Serializable;
import java.util.Enumeration;

/**
 * Class for the delete_business UDDI API call
 * 
 */
public class DeleteBusiness extends UddiUpdateCall implements Serializable {

	/**
	 * Business keys in emission order; created at declaration.
	 */
	private java.util.Vector<BusinessKey> m_businessKeyList = new java.util.Vector<BusinessKey>();

	public void addBusinessKey(BusinessKey vBusinessKey)
			throws IndexOutOfBoundsException {
		m_businessKeyList.addElement(vBusinessKey);
	}

	public void addBusinessKey(int index, BusinessKey vBusinessKey)
			throws IndexOutOfBoundsException {
		// Shifts later keys up by one; index equal to the size appends, and Vector throws for any
		// index outside 0 to size.
		m_businessKeyList.insertElementAt(vBusinessKey, index);
	}

	public java.util.Enumeration<BusinessKey> enumerateBusinessKey() {
		return m_businessKeyList.elements();
	}

	public BusinessKey getBusinessKey(int index)
			throws IndexOutOfBoundsException {
		if (index < 0 || index > m_businessKeyList.size())
			throw new IndexOutOfBoundsException();
		return m_businessKeyList.elementAt(index);
	}

	/**
	 * A fresh copy: two keys give a length-2 array, and writes into it do not reach the list.
	 */
	public BusinessKey[] getBusinessKey() {
		int size = m_businessKeyList.size();
		BusinessKey[] mArray = new BusinessKey[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = m_businessKeyList.elementAt(index);
		}
		return mArray;
	}

	public int getBusinessKeyCount() {
		return m_businessKeyList.size();
	}

	public void removeAllBusinessKey() {
		m_businessKeyList.removeAllElements();
	}

	/**
	 * Vector.elementAt throws for an index outside 0 to size-1 before anything is removed.
	 */
	public BusinessKey removeBusinessKey(int index) {
		Object obj = m_businessKeyList.elementAt(index);
		m_businessKeyList.removeElementAt(index);
		return (BusinessKey) obj;
	}

	public void setBusinessKey(int index, BusinessKey vBusinessKey)
			throws IndexOutOfBoundsException {
		// Check for index being in bounds
		if (index < 0 || index > m_businessKeyList.size())
			throw new IndexOutOfBoundsException();
		m_businessKeyList.setElementAt(vBusinessKey, index);
	}

	/**
	 * Clears first and then appends in array order, so [a, b] given [c] becomes [c]; a null array
	 * throws after the clear.
	 */
	public void setBusinessKey(BusinessKey[] bindingKeyArray) {
		// Remove all previous elements
		m_businessKeyList.removeAllElements();
		for (int i = 0; i < bindingKeyArray.length; i++)
			m_businessKeyList.addElement(bindingKeyArray[i]);
	}

	/**
	 * invoke this API, publish to server and returns the disposition report
	 * 
	 * @post returns DispositionReport object, or null if there is no result
	 */
	@Override
	protected UddiObject invoke() {

		// The request is built from the list as it stands at this call.
		XmlCursor callContent = unload();
		XmlCursor result = super.publish(DELETE_BUSINESS,
				callContent);

		// A missing reply is passed back as null rather than as a report.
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
		// Inherited content is placed before all keys.
		XmlCursor cursor = super.unload();
		if (cursor != null) {
			CursorHelper.emit(cursor, out);
		}

		// An empty list runs no iterations, leaving only the inherited content.
		if (m_businessKeyList != null || m_businessKeyList.size() > 0) {
			Enumeration<BusinessKey> enumeration = m_businessKeyList.elements();
			while (enumeration.hasMoreElements()) {
				BusinessKey pa = enumeration.nextElement();
				// A key whose unload returns null adds nothing.
				cursor = pa.unload();
				if (cursor != null)
					CursorHelper.emit(cursor, out);
			}
		}
		return message.getXmlCursor();
	}

}
