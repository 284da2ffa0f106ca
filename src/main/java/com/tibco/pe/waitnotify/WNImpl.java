package com.tibco.pe.waitnotify;

import java.io.Serializable;

/**
 * Each wait/notify group is handled by one implementation, which WaitNotifier creates lazily.
 */
public interface WNImpl {
	/**
	 * canonical destroy method called during WaitNotifier destruction
	 */
	void Destroy();
	/**
	 * wait notify implementations all need to do this method to satisfy a notify request
	 * @param groupName group for this wait
	 * @param key the unique key
	 * @param timeout timeout.
	 * @param data a serializable object passed along with the notify
	 * @throws Exception internal error from system or lower layer.
	 */
	void Notify( String groupName, String key, long timeout, Serializable data) throws Exception;

	void Wait( Object pid, String group, String waitKey) throws Exception;

	boolean Cancel( Object pid, String group, String waitKey) throws Exception;

	/**
	 * Called periodically from the Cleanup thread, concurrently with Wait, Notify and Cancel.
	 */
	void Sweep();

}
