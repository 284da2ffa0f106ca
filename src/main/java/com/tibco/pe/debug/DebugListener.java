/*
 * Callback interface for debugger observers: process updates, errors tagged with NORMAL_EROR or
 * BIND_ERROR as their type, and a job being added, ended or suspended.
 */
package com.tibco.pe.debug;

public interface DebugListener {
	public static final int NORMAL_EROR = 0;
	public static final int BIND_ERROR = 1;
	
	public void processUpdated(ProcessState state);
	
	public void errorOccurred(ProcessState processState, Exception e, String s, int type);

	public void jobAdded(JobState state,String processDefName);
	
	public void jobEnded(JobState state, String processDefName);
	
	public void jobSuspended(JobState jobState);
}
