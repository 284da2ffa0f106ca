/*
 * Callback that receives a matched wait with its notify data, or an expired notify.
 */
package com.tibco.pe.waitnotify;

import java.io.Serializable;

public interface Waker {
	public boolean Wakeup(Object pid, String group, String key, Serializable data);
	public void TimeOut(String group, String key, Serializable data);
}
