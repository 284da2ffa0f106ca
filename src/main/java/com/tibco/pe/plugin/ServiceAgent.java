package com.tibco.pe.plugin;

import com.tibco.sdk.MTrackingInfo;
import com.tibco.xml.datamodel.XiNode;

/**
* Each agent (instance) goes through the following lifecycle:
*
* <ul compact>
* <li> ctor()
* <li> init(XiNode, AgentContext)
* <li> activate()
* <li> isActive()
* <li> (zero or more events)
* <li> deactivate()
* <li> destroy()
* </ul>
*/
public interface ServiceAgent
{
    //
    // Service Agent Lifecycle Management
    //

    /**
    * The agent is being initialized.  This operation is guaranteed to disambiguate between start and restart.
    * @param config The agent's configured xml payload
    * @param context Service context.
    * @throws ActivityException
    */
    public void init(XiNode config, AgentContext context) throws ActivityException;

    /**
    * The agent is being (re)started from a cold boot, to service requests from a currently-stopped state.
    * If activate() is called, then the engine will have already called init().
    * @throws ActivityException
    */
    public void activate() throws ActivityException;

    /**
     * The agent is being stopped.
     */
    public void deactivate();

    /**
     * Is the agent is currently running?
     */
    public boolean isActive();

    /**
     * The agent is being destroyed; it will no longer receive events.
     */
    public void destroy();

    /**
     * An out-of-service job that existed before server failure needs to be restarted.
     * This public interface is for managed shutdown, and bw user code should
     * never call this.
     * @param jobID - A unique ID identifying this job
     * @param info - Additional information, possibly null
     * @return A <code>ServiceAgentRestartInfo</code> object instantiated by
     * a service agent. The standard service agent framework restarts the job by invoking
     * EventContext.sendSync(ServiceAgentRestartInfo.jobListener) or if that is not supported,
     * EventContext.send(ServiceAgentRestartInfo.jobListener).
     */

    public ServiceAgentRestartInfo onRestart(long jobID, MTrackingInfo info);
}
