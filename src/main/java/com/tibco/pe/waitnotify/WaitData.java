/*
 * Records which process id waits on which group and key; unlike NotifyData, it is not
 * Serializable.
 */
package com.tibco.pe.waitnotify;

public class WaitData
{
	public WaitData(String g, String k, Object p)
	{
		group = g;
		key = k;
		pid = p;
	}

	public String toString()
	{
		return super.toString() + "-> Group: "+group+" Key: |"+key+"|";
	}

	public String group;
	public String key;
	public Object pid;
}
