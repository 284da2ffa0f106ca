package com.tibco.pe.dm;

import com.tibco.bw.store.RepoAgent;
import com.tibco.pe.core.JobPool;
import com.tibco.pe.util.EngineProperties;
import com.tibco.share.util.Trace;

/**
 * Data manager that is initialized with the engine properties,
 * the repository agent, the trace and the job pool.
 */
public interface DataManager {
    
    /**
     * Initializes the data manager.
     * 
     * @param p the properties specific to your data manager.
     * @param repoAgent the repository agent.
     * @param tr the trace to log messages to.
     * @param jobPool reference to the job pool if needed.
     * @exception java.lang.Exception if something goes wrong
     */
    public void init(EngineProperties p, RepoAgent repoAgent, Trace tr, JobPool jobPool) throws Exception;
    
    /**
     * Initializes the data manager again.
     * 
     * @exception java.lang.Exception if something goes wrong
     */
    public void reinit() throws Exception;
}
