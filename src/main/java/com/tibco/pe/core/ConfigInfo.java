/*
 * A plain holder for a config argument's name, whether it is required, and its show value.
 */
package com.tibco.pe.core;

class ConfigInfo
{
	String 	configArgName;
	boolean	configArgRequired;
	String	show;

	ConfigInfo(String	configArgName,
				boolean	configArgRequired,
				String	show)
	{
		this.configArgName = configArgName;
		this.configArgRequired = configArgRequired;
		this.show = show;
	}
}
