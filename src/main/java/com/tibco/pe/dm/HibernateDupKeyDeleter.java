/*
 * Runs as a reminder callback that executes the job data manager's duplicate-key delete statement
 * each time itsTime fires. It holds the manager's monitor throughout, so it never overlaps other
 * code synchronized on that manager. It borrows a pooled connection and prepares the statement
 * once per connection entry, caching it under the manager's cache key. Exceptions are swallowed: a
 * connection judged bad is closed instead of returned to the pool, and any other error is printed.
 */
package com.tibco.pe.dm;

import com.tibco.pe.core.JDBCConnectionEntry;
import com.tibco.pe.core.JDBCPoolManager;
import com.tibco.pe.util.Reminder;
import com.tibco.pe.util.ReminderObserver;

import java.sql.Connection;
import java.sql.PreparedStatement;

final class HibernateDupKeyDeleter implements ReminderObserver {
	HibernateDBJobDataManager dm = null;

	HibernateDupKeyDeleter (HibernateDBJobDataManager dm) {
		this.dm = dm;
	}

	public void itsTime (Reminder reminder, long now) {
		boolean closeCon = false;
		JDBCConnectionEntry ce = null;

		synchronized (dm) {
			try {
				ce = HibernateDBConnectionPool.getConnection (true);
				Connection db = ce.getConnection();

				PreparedStatement st = ce.getCachedStatement (dm.stCacheDupKeyDelete);
				if (st == null) {
					st = db.prepareStatement (dm.dupKeyDeleteStatement);
					ce.setCachedStatement (dm.stCacheDupKeyDelete, st);
				}
				// The returned count of deleted rows is ignored.
				st.executeUpdate();

			} catch (Exception e) {
				try {

					// This result decides, in finally, whether the connection is discarded or
					// released back to the pool.
					if (JDBCPoolManager.isBadConnection (e, ce))
						closeCon = true;
					else
						e.printStackTrace();
				} catch (Exception ee) {}
			} finally {
				try {
					if (closeCon)
						HibernateDBConnectionPool.closeConnection (ce);
					else
						HibernateDBConnectionPool.releaseConnection (ce);
				} catch (Exception ee) {}
			}
		}
	}
}
