package com.tibco.pe.debugClient;

import com.tibco.pe.remoteDebug.RemoteErrorReport;

import java.io.Serializable;
import java.util.Map;

/**
 * Maintains information about an activity in its parent's process.
 * <p>
 * Note, the callstack of the process is in the form:
 *<pre>
 *   process-name /root-process-name&lt;activity-name1.process-def-name&gt;&lt;avtivity-name2.process-def-name2&gt; ....
 *</pre>
 *
 */
@SuppressWarnings({ "serial", "unchecked" })
public class ActivityState implements Serializable {

	public static final String Initialization = "Init";
	public static final String BeforeExecution = "Before";
	public static final String AfterExecution = "After";
	public static final String ExecutionBypassed = "Bypassed";
	/**
	 * Identifies that an activity returned with an ERROR
	 */
	public static final String ERROR = "ERROR";
	protected String activityInvokeName; 
	protected String activityShortName;
	protected String processPath; //the name of  the parent process containing this activity
	protected String calledProcessName; //only non-null for activities that call processes
	// Stays "Init" until the first setLatestUpdateType call.
	protected String latestUpdateType = Initialization;
	protected String inputData;
	protected RemoteErrorReport errorReport;
	protected int trackId;
	protected String transitionName;
	protected String returnCode;
	protected Map processData;
	protected ProcessState calledProcess;
	protected boolean active = false;
	protected boolean atBreak = false;
	protected boolean atBreakAfter = false;
	
	/**
	 * @param activityName string representing activity and its callstack of processes
	 */
	protected ActivityState(String activityName) {
		activityInvokeName = activityName;
		// The short name is derived once here. activityInvokeName is never reassigned, so the two
		// stay consistent.
		activityShortName = DebugUtils.getActivityShortName(activityName);
	}

	/**
	 * @return latest update type: Init, Before, After, Bypassed or ERROR
	 */
	public String getLatestUpdateType() {
		return latestUpdateType;
	}
	
	/**
	 * @return true if activity in jobs call-stack
	 */
	public boolean isActive() {
		return active;
	}
	
	/**
	 * @return true if activity is at a breakpoint before its execution
	 */
	public boolean isAtBreak() {
		return atBreak;
	}

	/**
	 * @return true if activity is at a breakpoint after its execution
	 */
	public boolean isAtBreakAfter() {
		return atBreakAfter;
	}

	/**
	 * @return fully qualified name of activity, eg: process-def-name[/start-activity.process-def-name]::activity-name
	 */
	public String getActivityName() {
		return activityInvokeName;
	}
	
	/**
	 * @return name of the called process definition if set, otherwise of the process that contains this activity.
	 */
	public String getProcessDefName() {
		// A called process name takes precedence over the containing process once
		// setCalledProcessDefName has been given a non-null value.
		if (calledProcessName != null) {
			return calledProcessName;
		}
		
		return processPath;
	}
	
	/**
	 * @return activity input data, contained in a string, or null
	 */
	public String getInputData() {
		return inputData;
	}
	
	/**
	 * @return id of track outbound from this activity
	 */
	public int getTrackId() {
		return trackId;
	}
	
	/**
	 * 
	 * @return name of guard activity traversed in call stack, or trailing transition (from pull down), eg: my-design-activity::start-activity::>>
	 */
	public String getTransitionName() {
		return transitionName;
	}
	
	/**
	 * @return exit code of the activity, if any
	 */
	public String getReturnCode() {
		return returnCode;
	}

	/**
	 * @return true if activity exited with an "ERROR"
	 */
	public boolean isErrorReturn() {
		// Comparing from the constant side makes a null returnCode give false instead of throwing.
		return ERROR.equals(returnCode);
	}
	
	/**
	 * @return state of the process this activity calls (if a subprocess activity), or null
	 */
	public ProcessState getCalledProcess() {
		return calledProcess;
	}
	
	
	/**
	 * @return process data (Map), or null if no data exists
	 */
	public Map getProcessData() {
		return processData;
	}
	
	/**
	 * @return an error report if an activity has failed, or null
	 */
	public RemoteErrorReport getErrorReport() {
		return errorReport;
	}	
	
	/**
	 * @return short form of activity name which excludes guard activities and process-def-names
	 */
	public String getShortActivityName() {
		return activityShortName;
	}

	
	/**
	 * constructs a full activity name of format: design-activity-name::guard-activity-name::transition-name
	 */
	public String getFullActivityName() {
		// Takes the text after the last '>'. If it is "sub/x" and the process def name is "sub",
		// the name's length plus one separator character (4) is skipped and "x" is returned. The
		// text must be longer than the name, or substring throws.
		int gt = activityInvokeName.lastIndexOf('>');
		// A name without '>' carries no call stack and is returned unchanged.
		if (gt < 0) {
			return activityInvokeName;
		}
		
		String afterStack = activityInvokeName.substring(gt+1);
		// Uses calledProcessName when set, otherwise processPath. A null from both throws a
		// NullPointerException on length().
		String processDef = getProcessDefName();
		int procDefLen = processDef.length();
		return afterStack.substring(procDefLen+1);
	}

	/**
	 * list the contents for tracing etc
	 */
	public void list(StringBuffer buf) {
		// Uses the platform line separator, so the text differs between operating systems.
		String lineSep = System.getProperty("line.separator");

		buf.append("    ActivityState:" + lineSep);
		buf.append("      activityShortName = " + activityShortName + lineSep);
		buf.append("      activityInvokeName = " + activityInvokeName + lineSep);
		buf.append("      processPath = " + processPath + lineSep);
		buf.append("      calledProcessName = " + calledProcessName + lineSep);
		// Only the called process definition name is listed, not its state.
		if (calledProcess != null) {
			buf.append("      calledProcess = " + calledProcess.getProcessDefName() + lineSep);
		}

		if (active) {
			buf.append("      active" + lineSep);
		}
		if (atBreak) {
			buf.append("      at break" + lineSep);
		}
		if (atBreakAfter) {
			buf.append("      at break after" + lineSep);
		}
	}
	
	// ---------- package protected methods ---------------
	
	void setLatestUpdateType(String type) {
		latestUpdateType = type;
	}
	
	void setProcessDefName (String processDefName) {
		processPath = processDefName;
	}
	
	void setCalledProcessDefName (String calledProcessName) {
		this.calledProcessName = calledProcessName;
	}
	
	void setInputData(String data) {
		inputData = data;
	}
	
	void setTrackId(int id) {
		trackId = id;
	}
	
	void setTransitionName(String name) {
		transitionName = name;
	}
	
	void setReturnCode(String code) {
		returnCode = code;
	}
	
	void setProcessData(Map data) {
		processData = data;
	}
	
	void setActive(boolean active) {
		this.active = active;
	}

	void setAtBreak(boolean atBreak) {
		this.atBreak = atBreak;
	}

	void setAtBreakAfter(boolean atBreakAfter) {
		this.atBreakAfter = atBreakAfter;
	}
	
	void setCalledProcess(ProcessState calledProcess) {
		this.calledProcess = calledProcess;
	}
	
	void setErrorReport(RemoteErrorReport errorReport) {
		this.errorReport = errorReport;
	}

}
