package com.tibco.pe.jmx;

/**
 * Callback set on each OpenAsyncMethod; OpenMBean is the implementation that turns events into
 * notifications.
 */
public interface NotificationTrigger {
	/**
	 * Triggers sending of notifications.
	 * This method is called by OpenAsyncMethod.onData().
	 */
	public void onData(OpenAsyncMethod method);
}
