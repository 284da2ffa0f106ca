package com.tibco.pe.plugin;

import com.tibco.bw.store.RepoAgent;
import com.tibco.pe.core.JobData;
import com.tibco.pe.core.JobListener;
import com.tibco.pe.core.JobPoolListener;
import com.tibco.pe.core.Workflow;
import com.tibco.pe.plugin.transaction.BWTransaction;
import com.tibco.xml.datamodel.XiNode;

/**
 * Interface members are implicitly public and abstract, so the modifiers written here add nothing.
 */
public abstract interface AgentContext extends Tracer
{
	
    /**
     * Start a process
     *
     * @param data The initial job data
     * @param context The event context
     * @param wf The workflow to execute
     * @param listener job listener
     * @param isTransacted Whether the process is transacted
     *
     * @return An id assigned to the process
     */
    public abstract long startProcess(XiNode data, AgentEventContext context, Workflow wf, JobListener listener, boolean isTransacted)
        throws Exception;
    
    
    /**
     * Start a process
     *
     * @param data The initial job data
     * @param context The event context
     * @param wf The workflow to execute
     * @param listener job listener
     * @param isTransacted Whether the process is transacted
     * @param transaction transaction to be associated with the process
     *
     * @return An id assigned to the process
     */
    public abstract long startProcess(XiNode data, AgentEventContext context, Workflow wf, JobListener listener, boolean isTransacted, BWTransaction transaction)
        throws Exception;
    
    /**
     * Unlike startProcess, this takes existing JobData rather than initial XiNode data and returns
     * no id.
     */
    public abstract void continueProcess(JobData jobData, AgentEventContext eventContext, Workflow workflow, JobListener jobListener, boolean isTransacted)
        throws Exception;

    /**
     * Function used to return an agent specific EngineContext.
     *
     * @return The agent's EngineContext.
     */
    public abstract EngineContext getEngineContext();
    
    public abstract Workflow getWorkflow(String processName)
        throws Exception;

    public abstract void loadProcess(String processName)
        throws Exception;

    public abstract RepoAgent getRepoAgent();

    public abstract int getMaxJobs();

    public abstract String getName();

    public abstract void addJobPoolListener(JobPoolListener listener);

    public abstract void removeJobPoolListener(JobPoolListener listener);

    public abstract int getCurrentProcessCount();

    public abstract int getFlowLimit();

    /**
     * Declared without abstract, yet as an interface method it is abstract like the rest.
     */
    public String getUri();
    
    /**
     * The handler is selected by both the timeout mode and the plugin type.
     */
    public abstract EventTimeoutHandler getEventTimeoutHandler(String eventTimeoutMode, String pluginType);
    
}
