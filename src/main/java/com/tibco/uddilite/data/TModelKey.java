package com.tibco.uddilite.data;

import com.tibco.xml.data.cursor.XmlCursor;

import java.io.Serializable;

/**
 * Key value that uniquely identifies a tModel.
 */
public class TModelKey extends UddiStringObject implements Serializable {

    @Override
    public XmlCursor unload () {
        // Delegates to the shared string logic, using ELEM_TMODEL_KEY as the element name.
        return (super.unload (ELEM_TMODEL_KEY));
    } //-- unload.
}
