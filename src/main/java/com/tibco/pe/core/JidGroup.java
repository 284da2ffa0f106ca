/*
 * Mutable pair of a jid and a group name with public fields; toString gives, for example, "42 in
 * group A".
 */
package com.tibco.pe.core;

public class JidGroup
{
	public long jid;
	public String group;

	public JidGroup() {
	}
	
	public JidGroup(long jid, String group) {
		this.jid = jid;
		this.group = group;
	}

	public String toString() {
		return jid + " in group " + group;
	}
}
