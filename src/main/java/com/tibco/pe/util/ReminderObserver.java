package com.tibco.pe.util;

/**
 * Callback target for reminders.
 */
public interface ReminderObserver {
	/**
	 * Called when a reminder is serviced.
	 * @param reminder The reminder object.
	 * @param timeNow The current time the in milliseconds since Jan 1, 1970
	 */
	public void itsTime( Reminder reminder, long timeNow );
}
