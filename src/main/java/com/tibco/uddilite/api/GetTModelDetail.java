/*
 * Runs a tModel-detail inquiry built from an ordered list of TModelKey objects. unload serializes
 * the keys collected by the add and set methods, in list order, into one element that declares the
 * UDDI v2 namespace. invoke sends that body through the inherited inquire and parses any reply
 * into a TModelDetail, which execute returns.
 */
package com.tibco.uddilite.api;

import com.tibco.uddilite.data.TModelDetail;
import com.tibco.uddilite.data.TModelKey;
import com.tibco.uddilite.data.UddiObject;
import com.tibco.xml.data.XmlFragmentEmitter;
import com.tibco.xml.data.cursor.XmlCursor;
import com.tibco.xml.soap.api.data.XmlElement;
import com.tibco.xml.soap.helpers.CursorHelper;

public class GetTModelDetail extends UddiCall implements java.io.Serializable {

	/**
	 * Shared by every accessor and by unload; it is created here and only cleared, never
	 * reassigned, so the null test in unload always passes.
	 */
	private java.util.Vector m_tModelKeyList = new java.util.Vector();

	public void addTModelKey(TModelKey vTModelKey) throws java.lang.IndexOutOfBoundsException {
		m_tModelKeyList.addElement(vTModelKey);
	}

	public void addTModelKey(int index, TModelKey vTModelKey) throws java.lang.IndexOutOfBoundsException {
		m_tModelKeyList.insertElementAt(vTModelKey, index);
	}

	public java.util.Enumeration enumerateTModelKey() {
		return m_tModelKeyList.elements();
	}

	/**
	 * Valid indexes run from 0 to count minus one; an index equal to the count slips past this
	 * check and is rejected by elementAt instead.
	 */
	public TModelKey getTModelKey(int index) throws java.lang.IndexOutOfBoundsException {
		if ((index < 0) || (index > m_tModelKeyList.size())) {
			throw new java.lang.IndexOutOfBoundsException();
		}
		return (TModelKey) (m_tModelKeyList.elementAt(index));
	}

	public TModelKey[] getTModelKey() {
		int size = m_tModelKeyList.size();
		TModelKey[] mArray = new TModelKey[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (TModelKey) m_tModelKeyList.elementAt(index);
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
	 * The element is fetched before removal, so a bad index throws with the list unchanged; keys
	 * after it shift down by one.
	 */
	public TModelKey removeTModelKey(int index) {
		java.lang.Object obj = m_tModelKeyList.elementAt(index);
		m_tModelKeyList.removeElementAt(index);
		return (TModelKey) obj;
	}

	public void setTModelKey(int index, TModelKey vTModelKey) throws java.lang.IndexOutOfBoundsException {
		if ((index < 0) || (index > m_tModelKeyList.size())) {
			throw new java.lang.IndexOutOfBoundsException();
		}
		m_tModelKeyList.setElementAt(vTModelKey, index);
	}

	public void setTModelKey(TModelKey[] TModelKeyArray) {
		m_tModelKeyList.removeAllElements();
		for (int i = 0; i < TModelKeyArray.length; i++) {
			m_tModelKeyList.addElement(TModelKeyArray[i]);
		}
	
	}

	/**
	 * Each string becomes the content of a new TModelKey, replacing all earlier keys; an empty
	 * array leaves the list empty.
	 */
	public void setTModelKey(String[] TModelKeyArray) {
		m_tModelKeyList.removeAllElements();
		for (int i = 0; i < TModelKeyArray.length; i++) {
			TModelKey key = new TModelKey();
			key.setContent(TModelKeyArray[i]);
			m_tModelKeyList.addElement(key);
		}		
	}

	public void load(XmlCursor cursor) {
		throw new java.lang.RuntimeException("Not Implemented");
	}

	public XmlCursor unload() {
		if ((m_tModelKeyList != null) && (m_tModelKeyList.size() != 0)) {
			XmlElement message = createElement();
			XmlFragmentEmitter out = message.getXmlEmitter();
			out.declareNamespace("urn:uddi-org:api_v2","");
			java.util.Enumeration enumeration = m_tModelKeyList.elements();
			while (enumeration.hasMoreElements()) {
				TModelKey key = (TModelKey) enumeration.nextElement();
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
		XmlCursor result = super.inquire(GET_T_MODEL_DETAIL, callContent, -1);
		// No reply means null is returned and no TModelDetail is built.
		if (result == null) {
			return null;
		}

		TModelDetail tModelDetail = new TModelDetail();
		tModelDetail.load(result);
		return tModelDetail;
	}
	
	public TModelDetail execute() throws Exception {
		return (TModelDetail) invoke();
	}
}
