package com.tibco.uddilite.api;

import com.tibco.uddilite.data.DispositionReport;
import com.tibco.uddilite.data.UddiObject;
import com.tibco.xml.data.cursor.XmlCursor;

import java.io.Serializable;

/**
 * Class for the discard_authToken UDDI API call
 * 
 */
public class DiscardAuthToken extends UddiUpdateCall implements Serializable {

	/**
	 * invoke this API, publish to server and returns the disposition report
	 * 
	 * @post returns DispositionReport object, or null if there is no result
	 */
	@Override
	protected UddiObject invoke() {

		// This class adds no fields, so the message holds only what the base class unloads.
		XmlCursor callContent = unload();
		XmlCursor result = super.publish(DISCARD_AUTH_TOKEN,
				callContent);

		// Null when publish returns nothing. Otherwise the reply is read into a DispositionReport.
		if (result == null)
			return null;

		DispositionReport dr = new DispositionReport();
		dr.load(result);

		return dr;
	}

}
