/*
 * Collects assertion status items into one report. load reads the operator and generic attributes
 * through the UddiObject setters, then builds one AssertionStatusItem per child the loop visits
 * and appends it. unload opens the report element and emits each item in list order. It writes no
 * operator or generic attribute, so only the items are carried through unload. The indexed list
 * methods follow the shared pattern used across this package.
 */
package com.tibco.uddilite.data;

import com.tibco.xml.data.XmlFragmentEmitter;
import com.tibco.xml.data.cursor.XmlCursor;
import com.tibco.xml.soap.api.data.XmlElement;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

public class AssertionStatusReport extends UddiObject implements Serializable{
    /**
     * Holds only AssertionStatusItem objects, since the typed add and set methods are the only
     * writers, which keeps the getters' casts valid.
     */
    private Vector m_assertionStatusItemList = new Vector();

    public void addAssertionStatusItem(AssertionStatusItem vAssertionStatusItem)
        throws java.lang.IndexOutOfBoundsException {
   m_assertionStatusItemList.addElement(vAssertionStatusItem);
      }

  public void addAssertionStatusItem(int index, AssertionStatusItem vAssertionStatusItem)
        throws java.lang.IndexOutOfBoundsException {
      m_assertionStatusItemList.insertElementAt(vAssertionStatusItem, index);
      }


  public Enumeration enumerateAssertionStatusItem() {
      return m_assertionStatusItemList.elements();
      }

  public AssertionStatusItem getAssertionStatusItem(int index)
        throws java.lang.IndexOutOfBoundsException {
      // An index equal to the count passes here and then fails in elementAt with
      // ArrayIndexOutOfBoundsException; with two items, index 2 throws there and index -1 throws
      // here.
      if ((index < 0) || (index > m_assertionStatusItemList.size())) {
          throw new IndexOutOfBoundsException();
            }
        return (AssertionStatusItem) m_assertionStatusItemList.elementAt(index);
      }

   public AssertionStatusItem[] getAssertionStatusItem() {
       int size = m_assertionStatusItemList.size();
       AssertionStatusItem[] mArray = new AssertionStatusItem[size];
       for (int index = 0; index < size; index++) {
            mArray[index] = (AssertionStatusItem)m_assertionStatusItemList.elementAt(index);
            }
       return mArray;
         }


  public int getAssertionStatusItemCount() {
      return m_assertionStatusItemList.size();
      }


  public void removeAllAssertionStatusItem() {
      m_assertionStatusItemList.removeAllElements();
      }

  public AssertionStatusItem removeAssertionStatusItem(int index) {
      // Reading before removing means a bad index throws while the list is still unchanged.
      Object obj = m_assertionStatusItemList.elementAt(index);
      m_assertionStatusItemList.removeElementAt(index);
       return (AssertionStatusItem) obj;
       }

  public void setAssertionStatusItem(int index, AssertionStatusItem vAssertionStatusItem)
        throws java.lang.IndexOutOfBoundsException {
      if ((index < 0) || (index > m_assertionStatusItemList.size())) {
          throw new IndexOutOfBoundsException();
            }
      m_assertionStatusItemList.setElementAt(vAssertionStatusItem, index);
      }

   public void setAssertionStatusItem(AssertionStatusItem[] assertionStatusItemArray) {
      // Clears and then refills in array order; a null array leaves the list empty before the
      // length read throws.
      m_assertionStatusItemList.removeAllElements();
         for (int i = 0; i < assertionStatusItemArray.length; i++) {
                   m_assertionStatusItemList.addElement(assertionStatusItemArray[i]);
                        }
                              }

  public void load(XmlCursor cursor){
        super.load(cursor);
        setOperator(cursor.getAttributeStringValue(ATT_OPERATOR));
        setGeneric(cursor.getAttributeStringValue(ATT_GENERIC));

        AssertionStatusItem asi = null;
        // The counter starts at 0 and rises on each call; items are appended after any already
        // held, so loading twice keeps both sets.
        for (int i = 0; loopChildElement(cursor, ELEM_ASSERTION_STATUS_ITEM, i++); ) {
            asi = new AssertionStatusItem();
            asi.load(cursor);
            addAssertionStatusItem(asi);
        }
    }

    public XmlCursor unload() {
        XmlElement message = createElement();
        XmlFragmentEmitter out = message.getXmlEmitter();
        out.openElement(ELEM_ASSERTION_STATUS_REPORT);
        Enumeration e = enumerateAssertionStatusItem();
        // The enumeration walks the live list, so items come out in list order; an empty list
        // gives an empty report element.
        while (e.hasMoreElements()){
            AssertionStatusItem item = (AssertionStatusItem) e.nextElement();
            emitObject(out, item);
        }
        out.closeElement();
        return message.getXmlCursor();
    }
}
