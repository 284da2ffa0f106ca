package com.tibco.pe.dm;

import com.tibco.pe.core.JidGroup;
import com.tibco.pe.core.JobData;
import com.tibco.pe.util.EngineProperties;

/**
 * Data base management of jobs
 *
 */
public interface JobDataManager {
     /**
     * Used at initialization to initialize database access.
     */
    public void init(EngineProperties props) throws Exception;

    /**
     * Reinitialize the data manager.
     */
    public void reinit () throws Exception;

    /**
     * prepare and verify declare Throwable, so callers must also handle Errors. commit and
     * rollback throw only Exception.
     */
    public Object prepare(JobData jd, String dupKey, Object resource) throws Throwable;

    /**
     * Takes the same JobData and resource that prepare received, plus the duplicate key.
     */
    public void commit (JobData jd, String dupKey, Object resource) throws Exception;

    public void verify (JobData jd, String dupKey, Object resource) throws Throwable;

    /**
     * rollback takes no group argument, only the job data and the resource.
     */
    public void rollback (JobData jd, Object resource) throws Exception;


    /**
     * Delete a job from the given group
     */
    public void delete (long jid, String grp, String dupKey, boolean normal) throws Exception;

    /**
     * Whether the job exists in the given group
     */
    public boolean exists (long jid, String grp);

    /**
     * change the group a job is in
     */
    public boolean changeGroup (long jid, String fromGroup, String toGroup) throws Exception;
    
	/**
	 * Load a job from one of the groups.
	 */
	public JobData load(long jid, String grp, boolean normal) throws Exception;

	/**
	 * Load all the jobs from all of the groups.
	 */
	public JobData [] loadAllJobs() throws Exception;

	/**
	 * Load only the jobs in a given group.
	 */
	public JobData [] loadGroup(String grp) throws Exception;
    
    /**
     * return all the jid's in a given group
     */
    public long [] groupJobs (final String grp, boolean normal) throws Exception;

    /**
     * return all jids in this database.
     */
    public JidGroup [] groupAllJobs() throws Exception;


    /**
     * cleanup the given table
     */
    public void cleanup (String safeGroup) throws Exception;

    /**
    *
    * Removes all the rows in the duplicate key table where startDate has passed.
    */
   public void purgeDupKeyEntries()throws Exception;



    /**
     * Validate the contents of the given group for errors.
     */
    public void validateGroup(String grp) throws Exception;


    /**
     * Preserve the data for a job
     */
    public void preserve (long jid, String group) throws Exception;

    /**
     * Recover preserved data.
     */
    public void recover (long jid, String group) throws Exception;

}
