/*
 * Builds a binding-detail inquiry from an ordered list of BindingKey objects and runs it. unload
 * writes every key's XML into one element under the UDDI v2 namespace. invoke passes that body to
 * the inherited inquire and parses any reply into a BindingDetail, and execute returns it. Keys
 * must be in place before execute, because the list is read only when unload runs.
 */
package com.tibco.uddilite.api;

import com.tibco.uddilite.data.BindingDetail;
import com.tibco.uddilite.data.BindingKey;
import com.tibco.uddilite.data.UddiObject;
import com.tibco.xml.data.XmlFragmentEmitter;
import com.tibco.xml.data.cursor.XmlCursor;
import com.tibco.xml.soap.api.data.XmlElement;
import com.tibco.xml.soap.helpers.CursorHelper;

public class GetBindingDetail extends UddiCall implements java.io.Serializable {

	/**
	 * Keeps insertion order, which becomes the order of keys in the request; it is created here
	 * and only ever cleared, never reassigned.
	 */
	private java.util.Vector m_bindingKeyList = new java.util.Vector();
	
	public void addBindingKey(BindingKey vBindingKey) throws java.lang.IndexOutOfBoundsException {
		m_bindingKeyList.addElement(vBindingKey);
	}

	/**
	 * Shifts later keys up; an index equal to the count appends, while a negative or larger index
	 * makes the Vector throw.
	 */
	public void addBindingKey(int index, BindingKey vBindingKey) throws java.lang.IndexOutOfBoundsException {
		m_bindingKeyList.insertElementAt(vBindingKey, index);
	}

	public java.util.Enumeration enumerateBindingKey() {
		return m_bindingKeyList.elements();
	}

	/**
	 * An index equal to the count passes this check but still fails in elementAt, so any index
	 * outside 0 to count minus one throws.
	 */
	public BindingKey getBindingKey(int index) throws java.lang.IndexOutOfBoundsException {
		if ((index < 0) || (index > m_bindingKeyList.size())) {
			throw new java.lang.IndexOutOfBoundsException();
		}
		return (BindingKey) (m_bindingKeyList.elementAt(index));
	}

	/**
	 * Copies references into a fresh array: writing into the array leaves the list alone, but the
	 * keys themselves are shared.
	 */
	public BindingKey[] getBindingKey() {
		int size = m_bindingKeyList.size();
		BindingKey[] mArray = new BindingKey[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (BindingKey) m_bindingKeyList.elementAt(index);
		}
		return mArray;
	}

	public int getBindingKeyCount() {
		return m_bindingKeyList.size();
	}

	public void removeAllBindingKey() {
		m_bindingKeyList.removeAllElements();
	}

	public BindingKey removeBindingKey(int index) {
		java.lang.Object obj = m_bindingKeyList.elementAt(index);
		m_bindingKeyList.removeElementAt(index);
		return (BindingKey) obj;
	}

	public void setBindingKey(int index, BindingKey vBindingKey) throws java.lang.IndexOutOfBoundsException {
		if ((index < 0) || (index > m_bindingKeyList.size())) {
			throw new java.lang.IndexOutOfBoundsException();
		}
		m_bindingKeyList.setElementAt(vBindingKey, index);
	}

	public void setBindingKey(BindingKey[] bindingKeyArray) {
		m_bindingKeyList.removeAllElements();
		for (int i = 0; i < bindingKeyArray.length; i++) {
			m_bindingKeyList.addElement(bindingKeyArray[i]);
		}
	}
	
	public void setBindingKey(String[] bindingKeyArray) {
		m_bindingKeyList.removeAllElements();
		for (int i = 0; i < bindingKeyArray.length; i++) {
			BindingKey key = new BindingKey();
			key.setContent(bindingKeyArray[i]);
			m_bindingKeyList.addElement(key);
		}
		
	}
	
	public void load(XmlCursor cursor) {
		throw new java.lang.RuntimeException("Not Implemented");
	}

	public XmlCursor unload() {
		if ((m_bindingKeyList != null) && (m_bindingKeyList.size() != 0)) {
			XmlElement message = createElement();
			XmlFragmentEmitter out = message.getXmlEmitter();

			out.declareNamespace("urn:uddi-org:api_v2","");
			java.util.Enumeration enumeration = m_bindingKeyList.elements();
			// Key order is kept; a key whose unload gives null contributes nothing to the request.
			while (enumeration.hasMoreElements()) {
				BindingKey key = (BindingKey) enumeration.nextElement();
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
		XmlCursor result = super.inquire(GET_BINDING_DETAILS, callContent, -1);
		if (result == null) {
			return null;
		}

		BindingDetail bindingDetail = new BindingDetail();
		bindingDetail.load(result);
		return bindingDetail;
	}
	
	public BindingDetail execute() throws Exception {
		return (BindingDetail) invoke();
	}	
}
