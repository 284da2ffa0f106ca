/*
 * Interface for marking an activity pending for a job, ready with data, or waiting on a tagged
 * key.
 */
package com.tibco.pe.plugin;

public interface ActivityController
{
	void setPending(long jobId);

	boolean setReady(Object data) throws ActivityException;

	void setWaiting(String tag, String key, long timeout) throws ActivityException;

	void cancelWaiting(String tag, String key) throws ActivityException;
}
