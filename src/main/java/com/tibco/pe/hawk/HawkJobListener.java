/*
 * Receives engine callbacks for one job and, when the relevant workflow has instrumentation
 * enabled, forwards status changes to a status callback and feeds activity events into
 * ActivityStats looked up in a shared ProcessDefStatsTable. Both activity hooks return true
 * whether or not instrumentation is on. The transition, error-log and track-abort hooks do
 * nothing.
 */
package com.tibco.pe.hawk;

import com.tibco.pe.core.DebugController;
import com.tibco.pe.core.InstrumentationProperties;
import com.tibco.pe.core.JobEvent;
import com.tibco.pe.core.JobListener;
import com.tibco.pe.core.JobPool;
import com.tibco.pe.core.Workflow;
import com.tibco.xml.datamodel.XiNode;

public class HawkJobListener implements JobListener {
  public HawkJobListener(JobPool pool, long jobId,
                         OnProcessStatusChangedMethod onStatus, OnProcessActivityMethod onActivity,
                         ProcessDefStatsTable stats) {
    _pool = pool;
    _jobId = jobId;
    _onStatus = onStatus;
    _onActivity = onActivity;
    _processDefStatsTable = stats;
  }

  /**
   * Status changes are checked against the job's own workflow, found by job id.
   */
  public void stateChanged(boolean active, long when) {
    if (instrumentationEnabled(_pool, _jobId)) {
      _onStatus.onStatusChanged(_jobId, active, when, _pool.getJobStats(_jobId));
    }
  }

  static boolean instrumentationEnabled(JobPool pool, long jobId) {
    Workflow wf = pool.getWorkflowForJobId(jobId);
    if (wf == null) {
      return false;
    } else {
      return wf.isInstrumentationEnabled();
    }
  }

  /**
   * An unknown workflow name counts as not instrumented rather than failing.
   */
  static boolean instrumentationEnabled(JobPool pool, String workflow) {
    Workflow wf = pool.getWorkflow(workflow);
    if (wf == null) {
      return false;
    } else {
      return wf.isInstrumentationEnabled();
    }
  }

  /**
   * Activity events are checked by the event's actual process name, not by the job id, so the
   * decision follows the process that raised the event.
   */
  boolean instrumentationEnabled(JobEvent je) {
    return instrumentationEnabled(_pool, je.getActualProcessName());
  }

  public boolean wantsActivityInput() {
    return false;
  }

  public boolean beforeExecution(JobEvent je) {
    if (this.instrumentationEnabled(je)) {
      // The activity callback is notified before the per-activity counters are updated.
      _onActivity.onActivityPreEval(_jobId, je);
      ActivityStats as = this.getOrCreateActivityStats(je);
    
      as.onActivityPreEval(je);
    }
    return true;
  }

  public boolean afterExecution(JobEvent je) {
    if (this.instrumentationEnabled(je)) {
      ActivityStats as = this.getOrCreateActivityStats(je);
      
      as.onActivityPostEval(je);
    }
    return true;
  }

  public void transitionEvaluated(String processDefName, String activityName, String transitionName, boolean result, long jobId, 
      int caseIndex) {
  }

  public void errorLogged(String serverProcessName, String activityName, XiNode errorNode, long jobId) {
  }

  public void processCalled(JobEvent je, String processDefName, boolean spawn) {
    if (this.instrumentationEnabled(je)) {
      ActivityStats as = this.getOrCreateActivityStats(je);
      
      as.onProcessCalled(je, processDefName, spawn);
    }
  }

  public void trackAborted(String processName, long jobId, int numTracks) {
  }

  /**
   * Statistics are keyed first by the event's fully qualified process name and then by activity
   * name, so the same activity name in different processes is tracked separately.
   */
  ActivityStats getOrCreateActivityStats(JobEvent je) {
    ProcessDefStats ps = _processDefStatsTable.getProcessDefStats(je.getFullyQualifiedProcessName());
    return ps.getActivityStats(je.getActivityName());
  }


  OnProcessStatusChangedMethod _onStatus;
  OnProcessActivityMethod _onActivity;
  InstrumentationProperties _instProperties;
  JobPool _pool;
  long _jobId;
  ProcessDefStatsTable _processDefStatsTable;
  DebugController _debugController;
}
