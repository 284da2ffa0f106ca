package com.tibco.pe.plugin;

import com.tibco.pe.core.JobListener;

/**
 * Used by Service Agent starters to hold information that they need to restart
 * a job.
 * 
 */

public class ServiceAgentRestartInfo {
	private AgentEventContext eventContext;

	private JobListener jobListener;

	/**
	 * A new ServiceAgentRestartInfo object is instantiated by a service agent
	 * starter in order to restart a job when the engine comes back online after
	 * enforced shutdown. Each starter implements what it needs to send the
	 * message to the standard service agent framework layer. In most cases, the
	 * EventContext is preserved by the starter. The <code>JobListener</code>
	 * listens indefinitely for events which however never arrive. When the
	 * engine comes back online, the starter passes the
	 * <code>ServiceAgentRestartInfo</code> to the EventRunner through a
	 * service agent framework layer
	 * <p>
	 * The standard service agent framework layer restarts the job by invoking
	 * EventContext.sendSync(ServiceAgentRestartInfo.jobListener) or if that is
	 * not supported, EventContext.send(ServiceAgentRestartInfo.jobListener).
	 * </p>
	 * 
	 * @param eventContext
	 * @param jobListener
	 */

	public ServiceAgentRestartInfo(AgentEventContext eventContext,
			JobListener jobListener) {
		this.eventContext = eventContext;
		this.jobListener = jobListener;
	}

	public AgentEventContext getEventContext() {
		return eventContext;
	}

	public JobListener getJobListener() {
		return jobListener;
	}
}
