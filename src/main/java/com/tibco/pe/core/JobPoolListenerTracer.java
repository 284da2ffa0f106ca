package com.tibco.pe.core;

import com.tibco.share.util.Trace;

// ********************************************
// CLASS: JobPoolListenerTracer
// ********************************************
public class JobPoolListenerTracer implements JobPoolListener {

    // **** Data members
    Trace tracer;
    /**
     * The next listener in a chain; it may be null. Every callback is forwarded to it after
     * tracing.
     */
    JobPoolListener next;

    // **** Constructor
    public JobPoolListenerTracer(Trace tracer, JobPoolListener next) {
        this.tracer = tracer;
        this.next = next;
    }

    // **** Interface methods
    /*
    ***************************************************************************
    Method invoked on this listener when a job is added.

    @param e - the event containing data on the added job
    ***************************************************************************
    */
    public void jobAdded(JobPoolEvent e) {
        // A line is written only while tracing is on, but the event is always passed on to next.
        if (tracer.state) {
            tracer.timeStamp();
            tracer.println(e.jobName + " added with workflow '" + e.workflow + "' on transition " + e.trans + " to " + e.nextTask + ", state= " + JobPool.stateToString(e.getState()));
            tracer.flush();
        }
        if (null != next) {
            next.jobAdded(e);
        }
    }

    /*
    ***************************************************************************
    Method invoked on this listener when a job is removed.

    @param e - the event containing data on the completed job
    ***************************************************************************
    */
    public void jobRemoved(JobPoolEvent e) {
        if (tracer.state) {
            tracer.timeStamp();
            tracer.println(e.jobName + " removed, state= " + JobPool.stateToString(e.getState()));
            tracer.flush();
        }
        if (null != next) {
            next.jobRemoved(e);
        }
    }

    /*
    ***************************************************************************
    Method invoked on this listener when the pool state changes.

    @param e - the event containing an updated job count
    ***************************************************************************
    */
    public void stateChanged(JobPoolEvent e) {
        if (tracer.state) {
            tracer.timeStamp();
            tracer.println(e.jobName + " state changed to " + JobPool.stateToString(e.getState()));
            tracer.flush();
        }
        if (null != next) {
            next.stateChanged(e);
        }
    }
}
