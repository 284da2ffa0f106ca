/*
 * Accumulates per-activity statistics from engine job events: execution and error counts, total,
 * min, max and latest invoke and elapsed times, the last return code, and the names of processes
 * the activity called. HawkJobListener calls onActivityPreEval before an execution,
 * onActivityPostEval after it and onProcessCalled when a process is invoked, and all three are
 * synchronized. reset() clears no totals; it stores the current execution count as a mark and
 * flags the min/max window to restart on the next timed completion. The copy constructor and merge
 * combine snapshots that share the same parent ProcessDefStats.
 */
package com.tibco.pe.hawk;

import com.tibco.pe.core.JobEvent;
import com.tibco.pe.core.Task;
import com.tibco.pe.core.Workflow;
import com.tibco.pe.core.WorkflowLoader;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Holds statistics for an activity.
 */

public class ActivityStats {
    private String activityName;
    private long executionCount; // total number of executions
    private long errorCount; // number of times activity returned ERROR
    private String lastReturnCode; // last returned code
    private long invokeTime; // total time spent in activity
    /**
     * Starts at Long.MAX_VALUE so the first sample is always lower; the min getters report 0 while
     * this sentinel is still in place.
     */
    private long minInvokeTime = Long.MAX_VALUE;
    /**
     * Starts at 0; the first timed completion resets it to Long.MIN_VALUE before comparing, so a
     * real sample always replaces it.
     */
    private long maxInvokeTime;
    private long elapsedTime; // wall-clock elapsed time spent in activity
    private long minElapsedTime = Long.MAX_VALUE;
    private long maxElapsedTime;
    private ProcessDefStats pdStats; // reference to parent object
    /**
     * Created lazily, so null means no called process has been recorded yet.
     */
    private HashSet calledProcesses; // names of processes called by this
                                     // activity
    private boolean isTracing;
    /**
     * The three latest fields come from the most recent timed completion; merge uses
     * latestTimestamp to pick which copy's latest values survive.
     */
    private long latestTimestamp;
    private long latestElapsedTime;
    private long latestInvokeTime;
    /**
     * The executionCount value at the last reset, used to derive executions since then.
     */
    private long mark;
    /**
     * True from construction, so the very first timed completion also restarts the min/max window.
     */
    private boolean restartWindow = true;

    ActivityStats(String activityName, ProcessDefStats pdStats) {
        this.activityName = activityName;
        this.pdStats = pdStats;
    }

    ActivityStats(ActivityStats stats) {
        this.activityName = stats.activityName;
        this.executionCount = stats.executionCount;
        this.errorCount = stats.errorCount;
        this.lastReturnCode = stats.lastReturnCode;
        this.invokeTime = stats.invokeTime;
        this.elapsedTime = stats.elapsedTime;
        this.minInvokeTime = stats.minInvokeTime;
        this.maxInvokeTime = stats.maxInvokeTime;
        this.minElapsedTime = stats.minElapsedTime;
        this.maxElapsedTime = stats.maxElapsedTime;
        this.latestTimestamp = stats.latestTimestamp;
        this.latestInvokeTime = stats.latestInvokeTime;
        this.latestElapsedTime = stats.latestElapsedTime;
        this.mark = stats.mark;
        this.restartWindow = stats.restartWindow;
        this.pdStats = stats.pdStats; // shared reference to the parent object
        
        // HashSet.clone copies the set itself, so later additions to either copy do not show up in
        // the other, while pdStats stays shared.
        if (stats.calledProcesses != null) {
            this.calledProcesses = (HashSet) stats.calledProcesses.clone();
        }
        this.isTracing = stats.isTracing;
    }

    /**
     * Counts, totals and mark are summed, min and max are combined, and lastReturnCode is always
     * taken from the argument. A copy never timed still holds Long.MAX_VALUE as its min, so it
     * cannot lower this one.
     */
    synchronized void merge( ActivityStats stats) {
        this.executionCount += stats.executionCount;
        this.errorCount += stats.errorCount;
        this.lastReturnCode = stats.lastReturnCode;
        this.invokeTime += stats.invokeTime;
        this.elapsedTime += stats.elapsedTime;
        this.mark += stats.mark;
        if (stats.minInvokeTime < this.minInvokeTime) {
            this.minInvokeTime = stats.minInvokeTime;
        }
        if (stats.maxInvokeTime > this.maxInvokeTime) {
            this.maxInvokeTime = stats.maxInvokeTime;
        }
        if (stats.minElapsedTime < this.minElapsedTime) {
            this.minElapsedTime = stats.minElapsedTime;
        }
        if (stats.maxElapsedTime > this.maxElapsedTime) {
            this.maxElapsedTime = stats.maxElapsedTime;
        }
        if (stats.calledProcesses != null) {
            if (this.calledProcesses == null) {
                this.calledProcesses = new HashSet();
            }
            for (Iterator it = stats.calledProcesses.iterator(); it.hasNext();) {
                String name = (String) it.next();
                this.calledProcesses.add(name);
            }
        }
        // Strictly greater, so on equal timestamps this object's latest values win; with this at
        // 100 and stats at 150, all three latest fields come from stats.
        if (stats.latestTimestamp > this.latestTimestamp) {
            this.latestTimestamp = stats.latestTimestamp;
            this.latestElapsedTime = stats.latestElapsedTime;
            this.latestInvokeTime = stats.latestInvokeTime;
        }
    }

    synchronized void onActivityPreEval(JobEvent je) {
        // Only events with recall false increment executionCount.
        if (!je.recall) {
            executionCount++;
        }
    }

    synchronized void onActivityPostEval(JobEvent je) {
        if (debug()) {
            debug("onActivityPostEval begin: " + je.activityName + ", rc="
                    + je.rc);
        }
        // DEBUG and STAY_HERE results add no timing, leave min, max and latest values unchanged
        // and do not close the restart window.
        if (je.rc != Task.DEBUG && je.rc != Task.STAY_HERE) {
            invokeTime += je.getExecutionTime();
            // The first timed completion after reset() restarts min and max for the new window.
            if (restartWindow) {
                // Min goes to MAX_VALUE and max to MIN_VALUE so the current sample becomes both: a
                // 40 ms first sample after reset gives min 40 and max 40.
                restartWindow = false;
                minElapsedTime = Long.MAX_VALUE;
                minInvokeTime = Long.MAX_VALUE;
                maxElapsedTime = Long.MIN_VALUE;
                maxInvokeTime = Long.MIN_VALUE;
            }
            if (je.getExecutionTime() < minInvokeTime) {
                minInvokeTime = je.getExecutionTime();
            }
            if (je.getExecutionTime() > maxInvokeTime) {
                maxInvokeTime = je.getExecutionTime();
            }
            if (debug()) {
                debug("onActivityPostEval: " + activityName
                        + " currentInvokeTime=" + je.getExecutionTime()
                        + " (total invokeTime=" + invokeTime + ")");
            }
            elapsedTime += je.getElapsedTime();
            if (je.getElapsedTime() < minElapsedTime) {
                minElapsedTime = je.getElapsedTime();
            }
            if (je.getElapsedTime() > maxElapsedTime) {
                maxElapsedTime = je.getElapsedTime();
            }
            if (debug()) {
                debug("onActivityPostEval: " + activityName
                        + " activityExapsedTime=" + je.getElapsedTime()
                        + " (total wallClockTime=" + elapsedTime + ")");
            }
            latestTimestamp = je.getWhen();
            latestElapsedTime = je.getElapsedTime();
            latestInvokeTime = je.getExecutionTime();
        }
        // Only ERROR counts as an error; DEAD is recorded as the last return code but not counted.
        if (je.rc == Task.ERROR) {
            errorCount++;
        }
        // ERROR, DEBUG and DEAD keep the engine's own code; STAY_HERE becomes "WAITING"; every
        // other code becomes "OK".
        if (je.rc == Task.ERROR || je.rc == Task.DEBUG || 
                je.rc == Task.DEAD) {
            lastReturnCode = je.rc;
        }
        else if (je.rc == Task.STAY_HERE) {
            lastReturnCode = "WAITING";
        }
        else {
            lastReturnCode = "OK";
        }
    }

    synchronized void onProcessCalled( JobEvent je,
            String processDefName, boolean spawn) {
        if (this.debug()) {
            debug("ActivityStats.onProcessCalled: je=" + je
                    + ", processDefName=" + processDefName + ", spawn=" + spawn);
        }
        if (calledProcesses == null) {
            calledProcesses = new HashSet();
        }
        calledProcesses.add(processDefName);
    }

    String getActivityName() {
        return activityName;
    }

    long getExecutionCount() {
        return executionCount;
    }

    long getErrorCount() {
        return errorCount;
    }

    String getLastReturnCode() {
        return lastReturnCode;
    }

    long getInvokeTime() {
        return invokeTime;
    }

    long getElapsedTime() {
        return elapsedTime;
    }

    
    /**
     * All four min/max getters map their sentinel value to 0, so an activity with no timed
     * completion reports 0 rather than an extreme long.
     */
    public long getMaxInvokeTime() {
        if (maxInvokeTime == Long.MIN_VALUE) {
            return 0;
        }
        else {
            return maxInvokeTime;
        }
    }
    
    public long getMaxElapsedTime() {
        if (maxElapsedTime == Long.MIN_VALUE) {
            return 0;
        }
        else {
            return maxElapsedTime;
        }
    }
    
    public long getMinInvokeTime() {
        if (minInvokeTime == Long.MAX_VALUE) {
            return 0;
        }
        else {
            return minInvokeTime;
        }
    }
   
    public long getMinElapsedTime() {
        if (minElapsedTime == Long.MAX_VALUE) {
            return 0;
        }
        else {
            return minElapsedTime;
        }
    }
    public long getLatestElapsedTime() {
        return latestElapsedTime;
    }

    public long getLatestInvokeTime() {
        return latestInvokeTime;
    }
    
    public long getLatestTimestamp() {
        return latestTimestamp;
    }
    
    /**
     * With 120 executions at the last reset and 150 now, this returns 30.
     */
    public long getExecutionCountSinceReset() {
        return executionCount - mark;
    }

    String getActivityClass() {
        WorkflowLoader loader = pdStats.getWorkflowLoader();
        String fullProcessDef = pdStats.getFullyQualifiedProcessName();
        // Only the text after the last '>' is used as the workflow name, so "a>b>proc" looks up
        // "proc"; a name without '>' is used whole.
        int gt = fullProcessDef.lastIndexOf('>');
        String processDef;
        if (gt < 0) {
            processDef = fullProcessDef;
        }
        else {
            processDef = fullProcessDef.substring(gt + 1);
        }
        Workflow wf = loader.getWorkflow(processDef);
        // A missing workflow or task yields a bracketed placeholder string instead of null, and
        // isTracing is then left unchanged.
        if (wf == null) {
            return "<unknown process def " + processDef + ">";
        }
        Task task = wf.getTask(activityName);
        if (task == null) {
            return "<unknown activity " + activityName + ">";
        }
        isTracing = task.isTracing();
        return task.getActivityClass();
    }

    public boolean getTracing() {
        return isTracing;
    }

    /**
     * Returns the live set when one exists, so callers see later additions; the empty set returned
     * otherwise is not stored.
     */
    synchronized Set getCalledProcesses() {
        if (calledProcesses == null) {
            return new HashSet();
        }
        return calledProcesses;
    }

    synchronized void reset() {
        mark = executionCount;
        restartWindow = true;
    }
    
    /**
     * Hard-wired to false, so every debug print in this class is skipped.
     */
    boolean debug() {
        return false;
    }

    void debug(String s) {
        System.out.println(s);
    }
}
