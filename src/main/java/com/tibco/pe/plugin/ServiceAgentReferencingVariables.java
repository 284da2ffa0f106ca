package com.tibco.pe.plugin;

import java.util.List;

/**
 * Expose the "referenced" variables, (In GUI Terms)
 *  
 */
public interface ServiceAgentReferencingVariables extends
		ServiceAgent {
	/**
	 *  Get a List of referenced GVs, (marked take) and null if
	 *  unknown or doesn't reference any GVs.
	 * @return List or null (if unsure)
	 */
	public List getReferencedVariables(String instanceName, String activityName);
}
