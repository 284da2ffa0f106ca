/*
 * Maps each job id, boxed as a Long, to its JobState, and synchronizes every public and package
 * access on the table. addEntry builds a state from a job pool event and replaces any earlier
 * state for that id. removeEntry drops it again.
 */
package com.tibco.pe.debug;

import com.tibco.pe.core.DebugController;
import com.tibco.pe.core.JobPoolEvent;

import java.util.HashMap;
import java.util.Map;

/*
 * Provides a method for accessing an array of active job
 */
public class JobTable {
    Map table;

    public JobTable() {
        table = new HashMap();
    }

    public synchronized long[] getAllJobIds() {
        Long[] arr = (Long[])table.keySet().toArray(new Long[0]);
        long[] result = new long[arr.length];
        for (int i=0;i<arr.length;i++) {
            result[i] = arr[i].longValue();
        }
        return result;
    }

    public synchronized JobState getJobState(long jobId) {
        return (JobState)table.get(keyForId(jobId));
    }

    synchronized JobState addEntry(JobPoolEvent jpe, DebugController engine) {

        boolean active;
        // A zero event state marks the job inactive; any other value marks it active.
        if (jpe.state == 0) {
            active = false;
        } else {
            active = true;
        }
        JobState state = new JobState(jpe.jid, jpe.jobName, jpe.workflow, active);
        table.put(keyForId(jpe.jid), state);

        return state;
    }

    synchronized JobState removeEntry(JobPoolEvent jpe) {
        return (JobState)table.remove(keyForId(jpe.jid));
    }

    Long keyForId(long id) {
        return new Long(id);
    }

}
