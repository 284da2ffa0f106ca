/*
 * Declares one accessor returning an ExpandedName, named for catch lookup.
 */
package com.tibco.pe.core;

import com.tibco.xml.data.primitive.ExpandedName;

public interface OnErrorHandler {
	public ExpandedName getCatchExpandedName();
}
