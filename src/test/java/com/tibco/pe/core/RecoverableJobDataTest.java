package com.tibco.pe.core;

import static org.junit.Assert.assertEquals;

import com.tibco.share.util.Sort;

import org.junit.Test;

public class RecoverableJobDataTest {

    private static RecoverableJobData job(long id) {
        return new RecoverableJobData(id, "proc", null, null, "Checkpoint", null, true);
    }

    @Test
    public void jobPoolListsNewestJobFirst() {
        RecoverableJobData[] jobs = {job(12), job(3000000000L), job(7), job(12)};
        // as JobPool.getRecoverableJobs sorts
        Sort.sort(jobs, new RecoverableJobData(0, null, null, null, null, null, false));
        assertEquals(3000000000L, jobs[0].jobId);
        assertEquals(12, jobs[1].jobId);
        assertEquals(12, jobs[2].jobId);
        assertEquals(7, jobs[3].jobId);
    }
}
