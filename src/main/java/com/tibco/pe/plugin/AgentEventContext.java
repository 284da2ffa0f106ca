/*
 * Abstract StarterEventContext that supplies defaults: blocked returns -1, there is no exchange
 * context, and errors are logged.
 */
package com.tibco.pe.plugin;

import com.tibco.bw.service.ExchangeContext;
import com.tibco.pe.core.JobData;

public abstract class AgentEventContext extends StarterEventContext
{
    public long blocked(JobData job, boolean terminate)
    {
        return -1;
    }

    public ExchangeContext getExchangeContext()
    {
		return null;
	}

	public boolean shouldLogError() {
		return true;
	}
    
}
