/*
 * Holds the debug state of one job: a ProcessState per call stack, the current process, break
 * markers and the step-mode flags that DebugJobListener reads on each callback. Each of step,
 * stepIn, stepOut, runTo and pause calls resetStepState before setting its own flag, so a new
 * request drops any earlier mode. The constructor creates the main process so events can be
 * handled from the start.
 */
package com.tibco.pe.debugClient;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

public class JobState implements Serializable {

	/**
	 * Maps call-stack string to ProcessState; the null key holds the main process.
	 */
	protected HashMap processStates = new HashMap();
	protected boolean step = false;
	protected boolean stepInto = false;
	protected boolean stepOut = false;
	protected boolean runTo = false;
	protected boolean pause = false;
	
	/**
	 * DebugJobListener treats a value of -1 as any track of stepProcess.
	 */
	protected int stepTrack;
	protected String stepCallStack;
	protected String stepFromActivity;
	protected String stepToPath;
	/**
	 * Shared by two modes: step fills it from a taken transition, and runTo sets it to the target
	 * activity.
	 */
	protected String stepToActivity;
	/**
	 * Group key saved when the stepped track dies or is aborted inside a group; the group's next
	 * "/start" moves stepTrack to the new track and clears it.
	 */
	protected String stepGroup;
	protected ProcessState stepProcess;	

	protected boolean active;
	protected boolean errorExit = false;
	protected boolean completed = false;
	protected long jobId;
	protected String processDefName;
	protected String jobName;
	protected ProcessState currentProcess;
	
	// process details...
	
	protected String currentBreakProcessPath;
	protected String currentBreakActivity;
	
	static final boolean Debug = false;

	private static final long serialVersionUID = -109785713408657508L;
	
	protected JobState(long jobId, String jobName, String processDefName, boolean active) {
		super();
		this.jobId = jobId;
		this.jobName = jobName;
		this.active = active;
		this.processDefName = processDefName;
		
		// The main process is stored under a null call stack, matching getProcessState for names
		// without '>'.
		this.currentProcess = createProcessState(null, jobId, processDefName);
	}

	public String getProcessDefName() {
		return processDefName;
	}
	
	/* use getProcessDefName instead */
	public String getPDName() {
		return processDefName;
	}

	public String getJobName() {
		return jobName;
	}

	public ProcessState getCurrentProcess() {
		return currentProcess;
	}

	public long getJobId() {
		return jobId;
	}
	
	public boolean isErrorExit() {
		return errorExit;
	}

	public void setErrorExit(boolean errorExit) {
		this.errorExit = errorExit;
	}

	public boolean isCompleted() {
		return completed;
	}

	public void setCompleted(boolean completed) {
		this.completed = completed;
	}

	public boolean isActive() {
		return active;
	}

	
	// this process represents the main process running 
	
	public ProcessState getMainProcess() {
		return (ProcessState) processStates.get(null);
	}

	/**
	 * Sets the current process, clearing a break-after state on the
	 * previous current activity.
	 */
	protected void setCurrentProcess(ProcessState p) {
		// Only a break-after is cleared, so a before-stop on the previous activity stays marked.
		if(currentProcess != null
			&& currentProcess.getCurrentActivity() != null) {
			ActivityState act = currentProcess.getCurrentActivity();
			if(act.atBreakAfter) {
				act.atBreak = false;
				act.atBreakAfter = false;
			}
		}	
		currentProcess = p;
	}

	protected ProcessState getProcessState(String activityName) {
		String callStack = DebugUtils.getCallStack(activityName);
		// Returns null for a call stack that has no process state yet; beforeExecution creates one
		// in that case.
		return (ProcessState) processStates.get(callStack);
	}

	protected ProcessState createProcessState(String callStack, long jobId, String processDefName) {
		ProcessState p = new ProcessState(callStack, jobId, processDefName, this);	
		// A second process state for the same call stack replaces the first.
		processStates.put(callStack, p);
		return p;
	}
	
	//---- STEP RESPONSES ----
	
	protected void step() throws Exception {
		this.step(currentProcess.currentActivity.getTrackId());
	}
	
	protected void step(int trackId) throws Exception {
		resetStepState();
		step = true;
		stepTrack = trackId;
		stepFromActivity = currentProcess.getCurrentActivity().getActivityName();
		// Left null until transitionEvaluated sees a taken transition from stepFromActivity.
		stepToActivity = null;	// not known yet...
		stepProcess = currentProcess;
	}
	
	protected void stepIn(String callStack) throws Exception {
		resetStepState();
		stepInto = true;
		stepCallStack = callStack;
		stepProcess = currentProcess;
	}
	
	protected void stepOut() throws Exception {
		resetStepState();
		stepOut = true;
		stepProcess = currentProcess;	
	}
	
	protected void runTo(String processPath, String activityName) throws Exception {
		resetStepState();
		runTo = true;
		stepToPath = processPath;
		stepToActivity = activityName;
	}
	
	protected void pause() {
		resetStepState();
		pause = true;
	}
	
	/**
	 * Clears only the mode flags; stepTrack, stepGroup and the other step fields keep their values
	 * until the next request sets them.
	 */
	protected void resetStepState() {
		step = false;
		stepInto = false;
		stepOut = false;
		runTo = false;
		pause = false;
	}

	/**
	 * Builds a text dump of the job and each of its process states, one block per process.
	 */
	public String list() {
		StringBuffer buf = new StringBuffer();

		String lineSep = System.getProperty("line.separator");
		buf.append("[JobState: id=" + jobId + ", name=" + jobName
				+ ", active=" + active
				+ ", currentProcess="
				+ currentProcess.getProcessDefName() + lineSep);
		Iterator it = processStates.values().iterator();
		while(it.hasNext()) {
			((ProcessState)it.next()).list(buf);
		}
		return buf.toString();
	}

}
