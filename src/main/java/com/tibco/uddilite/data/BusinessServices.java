/*
 * Wraps an ordered list of BusinessService objects and converts it to and from a businessServices
 * XML element. load appends one BusinessService per businessService child, each loading itself
 * from the cursor, and unload emits the list back in list order inside a businessServices element.
 * The indexed methods edit the Vector in place, while the array getter and setter copy between it
 * and plain arrays.
 */
package com.tibco.uddilite.data;

import com.tibco.xml.data.XmlFragmentEmitter;
import com.tibco.xml.data.cursor.XmlCursor;
import com.tibco.xml.soap.api.data.XmlElement;

import java.io.Serializable;
import java.util.Vector;

public class BusinessServices extends UddiObject
        implements Serializable {
    //--------------------------------------------------------------------------
    // 変数
    //--------------------------------------------------------------------------

    private Vector m_businessServiceList = new Vector();

    //--------------------------------------------------------------------------
    // 内部構造
    //--------------------------------------------------------------------------

    public void addBusinessService(BusinessService vBusinessService) throws IndexOutOfBoundsException {
        m_businessServiceList.addElement(vBusinessService);
    }
    // method: addBusinessService

    public void addBusinessService(int index, BusinessService vBusinessService) throws IndexOutOfBoundsException {
        // Indices 0 to size are accepted, where size appends; anything else makes Vector throw
        // ArrayIndexOutOfBoundsException, a subclass of the declared exception.
        m_businessServiceList.insertElementAt(vBusinessService, index);
    }
    // method: addBusinessService

    public java.util.Enumeration enumerateBusinessService() {
        return m_businessServiceList.elements();
    }
    // method: enumerateBusinessService

    public BusinessService getBusinessService(int index) throws IndexOutOfBoundsException {
        if (index >= 0 && index <= m_businessServiceList.size()) {
            return (BusinessService) m_businessServiceList.elementAt(index);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }
    // method: getBusinessService

    public BusinessService[] getBusinessService() {
        // A new array on each call; its entries are the same BusinessService objects held in the
        // list.
        int count = m_businessServiceList.size();
        BusinessService mArray[] = new BusinessService[count];
        for (int i = 0; i < count; i++) {
            mArray[i] = (BusinessService) m_businessServiceList.elementAt(i);
        }
        return mArray;
    }
    // method: getBusinessService

    public int getBusinessServiceCount() {
        return m_businessServiceList.size();
    }
    // method: getBusinessServiceCount

    public void removeAllBusinessService() {
        m_businessServiceList.removeAllElements();
    }
    // method: removeAllBusinessService

    public BusinessService removeBusinessService(int index) {
        // Reading before removing means a bad index throws with the list untouched; with 3
        // services, removing index 1 returns the second and leaves 2.
        Object obj = m_businessServiceList.elementAt(index);
        m_businessServiceList.removeElementAt(index);
        return (BusinessService) obj;
    }
    // method: removeBusinessService

    public void setBusinessService(int index, BusinessService vBusinessService) throws IndexOutOfBoundsException {
        if (index >= 0 && index <= m_businessServiceList.size()) {
            m_businessServiceList.setElementAt(vBusinessService, index);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }
    // method: setBusinessService

    public void setBusinessService(BusinessService[] businessServiceArray) {
        // Drops all current services, then copies in the array's elements in order; the array
        // object is not retained.
        m_businessServiceList.removeAllElements();
        for (int i = 0; i < businessServiceArray.length; i++) {
            m_businessServiceList.addElement(businessServiceArray[i]);
        }
    }
    // method: setBusinessService


    /**
     * XMLリーダからオブジェクトモデルに変換する。
     */
    @Override
    public void load(XmlCursor r) {
        super.load(r);

        // 列挙</businessService>の変換
        BusinessService vBusinessService = null;
        // Starting from index 0, each true result from loopChildElement yields one new
        // BusinessService that loads from the cursor and is appended; entries already present are
        // kept, so the loaded services add to them.
        for (int i = 0; loopChildElement(r, ELEM_BUSINESS_SERVICE, i++);) {
            vBusinessService = new BusinessService();
            vBusinessService.load(r);
            addBusinessService(vBusinessService);
        }
    }
    // method: load

    /**
     * オブジェクトモデルからXMLリーダに変換する。
     */
    @Override
    public XmlCursor unload() {
        // Unlike CategoryBag.unload there is no check for an empty list here, so openElement and
        // closeElement always run.
        XmlElement message = createElement();
        XmlFragmentEmitter w = message.getXmlEmitter();
        // <businessServices>の変換
        w.openElement(ELEM_BUSINESS_SERVICES);

        // 列挙</businessService>の変換
        emitEnum(w, enumerateBusinessService());
        w.closeElement();
        return message.getXmlCursor();
    }
    // method: unload
}
// class: BusinessServices
