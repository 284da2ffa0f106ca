/*
 * Observer contract for job-level events: before and after execution, errors typed NORMAL_EROR or
 * BIND_ERROR, job table and active-state changes, evaluated transitions, returns from calls, taken
 * error transitions and requests to open a sub-process window.
 */
package com.tibco.pe.debugClient;

public interface JobStateListener {
	
	public static final int NORMAL_EROR = 0;
	public static final int BIND_ERROR = 1;

	
	public void beforeExecution(JobState jobState);
	
	public void afterExecution(JobState jobState);
	
	public void errorOccurred(Exception e, String msgCode, int errorType, String processDefName);
	
	public void jobTableUpdated(JobTable jobTable, boolean isRunning, JobState jobState);

	public void jobStateChanged(boolean active, JobState jobState);

	public void transitionEvaluated(String activityName, String transitionName, boolean isTaken, long jobId, String processName);

	public void returnFromCall(String processName);

	public void errorTransitionTaken(String processName);

	/* open a new sub-process window for debugging */
	public void openSubProcess(String processPath);
}
