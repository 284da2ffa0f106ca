/*
 * Pairs a caller group name, stored as the object's name, with an integer givingTo; toString
 * prints both.
 */
package com.tibco.pe.core;

import com.tibco.share.util.NamedObject;

public final class NeighborInfo extends NamedObject {
	public int givingTo;
	public NeighborInfo(String callerGroupName, int givingTo) {
		setName(callerGroupName);
		this.givingTo=givingTo;
	}
	
	public String toString() {
		return("NeighborInfo{ name="+getName()+", givingTo="+givingTo+" }");
	}
}
