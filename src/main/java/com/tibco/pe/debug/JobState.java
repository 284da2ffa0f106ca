/*
 * Debugger-side state of one job: a map from call stack to ProcessState, the process currently in
 * view, and the step mode flags and targets that DebugJobListener checks before and after each
 * activity to decide whether the job stops. The step, stepIn, stepOut, runTo and pause methods
 * each clear every mode flag first and then set their own, so after any of them exactly one mode
 * is on; a break in the listener clears them again. currentBreakActivity and
 * currentBreakProcessPath mark where the job stopped, so the next beforeExecution for that
 * activity lets it run.
 */
package com.tibco.pe.debug;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

public class JobState implements Serializable {

	/**
	 * Keyed by call stack, the text before the last '>' of an activity name; the main process uses
	 * the null key.
	 */
	protected HashMap processStates = new HashMap();
	
	protected boolean step = false;
	protected boolean stepInto = false;
	protected boolean stepOut = false;
	protected boolean runTo = false;
	protected boolean pause = false;
    
    /**
     * At -1 a step stops at the next activity of stepProcess; otherwise it stops at the next
     * activity on this track or at stepToActivity.
     */
    protected int stepTrack;
	protected String stepCallStack;
	protected String stepFromActivity;
	protected String stepToPath;
	protected String stepToActivity;
	protected String stepGroup;
	
	protected ProcessState stepProcess;
	
	protected boolean active;
	
	protected boolean errorExit = false;
	
	protected boolean completed = false;
	
	protected long jobId;
	protected String processDefName;
	protected String jobName;

	protected ProcessState currentProcess;
	
	protected String currentBreakProcessPath;
	protected String currentBreakActivity;

	final static boolean Debug = false;
	

    private static final long serialVersionUID = -109785713408657508L;
    
    protected JobState(long jobId, String jobName, String processDefName, boolean active) {		
		this.jobId = jobId;
		this.jobName = jobName;
		this.active = active;
		this.processDefName = processDefName;
		// Seeds the map with the main process under a null call stack, which getMainProcess reads
		// back.
		this.currentProcess = createProcessState(null, jobId, processDefName);
	}
    
    public String getProcessDefName() {
    	return processDefName;
    }
    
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
    public boolean isErrorExit(){
    	return errorExit;
    }
    public void setErrorExit(boolean errorExit) {
		this.errorExit = errorExit;
	}
    
    public boolean isCompleted(){
    	return completed;
    }
    public void setCompleted(boolean completed){
    	this.completed = completed;
    }

	public boolean isActive() {
		return active;
	}	
	
    public ProcessState getMainProcess() {
        return (ProcessState)processStates.get(null);
    }
    
    protected void setCurrentProcess(ProcessState currentProcess) {
    	if (this.currentProcess!=null){
            if (this.currentProcess.getCurrentActivity()!=null){
             	ActivityState act = this.currentProcess.getCurrentActivity();
             	// A break after execution ends once the current process is set again, so both
             	// break flags are cleared on the old current activity.
             	if (act.atBreakAfter){
             		//it is no longer at break
             		act.atBreak = false;
             		act.atBreakAfter = false;
             	}
            }
    	}
        this.currentProcess = currentProcess;
    }

    protected ProcessState getProcessState(String activityName) {        
        String callStack = DebugUtils.getCallStack(activityName);         
        return (ProcessState)processStates.get(callStack);
    }
    
    protected ProcessState createProcessState(String callStack, long jobId, String processName) {    	
    	ProcessState processState = new ProcessState(callStack, jobId, processName, this);
    	// Replaces any earlier state stored for the same call stack.
    	processStates.put(callStack, processState);
        return processState;
    }

    //step on the track of the current activity
    protected void step() throws Exception {
		// Needs a current activity in the current process; that activity's track becomes the step
		// track.
		step(currentProcess.currentActivity.getTrackId());
    }

    protected void step(int trackId) throws Exception {
    	resetStepState();
    	
        step = true;
        // this is the track we're using
        stepTrack = trackId;

	    stepFromActivity = currentProcess.getCurrentActivity().getActivityName();
	    
	    // Left null here; transitionEvaluated fills it with the target of the transition taken
	    // from stepFromActivity.
	    stepToActivity = null;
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
     * Clears only the mode flags; stepTrack, stepToActivity and the other targets keep their
     * values until a mode call overwrites them.
     */
    protected void resetStepState() {
		step = false;
		stepInto = false;
		stepOut = false;
		runTo = false;
		pause = false;
    }
  
	public String list(){
		StringBuffer buf = new StringBuffer();
		String lineSep = System.getProperty("line.separator");
		buf.append("[JobState: id=" + jobId + ", name=" + jobName + ", active=" + active + 
		", currentProcess=" + currentProcess.getProcessDefName()+lineSep);
		Iterator it = processStates.values().iterator();
		while(it.hasNext()){
			((ProcessState)it.next()).list(buf);
		}
		return buf.toString();
	}
}
