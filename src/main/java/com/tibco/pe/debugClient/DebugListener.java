/*
 * Callback contract for a debug front end: process updates, errors typed NORMAL_EROR or
 * BIND_ERROR, and job added, ended and suspended notices.
 */
package com.tibco.pe.debugClient;

public interface DebugListener {
	
	public static final int NORMAL_EROR = 0;
	public static final int BIND_ERROR = 1;

	
	public void processUpdated(ProcessState p);
	
	public void errorOccurred(ProcessState processState, Exception e, String msgCode, int errorType);
	
	public void jobAdded(JobState js, String name);
	
	public void jobEnded(JobState js, String name);
	
	public void jobSuspended(JobState js);
}
