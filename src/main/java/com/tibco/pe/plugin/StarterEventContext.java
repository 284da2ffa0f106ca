package com.tibco.pe.plugin;

import com.tibco.xml.datamodel.XiNode;

/**
 * Used by Event Starter Agents. Unlike regular EventContext classes which support
 * <code>send</code> and <code>spawn</code>, an EventContext for starter
 * activities supports the <code>finished</code>call.  In out-of-service support
 * an EventContext for starter activities also supports the <code>wantsValidation</code>
 * call as well an effective jobID property.
 * 
 * @see com.tibco.pe.plugin.EventContext
 */
public abstract class StarterEventContext extends EventContext {

	/**
	 * The starter activity has finished producing work.  The Engine will release the job thread.
	 * @param state
	 */
	public abstract void finished(XiNode state);
	
	/**
	 * The starter activity has failed (for any number of reasons).  The Engine will release the job thread.
	 * @param error
	 */
	public abstract void failed(XiNode error);
	
	/**
	 * Out-of-service support. If this event can not occur with the engine shut down, it
	 * will be rejected and the agent responsible for it will prompt the user for
	 * input.
	 * This default implementation returns true.
	 * @return true in this default implementation
	 */
	public boolean wantsValidation() {
		return true;
	}
	/**
	 * Sets the effective job ID
	 * @param jobID - A unique ID identifying the job being initiated by this push event.
	 */
	public void setJobID(long jobID) {
	}
}
