/*
 * Sends the publisher-assertions call through the inherited publish, using the body from the
 * inherited unload, and loads any non-null reply into a new PublisherAssertions; a null reply
 * gives null.
 */
package com.tibco.uddilite.api;

import com.tibco.uddilite.data.PublisherAssertions;
import com.tibco.uddilite.data.UddiObject;
import com.tibco.xml.data.cursor.XmlCursor;

public class GetPublisherAssertions extends UddiUpdateCall implements java.io.Serializable {
	
	protected UddiObject invoke() {
		XmlCursor callContent = unload();
		XmlCursor result = super.publish(GET_PUBLISHER_ASSERTIONS, callContent);
		if (result == null) {
			return null;
		}

		PublisherAssertions publisherAssertions = new PublisherAssertions();
		publisherAssertions.load(result);
		return publisherAssertions;
	}

}
