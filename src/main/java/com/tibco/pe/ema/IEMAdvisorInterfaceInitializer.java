package com.tibco.pe.ema;

import com.tibco.pe.core.WorkflowLoader;

/**
 * This interface provides the methods to initialize the BW-EMA interface.
 */
public interface IEMAdvisorInterfaceInitializer {

    /**
     * May block the caller for over 12 minutes while waiting for the manager and both containers.
     */
    public void init(WorkflowLoader workflowLoader);
}
