/*
 * Holds an ordered list of BusinessService entries plus generic, operator and truncated values.
 * The Vector-backed add, get, set and remove methods share positions in that list. load appends a
 * BusinessService for each businessService child element in document order. In this code the
 * generic, operator and truncated fields are filled only through their setters.
 */
package com.tibco.uddilite.data;

import com.tibco.uddilite.data.types.Truncated;
import com.tibco.xml.data.cursor.XmlCursor;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

public class ServiceDetail
    extends UddiObject implements Serializable
{

    /**
     * Entries keep insertion order and are not checked for null or repeats.
     */
    private Vector _businessServiceList = new Vector();
    private String _generic;
    private String _operator;
    private Truncated _truncated;

    public ServiceDetail()
    {
    }


    public void addBusinessService(BusinessService vBusinessService)
        throws IndexOutOfBoundsException
    {
        _businessServiceList.addElement(vBusinessService);
    }

    public void addBusinessService(int index, BusinessService vBusinessService)
        throws IndexOutOfBoundsException
    {
        // insertElementAt shifts the entry at index and those after it up by one; an index equal
        // to the count appends.
        _businessServiceList.insertElementAt(vBusinessService, index);
    }

    public Enumeration enumerateBusinessService()
    {
        return _businessServiceList.elements();
    }

    public BusinessService getBusinessService(int index)
        throws IndexOutOfBoundsException
    {
        if (index < 0 || index > _businessServiceList.size()) {
            throw new IndexOutOfBoundsException();
        }
        return (BusinessService) _businessServiceList.elementAt(index);
    }

    public BusinessService[] getBusinessService()
    {
        int size = _businessServiceList.size();
        // A new array on each call, sized to the count at that moment; the list itself is not
        // exposed, though the entries are shared.
        BusinessService[] mArray = new BusinessService[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (BusinessService) _businessServiceList.elementAt(index);
        }
        return mArray;
    }

    public int getBusinessServiceCount()
    {
        return _businessServiceList.size();
    }

    @Override
    public String getGeneric()
    {
        return _generic;
    }

    @Override
    public String getOperator()
    {
        return _operator;
    }

    public Truncated getTruncated()
    {
        return _truncated;
    }

    public void removeAllBusinessService()
    {
        _businessServiceList.removeAllElements();
    }

    public BusinessService removeBusinessService(int index)
    {
        // The entry is fetched before removal because removeElementAt does not return it.
        Object obj = _businessServiceList.elementAt(index);
        _businessServiceList.removeElementAt(index);
        return (BusinessService) obj;
    }

    public void setBusinessService(int index, BusinessService vBusinessService)
        throws IndexOutOfBoundsException
    {
        if (index < 0 || index > _businessServiceList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _businessServiceList.setElementAt(vBusinessService, index);
    }

    public void setBusinessService(BusinessService[] businessServiceArray)
    {
        // Clears before copying, so the call replaces every entry, and the array order becomes the
        // list order.
        _businessServiceList.removeAllElements();
        for (int i = 0; i < businessServiceArray.length; i++) {
            _businessServiceList.addElement(businessServiceArray[i]);
        }
    }

    @Override
    public void setGeneric(String generic)
    {
        _generic = generic;
    }

    @Override
    public void setOperator(String operator)
    {
        _operator = operator;
    }


    public void setTruncated(Truncated truncated)
    {
        _truncated = truncated;
    }

    @Override
    public void load(XmlCursor cursor)
    {
        super.load(cursor);
        BusinessService businessService = null;
        int i = 0;
        // i starts at 0 and rises by one per pass; the loop stops at the first false from
        // loopChildElement, and services already held are kept.
        while (loopChildElement(cursor, ELEM_BUSINESS_SERVICE, i++)) {
            businessService = new BusinessService();
            businessService.load(cursor);	//Load children first.
            addBusinessService(businessService);
        }
    }

    @Override
    public XmlCursor unload()
    {
        return null;
    }
    
}
