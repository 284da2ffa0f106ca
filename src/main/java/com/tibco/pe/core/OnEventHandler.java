/*
 * Declares a single boolean query, isRepeatable, for implementing handlers.
 */
package com.tibco.pe.core;

public interface OnEventHandler {
	
	public boolean isRepeatable();

}
