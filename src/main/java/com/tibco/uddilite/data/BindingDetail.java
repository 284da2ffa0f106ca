/*
 * Holds an ordered list of BindingTemplate objects and converts it to and from XML. load walks the
 * bindingTemplate children of the cursor's element and builds and appends one template per child.
 * unload writes a bindingDetail element that wraps every stored template. Every accessor works on
 * the one Vector, so templates added by load, by the add methods or by the array setter are
 * exactly what unload later emits, in list order.
 */
package com.tibco.uddilite.data;

import com.tibco.xml.data.XmlFragmentEmitter;
import com.tibco.xml.data.cursor.XmlCursor;
import com.tibco.xml.soap.api.data.XmlElement;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/**
 * "BindingDetail" UDDI data structure.
 * <p> The bindingDetail structure is a collection of bindingTemplate structures.
 */
public class BindingDetail extends UddiObject implements Serializable {

  /**
   * Kept in insertion order; it is created empty and never reassigned, so it is never null.
   */
  private Vector m_bindingTemplateList = new Vector();

  public void addBindingTemplate(BindingTemplate vBindingTemplate) throws IndexOutOfBoundsException {
    m_bindingTemplateList.addElement(vBindingTemplate);
  }

  public void addBindingTemplate(int index, BindingTemplate vBindingTemplate) throws IndexOutOfBoundsException {
    m_bindingTemplateList.insertElementAt(vBindingTemplate, index);
  }

  public Enumeration enumerateBindingTemplate() {
    return m_bindingTemplateList.elements();
  }

  /**
   * Any index outside the list ends in an IndexOutOfBoundsException, thrown either here or by
   * Vector.elementAt.
   */
  public BindingTemplate getBindingTemplate(int index) throws IndexOutOfBoundsException {
    if (index >= 0 && index <= m_bindingTemplateList.size())
      return (BindingTemplate) m_bindingTemplateList.elementAt(index);
    throw new IndexOutOfBoundsException();
  }

  /**
   * Copies the references into a new array, so changing the array's slots leaves the list alone,
   * though the templates themselves are shared; an empty list gives a zero-length array.
   */
  public BindingTemplate[] getBindingTemplate() {
    int size = m_bindingTemplateList.size();
    BindingTemplate[] mArray = new BindingTemplate[size];
    for (int index = 0; index < size; index++)
      mArray[index] = (BindingTemplate) m_bindingTemplateList.elementAt(index);
    return mArray;
  }

  public int getBindingTemplateCount() {
    return m_bindingTemplateList.size();
  }

  public void removeAllBindingTemplate() {
    m_bindingTemplateList.removeAllElements();
  }

  public BindingTemplate removeBindingTemplate(int index) {
    Object obj = m_bindingTemplateList.elementAt(index);
    m_bindingTemplateList.removeElementAt(index);
    return (BindingTemplate) obj;
  }

  public void setBindingTemplate(int index, BindingTemplate vBindingTemplate) throws IndexOutOfBoundsException {
    if (index >= 0 && index <= m_bindingTemplateList.size())
      m_bindingTemplateList.setElementAt(vBindingTemplate, index);
    else {
      throw new IndexOutOfBoundsException();
    }
  }

  /**
   * Clears first, so the array replaces the whole list. A null array throws NullPointerException
   * after the list has already been emptied.
   */
  public void setBindingTemplate(BindingTemplate[] ar) {
    m_bindingTemplateList.removeAllElements();
    for (int i = 0; i < ar.length; i++)
      m_bindingTemplateList.addElement(ar[i]);
  }

  /**
   * Existing entries are not cleared, so loading into a non-empty object appends. The counter i
   * runs 0, 1, 2 and so on, and each true result from loopChildElement hands the cursor to a fresh
   * BindingTemplate.
   */
  public void load(XmlCursor cursor) {
    super.load(cursor);
    int i = 0;
    BindingTemplate bindingTemplate = null;
    while (loopChildElement(cursor, ELEM_BINDING_TEMPLATE, i++)) {
      bindingTemplate = new BindingTemplate();
      bindingTemplate.load(cursor);
      addBindingTemplate(bindingTemplate);
    }
  }

  public XmlCursor unload() {
    XmlElement elem = createElement();
    XmlFragmentEmitter out = elem.getXmlEmitter();
    out.openElement(ELEM_BINDING_DETAIL);
    BindingTemplate l = null;
    Enumeration e;
    e = enumerateBindingTemplate();
    while (e.hasMoreElements()) {
      l = (BindingTemplate) e.nextElement();
      emitObject(out, l);
    }
    out.closeElement();
    return elem.getXmlCursor();
  }
}
