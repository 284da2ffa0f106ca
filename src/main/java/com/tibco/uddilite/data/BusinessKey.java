/*
 * Stores a business key as a string object and writes it out as a businessKey element through the
 * superclass.
 */
package com.tibco.uddilite.data;

import com.tibco.xml.data.cursor.XmlCursor;

import java.io.Serializable;

public class BusinessKey extends UddiStringObject implements Serializable {

public BusinessKey() {
	super();
}


/** 
 * @return XmlCursor
 */
public XmlCursor unload() {
	return super.unload(ELEM_BUSINESS_KEY);
}
}
