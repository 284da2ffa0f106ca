package com.tibco.uddilite.api;

import com.tibco.uddilite.data.BusinessDetailExt;
import com.tibco.uddilite.data.UddiObject;
import com.tibco.xml.data.cursor.XmlCursor;

public class GetBusinessDetailExt extends GetBusinessDetail implements java.io.Serializable {
	
	/**
	 * Uses the same keys and request body as GetBusinessDetail, but sends the extended call and
	 * parses the reply into BusinessDetailExt. Callers use this rather than the inherited
	 * execute(), whose result is a BusinessDetail.
	 */
	public UddiObject invoke() {
		XmlCursor callContent = unload();
		XmlCursor result = super.inquire(GET_EXTENDED_BUSINESS_DETAIL, callContent, -1);
		if (result == null) {
			return null;
		}

		BusinessDetailExt businessDetail = new BusinessDetailExt();
		businessDetail.load(result);
		return businessDetail;
	}
	
}
