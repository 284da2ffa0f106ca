/*
 * A serializable value object describing one debug event in a job. It records where the event
 * happened (process, called process, activity, transition), when it happened, a result string, an
 * optional error report, execution time, process and activity data, and a track id. Fields are
 * filled one at a time through setters after the package-private constructor, and none of the
 * setters checks its input.
 */
package com.tibco.pe.remoteDebug;

import java.io.Serializable;
import java.util.Map;

public class RemoteJobEvent implements Serializable {

	/**
	 * Each constant is built with new String, so it is a distinct object: == matches only this
	 * exact instance, while equals matches any string with the same text.
	 */
	public static final String  STAY_HERE = new String("STAY_HERE");
	public static final String  ERROR = new String("ERROR");
	public static final String  DEAD = new String("DEAD");
	public static final String  CONTINUE = new String("CONTINUE");

    public static final String  DEBUG = new String("DEBUG");
	public static final String  BYPASS = new String("BYPASS");
    
	private long when;
	private String processName;
	private String calledProcessName;
	private String activityName;
	private String transitionName;
	private String rc;
	/**
	 * This stays null unless setErrorReport is called.
	 */
	private RemoteErrorReport errorReport;
	private long executionTime;
	private int processDataNumber;
	private Map processData;
	private String activityData;
	private boolean recall;

	private int trackId;

	/**
	 * Package-private, so only code in this package creates events directly; the object then
	 * travels between processes by Java serialization.
	 */
	RemoteJobEvent() {
		
	}
	
	public String getActivityData() {
		return activityData;
	}
	public void setActivityData(String activityData) {
		this.activityData = activityData;
	}
	public String getActivityName() {
		return activityName;
	}
	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}
	public String getCalledProcessName() {
		return calledProcessName;
	}
	public void setCalledProcessName(String calledProcessName) {
		this.calledProcessName = calledProcessName;
	}
	public RemoteErrorReport getErrorReport() {
		return errorReport;
	}
	public void setErrorReport(RemoteErrorReport errorReport) {
		this.errorReport = errorReport;
	}
	public long getExecutionTime() {
		return executionTime;
	}
	public void setExecutionTime(long executionTime) {
		this.executionTime = executionTime;
	}
	public int getProcessDataNumber() {
		return processDataNumber;
	}
	public void setProcessDataNumber(int processDataNumber) {
		this.processDataNumber = processDataNumber;
	}
	public Map getProcessData() {
		return processData;
	}
	/**
	 * The map is stored by reference, not copied; the map and its contents must be serializable,
	 * or serializing the event fails.
	 */
	public void setProcessData(Map processData) {
		this.processData = processData;
	}
	public String getProcessName() {
		return processName;
	}
	public void setProcessName(String processName) {
		this.processName = processName;
	}
	public String getRc() {
		return rc;
	}
	public void setRc(String rc) {
		this.rc = rc;
	}
	public int getTrackId() {
		return trackId;
	}
	public void setTrackId(int trackId) {
		this.trackId = trackId;
	}
	public String getTransitionName() {
		return transitionName;
	}
	public void setTransitionName(String transitionName) {
		this.transitionName = transitionName;
	}
	public long getWhen() {
		return when;
	}
	public void setWhen(long when) {
		this.when = when;
	}
	public boolean isRecall() {
		return recall;
	}
	public void setRecall(boolean recall) {
		this.recall = recall;
	}
	
}
