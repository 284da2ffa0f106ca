/*
 * Prepares and runs a service-detail inquiry. Callers fill an ordered Vector of ServiceKey objects
 * through the add and set methods. unload serializes them into one request element under the UDDI
 * v2 namespace, invoke sends it with inquire and loads the reply into a ServiceDetail, and execute
 * returns that typed result. The list is read only when unload runs.
 */
package com.tibco.uddilite.api;

import com.tibco.uddilite.data.ServiceDetail;
import com.tibco.uddilite.data.ServiceKey;
import com.tibco.uddilite.data.UddiObject;
import com.tibco.xml.data.XmlFragmentEmitter;
import com.tibco.xml.data.cursor.XmlCursor;
import com.tibco.xml.soap.api.data.XmlElement;
import com.tibco.xml.soap.helpers.CursorHelper;

public class GetServiceDetail extends UddiCall implements java.io.Serializable {

	private java.util.Vector m_serviceKeyList = new java.util.Vector();

	public void addServiceKey(ServiceKey vServiceKey) throws java.lang.IndexOutOfBoundsException {
		m_serviceKeyList.addElement(vServiceKey);
	}

	/**
	 * Later keys move up one place; an index equal to the count appends, and a negative or larger
	 * one makes the Vector throw.
	 */
	public void addServiceKey(int index, ServiceKey vServiceKey) throws java.lang.IndexOutOfBoundsException {
		m_serviceKeyList.insertElementAt(vServiceKey, index);
	}

	public java.util.Enumeration enumerateServiceKey() {
		return m_serviceKeyList.elements();
	}

	public ServiceKey getServiceKey(int index) throws java.lang.IndexOutOfBoundsException {
		if ((index < 0) || (index > m_serviceKeyList.size())) {
			throw new java.lang.IndexOutOfBoundsException();
		}
		return (ServiceKey) (m_serviceKeyList.elementAt(index));
	}

	/**
	 * Returns a new array sized to the current count, holding the same ServiceKey references in
	 * list order; zero keys give an empty array.
	 */
	public ServiceKey[] getServiceKey() {
		int size = m_serviceKeyList.size();
		ServiceKey[] mArray = new ServiceKey[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (ServiceKey) m_serviceKeyList.elementAt(index);
		}
		return mArray;
	}

	public int getServiceKeyCount() {
		return m_serviceKeyList.size();
	}

	public void removeAllServiceKey() {
		m_serviceKeyList.removeAllElements();
	}

	public ServiceKey removeServiceKey(int index) {
		java.lang.Object obj = m_serviceKeyList.elementAt(index);
		m_serviceKeyList.removeElementAt(index);
		return (ServiceKey) obj;
	}

	public void setServiceKey(int index, ServiceKey vServiceKey) throws java.lang.IndexOutOfBoundsException {
		if ((index < 0) || (index > m_serviceKeyList.size())) {
			throw new java.lang.IndexOutOfBoundsException();
		}
		m_serviceKeyList.setElementAt(vServiceKey, index);
	}

	public void setServiceKey(ServiceKey[] ServiceKeyArray) {
		m_serviceKeyList.removeAllElements();
		for (int i = 0; i < ServiceKeyArray.length; i++) {
			m_serviceKeyList.addElement(ServiceKeyArray[i]);
		}
		
	}

	/**
	 * Discards existing keys, then wraps each string as the content of a new ServiceKey; for
	 * example, three strings give three keys in the same order.
	 */
	public void setServiceKey(String[] serviceKeyArray) {
		m_serviceKeyList.removeAllElements();
		for (int i = 0; i < serviceKeyArray.length; i++) {
			ServiceKey key = new ServiceKey();
			key.setContent(serviceKeyArray[i]);
			m_serviceKeyList.addElement(key);
		}		
	}

	public void load(XmlCursor cursor) {
		throw new java.lang.RuntimeException("Not Implemented");
	}

	public XmlCursor unload() {
		// Without keys no element is created and null is returned, which invoke still passes to
		// inquire.
		if ((m_serviceKeyList != null) && (m_serviceKeyList.size() != 0)) {
			XmlElement message = createElement();
			XmlFragmentEmitter out = message.getXmlEmitter();
			out.declareNamespace("urn:uddi-org:api_v2","");
			java.util.Enumeration enumeration = m_serviceKeyList.elements();
			while (enumeration.hasMoreElements()) {
				ServiceKey key = (ServiceKey) enumeration.nextElement();
				XmlCursor cursor = key.unload();
				// A key that unloads to null is skipped, so the request may hold fewer children
				// than the key count.
				if (cursor != null)
					CursorHelper.emit(cursor, out);
			}
			return message.getXmlCursor();
		}
		return null;
	}

	protected UddiObject invoke() {
		XmlCursor callContent = unload();
		XmlCursor result = super.inquire(GET_SERVICE_DETAIL, callContent, -1);
		if (result == null) {
			return null;
		}

		ServiceDetail serviceDetail = new ServiceDetail();
		serviceDetail.load(result);

		return serviceDetail;
	}
	
	public ServiceDetail execute() throws Exception {
		return (ServiceDetail) invoke();
	}}
