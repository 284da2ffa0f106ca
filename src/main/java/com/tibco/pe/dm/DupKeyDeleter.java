package com.tibco.pe.dm;

import com.tibco.pe.core.JDBCConnectionEntry;
import com.tibco.pe.core.JDBCPoolManager;
import com.tibco.pe.util.Reminder;
import com.tibco.pe.util.ReminderObserver;

import java.sql.Connection;
import java.sql.PreparedStatement;

/**
 * Private class that runs the data manager's duplicate key
 * delete statement.
 */
final class DupKeyDeleter implements ReminderObserver {

    // Reference we need to the data manager so we
    // can get the delete statement to execute.
    DBJobDataManager dm = null;
    
    /**
     * Default constructor that requires a reference to the
     * data manager.
     * @param dm the DM instance that created this deleter.
     */
    DupKeyDeleter(DBJobDataManager dm) {
        super();
        this.dm = dm;
    }
    
    /**
     * Executes the delete statement
     * @see com.tibco.pe.util.ReminderObserver#itsTime
     */
    public void itsTime(Reminder reminder, long triggerTime) {
        boolean closeCon = false;
        JDBCConnectionEntry ce = null;
        // Holding the data manager's monitor serializes this delete with any other code
        // synchronized on the same instance.
        synchronized (dm) {
            try {
                ce = DBConnectionPool.getConnection(true);
                Connection db = ce.getConnection();
                // Let's get a cached prepared statement.
                PreparedStatement st = ce.getCachedStatement(dm.stCacheDupKeyDelete);
                if (null == st) {
                    st = db.prepareStatement(dm.dupKeyDeleteStatement);
                    ce.setCachedStatement(dm.stCacheDupKeyDelete, st);
                }
                st.executeUpdate();
            } catch (Exception e) {
                try {
                    if (JDBCPoolManager.isBadConnection(e, ce))
                        closeCon = true;
                    else
                        e.printStackTrace();
                } catch (Exception e2) {
                }
            } finally {
                // Failures while closing or releasing are ignored as well.
                try {
                    if (closeCon)
                        DBConnectionPool.closeConnection(ce);
                    else
                        DBConnectionPool.releaseConnection(ce);
                } catch (Exception e) { }
            }
        }
    }
}
