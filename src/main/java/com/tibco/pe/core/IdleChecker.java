package com.tibco.pe.core;

import com.tibco.pe.util.Reminder;
import com.tibco.pe.util.ReminderObserver;

/**
 * Removes idle database connections when the reminder fires.
 */
final class IdleChecker implements ReminderObserver {

    /**
     * Runs on each reminder. The time argument is not used.
     */
    public void itsTime(Reminder reminder, long now) {
        JDBCPoolManager.removeIdleConnections();
    }
}
