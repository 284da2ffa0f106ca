package com.tibco.pe.errors;

import com.tibco.pe.plugin.ConfigErrorsHelperBW;

public class CommonCode extends MessageCode{	
	public static final String COMMON_KEY = "COMMON";
	/**
	 * Holds the fully qualified name of MessageCode, not of CommonCode.
	 */
	public static final String COMMON_MESSAGE_PACKAGE = MessageCode.class.getName();
	/**
	 * Util function used to get the display name of fields.
	 * 
	 * @param resourceType
	 *            the resourceType of the field.
	 * @param propName
	 *            the property name of the field.
	 * @return the display name.
	 */
	public static String getDisplayName(String resourceType, String propName){
		// Delegates entirely, with no caching or fallback of its own.
		return ConfigErrorsHelperBW.getDisplayName(resourceType, propName);
	}	
}
