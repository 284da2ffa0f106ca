/*
 * Activity control for one job track that also collects the resource ids its activity uses;
 * setReady clears the active flag before the base class marks the track ready with a null
 * argument.
 */
package com.tibco.pe.core;

import java.util.HashSet;
import java.util.Set;

public class ResourceActivityController extends ActivityControl {
	HashSet activityResourceIds = new HashSet();

	public ResourceActivityController(Job job, int tid) {
		super(job, tid);
	}

	public void setReady() {
		active = false; // mark as inactive

		super.setReady(null);
	}       

	public Set getActivityResourceIds() {
		return activityResourceIds;
	}

	public void addActivityResourceId(String id) {
		activityResourceIds.add(id);
	}

	public boolean isActive() {
		return active;
	}

	public String getJobId() {
		return Long.toString(job.getId());
	}

	public long getJobIdAsLong() {
		return job.getId();
	}

	public int getTrackId() {
		return tid;
	}
}
