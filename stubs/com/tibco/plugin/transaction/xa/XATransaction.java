// Stand-in for the XA transaction manager plug-in's transaction: one coordinator transaction
// (pe/tmlite) over the XA resources enlisted by the job, decided by the commit of the xid row.
package com.tibco.plugin.transaction.xa;

import com.tibco.pe.core.JDBCConnectionEntry;
import com.tibco.pe.core.JDBCPoolManager;
import com.tibco.pe.plugin.ActivityException;
import com.tibco.pe.plugin.ProcessContext;
import com.tibco.pe.plugin.transaction.BWTransaction;
import com.tibco.pe.plugin.transaction.BWXAResource;
import com.tibco.pe.plugin.transaction.monitor.XATransactionMonitor;
import com.tibco.pe.tmlite.TibcoTransaction;
import com.tibco.pe.tmlite.TibcoTransactionException;

import java.util.ArrayList;
import java.util.List;

import javax.transaction.Status;

public class XATransaction extends BWTransaction {

	private static int count = 0;

	private final XATransactionManager tm;
	private final String key;
	private TibcoTransaction tx;
	private JDBCConnectionEntry logEntry;
	private final List<JDBCConnectionEntry> entries = new ArrayList<JDBCConnectionEntry>();
	private volatile int status = Status.STATUS_NO_TRANSACTION;

	XATransaction(XATransactionManager tm) {
		this.tm = tm;
		synchronized (XATransaction.class) {
			key = tm.getName() + "#" + (++count);
		}
		setTransactionManager(tm);
		setTransactionType(TibcoType);
	}

	void begin(TibcoTransaction tx, JDBCConnectionEntry logEntry) throws Exception {
		this.tx = tx;
		this.logEntry = logEntry;
		tx.begin();
		status = Status.STATUS_ACTIVE;
		tm.monitor.addTransaction(key);
	}

	public void commit(ProcessContext pc) throws ActivityException {
		if (status == Status.STATUS_MARKED_ROLLBACK) {
			rollback(pc);
			tm.monitor.incrementAppRBCount();
			throw new ActivityException("transaction " + key + " was marked rollback-only and is rolled back");
		}
		try {
			tx.commit();
			end(pc, Status.STATUS_COMMITTED);
			tm.monitor.incrementCommitCount();
		} catch (Exception e) {
			// Before the database commit every branch is rolled back; after it the branches are
			// committed by a later recovery from the xid table.
			boolean decided = e instanceof TibcoTransactionException
					&& ((TibcoTransactionException) e).errorCode == TibcoTransactionException.FAILED_AFTER_DBCOMMIT;
			if (!decided) {
				try {
					tx.rollback();
				} catch (Exception ignored) {
				}
				tm.monitor.incrementResRBCount();
			}
			end(pc, decided ? Status.STATUS_COMMITTED : Status.STATUS_ROLLEDBACK);
			throw new ActivityException("commit of transaction " + key + " failed: " + e, null, e);
		}
	}

	public void rollback(ProcessContext pc) throws ActivityException {
		try {
			tx.rollback();
		} catch (Exception e) {
			throw new ActivityException("rollback of transaction " + key + " failed: " + e, null, e);
		} finally {
			end(pc, Status.STATUS_ROLLEDBACK);
			tm.monitor.incrementRollbackCount();
		}
	}

	private void end(ProcessContext pc, int endStatus) {
		status = endStatus;
		tm.monitor.updateStatus(key, endStatus);
		tm.ended(pc, this);
		try {
			tm.coordinator.releaseTransaction(tx);
		} catch (IllegalStateException e) {
			// still active after a failed rollback: not reused
		}
		entries.add(logEntry);
		for (JDBCConnectionEntry ce : entries) {
			try {
				JDBCPoolManager.releaseConnectionEntry(ce);
			} catch (Exception ignored) {
			}
		}
		entries.clear();
	}

	public boolean enlistResource(BWXAResource xaRes) throws ActivityException {
		try {
			boolean done = tx.enlistResource(xaRes);
			xaRes.resourceEnlisted();
			tm.monitor.updateMonitor(key, XATransactionMonitor.ACTION_RESOURCE_ENLIST, xaRes.toString());
			return done;
		} catch (Exception e) {
			throw new ActivityException("enlisting in transaction " + key + " failed: " + e, null, e);
		}
	}

	public boolean delistResource(BWXAResource xaRes, int flags) throws ActivityException {
		try {
			boolean done = tx.delistResource(xaRes, flags);
			tm.monitor.updateMonitor(key, XATransactionMonitor.ACTION_RESOURCE_DELIST, xaRes.toString());
			return done;
		} catch (Exception e) {
			throw new ActivityException("delisting from transaction " + key + " failed: " + e, null, e);
		}
	}

	public int getStatus(ProcessContext pc) throws ActivityException {
		return status;
	}

	public void setRollbackOnly(ProcessContext pc) throws ActivityException {
		if (status == Status.STATUS_ACTIVE) {
			status = Status.STATUS_MARKED_ROLLBACK;
			tm.monitor.updateStatus(key, status);
		}
	}

	/** Connections held for the transaction (bw.plugin.transaction.xa.lock.connection) go back to their pool at its end. */
	public void addJDBCConnectionEntry(JDBCConnectionEntry ce) {
		entries.add(ce);
	}

	public String toString() {
		return key;
	}
}
