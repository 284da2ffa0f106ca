/*
 * Holds an ordered list of BindingTemplate objects that is read from and written as a
 * bindingTemplates element. load appends one template for each bindingTemplate child it finds, and
 * unload wraps every stored template in list order. The add, set, remove and array methods all
 * share the same Vector, so their changes decide what unload emits.
 */
package com.tibco.uddilite.data;

import com.tibco.xml.data.XmlFragmentEmitter;
import com.tibco.xml.data.cursor.XmlCursor;
import com.tibco.xml.soap.api.data.XmlElement;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/**
 * "BindingTemplates" UDDI data structure.
 * <p>The bindingTemplates structure is a container for
 * bindingTemplate structures.
 *
 * @see BindingTemplate
 */
public class  BindingTemplates extends UddiObject implements Serializable{
   /**
    * Insertion-ordered store for every accessor; it is created empty and never reassigned.
    */
   private Vector m_bindingTemplateList=new Vector();

  public void addBindingTemplate(BindingTemplate vBindingTemplate)
     throws IndexOutOfBoundsException
  {
    m_bindingTemplateList.addElement(vBindingTemplate);
  }

  public void addBindingTemplate(int index,BindingTemplate vBindingTemplate)
     throws IndexOutOfBoundsException
  {
    m_bindingTemplateList.insertElementAt(vBindingTemplate,index);
  }

  public Enumeration enumerateBindingTemplate()
  {
    return m_bindingTemplateList.elements();
  }

  /**
   * Any index outside the list ends in an IndexOutOfBoundsException, thrown either here or by
   * Vector.elementAt.
   */
  public BindingTemplate getBindingTemplate(int index)
     throws IndexOutOfBoundsException
  {
    if (index>=0&&index<=m_bindingTemplateList.size())
        return (BindingTemplate)m_bindingTemplateList.elementAt(index);
    throw new IndexOutOfBoundsException();
  }

  /**
   * Returns a copy of the references; the array can be modified without changing the list, and an
   * empty list gives length 0.
   */
  public BindingTemplate[] getBindingTemplate()
  {
    int size=m_bindingTemplateList.size();
    BindingTemplate[] mArray=new BindingTemplate[size];
    for (int index=0;index<size;index++)
      mArray[index]=(BindingTemplate)m_bindingTemplateList.elementAt(index);
    return mArray;
  }

  public int getBindingTemplateCount()
  {
    return m_bindingTemplateList.size();
  }

  public void removeAllBindingTemplate()
  {
    m_bindingTemplateList.removeAllElements();
  }

  /**
   * The element is read before it is removed so it can be returned; an invalid index throws
   * ArrayIndexOutOfBoundsException from Vector and leaves the list unchanged.
   */
  public BindingTemplate removeBindingTemplate(int index)
  {
    Object obj=m_bindingTemplateList.elementAt(index);
    m_bindingTemplateList.removeElementAt(index);
    return (BindingTemplate)obj;
  }

  public void setBindingTemplate(int index,BindingTemplate vBindingTemplate)
     throws IndexOutOfBoundsException
  {
    if (index>=0&&index<=m_bindingTemplateList.size())
      m_bindingTemplateList.setElementAt(vBindingTemplate,index);
    else
      throw new IndexOutOfBoundsException();
  }

  /**
   * Replaces the whole list; a null array throws NullPointerException once the list is already
   * cleared.
   */
  public void setBindingTemplate(BindingTemplate[] ar)
  {
    m_bindingTemplateList.removeAllElements();
    for (int i=0;i<ar.length;i++)
      m_bindingTemplateList.addElement(ar[i]);
  }

  /**
   * Appends without clearing, so repeated loads accumulate templates; i counts 0, 1, 2 and so on
   * until loopChildElement returns false.
   */
  public void load(XmlCursor cursor)
  {
    super.load(cursor);
    int i=0;
    BindingTemplate bindingTemplate=null;
    while (loopChildElement(cursor,ELEM_BINDING_TEMPLATE,i++))
    {
      bindingTemplate=new BindingTemplate();
      bindingTemplate.load(cursor);
      addBindingTemplate(bindingTemplate);
    }
  }

  public XmlCursor unload()
  {
    XmlElement elem=createElement();
    XmlFragmentEmitter out=elem.getXmlEmitter();
    // openElement and closeElement enclose every emitted template, so the output is always one
    // bindingTemplates element, even when the list is empty.
    out.openElement(ELEM_BINDING_TEMPLATES);
    UddiObject l;
    Enumeration e;
      e = enumerateBindingTemplate();
      while (e.hasMoreElements()) {
        l = (UddiObject) e.nextElement();
        emitObject(out, l);
      }
    out.closeElement();
    return elem.getXmlCursor();
  }
}
