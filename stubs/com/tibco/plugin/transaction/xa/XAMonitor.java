// Stand-in for the XA transaction manager plug-in's monitor: the counters and in-flight
// transactions that the engine's transaction monitoring methods read.
package com.tibco.plugin.transaction.xa;

import com.tibco.pe.plugin.transaction.monitor.TransactionStats;
import com.tibco.pe.plugin.transaction.monitor.XATransactionMonitor;

import java.util.Hashtable;

import javax.transaction.Status;
import javax.transaction.xa.Xid;

class XAMonitor extends XATransactionMonitor {

	private final Hashtable<String, TransactionStats> inflight = new Hashtable<String, TransactionStats>();
	private int total, committed, rolledBack, resourceRB, appRB, heuristic;

	public void term() {
		inflight.clear();
	}

	public synchronized void addTransaction(String transactionID) {
		TransactionStats stats = new TransactionStats();
		stats.m_transactionID = transactionID;
		stats.m_name = transactionID;
		inflight.put(transactionID, stats);
		total++;
	}

	public void updateStatus(String transactionID, int status) {
		if (status == Status.STATUS_COMMITTED || status == Status.STATUS_ROLLEDBACK) {
			inflight.remove(transactionID);
			return;
		}
		TransactionStats stats = inflight.get(transactionID);
		if (stats != null) {
			stats.m_status = status;
		}
	}

	public void updateMonitor(String transactionID, int action, String name) {
		TransactionStats stats = inflight.get(transactionID);
		if (stats == null) {
			return;
		}
		if (action == ACTION_RESOURCE_ENLIST) {
			stats.enlistResourceinfo(name);
		} else if (action == ACTION_RESOURCE_DELIST) {
			stats.delistResourceinfo(name);
		}
	}

	public synchronized void incrementHeuristicCount() {
		heuristic++;
	}

	public synchronized void incrementAppRBCount() {
		appRB++;
	}

	public synchronized void incrementResRBCount() {
		resourceRB++;
	}

	public synchronized void incrementCommitCount() {
		committed++;
	}

	public synchronized void incrementRollbackCount() {
		rolledBack++;
	}

	public boolean updateTransactionXid(Xid xid, String trID) {
		TransactionStats stats = inflight.get(trID);
		if (stats != null) {
			stats.addXidInfo(xid);
		}
		return stats != null;
	}

	public Hashtable<String, TransactionStats> fetchInflightTransactionInfo() {
		return new Hashtable<String, TransactionStats>(inflight);
	}

	public int getTotalTransactions() {
		return total;
	}

	public int getCommittedTransactions() {
		return committed;
	}

	public int getRBTransactions() {
		return rolledBack;
	}

	public int getTimoutRBTransactions() {
		return 0;
	}

	public int getResourceRBTransactions() {
		return resourceRB;
	}

	public int getAppRBTransactions() {
		return appRB;
	}

	public int getHeuristicsTransactions() {
		return heuristic;
	}

	public int getAbortedTransactions() {
		return resourceRB;
	}

	public int getNestedTransactions() {
		return 0;
	}
}
