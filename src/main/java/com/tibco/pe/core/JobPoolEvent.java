/*
 * A serializable snapshot of one job pool change, passed to JobPoolListener methods. At
 * construction it copies the job's id, name and workflow name, the pool state, op, job count,
 * routing strings and, in some states, per-track data. getStarterName and the listener methods
 * look the job up again in the engine's pool by id, so their result depends on the job still being
 * there.
 */
package com.tibco.pe.core;

import java.io.Serializable;
import java.util.ArrayList;

public final class JobPoolEvent implements Serializable {
    // **** op constants
    public static final int NO_OP = 0; // no operation
    public static final int ADDED = 1; // job was added
    public static final int REMOVED = 2; // job was removed
    /**
     * Taken from the static JobPool name, so every event carries the same source.
     */
    public String source;
    public int state, op, jobCnt;
    public long jid;
    public String workflow; // workflow name
    public String jobName;
    public String nextTask;
    public String trans;
    ArrayList tracks;
    public boolean errorExit;

    // **** constructor for Job added or removed
    public JobPoolEvent(JobPool pool, int state, int op, Job job, int jobCnt, String nextTask, String trans, boolean errorExit) {
        source = JobPool.name;
        this.state = state;
        this.op = op;
        setJob(job);
        this.jobCnt = jobCnt;
        this.nextTask = nextTask;
        this.trans = trans;
        this.errorExit = errorExit;

        // Tracks are copied only when the state is not STANDBY, the job has tracks, and the first
        // track is past the start transition. In every state but STANDBY, job must be non-null.
        // Null track slots are skipped.
        if (state != JobPool.STANDBY) {
            if (job.trackCnt > 0) {
                if (job.tracks[0].trans != job.wf.getStartTransition()) {
                    tracks = new ArrayList();
                    for (int t = 0; t < job.tracks.length; t++) {
                        if (job.tracks[t] != null) {
                            tracks.add(new TrackData(job.tracks[t]));
                        }
                    }
                }
            }
        }
    }

    public int getState() {
        return state;
    }

    public int getOp() {
        return op;
    }

    public int getJobCount() {
        return jobCnt;
    }

    public long getJid() {
        return jid;
    }

    public String getName() {
        return jobName;
    }

    public String getWorkflow() {
        return workflow;
    }

    public boolean isErrorExit() {
        return errorExit;
    }

    public String getStarterName() {
    	// Returns null once the pool no longer finds the job.
    	com.tibco.pe.core.Job job = com.tibco.pe.core.Engine.pool.findJob(jid);
    	if (job != null)
    		return job.starterName;
    	return null;
    }
    
    /**
     * Returns null, not an empty array, when no track snapshot was taken.
     */
    public TrackData[] getTracks() {
        if (null != tracks) {
            return (TrackData[]) tracks.toArray(new TrackData[0]);
        } else {
            return null;
        }
    }

    private void setJob(Job job) {
        if (null != job) {
            jid = job.id;
            if (null != job.wf) {
                workflow = job.wf.getName();
            } else {
                workflow = null;
            }
            jobName = job.getName();
        } else {
            // With no job, the id is -1 and both names are null.
            jid = -1;
            workflow = null;
            jobName = null;
        }
    }

    public void addJobListener(JobListener listener) {
        // Does nothing if the pool no longer holds the job; removeJobListener behaves the same
        // way.
        Job job = com.tibco.pe.core.Engine.pool.findJob(jid);
        if (null != job) {
            job.addJobListener(listener);
        }
    }

    public void removeJobListener(JobListener listener) {
        Job job = com.tibco.pe.core.Engine.pool.findJob(jid);
        if (null != job) {
            job.removeJobListener(listener);
        }
    }

    public String toString() {
        StringBuffer buf = new StringBuffer("JobPoolEvent{");
        buf.append("source=");
        buf.append(source);
        buf.append(" state=");
        buf.append(JobPool.stateToString(state));
        buf.append(" op=");
        buf.append(JobPoolEvent.opToString(op));
        buf.append(" id=");
        buf.append(jid);
        buf.append(" jobCnt=");
        buf.append(jobCnt);
        buf.append(" nextTask=");
        buf.append(this.nextTask);
        buf.append(" trans=");
        buf.append(this.trans);
        if (errorExit) {
            buf.append(" error exit");
        }
        buf.append("}");
        return new String(buf);
    }

    static final String[] OP_NAMES = {"NO_OP", "ADDED", "REMOVED"};

    /*
    ***************************************************************************
    Convert an op state to a String.

    @return     The name of the op.
    ***************************************************************************
    */
    public static final String opToString(int op) {
        // Ops outside 0 to 2 fall back to NO_OP, so op 5 gives NO_OP.
        if (JobPoolEvent.NO_OP <= op && JobPoolEvent.REMOVED >= op) {
            return OP_NAMES[op];
        }
        return OP_NAMES[JobPoolEvent.NO_OP];
    }
}
