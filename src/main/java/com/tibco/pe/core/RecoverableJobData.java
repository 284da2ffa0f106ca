package com.tibco.pe.core;

import com.tibco.share.util.SortJudge;

/**
 * A job kept in the store after it faulted or hibernated, listed so it can be restarted or
 * removed. Also the judge that orders such lists by job id.
 */
public class RecoverableJobData implements SortJudge {
    public long jobId;
    public String processDef;
    public String trackingId;
    public String customId;
    public String restartActivity;
    public String dupKey;
    public boolean faulted;

    public RecoverableJobData(long jobId, String processDef, String trackingId, String customId,
            String restartActivity, String dupKey, boolean faulted) {
        this.jobId = jobId;
        this.processDef = processDef;
        this.trackingId = trackingId;
        this.customId = customId;
        this.restartActivity = restartActivity;
        this.dupKey = dupKey;
        this.faulted = faulted;
    }

    /**
     * By job id, like JobDataJudge; Sort.sort then lists the newest job first.
     */
    public int compare(Object left, Object right) {
        long l = ((RecoverableJobData) left).jobId;
        long r = ((RecoverableJobData) right).jobId;
        return l < r ? -1 : (l > r ? 1 : 0);
    }
}
