/*
 * Listener for job-level debugger events: before and after execution, errors with a type code, job
 * table changes, active state changes, transition results, returns from calls, error transitions
 * taken and sub-processes being opened.
 */
package com.tibco.pe.debug;

public interface JobStateListener {
	public static final int NORMAL_EROR = 0;
	public static final int BIND_ERROR = 1;
	public void beforeExecution(JobState jobState);

    public void afterExecution(JobState jobState);
    
    public void errorOccurred(Exception e, String activityName, int errorType, String outputString);
	
	public abstract void jobTableUpdated(
			JobTable jobTable,boolean removed, JobState jobState);
		
	public abstract void jobStateChanged(boolean active, JobState jobState);

	public abstract void transitionEvaluated(String processDefName, String activityName, 
			boolean toBeTaken, long jobId, String transitionName);

	public abstract void returnFromCall(String processPath);
    
	public abstract void errorTransitionTaken(String activityName);
    
	public abstract void openSubProcess(String subProcessName);
}
