/*
 * Engine properties extended with per-task and per-job-creator switches for instrumentation, with
 * processes looked up through the job pool. taskAction and jobCreatorAction add entries to or
 * remove them from two sets, and the instrumentationEnabled overloads answer from those sets.
 */
package com.tibco.pe.core;

import com.tibco.pe.util.EngineProperties;

import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

public class InstrumentationProperties extends EngineProperties implements
        WildcardMatchable {
    JobPool _pool;
    /**
     * Tasks and job creators currently switched on; membership follows their equals and hashCode,
     * so duplicates collapse.
     */
    Set _enabledTasks = new HashSet();
    Set _enabledJobCreators = new HashSet();

    public InstrumentationProperties(Properties defaults, JobPool pool) {
        super(defaults);
        _pool = pool;
    }

    public void taskAction(Task task, boolean value) {
        if (value) {
            _enabledTasks.add(task);
        } else {
            _enabledTasks.remove(task);
        }
    }

    public void jobCreatorAction(JobCreator jc, boolean value) {
        if (value) {
            _enabledJobCreators.add(jc);
        } else {
            _enabledJobCreators.remove(jc);
        }
    }

    public boolean instrumentationEnabled(JobCreator jc) {
        return _enabledJobCreators.contains(jc);
    }

    /**
     * Always false: instrumentation is never enabled by job id.
     */
    public boolean instrumentationEnabled(long jobId) {
        return false;
    }

    public boolean instrumentationEnabled(JobEvent je) {
        System.out.println("instrumentationEnabled: je.processName="
                + je.processName
                + ", je.activityName="
                + je.activityName);
        // A process the pool does not know counts as enabled; a known process is enabled only when
        // the named activity's task is in the enabled set.
        Workflow wf = _pool.getWorkflow(je.processName);
        if (wf == null) {
            System.out
                    .println("instrumentatonEnabled: unknown process: returning true");
            return true;
        }
        Task task = wf.getTask(je.activityName);
        if (_enabledTasks.contains(task)) {
            System.out
                    .println("instrumentationEnabled: task is in _enabledTasks; returning true");
            return true;
        }
        System.out.println("instrumentationEnabled: returning false");
        return false;
    }
}
