/*
 * Builds and sends a delete_service request. ServiceKey objects are kept in an ordered list
 * through the accessors; invoke() serializes the call with unload() and publishes it with
 * DELETE_SERVICE. unload() writes the inherited content into a new element and then each key's
 * serialization in list order. A non-null reply is read into a DispositionReport, and a null reply
 * returns null.
 */
package com.tibco.uddilite.api;

import com.tibco.uddilite.data.DispositionReport;
import com.tibco.uddilite.data.ServiceKey;
import com.tibco.uddilite.data.UddiObject;
import com.tibco.xml.data.XmlFragmentEmitter;
import com.tibco.xml.data.cursor.XmlCursor;
import com.tibco.xml.soap.api.data.XmlElement;
import com.tibco.xml.soap.helpers.CursorHelper;

import java.io.Serializable;
import java.util.Enumeration;

/**
 * Class for the delete_service UDDI API call
 * 
 */
public class DeleteService extends UddiUpdateCall implements Serializable {

	/**
	 * Service keys in the order they are written into the request; created at declaration.
	 */
	private java.util.Vector<ServiceKey> m_serviceKeyList = new java.util.Vector<ServiceKey>();

	public void addServiceKey(ServiceKey vServiceKey)
			throws IndexOutOfBoundsException {
		m_serviceKeyList.addElement(vServiceKey);
	}

	public void addServiceKey(int index, ServiceKey vServiceKey)
			throws IndexOutOfBoundsException {
		// Inserts at index and shifts later keys up; index equal to the size appends, and Vector
		// throws beyond that.
		m_serviceKeyList.insertElementAt(vServiceKey, index);
	}

	public java.util.Enumeration<ServiceKey> enumerateServiceKey() {
		return m_serviceKeyList.elements();
	}

	public ServiceKey getServiceKey(int index)
			throws IndexOutOfBoundsException {
		if (index < 0 || index > m_serviceKeyList.size())
			throw new IndexOutOfBoundsException();
		return m_serviceKeyList.elementAt(index);
	}

	/**
	 * A new array snapshot; three keys give length 3 in list order.
	 */
	public ServiceKey[] getServiceKey() {
		int size = m_serviceKeyList.size();
		ServiceKey[] mArray = new ServiceKey[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = m_serviceKeyList.elementAt(index);
		}
		return mArray;
	}

	public int getServiceKeyCount() {
		return m_serviceKeyList.size();
	}

	public void removeAllServiceKey() {
		m_serviceKeyList.removeAllElements();
	}

	/**
	 * Vector.elementAt throws for an index outside 0 to size-1 before anything is removed.
	 */
	public ServiceKey removeServiceKey(int index) {
		Object obj = m_serviceKeyList.elementAt(index);
		m_serviceKeyList.removeElementAt(index);
		return (ServiceKey) obj;
	}

	public void setServiceKey(int index, ServiceKey vServiceKey)
			throws IndexOutOfBoundsException {
		// Check for index being in bounds
		if (index < 0 || index > m_serviceKeyList.size())
			throw new IndexOutOfBoundsException();
		m_serviceKeyList.setElementAt(vServiceKey, index);
	}

	/**
	 * Clears first, then copies in array order; a null array throws after the clear.
	 */
	public void setServiceKey(ServiceKey[] bindingKeyArray) {
		// Remove all previous elements
		m_serviceKeyList.removeAllElements();
		for (int i = 0; i < bindingKeyArray.length; i++)
			m_serviceKeyList.addElement(bindingKeyArray[i]);
	}

	/**
	 * invoke this API, publish to server and returns the disposition report
	 * 
	 * @post returns DispositionReport object, or null if there is no result
	 */
	@Override
	protected UddiObject invoke() {

		// Serialization reads the list only here, so the keys must be set beforehand.
		XmlCursor callContent = unload();
		XmlCursor result = super.publish(DELETE_SERVICE,
				callContent);

		// A missing reply is returned as null.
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
		// Inherited content is emitted ahead of all keys.
		XmlCursor cursor = super.unload();
		if (cursor != null) {
			CursorHelper.emit(cursor, out);
		}

		// With an empty list the loop does nothing, and only the inherited content is written.
		if (m_serviceKeyList != null || m_serviceKeyList.size() > 0) {
			Enumeration<ServiceKey> enumeration = m_serviceKeyList.elements();
			while (enumeration.hasMoreElements()) {
				ServiceKey pa = enumeration.nextElement();
				// A key whose unload returns null is skipped.
				cursor = pa.unload();
				if (cursor != null)
					CursorHelper.emit(cursor, out);
			}
		}
		return message.getXmlCursor();
	}

}
