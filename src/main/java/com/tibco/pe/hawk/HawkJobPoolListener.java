/*
 * Bridges job-pool notifications to Hawk asynchronous methods. The constructor builds the added,
 * removed and starter-state methods and registers each one with the pool. jobAdded and jobRemoved
 * publish through those methods when instrumentation is enabled. Every added job also gets its own
 * HawkJobListener, attached through the DebugController. That listener shares the status and
 * activity methods and the per-definition stats table passed in here.
 */
package com.tibco.pe.hawk;

import com.tibco.pe.core.DebugController;
import com.tibco.pe.core.JobPool;
import com.tibco.pe.core.JobPoolEvent;
import com.tibco.pe.core.StarterEvent;
import com.tibco.pe.core.StarterJobPoolListener;
import com.tibco.pe.core.Workflow;

/**
 * Listens to JobPool notifications and invokes a listener for each job
 * that is created in the job pool.
 */
class HawkJobPoolListener
    implements StarterJobPoolListener
{
    public HawkJobPoolListener(JobPool pool, DebugController dc,
        OnProcessStatusChangedMethod onStatus,
        OnProcessActivityMethod onActivity,
        ProcessDefStatsTable processDefStatsTable)
        throws Exception
    {
        _pool = pool;
        _debugController = dc;
        _onAdded = new OnProcessAddedMethod();
        _onRemoved = new OnProcessRemovedMethod();
        _onStarterStateChanged = new OnStarterStateChangedMethod();
        // Each method is registered with the pool as soon as it is built, and any exception from
        // registration leaves the constructor, which matches its throws clause.
        _pool.registerHawkMethod(_onAdded);
        _pool.registerHawkMethod(_onRemoved);
        _pool.registerHawkMethod(_onStarterStateChanged);
        _onStatus = onStatus;
        _onActivity = onActivity;
        _processDefStatsTable = processDefStatsTable;
    }
    
    /**
     * Both overloads defer to HawkJobListener.instrumentationEnabled, one keyed by job id and one
     * by workflow name; jobAdded uses the id form and jobRemoved uses the workflow form.
     */
    boolean jobPoolUpdatesEnabled(long jobId)
    {
        return HawkJobListener.instrumentationEnabled(_pool, jobId);
    }
    
    boolean jobPoolUpdatesEnabled(String workflow)
    {              
        return HawkJobListener.instrumentationEnabled(_pool, workflow);
    }
    
    
    public void jobAdded(JobPoolEvent e)
    {
        if (jobPoolUpdatesEnabled(e.getJid()))
            _onAdded.onAction(e.getJid(), e.workflow, e.getStarterName());
  
        // The per-job listener is attached whether or not instrumentation is enabled. A failure is
        // only printed, so the exception never reaches the pool that delivered the event.
        try{
        	//Now that we have a job id, we can listen directly
        	addHawkJobListener(e.getJid());
        }catch(Exception exc){
        	exc.printStackTrace();
        }
        
    }
    
    public void stateChanged(JobPoolEvent e)
    {
    }
    
    public void starterStateChanged(StarterEvent e)
    {
        _onStarterStateChanged.onStateChange(e);
    }
    
    public void jobRemoved(JobPoolEvent e)
    {
        // The definition's counters (created, completed, ...) are final for this job once it is
        // removed, so their changes are published here.
        if (jobPoolUpdatesEnabled(e.workflow)) {
            _onRemoved.onAction(e.getJid(), e.workflow, e.getStarterName());
            // The workflow is looked up by name to read its current ProcessStats. The constructor
            // does not assign _onDefinitionUpdate, so if that field is null, or the workflow is
            // not found, counter publishing is skipped.
            Workflow wf = _pool.getWorkflow(e.workflow);
            if (_onDefinitionUpdate != null && wf != null)
                _onDefinitionUpdate.publishChangedCounters(e.workflow, wf.getProcessStats());
        }
        
        try{
        	removeHawkJobListener(e.getJid());
        }catch(Exception exc){
        	exc.printStackTrace();
        }
        
    }
    
    void addHawkJobListener(long jobId)
        throws Exception
    {
        HawkJobListener listener;
        // Each job gets its own listener, sharing the status and activity methods and the stats
        // table; the debug controller is set on it before it is registered with addJobListener.
        listener = new HawkJobListener(_pool, jobId,
            _onStatus, _onActivity, _processDefStatsTable);
        
        listener._debugController = _debugController;
        _debugController.addJobListener(jobId, listener);
    }
    
    void removeHawkJobListener(long jobId)
        throws Exception
    {
    }
    
    /**
     * new Long always creates a distinct object, which still compares equal by value to any other
     * Long holding the same id.
     */
    Long getKeyForJob(long jobId) { return new Long(jobId); }                                        
    
    JobPool _pool;
    DebugController _debugController;
    OnProcessAddedMethod _onAdded;
    OnProcessRemovedMethod _onRemoved;
    OnStarterStateChangedMethod _onStarterStateChanged;
    OnProcessDefinitionUpdateMethod _onDefinitionUpdate;
    OnProcessStatusChangedMethod _onStatus;
    OnProcessActivityMethod _onActivity;
    ProcessDefStatsTable _processDefStatsTable;
}
