package com.tibco.pe.remoteDebug;

import java.io.Serializable;

/**
 * The event sent when ever the state of the job pool
 * changes or when a job is started or terminates.
 * @see RMIJobPoolListener
 * 
 */
public final class RemoteJobPoolEvent implements Serializable {

    /** The constant indicating that the JPS is suspended */
    public static final int SUSPENDED = 0;

    /** The constant indicating that the JPS is active */
    public static final int ACTIVE = 1;

    /** The constant indicating that the JPS is in standby */
    public static final int STANDBY = 2;

    /** The constant indicating that the JPS is in stopping */
    public static final int STOPPING = 3;

    /**
     * The names so we can print a nicer string
     */
    static final String[] STATE_NAMES = { "SUSPENDED", "ACTIVE", "STANDBY", "STOPPING" };

    /** The operation code indicating nothing is happening */
    public static final int NO_OP = 0;

    /** The operation code indicating a job was added to the pool */
    public static final int ADDED = 1;

    /** The operation code indicating a job was removed from the pool */
    public static final int REMOVED = 2;

    /**
     * The names so we can print a nicer string
     */
    static final String[] OP_NAMES = { "NO_OP", "ADDED", "REMOVED" };

    /** The JPS that sent this. */
    public String source;

    /** The state of the JPS. @see #STANDBY @see #ACTIVE @see #SUSPENDED @see #STOPPING */
    public int state;

    /** The number of active jobs in the job pool  */
    public int jobCnt;

    /** A code that is a add or remove to indicate what happened to the job. @see #NO_OP @see #ADDED @see #REMOVED */
    public int op;

    /** The unique id of the job being added or removed */
    public long jid;

    /** The workflow of the job being added or removed */
    public String workflow;

    /** The name of the job being added or removed */
    public String jobName;

    /** The name of task about to execute */
    public String nextTask;

    /** The name of the transition */
    public String trans;

    /** The tracks of the job being added or removed */
    public RemoteTrackData[] tracks;

    /**  If the job terminated, this indicates if it terminated gracefully or in error. */
    public boolean errorExit;

    /**  The name of the starter of the job */
    public String starterName;

    /** Get the state of the JobPoolServer */
    public int getState() {
        return state;
    }

    /** Get whatever happened to the jobs in the job pool: ADDED or REMOVED */
    public int getOp() {
        return op;
    }

    /** Get the number of active jobs in the job pool  */
    public int getJobCount() {
        return jobCnt;
    }

    /** The unique id of the job being added or removed */
    public long getJid() {
        return jid;
    }

    /** The name of the job being added or removed. */
    public String getName() {
        return jobName;
    }

    /** The workflow of the job being added or removed */
    public String getWorkflow() {
        return workflow;
    }

    /**  If the job terminated, this indicates if it errored exited or not. */
    public boolean isErrorExit() {
        return errorExit;
    }

    /**  The tracks of the job being added or removed */
    public RemoteTrackData[] getTracks() {
        // Returns the stored array itself, so callers that modify it change this event.
        return tracks;
    }

    /**
     * Leaves out workflow, jobName, tracks and starterName. "error exit" is appended only when
     * errorExit is true.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer("JobPoolEvent{");
        buf.append("source=");
        buf.append(source);
        buf.append(" state=");
        buf.append(stateToString(state));
        buf.append(" op=");
        buf.append(opToString(op));
        buf.append(" id=");
        buf.append(jid);
        buf.append(" jobCnt=");
        buf.append(jobCnt);
        buf.append(" nextTask=");
        buf.append(nextTask);
        buf.append(" trans=");
        buf.append(trans);
        if (errorExit) buf.append(" error exit");
        buf.append("}");
        return new String(buf);
    }

    /** Utility method to return a String of the opcode */
    public static final String opToString(int op) {
        // The code is used directly as an OP_NAMES index, so OP_NAMES must follow the order of
        // NO_OP..REMOVED. An out-of-range code, e.g. 5, prints as "NO_OP", not "UNKNOWN".
        if (NO_OP <= op && REMOVED >= op) {
            return OP_NAMES[op];
        } else return "NO_OP";
    }

    /** Utility method to return a String of the State */
    public static final String stateToString(int state) {
        // Values 0..3 index STATE_NAMES in the order of the constants. Anything else, e.g. -1 or
        // 4, gives "UNKNOWN".
        if (SUSPENDED <= state && STOPPING >= state) {
            return STATE_NAMES[state];
        } else return "UNKNOWN";
    }
}
