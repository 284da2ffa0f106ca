/*
 * A serializable description of one execution track of a job; getFullTaskName builds a display
 * path for it.
 */
package com.tibco.pe.remoteDebug;

import java.io.Serializable;

public class RemoteTrackData implements Serializable  {

	public int id;
	public int parentId = -1;
	public String name;
	public String workflow;
	public String callStack;
	public boolean blocked;
	public String concurrencyId;

	public String transitionDestTaskName;
	public String fullTaskName;

	public String getFullTaskName() {
      	// A parentId of 0 or more marks a nested track, so callStack "P", workflow "W" and task
      	// "T" give "P>W/T". The default of -1 gives "P:T", or just "T" when callStack is null.
      	if (parentId > -1) {
      		StringBuffer buf = new StringBuffer(callStack);
      		buf.append(">");
      		buf.append(workflow);
      		buf.append("/");
      		buf.append(transitionDestTaskName);
      		return buf.toString();
      	} else {
      		if(callStack != null) {
      			return callStack+":"+transitionDestTaskName;
      		} else {
      			return transitionDestTaskName;
      		}
      	}

	}
}
