/*
 * Keeps an ordered collection of ServiceInfo entries in a Vector and fills it from XML. load
 * creates a ServiceInfo for each serviceInfo child of the cursor's element and appends it, so the
 * list follows document order. The add, get, set and remove methods address the same list by
 * position.
 */
package com.tibco.uddilite.data;

import com.tibco.xml.data.cursor.XmlCursor;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

public class ServiceInfos
    extends UddiObject implements Serializable
{

    /**
     * Null and repeated entries are accepted as given.
     */
    private Vector _serviceInfoList = new Vector();

    public ServiceInfos()
    {
    }


    public void addServiceInfo(ServiceInfo vServiceInfo)
        throws IndexOutOfBoundsException
    {
        _serviceInfoList.addElement(vServiceInfo);
    }

    public void addServiceInfo(int index, ServiceInfo vServiceInfo)
        throws IndexOutOfBoundsException
    {
        // Later entries move up by one; the index may equal the count to append.
        _serviceInfoList.insertElementAt(vServiceInfo, index);
    }

    public Enumeration enumerateServiceInfo()
    {
        return _serviceInfoList.elements();
    }

    public ServiceInfo getServiceInfo(int index)
        throws IndexOutOfBoundsException
    {
        if (index < 0 || index > _serviceInfoList.size()) {
            throw new IndexOutOfBoundsException();
        }
        return (ServiceInfo) _serviceInfoList.elementAt(index);
    }

    public ServiceInfo[] getServiceInfo()
    {
        int size = _serviceInfoList.size();
        ServiceInfo[] mArray = new ServiceInfo[size];
        // A snapshot array, so later changes to the list do not affect it.
        for (int index = 0; index < size; index++) {
            mArray[index] = (ServiceInfo) _serviceInfoList.elementAt(index);
        }
        return mArray;
    }

    public int getServiceInfoCount()
    {
        return _serviceInfoList.size();
    }

    public void removeAllServiceInfo()
    {
        _serviceInfoList.removeAllElements();
    }

    public ServiceInfo removeServiceInfo(int index)
    {
        // Read first because removeElementAt returns nothing; the entries after index shift down.
        Object obj = _serviceInfoList.elementAt(index);
        _serviceInfoList.removeElementAt(index);
        return (ServiceInfo) obj;
    }

    public void setServiceInfo(int index, ServiceInfo vServiceInfo)
        throws IndexOutOfBoundsException
    {
        if (index < 0 || index > _serviceInfoList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _serviceInfoList.setElementAt(vServiceInfo, index);
    }

    public void setServiceInfo(ServiceInfo[] serviceInfoArray)
    {
        // Replaces the content wholesale: clear, then append each array element in order.
        _serviceInfoList.removeAllElements();
        for (int i = 0; i < serviceInfoArray.length; i++) {
            _serviceInfoList.addElement(serviceInfoArray[i]);
        }
    }

    @Override
    public void load(XmlCursor cursor)
    {
        super.load(cursor);
        ServiceInfo serviceInfo = null;
        int i = 0;
        // Entries from an earlier load or add stay in place, so a repeated load appends rather
        // than replaces.
        while (loopChildElement(cursor, ELEM_SERVICE_INFO, i++)) {
            serviceInfo = new ServiceInfo();
            serviceInfo.load(cursor);	//Load children first.
            addServiceInfo(serviceInfo);
        }
    }

    @Override
    public XmlCursor unload()
    {
        return null;
    }
    
}
