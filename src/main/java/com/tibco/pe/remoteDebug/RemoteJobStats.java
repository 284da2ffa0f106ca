/*
 * A serializable snapshot of one job: its ids, name, status, start time, process definitions,
 * current activity and starter. The public fields can be set directly or all at once through the
 * full constructor.
 */
package com.tibco.pe.remoteDebug;

import java.io.Serializable;

public class RemoteJobStats implements Serializable {

	public long id;
	public String name;
	public String trackingId;
	public String customId;
	public String status;
	public long startTime;
	public String processDef;
	public String calledProcessDef;
	public String currentActivity;
	public String starter;

	/**
	 * Leaves every field at its default: null strings and zero numbers.
	 */
	public RemoteJobStats() {
		super();
	}

	public RemoteJobStats(long id, String name,String trackingId,String customId, String status, long startTime,
		 String processDef, String calledProcessDef, String currentActivity, String starter) {
		super();
	
		this.id=id;	
		this.name=name;
		this.trackingId=trackingId;
		this.customId = customId;
		this.status=status;
		this.startTime=startTime;
		this.processDef = processDef;
		this.calledProcessDef = calledProcessDef;
		this.currentActivity=currentActivity;
		this.starter=starter;
	}

	/**
	 * The text lists every field except calledProcessDef, and startTime appears as the raw long.
	 */
	@Override
	public String toString() {
		return "JobStats { id="+id+", name="+name+", trackingId="+trackingId+", customId="+customId+", status="+
			status+", startTime="+startTime+", processDef="+processDef+", currentActivity="+currentActivity+", starter="+starter+"}";
	}
}
