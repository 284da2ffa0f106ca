package com.tibco.pe.core;

/**
* 
* This interface will be implemented/used for grouping different reply actions.
*/
public interface Groupable {
	/*
	 * Gets names of group associated with this object
	 */
	public String getReplyGroup();
}
