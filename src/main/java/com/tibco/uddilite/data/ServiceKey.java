/*
 * Represents a service key string, written out as a serviceKey element through the shared
 * string-object unload.
 */
package com.tibco.uddilite.data;

import com.tibco.xml.data.cursor.XmlCursor;

import java.io.Serializable;

public class ServiceKey
    extends UddiStringObject implements Serializable
{


    public ServiceKey()
    {
    }

    @Override
    public XmlCursor unload()
    {
        return super.unload(ELEM_SERVICE_KEY);
    }
}
