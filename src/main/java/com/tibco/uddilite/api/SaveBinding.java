/*
 * Builds and sends a save-binding publish request from an ordered list of BindingTemplate objects.
 * unload writes the inherited UddiUpdateCall content first and then each template's XML into one
 * element. invoke sends it through publish and parses the reply into a BindingDetail. Unlike the
 * inquiry calls, unload always returns a cursor, even when no templates were added.
 */
package com.tibco.uddilite.api;

import com.tibco.uddilite.data.BindingDetail;
import com.tibco.uddilite.data.BindingTemplate;
import com.tibco.uddilite.data.UddiObject;
import com.tibco.xml.data.XmlFragmentEmitter;
import com.tibco.xml.data.cursor.XmlCursor;
import com.tibco.xml.soap.api.data.XmlElement;
import com.tibco.xml.soap.helpers.CursorHelper;

public class SaveBinding extends UddiUpdateCall implements java.io.Serializable {

	/**
	 * Created here and never reassigned; each accessor and unload work on this one Vector.
	 */
	private java.util.Vector m_bindingTemplateList = new java.util.Vector();

	public void addBindingTemplate(BindingTemplate vBindingTemplate) throws java.lang.IndexOutOfBoundsException {
		m_bindingTemplateList.addElement(vBindingTemplate);
	}
	
	public void addBindingTemplate(int index, BindingTemplate vBindingTemplate) throws java.lang.IndexOutOfBoundsException {
		m_bindingTemplateList.insertElementAt(vBindingTemplate, index);
	}
	
	public java.util.Enumeration enumerateBindingTemplate() {
		return m_bindingTemplateList.elements();
	}
	
	public BindingTemplate getBindingTemplate(int index) throws java.lang.IndexOutOfBoundsException {
		if ((index < 0) || (index > m_bindingTemplateList.size())) {
			throw new java.lang.IndexOutOfBoundsException();
		}
		return (BindingTemplate) (m_bindingTemplateList.elementAt(index));
	}
	
	public BindingTemplate[] getBindingTemplate() {
		int size = m_bindingTemplateList.size();
		BindingTemplate[] mArray = new BindingTemplate[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (BindingTemplate) m_bindingTemplateList.elementAt(index);
		}
		return mArray;
	}
	
	public int getBindingTemplateCount() {
		return m_bindingTemplateList.size();
	}
	
	public void removeAllBindingTemplate() {
		m_bindingTemplateList.removeAllElements();
	}
	
	/**
	 * An out-of-range index throws from elementAt before anything is removed; later templates move
	 * down one place.
	 */
	public BindingTemplate removeBindingTemplate(int index) {
		java.lang.Object obj = m_bindingTemplateList.elementAt(index);
		m_bindingTemplateList.removeElementAt(index);
		return (BindingTemplate) obj;
	}
	
	public void setBindingTemplate(int index, BindingTemplate vBindingTemplate) throws java.lang.IndexOutOfBoundsException {
		if ((index < 0) || (index > m_bindingTemplateList.size())) {
			throw new java.lang.IndexOutOfBoundsException();
		}
		m_bindingTemplateList.setElementAt(vBindingTemplate, index);
	}
	
	/**
	 * Clears the list before reading the array, so a null array leaves no templates and then
	 * throws a NullPointerException.
	 */
	public void setBindingTemplate(BindingTemplate[] bindingTemplateArray) {
		m_bindingTemplateList.removeAllElements();
		for (int i = 0; i < bindingTemplateArray.length; i++) {
			m_bindingTemplateList.addElement(bindingTemplateArray[i]);
		}
	}

	protected UddiObject invoke() {
		XmlCursor callContent = unload();
		XmlCursor result = super.publish(SAVE_BINDING, callContent);
		// A null reply from publish yields null and no BindingDetail.
		if (result == null) {
			return null;
		}

		BindingDetail bindingDetail = new BindingDetail();
		bindingDetail.load(result);
		return bindingDetail;
	}

	public XmlCursor unload() {
		XmlElement message = createElement();
		XmlFragmentEmitter out = message.getXmlEmitter();

		// The inherited content goes first so it precedes every template in the request; a null
		// cursor from super.unload adds nothing.
		XmlCursor cursor = super.unload();
		if (cursor != null)
			CursorHelper.emit(cursor, out);

		if ((m_bindingTemplateList != null) || (m_bindingTemplateList.size() > 0)) {
			java.util.Enumeration enumeration = m_bindingTemplateList.elements();
			while (enumeration.hasMoreElements()) {
				 // Each template's XML follows in list order; one whose unload gives null is left
				 // out.
				 BindingTemplate bindingTemplate = (BindingTemplate) enumeration.nextElement();
				cursor = bindingTemplate.unload();
				if (cursor != null)
					CursorHelper.emit(cursor, out);
			}
		}
		
		return message.getXmlCursor();
	}

}
