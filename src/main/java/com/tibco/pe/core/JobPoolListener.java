package com.tibco.pe.core;

import java.util.EventListener;

/**
 * Callback contract for job pool changes. Each event carries a snapshot of the job and pool state,
 * not the live job.
 */
public interface JobPoolListener extends EventListener {
    // **** Interface methods
    /*
    ***************************************************************************
    Method invoked on this listener when a job is added.

    @param event - the event containing data on the added job
    ***************************************************************************
    */
    void jobAdded(JobPoolEvent event);

    /*
    ***************************************************************************
    Method invoked on this listener when a job is removed.

    @param event - the event containing data on the completed job
    ***************************************************************************
    */
    void jobRemoved(JobPoolEvent event);

    /*
    ***************************************************************************
    Method invoked on this listener when the pool state changes.

    @param event - the event containing an updated job count
    ***************************************************************************
    */
    void stateChanged(JobPoolEvent event);
}
