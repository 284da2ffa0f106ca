/*
 * Asks the calling job's pool to restart the hibernated job with the given id.
 */
package com.tibco.pe.core;

import com.tibco.pe.plugin.ProcessContext;

public class HibernatedJobSupport {

	public void resumeJob(ProcessContext pc, long jobId) throws Exception {
		// The context must be a Job, since its pool performs the restart.
		Job job = (Job)pc;
        job.getPool().restartHibernatedJob(jobId);        
    }
}
