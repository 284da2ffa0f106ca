/*
 * Models a postal address: three optional attributes (use type, sort code, tModel key) and an
 * ordered list of AddressLine children. load reads the attributes, then builds one AddressLine per
 * child the loop visits. unload writes the attributes and then each line back into a new element
 * and returns a cursor over it. The list accessors follow the same pattern as the other list
 * holders in this package.
 */
package com.tibco.uddilite.data;

import com.tibco.xml.data.XmlFragmentEmitter;
import com.tibco.xml.data.cursor.XmlCursor;
import com.tibco.xml.soap.api.data.XmlElement;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

public class Address extends UddiObject implements Serializable{
    private String m_useType;
    private String m_sortCode;
    private String m_tModelKey;
    /**
     * Holds only AddressLine objects, since the typed add and set methods are the only writers,
     * which keeps the getters' casts valid.
     */
    private Vector m_addressLineList = new Vector();

    public void addAddressLine(AddressLine vAddressLine)
        throws java.lang.IndexOutOfBoundsException {
   m_addressLineList.addElement(vAddressLine);
      }

  public void addAddressLine(int index, AddressLine vAddressLine)
        throws java.lang.IndexOutOfBoundsException {
      m_addressLineList.insertElementAt(vAddressLine, index);
      }


  public Enumeration enumerateAddressLine() {
      return m_addressLineList.elements();
      }

  public AddressLine getAddressLine(int index)
        throws java.lang.IndexOutOfBoundsException {
      // An index equal to the count passes this check and then fails in elementAt, which throws
      // ArrayIndexOutOfBoundsException, so any bad index still ends in an
      // IndexOutOfBoundsException.
      if ((index < 0) || (index > m_addressLineList.size())) {
          throw new IndexOutOfBoundsException();
            }
        return (AddressLine) m_addressLineList.elementAt(index);
      }

   public AddressLine[] getAddressLine() {
       int size = m_addressLineList.size();
       AddressLine[] mArray = new AddressLine[size];
       for (int index = 0; index < size; index++) {
            mArray[index] = (AddressLine)m_addressLineList.elementAt(index);
            }
       return mArray;
         }


  public int getAddressLineCount() {
      return m_addressLineList.size();
      }


  public String getSortCode(){
        return m_sortCode;
    }

  public String getTModelKey(){
        return m_tModelKey;
    }

  public String getUseType(){
        return m_useType;
    }

  public AddressLine removeAddressLine(int index) {
      Object obj = m_addressLineList.elementAt(index);
      m_addressLineList.removeElementAt(index);
       return (AddressLine) obj;
       }

  public void removeAllAddressLine() {
      m_addressLineList.removeAllElements();
      }

  public void setAddressLine(int index, AddressLine vAddressLine)
        throws java.lang.IndexOutOfBoundsException {
      if ((index < 0) || (index > m_addressLineList.size())) {
          throw new IndexOutOfBoundsException();
            }
      m_addressLineList.setElementAt(vAddressLine, index);
      }

   public void setAddressLine(AddressLine[] addressLineArray) {
      // Clearing first makes the list match the array exactly; a null array leaves the list empty
      // before the length read throws.
      m_addressLineList.removeAllElements();
         for (int i = 0; i < addressLineArray.length; i++) {
                   m_addressLineList.addElement(addressLineArray[i]);
                        }
                              }

  public void setSortCode(String sortCode){
        m_sortCode = sortCode;
    }

  public void setTModelKey(String tModelKey){
        m_tModelKey = tModelKey;
    }

  public void setUseType(String useType){
        m_useType = useType;
    }

  public void load(XmlCursor cursor){
    super.load(cursor);
        m_useType = cursor.getAttributeStringValue(ATT_USE_TYPE);
    m_sortCode = cursor.getAttributeStringValue(ATT_SORT_CODE);
    m_tModelKey = cursor.getAttributeStringValue(ATT_TMODEL_KEY);

    // load appends to the existing list without clearing it, so loading into an object that
    // already has lines keeps the old lines ahead of the new ones.
    AddressLine addressLine = null;
    // i starts at 0 and rises by one per call, and the loop stops at the first false from
    // loopChildElement; each pass makes a fresh AddressLine, so no two entries share an object.
    for (int i = 0; loopChildElement(cursor, ELEM_ADDRESS_LINE, i++); ) {
      addressLine = new AddressLine();
      addressLine.load(cursor);
      this.addAddressLine(addressLine);
    }

  }

  public XmlCursor unload(){

    XmlElement elem = createElement();
    XmlFragmentEmitter out = elem.getXmlEmitter();

    // The attributes are emitted right after the element opens and before the lines, so they
    // attach to the address element rather than to a child.
    out.openElement(ELEM_ADDRESS);
    emitAttribute(out, ATT_USE_TYPE, m_useType);
    emitAttribute(out, ATT_SORT_CODE, m_sortCode);
    emitAttribute(out, ATT_TMODEL_KEY, m_tModelKey);
    emitEnum(out, enumerateAddressLine());
    out.closeElement();

    return elem.getXmlCursor();
  }
}
