/*
 * Wraps a ServiceInfos collection together with generic, operator and truncated values. load reads
 * only the serviceInfos child into a new collection. In this code the other three fields are set
 * only through their setters.
 */
package com.tibco.uddilite.data;

import com.tibco.uddilite.data.types.Truncated;
import com.tibco.xml.data.cursor.XmlCursor;
import com.tibco.xml.soap.helpers.CursorHelper;

import java.io.Serializable;

public class ServiceList
    extends UddiObject implements Serializable
{

    private String _generic;
    private String _operator;
    private ServiceInfos _serviceInfos;
    private Truncated _truncated;

    public ServiceList()
    {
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

    public ServiceInfos getServiceInfos()
    {
        return _serviceInfos;
    }

    public Truncated getTruncated()
    {
        return _truncated;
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

    public void setServiceInfos(ServiceInfos serviceInfos)
    {
        _serviceInfos = serviceInfos;
    }

    public void setTruncated(Truncated truncated)
    {
        _truncated = truncated;
    }

    @Override
    public void load(XmlCursor cursor)
    {
        super.load(cursor);
        // If no serviceInfos child exists, the field keeps its earlier value, which is null on a
        // new object.
        if (CursorHelper.moveToNamedChildElement(cursor, ELEM_SERVICE_INFOS)) {
            _serviceInfos = new ServiceInfos();
            _serviceInfos.load(cursor);
            // Returns the cursor to the list element after the nested load has moved it onto the
            // child.
            cursor.moveToParent();
        }
    }

    @Override
    public XmlCursor unload()
    {
        return null;
    }
    
}
