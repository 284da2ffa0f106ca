/*
 * Passes the inherited unload content to publish as a registered-info call and parses a non-null
 * reply into a RegisteredInfo, returning null when publish returns null.
 */
package com.tibco.uddilite.api;

import com.tibco.uddilite.data.RegisteredInfo;
import com.tibco.uddilite.data.UddiObject;
import com.tibco.xml.data.cursor.XmlCursor;

public class GetRegisteredInfo extends UddiUpdateCall implements java.io.Serializable {

	protected UddiObject invoke() {
		XmlCursor callContent = unload();
		XmlCursor result = super.publish(GET_REGISTERED_INFO, callContent);
		if (result == null) {
			return null;
		}

		RegisteredInfo registeredInfo = new RegisteredInfo();
		registeredInfo.load(result);
		return registeredInfo;
	}

}
