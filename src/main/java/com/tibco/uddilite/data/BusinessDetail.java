/*
 * Holds the BusinessEntity objects of a businessDetail result and converts them to and from XML.
 * load appends one BusinessEntity per businessEntity child of the cursor's element. unload passes
 * the whole list to emitEnum inside a businessDetail element. The accessors share one Vector, so
 * entries added by load or by the add and set methods are emitted in list order.
 */
package com.tibco.uddilite.data;

import com.tibco.xml.data.XmlFragmentEmitter;
import com.tibco.xml.data.cursor.XmlCursor;
import com.tibco.xml.soap.api.data.XmlElement;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/**
 * "businessDetail" UDDI data structure.
 * The businessDetail structure contains a list of businessEntity
 * data. When the list is empty no businessEntity element is emitted.
 *
 * @see BusinessEntity
 */
public class  BusinessDetail extends UddiObject implements Serializable{
   /**
    * Insertion-ordered entity store; it is created empty and never reassigned.
    */
   private Vector m_businessEntityList=new Vector();

  public void addBusinessEntity(BusinessEntity vBusinessEntity)
     throws IndexOutOfBoundsException
  {
    m_businessEntityList.addElement(vBusinessEntity);
  }

  public void addBusinessEntity(int index,BusinessEntity vBusinessEntity)
     throws IndexOutOfBoundsException
  {
    m_businessEntityList.insertElementAt(vBusinessEntity,index);
  }

  public Enumeration enumerateBusinessEntity()
  {
    return m_businessEntityList.elements();
  }

  /**
   * Any index outside the list ends in an IndexOutOfBoundsException, thrown either here or by
   * Vector.elementAt.
   */
  public BusinessEntity getBusinessEntity(int index)
     throws IndexOutOfBoundsException
  {
    if (index>=0&&index<=m_businessEntityList.size())
        return (BusinessEntity)m_businessEntityList.elementAt(index);
    throw new IndexOutOfBoundsException();
  }

  /**
   * Builds a new array of the current size holding the same entity references; an empty list gives
   * a zero-length array.
   */
  public BusinessEntity[] getBusinessEntity()
  {
    int size=m_businessEntityList.size();
    BusinessEntity[] mArray=new BusinessEntity[size];
    for (int index=0;index<size;index++)
      mArray[index]=(BusinessEntity)m_businessEntityList.elementAt(index);
    return mArray;
  }

  public int getBusinessEntityCount()
  {
    return m_businessEntityList.size();
  }

  public void removeAllBusinessEntity()
  {
    m_businessEntityList.removeAllElements();
  }

  public BusinessEntity removeBusinessEntity(int index)
  {
    Object obj=m_businessEntityList.elementAt(index);
    m_businessEntityList.removeElementAt(index);
    return (BusinessEntity)obj;
  }

  public void setBusinessEntity(int index,BusinessEntity vBusinessEntity)
     throws IndexOutOfBoundsException
  {
    if (index>=0&&index<=m_businessEntityList.size())
      m_businessEntityList.setElementAt(vBusinessEntity,index);
    else
      throw new IndexOutOfBoundsException();
  }

  /**
   * Clears before copying, so the array becomes the entire contents; a null array throws after the
   * clear.
   */
  public void setBusinessEntity(BusinessEntity[] ar)
  {
    m_businessEntityList.removeAllElements();
    for (int i=0;i<ar.length;i++)
      m_businessEntityList.addElement(ar[i]);
  }

  /**
   * Existing entities are kept and loaded ones are appended after them; each true result from
   * loopChildElement, with i counting up from 0, yields one new entity.
   */
  public void load(XmlCursor cursor)
  {
    super.load(cursor);
    int i=0;
    while (loopChildElement(cursor,ELEM_BUSINESS_ENTITY,i++))
    {
      BusinessEntity businessEntity=new BusinessEntity();
      businessEntity.load(cursor);
      addBusinessEntity(businessEntity);
    }
  }

  public XmlCursor unload()
  {
    XmlElement elem=createElement();
    XmlFragmentEmitter out=elem.getXmlEmitter();
    out.openElement(ELEM_BUSINESS_DETAIL);
      // The enumeration is taken at this moment, so the list should not be changed while unload
      // runs.
      emitEnum(out, enumerateBusinessEntity());
    out.closeElement();
    return elem.getXmlCursor();
  }
}
