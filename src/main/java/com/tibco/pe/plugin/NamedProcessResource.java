package com.tibco.pe.plugin;

/**
 * This interface is implemented by named process resources
 * that can be queried by BW for a resource name.
 */
public interface NamedProcessResource extends ProcessResource {
	/**
	 * Matched by ProcessContext.getNamedHeldResource(String).
	 */
	public String getResourceName();
}
