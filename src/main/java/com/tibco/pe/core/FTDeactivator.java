/*
 * Reminder callback that takes a pool out of service: under the ftActionHandler lock it asks
 * whether deactivation may proceed, then runs miniDestroy. Whether or not that throws, it sets the
 * pool to STANDBY and reports completion.
 */
package com.tibco.pe.core;

import com.tibco.pe.util.Reminder;
import com.tibco.pe.util.ReminderObserver;
import com.tibco.share.util.Trace;

class FTDeactivator implements ReminderObserver {
	JobPool pool;
	Trace startupTracer;
	boolean done = false;

	public FTDeactivator(JobPool pool, Trace startupTracer) {
		super();
		this.pool = pool;
		this.startupTracer = startupTracer;
	}

	public void itsTime(Reminder r, long now)
	{
        synchronized(pool.ftActionHandler) {
            if (done || !pool.ftActionHandler.proceedWithDeactivation()) {
                return;
            }
        }
        
        try {
            pool.miniDestroy();
        } catch (Exception e) {
            pool.handleException(e);
        } finally {
			// Runs in finally, so a failing miniDestroy still leaves the pool in STANDBY and the
			// handler informed.
			pool.state = JobPool.STANDBY;
			pool.ftActionHandler.finishedDeactivation();
		}
	}
	
	
	
}
