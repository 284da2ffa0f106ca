/*
 * Serializable record of one notify: the engine, group and key it targets, its payload and its
 * timeout. toString wraps the key in bars so that leading or trailing spaces show.
 */
package com.tibco.pe.waitnotify;

import java.io.Serializable;

public class NotifyData implements Serializable
{
	// INITIALIZATION

	public NotifyData(String e, String g, String k, Serializable d, long t)
	{
		engine = e;
		group = g;
		key = k;
		data = d;
		timeout = t; 
	}

	// EXTERNALLY USED

	public String toString()
	{
		return super.toString() + "-> Group: "+group+" Key: |"+key+"| Engine: "+engine+" Timeout: "+timeout; 
	}

	// ATTRIBUTES

	public String engine;
	public String group;
	public String key;
	public Serializable data;
	public long timeout;
}
