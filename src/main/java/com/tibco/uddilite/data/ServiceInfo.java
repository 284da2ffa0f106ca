/*
 * Describes one service by its service key, its owning business key and an ordered list of Name
 * entries. load takes both keys from attributes of the cursor's element and appends a Name for
 * each name child in document order. The list methods work by position on the same Vector.
 */
package com.tibco.uddilite.data;

import com.tibco.xml.data.cursor.XmlCursor;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

public class ServiceInfo
    extends UddiObject implements Serializable
{

    private Vector  _nameList = new Vector();
    private String  _serviceKey;
    private String  _businessKey;

    public ServiceInfo()
    {
    }


    public void addName(Name vName)
        throws IndexOutOfBoundsException
    {
        _nameList.addElement(vName);
    }

    public void addName(int index, Name vName)
        throws IndexOutOfBoundsException
    {
        // Inserts at index and moves later names up; an index equal to the count appends at the
        // end.
        _nameList.insertElementAt(vName, index);
    }

    public Enumeration enumerateName()
    {
        return _nameList.elements();
    }

    public String getBusinessKey()
    {
        return _businessKey;
    }

    public Name getName(int index)
        throws IndexOutOfBoundsException
    {
        if (index < 0 || index > _nameList.size()) {
            throw new IndexOutOfBoundsException();
        }
        return (Name) _nameList.elementAt(index);
    }

    public Name[] getName()
    {
        int size = _nameList.size();
        // Builds a separate array of the current names, so resizing the list later leaves this
        // array unchanged.
        Name[] mArray = new Name[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (Name) _nameList.elementAt(index);
        }
        return mArray;
    }

    public int getNameCount()
    {
        return _nameList.size();
    }

    public String getServiceKey()
    {
        return _serviceKey;
    }

    public void removeAllName()
    {
        _nameList.removeAllElements();
    }

    public Name removeName(int index)
    {
        Object obj = _nameList.elementAt(index);
        _nameList.removeElementAt(index);
        return (Name) obj;
    }

    public void setBusinessKey(String businessKey)
    {
        _businessKey = businessKey;
    }

    public void setName(int index, Name vName)
        throws IndexOutOfBoundsException
    {
        if (index < 0 || index > _nameList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _nameList.setElementAt(vName, index);
    }

    public void setName(Name[] nameArray)
    {
        // Clearing first makes this a full replacement; a null array throws after the clear and
        // leaves no names.
        _nameList.removeAllElements();
        for (int i = 0; i < nameArray.length; i++) {
            _nameList.addElement(nameArray[i]);
        }
    }

    public void setServiceKey(String serviceKey)
    {
        _serviceKey = serviceKey;
    }

    @Override
    public void load(XmlCursor cursor)
    {
        super.load(cursor);
        // Both keys are overwritten on every load, taking whatever getAttributeStringValue returns
        // when an attribute is absent.
        _serviceKey = cursor.getAttributeStringValue(ATT_SERVICE_KEY);
        _businessKey = cursor.getAttributeStringValue(ATT_BUSINESS_KEY);
        Name name = null;
        int i = 0;
        
        // The position index begins at 0 and increases after each call; names already in the list
        // are kept, so loading twice appends a second copy.
        while(loopChildElement(cursor, ELEM_NAME,i++)){
            name = new Name();
            name.load(cursor);	//Load children first.
            addName(name);
        }
        
    }

    @Override
    public XmlCursor unload()
    {
        return null;
    }
}
