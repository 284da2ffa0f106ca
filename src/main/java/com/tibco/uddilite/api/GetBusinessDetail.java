/*
 * Assembles a business-detail inquiry from BusinessKey objects held in order, sends it and parses
 * the answer. unload turns the list into a single element that declares the UDDI v2 namespace,
 * with one child fragment per key. invoke hands that element to the inherited inquire and loads
 * any non-null reply into a BusinessDetail, and execute only casts that result. An empty list
 * makes unload return null, and invoke passes that null on to inquire unchanged.
 */
package com.tibco.uddilite.api;

import com.tibco.uddilite.data.BusinessDetail;
import com.tibco.uddilite.data.BusinessKey;
import com.tibco.uddilite.data.UddiObject;
import com.tibco.xml.data.XmlFragmentEmitter;
import com.tibco.xml.data.cursor.XmlCursor;
import com.tibco.xml.soap.api.data.XmlElement;
import com.tibco.xml.soap.helpers.CursorHelper;

public class GetBusinessDetail extends UddiCall implements java.io.Serializable {
	
	private java.util.Vector m_businessKeyList = new java.util.Vector();
	
	public void addBusinessKey(BusinessKey vBusinessKey) throws java.lang.IndexOutOfBoundsException {
		m_businessKeyList.addElement(vBusinessKey);
	}

	public void addBusinessKey(int index, BusinessKey vBusinessKey) throws java.lang.IndexOutOfBoundsException {
		m_businessKeyList.insertElementAt(vBusinessKey, index);
	}

	/**
	 * The enumeration reads the live Vector rather than a snapshot, so changing the list while
	 * iterating changes what it yields.
	 */
	public java.util.Enumeration enumerateBusinessKey() {
		return m_businessKeyList.elements();
	}

	public BusinessKey getBusinessKey(int index) throws java.lang.IndexOutOfBoundsException {
		if ((index < 0) || (index > m_businessKeyList.size())) {
			throw new java.lang.IndexOutOfBoundsException();
		}
		return (BusinessKey) (m_businessKeyList.elementAt(index));
	}

	public BusinessKey[] getBusinessKey() {
		int size = m_businessKeyList.size();
		BusinessKey[] mArray = new BusinessKey[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (BusinessKey) m_businessKeyList.elementAt(index);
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
	 * elementAt runs first, so an out-of-range index throws before anything is removed; later keys
	 * shift down by one.
	 */
	public BusinessKey removeBusinessKey(int index) {
		java.lang.Object obj = m_businessKeyList.elementAt(index);
		m_businessKeyList.removeElementAt(index);
		return (BusinessKey) obj;
	}

	/**
	 * Overwrites rather than inserts; an index equal to the count passes the check, but
	 * setElementAt then throws.
	 */
	public void setBusinessKey(int index, BusinessKey vBusinessKey) throws java.lang.IndexOutOfBoundsException {
		if ((index < 0) || (index > m_businessKeyList.size())) {
			throw new java.lang.IndexOutOfBoundsException();
		}
		m_businessKeyList.setElementAt(vBusinessKey, index);
	}

	/**
	 * The list is cleared before the array is read, so a null array leaves it empty and then
	 * throws a NullPointerException.
	 */
	public void setBusinessKey(BusinessKey[] businessKeyArray) {
		m_businessKeyList.removeAllElements();
		for (int i = 0; i < businessKeyArray.length; i++) {
			m_businessKeyList.addElement(businessKeyArray[i]);
		}
	}
	
	public void setBusinessKey(String[] businessKeyArray) {
		m_businessKeyList.removeAllElements();
		for (int i = 0; i < businessKeyArray.length; i++) {
			BusinessKey key = new BusinessKey();
			key.setContent(businessKeyArray[i]);
			m_businessKeyList.addElement(key);
		}
		
	}

	public void load(XmlCursor cursor) {
		throw new java.lang.RuntimeException("Not Implemented");
	}

	public XmlCursor unload() {
		if ((m_businessKeyList != null) && (m_businessKeyList.size() != 0)) {
			XmlElement message = createElement();
			XmlFragmentEmitter out = message.getXmlEmitter();
			out.declareNamespace("urn:uddi-org:api_v2","");

			java.util.Enumeration enumeration = m_businessKeyList.elements();
			while (enumeration.hasMoreElements()) {
				BusinessKey key = (BusinessKey) enumeration.nextElement();
				XmlCursor cursor = key.unload();
				if (cursor != null)
					CursorHelper.emit(cursor, out);
			}
			return message.getXmlCursor();
		}
		return null;
	}

	protected UddiObject invoke() {
		XmlCursor callContent = unload();
		XmlCursor result = super.inquire(GET_BUSINESS_DETAILS, callContent, -1);
		// A null reply yields null, which execute casts and returns as is.
		if (result == null) {
			return null;
		}

		BusinessDetail businessDetail = new BusinessDetail();
		businessDetail.load(result);
		return businessDetail;
	}

	public BusinessDetail execute() throws Exception {
		return (BusinessDetail) invoke();
	}

}
