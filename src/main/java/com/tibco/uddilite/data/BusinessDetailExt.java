/*
 * Holds the BusinessEntityExt objects of an extended business detail and converts them to and from
 * XML. load appends one BusinessEntityExt per businessEntityExt child of the cursor's element.
 * unload hands the list to emitEnum inside a businessDetailExt element. Every accessor shares one
 * Vector, so additions from load, the add methods or the array setter are emitted in list order.
 */
package com.tibco.uddilite.data;

import com.tibco.xml.data.XmlFragmentEmitter;
import com.tibco.xml.data.cursor.XmlCursor;
import com.tibco.xml.soap.api.data.XmlElement;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Container for businessEntityExt structures.
 */
public class  BusinessDetailExt extends UddiObject implements Serializable{
   /**
    * Insertion-ordered store; it is created empty and never reassigned.
    */
   private Vector m_businessEntityExtList=new Vector();

  public void addBusinessEntityExt(BusinessEntityExt vBusinessEntityExt)
     throws IndexOutOfBoundsException
  {
    m_businessEntityExtList.addElement(vBusinessEntityExt);
  }

  public void addBusinessEntityExt(int index,BusinessEntityExt vBusinessEntityExt)
     throws IndexOutOfBoundsException
  {
    m_businessEntityExtList.insertElementAt(vBusinessEntityExt,index);
  }

  public Enumeration enumerateBusinessEntityExt()
  {
    return m_businessEntityExtList.elements();
  }

  /**
   * Any index outside the list ends in an IndexOutOfBoundsException, thrown either here or by
   * Vector.elementAt.
   */
  public BusinessEntityExt getBusinessEntityExt(int index)
     throws IndexOutOfBoundsException
  {
    if (index>=0&&index<=m_businessEntityExtList.size())
        return (BusinessEntityExt)m_businessEntityExtList.elementAt(index);
    throw new IndexOutOfBoundsException();
  }

  /**
   * Copies the references into a fresh array sized to the list; an empty list gives length 0.
   */
  public BusinessEntityExt[] getBusinessEntityExt()
  {
    int size=m_businessEntityExtList.size();
    BusinessEntityExt[] mArray=new BusinessEntityExt[size];
    for (int index=0;index<size;index++)
      mArray[index]=(BusinessEntityExt)m_businessEntityExtList.elementAt(index);
    return mArray;
  }

  public int getBusinessEntityExtCount()
  {
    return m_businessEntityExtList.size();
  }

  public void removeAllBusinessEntityExt()
  {
    m_businessEntityExtList.removeAllElements();
  }

  public BusinessEntityExt removeBusinessEntityExt(int index)
  {
    Object obj=m_businessEntityExtList.elementAt(index);
    m_businessEntityExtList.removeElementAt(index);
    return (BusinessEntityExt)obj;
  }

  public void setBusinessEntityExt(int index,BusinessEntityExt vBusinessEntityExt)
     throws IndexOutOfBoundsException
  {
    if (index>=0&&index<=m_businessEntityExtList.size())
      m_businessEntityExtList.setElementAt(vBusinessEntityExt,index);
    else
      throw new IndexOutOfBoundsException();
  }

  /**
   * Clears first, so the array replaces the contents; a null array throws after the list is
   * already empty.
   */
  public void setBusinessEntityExt(BusinessEntityExt[] ar)
  {
    m_businessEntityExtList.removeAllElements();
    for (int i=0;i<ar.length;i++)
      m_businessEntityExtList.addElement(ar[i]);
  }

  /**
   * Does not clear earlier entries; i runs 0, 1, 2 and so on, and each true result from
   * loopChildElement adds one new BusinessEntityExt.
   */
  public void load(XmlCursor cursor)
  {
    super.load(cursor);
    int i=0;
    while (loopChildElement(cursor,ELEM_BUSINESS_ENTITY_EXT,i++))
    {
      BusinessEntityExt businessEntityExt=new BusinessEntityExt();
      businessEntityExt.load(cursor);
      addBusinessEntityExt(businessEntityExt);
    }
  }

  public XmlCursor unload()
  {
    XmlElement elem=createElement();
    XmlFragmentEmitter out=elem.getXmlEmitter();
    out.openElement(ELEM_BUSINESS_DETAIL_EXT);
    // The enumeration is read during this call, so the list should stay unchanged until unload
    // returns.
    emitEnum(out, enumerateBusinessEntityExt());
    out.closeElement();
    return elem.getXmlCursor();
  }
}
