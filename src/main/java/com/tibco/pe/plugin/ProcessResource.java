package com.tibco.pe.plugin;

/**
 * A resource held by a process; it is released through release()
 * when the process completes.
 */
public interface ProcessResource {

	/**
	 * Called when the holding process completes. PseudoSerializable's implementation removes its
	 * claim check.
	 */
	public void release() throws Exception;
}
