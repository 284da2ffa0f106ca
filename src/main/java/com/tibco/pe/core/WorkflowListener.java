package com.tibco.pe.core;

import java.util.EventListener;

/**
 * An interface for objects that are interested in listening for counter updates
 * for a workflow. 
 * @exclude
 */
public interface WorkflowListener extends EventListener {
        /**
         * Receives the name and new value of an updated counter.
         */
        public void counterUpdated(String name,
    			long value);
    	public Workflow getWorkflow();
}
