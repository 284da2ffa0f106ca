/*
 * Registry of JobState objects keyed by job id, filled from job pool events. addEntry builds and
 * stores a state, removeEntry drops it, and the getters read it; every method that touches the map
 * is synchronized.
 */
package com.tibco.pe.debugClient;

import com.tibco.pe.remoteDebug.RMIDebugController;
import com.tibco.pe.remoteDebug.RemoteJobPoolEvent;

import java.util.HashMap;
import java.util.Map;

public class JobTable {
    Map table = new HashMap();
    
    public JobTable() {
    }
    
    public synchronized long[] getAllJobIds() {
        // Copies the keys, so the returned array does not change with later adds or removes.
        Long[] arr = (Long[]) table.keySet().toArray(new Long[0]);
        long[] result = new long[arr.length]; 
        for (int i=0;i < arr.length;i++) {
            result[i] = arr[i].longValue();
        }
        return result;
    }

    public synchronized JobState getJobState(long jobId) {
        return(JobState) table.get(keyForId(jobId));
    }

    synchronized JobState addEntry(
        RemoteJobPoolEvent jpe,
        RMIDebugController engine) 
    {
        boolean active;
        // A state of 0 marks the job inactive; any other value marks it active.
        if (jpe.state == 0) {
            active = false;
        } else {
            active = true;
        }

        JobState state = new JobState(jpe.jid, jpe.jobName, jpe.workflow, active);
        // A second event with the same jid replaces the earlier JobState.
        table.put(keyForId(jpe.jid), state);
        return state;
    }

    synchronized JobState removeEntry(RemoteJobPoolEvent jpe) {
        return (JobState) table.remove(keyForId(jpe.jid));
    }

    Long keyForId(long id) {
        return new Long(id);
    }
}
