/*
 * Process context handed to an activity that runs in its own thread. Nearly every call forwards to
 * the owning Job, so held resources, checked objects and event contexts set here are shared with
 * the job. The calls that need the invoking position (invocation name, transaction id, full call
 * name) use the Track captured at construction. getActivityController refuses with a runtime
 * exception, and setEventContext writes straight into the job's eventContext map, creating it on
 * first use.
 */
package com.tibco.pe.core;

import com.tibco.pe.plugin.ActivityController;
import com.tibco.pe.plugin.ActivityException;
import com.tibco.pe.plugin.EventContext;
import com.tibco.pe.plugin.NamedProcessResource;
import com.tibco.pe.plugin.ProcessContext;
import com.tibco.pe.plugin.ProcessResource;
import com.tibco.pe.plugin.TransactionResource;
import com.tibco.sdk.MTrackingInfo;
import com.tibco.xml.schema.SmNamespaceProvider;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Vector;

final class SeparateThreadProcessContext implements ProcessContext {

    Job job;
    Track track;
    
    /**
     * @param j
     * @param t
     */
    public SeparateThreadProcessContext(Job j, Track t) {
        // Both references stay fixed for the context's life; all mutable state lives in the job,
        // not here.
        this.job = j;
        this.track = t;
    }

    public void addToHeldResource(Object oKey, ProcessResource pr) {
		job.addToHeldResource(oKey, pr);
	}
	
	public void addTransactionResource(String txId, TransactionResource txr) {
		job.addTransactionResource(txId, txr);
	}
	
	public String checkinObject(java.io.Serializable o) {
		return job.checkinObject(o);
	}
	
	public void checkinObject(java.io.Serializable o, String cc) {
		job.checkinObject(o, cc);
	}
	
	/**
	 * Not available when the activity runs in a separate thread.
	 * @return ActivityController
	 */
	public ActivityController getActivityController() {
		throw new RuntimeException( "illegal call to ProcessContext.getActivityController; UseSeparateThread specified" );
	}
	
	/**
	 * Gets the checked object associated with the claimCheck.
	 *
	 * @param claimCheck
	 * @return checked object
	 */
	public java.io.Serializable getCheckedObject(String claimCheck) throws ActivityException {
		return job.getCheckedObject(claimCheck);
	}
	
	public Vector getEventContext() {
		return job.getEventContext();
	}
	
	public com.tibco.pe.plugin.EventContext getEventContext(String name) {
		return job.getEventContext(name);
	}
	
	public void setEventContext(String name, EventContext event) {
		// A null name or event is ignored without error; the map is created only when the first
		// pair arrives.
		if ((name != null) && (event != null)) {
			if(job.eventContext == null) {
				job.eventContext = new HashMap<String, com.tibco.pe.plugin.EventContext>();
			}
			
			job.eventContext.put(name, event);
		}
	}
	
	public com.tibco.pe.plugin.ProcessResource getHeldResource(Object oKey) {
		return job.getHeldResource(oKey);
	}
	
	public com.tibco.pe.plugin.NamedProcessResource getNamedHeldResource(String key) {
		return job.getNamedHeldResource(key);
	}
	
	public long getId() {
		return job.getId();
	}
	
	public String getInvocationName() {
		// The invocation name comes from the captured track's full task name, not from the job.
		return track.getFullTaskName();
	}
	
	public String getContextKey(String name) {
		return job.getContextKey(name);
	}
	
	public String getName() {
		return job.getName();
	}
	
	public SmNamespaceProvider getSchemaProvider() {
		return job.getSchemaProvider();
	}
	
	public String getTransactionId(String name) {
		// The transaction lookup is scoped by the captured track as well as by the name.
		return job.getTransactionId(track, name);
	}
	
	public TransactionResource getTransactionResource(String txId) {
		return job.getTransactionResource(txId);
	}
	
	public java.io.Serializable removeCheckedObject(String claimCheck) throws ActivityException {
		return job.removeCheckedObject(claimCheck);
	}

	public MTrackingInfo getTrackingInfo() {
		return job.getTrackingInfo();
	}

	public MTrackingInfo updateTrackingInfo(String userData) {
		return job.updateTrackingInfo(userData);
	}
	
	public String getService() {
		return job.getService();
	}
	
	public ProcessResource removeFromHeldResource(Object key) {
		return job.removeFromHeldResource(key);
	}

	/* (non-Javadoc)
	 * @see com.tibco.pe.plugin.ProcessContext#getFullCallName()
	 */
	public String getFullCallName() {
		// The full call name is built by the track from the job, so it reflects where this
		// activity was invoked.
		return track.getFullCallName(job);
	}

	
}
