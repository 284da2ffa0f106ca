/*
 * ActivityException subtype; each constructor hands its message, XML data and cause straight to
 * the superclass.
 */
package com.tibco.pe.plugin;

import com.tibco.xml.datamodel.XiNode;

public class TransportException extends ActivityException {

	public TransportException(String inStr) {
		super(inStr);
	}

	public TransportException(String inStr, XiNode inData, Throwable inError) {
		super(inStr, inData, inError);
	}

}
