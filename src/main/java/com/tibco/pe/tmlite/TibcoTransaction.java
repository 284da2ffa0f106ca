package com.tibco.pe.tmlite;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;

/**
 * Runs one transaction over XA resources with the local database as the point of decision. Between
 * prepare and XA commit the xid row is committed in the database, and recoverResource later uses
 * that row to tell committed branches from uncommitted ones. Instances are pooled and reused
 * through initTransaction.
 */
public class TibcoTransaction implements TibcoTransactionConst {
	private Connection dbcon = null;

	private ArrayList enlistedResources = new ArrayList();			// started AND not ended.
	private ArrayList delistedResources = new ArrayList();			// ended OR (started AND suspended)
	/**
	 * Holds resources that failed end, prepare, commit or rollback, or were delisted with TMFAIL.
	 * Rollback skips them, and only rollback or release to the pool clears the list.
	 */
	private ArrayList failedXAResources = new ArrayList();
	
	private String xidTable = null;
	private TibcoXid curxid = null;
	private int state = TXINACTIVE;
	private int txtimeout = DEFAULT_TXTIMEOUT;
	private boolean commitMode;
	private int faultPoint = 0;

	
	/**
	 * flag holds the last end/start flag: TMSUSPEND marks a branch still to be ended, TMSUCCESS
	 * one already ended, TMNOFLAGS one resumed.
	 */
	private class XAResourceWrapper {
		XAResource xares;
		TibcoXid xid;
		int flag = 0;
		
		XAResourceWrapper(XAResource xares, TibcoXid xid) {
			this.xares = xares;
			this.xid = xid;
		}
	}


	TibcoTransaction() {
	}
	
	/**
	 * Sets the state of the transaction object to TXINACTIVE.
	 * @param con
	 * @param xidtable
	 * @param timeout
	 * @throws java.sql.SQLException
	 */
	void initTransaction(Connection con, String xidtable, int timeout) throws SQLException {
		// The caller's autocommit is saved so commit and rollback can restore it before deleting
		// the xid row.
		boolean commitmode = con.getAutoCommit();
		// Autocommit is on here so the probe and any CREATE TABLE each commit on their own and are
		// not held in the work that follows.
		con.setAutoCommit(true);
		if (!dbTableExists(con, xidtable)) {
			createXidTable(con, xidtable);
		}
		// From here on the xid insert lasts only once commit() calls dbcon.commit().
		con.setAutoCommit(false);
		dbcon = con;
		xidTable = xidtable;
		txtimeout = timeout;
		curxid = null;
		commitMode = commitmode;
		state = TXINACTIVE;
		faultPoint = 0;
	}

	/**
	 * Creates the xid table.
	 * @throws SQLException
	 */
	private void createXidTable(Connection con, String xidtable) throws SQLException {
		String createXidStr = "CREATE TABLE "+xidtable+" ("+XIDCOLUMN+" VARCHAR(128), "+TSCOLUMN+" VARCHAR(48))";
		Statement stmt = con.createStatement();
		try {
			stmt.executeUpdate(createXidStr);
		} finally {
			stmt.close();
		}
		if (!con.getAutoCommit()) {
			con.commit();
		}
	}

	/**
	 * @return true if the xidtable exists, false if it does not exist
	 */
	static boolean dbTableExists(Connection con, String xidtable) {
		// Any SQLException from the probe, not only a missing table, gives false.
		boolean retval = true;
		String selectStr = "SELECT "+XIDCOLUMN+", "+TSCOLUMN+" FROM "+xidtable;
		Statement stmt = null;
		try {
				stmt = con.createStatement();
				ResultSet rs = stmt.executeQuery(selectStr);
				rs.close();
		} catch (SQLException e) {
			retval = false;
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
				}
			}
		}
		return retval;
	}

	/**
	 * Deletes an Xid from the database.
	 * @param xid the Xid to delete
	 * @throws SQLException
	 */
	static void deleteXidFromDatabase(Connection con, String xidtable, TibcoXid xid) throws SQLException {
		// Rows are matched on the uid string alone, which is all writeXidToDatabase stores.
		String deleteXidStr = "DELETE FROM "+xidtable+" WHERE "+XIDCOLUMN+"=?";
		PreparedStatement stmt = con.prepareStatement(deleteXidStr);
		try {
			stmt.setString(1, xid.getXidString());
			stmt.executeUpdate();
		} finally {
			stmt.close();
		}
		if (!con.getAutoCommit()) {
			con.commit();
		}
	}

	/**
	 * begin a new transaction.  If another transaction is already active an IllegalStateException will be
	 * thrown.
	 * @throws IllegalStateException transaction is not inactive.
	 */	
	public void begin() throws IllegalStateException, SQLException {
		if (state != TXINACTIVE) {
			throw new IllegalStateException("tx not inactive");
		}
		// Pending work on the connection is committed first, so its outcome is not tied to this
		// transaction's xid row.
		dbcon.commit();
		curxid = new TibcoXid(xidTable);
		state = TXACTIVE;
	}
	
	/**
	 * Write the current Xid to the database.
	 */
	private void writeXidToDatabase() throws SQLException {
		// Column order is xid, then timestamp, as created by createXidTable. The row stays
		// uncommitted until the database commit in commit().
		PreparedStatement stmt = dbcon.prepareStatement("INSERT INTO "+xidTable+" VALUES(?, ?)");
		try {
			stmt.setString(1, curxid.getXidString());
			Date tstamp = new Date();
			// The timestamp is locale-formatted text for people to read. Nothing here parses it back.
			String tstampStr = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,DateFormat.MEDIUM).format(tstamp);
			stmt.setString(2, tstampStr);
			stmt.executeUpdate();
		} finally {
			stmt.close();
		}
	}
	
	/**
	 * Finds the given resource in a list of ResourceWrappers.
	 * @param reslist the list of ResourceWrappers.
	 * @param xares the XAResource in question.
	 * @return the ResourceWrapper object or null if the resource was not found.
	 * @throws XAException may be thrown if isSameRM() is called.
	 */
	private XAResourceWrapper FindResourceInList(ArrayList reslist, XAResource xares) throws XAException {
		// Resources are matched by isSameRM, not identity, and the first matching wrapper is
		// returned.
		XAResourceWrapper retval = null;
		for (int i=0; i < reslist.size(); i++) {
			XAResourceWrapper xaresw = (XAResourceWrapper)reslist.get(i);
			if (xares.isSameRM(xaresw.xares)) {
				retval = xaresw;
				break;
			}
		}
		return retval;
	}

	/**
	 * End all active and suspended resources.  If an exception is thrown, roll back the ended resources.
	 * @throws TibcoTransactionException if an exception is thrown from one of the ends, we must rollback
	 */
	private void endXAResources() throws TibcoTransactionException {
		// Suspended branches must be ended with TMSUCCESS before prepare. Branches already ended
		// are left as they are.
		for (int i=0; i < delistedResources.size(); i++) {
			XAResourceWrapper xaresw = (XAResourceWrapper)delistedResources.get(i);
			try {
				if (xaresw.flag == XAResource.TMSUSPEND) {
					xaresw.xares.end(xaresw.xid, XAResource.TMSUCCESS);
					xaresw.flag = XAResource.TMSUCCESS;
				}
			} catch (XAException e) {
				failedXAResources.add(xaresw.xares);
			}
		}
		for (int i=0; i < enlistedResources.size(); i++) {
			XAResourceWrapper xaresw = (XAResourceWrapper)enlistedResources.get(i);
			try {
				xaresw.xares.end(xaresw.xid, XAResource.TMSUCCESS);
				enlistedResources.remove(xaresw);
				// remove() shifts the list left, so i is stepped back to visit the element that
				// moved into this slot.
				i--;
				xaresw.flag = XAResource.TMSUCCESS;
				delistedResources.add(xaresw);
			} catch (XAException e) {
				failedXAResources.add(xaresw.xares);
			}
		}
		// Earlier failures count too, such as a TMFAIL delist, so any failure stops the commit
		// before the database is touched.
		if (failedXAResources.size() > 0) {
			rollbackXAResources(delistedResources);
			throw new TibcoTransactionException(TibcoTransactionException.FAILED_BEFORE_DBCOMMIT);
		}
	}

	/**
	 * Prepares all resources enlisted with the transaction.  Return a list of prepared resources so that
	 * they may be committed in the next step.
	 * @return the list of enlisted resource wrapper objects.
	 * @throws TibcoTransactionException if an exception is thrown from one of the prepares, we must rollback
	 */
	private ArrayList prepareXAResources() throws TibcoTransactionException {
		ArrayList preparedResources = new ArrayList();
		ArrayList readOnlyResources = new ArrayList();
		boolean exceptionRaised = false;
		for (int i=0; i < delistedResources.size(); i++) {
			XAResourceWrapper xaresw = null;
			try {
				xaresw = (XAResourceWrapper)delistedResources.get(i);
				// Only prepare distinct resource managers.
				if ((FindResourceInList(preparedResources, xaresw.xares) == null)
				&& (FindResourceInList(readOnlyResources, xaresw.xares) == null)) {
					int retval = xaresw.xares.prepare(xaresw.xid);
					// read-only resources are not added to prepared resources
					if (retval == XAResource.XA_OK) {
						preparedResources.add(xaresw);
					} else {
						readOnlyResources.add(xaresw);
					}
				}
			} catch (XAException e) {
				// Codes from XA_RBROLLBACK to XA_RBEND mean the resource rolled back its own
				// branch, so it is not marked failed. The commit still aborts.
				if ((e.errorCode < XAException.XA_RBROLLBACK) || (e.errorCode > XAException.XA_RBEND)) {
					failedXAResources.add(xaresw.xares);
				}
				exceptionRaised = true;
			}
		}
		if (exceptionRaised) {
			rollbackXAResources(preparedResources);
			preparedResources.clear();
			throw new TibcoTransactionException(TibcoTransactionException.FAILED_BEFORE_DBCOMMIT);
		}
		return preparedResources;
	}

	/**
	 * Commit all resources that were previously enlisted.  Resources must be prepared before they are
	 * committed.
	 * @param preparedResources ArrayList of xareswrapper objects.
	 * @throws TibcoTransactionException with FAILED_AFTER_DBCOMMIT if a resource failed to commit.
	 */	
	private void commitXAResources(ArrayList preparedResources) throws TibcoTransactionException {
		for (int i=0; i < preparedResources.size(); i++) {
			XAResourceWrapper xaresw = null;
			try {
				xaresw = (XAResourceWrapper)preparedResources.get(i);
				xaresw.xares.commit(xaresw.xid, false);
			} catch (XAException e) {
				failedXAResources.add(xaresw.xares);
			}
		}
		if (failedXAResources.size() > 0) {
			throw new TibcoTransactionException(TibcoTransactionException.FAILED_AFTER_DBCOMMIT);
		}
	}

	/**
	 * Rollback all resources enlisted within this transaction.  The resources may be prepared, ended, or
	 * suspended at this point.  Since we are iterating through the suspended resources, we must be careful
	 * to only rollback distinct resource managers; otherwise we may interfere with one another.
	 */	
	private void rollbackXAResources(ArrayList rollbackResources) {
		// rolledback records managers already rolled back, so a second wrapper for the same
		// manager is skipped.
		ArrayList rolledback = new ArrayList();
		for (int i=0; i < rollbackResources.size(); i++) {
			XAResourceWrapper xaresw = null;
			try {
				xaresw = (XAResourceWrapper)rollbackResources.get(i);
				// don't rollback resources we failed on in commit or end
				if ((!failedXAResources.contains(xaresw.xares))
				&& (FindResourceInList(rolledback, xaresw.xares) == null)) {
					xaresw.xares.rollback(xaresw.xid);
					rolledback.add(xaresw);
				}
			} catch (XAException e) {
				// XAER_NOTA means the manager holds no such branch, so it is treated as done.
				if (e.errorCode != XAException.XAER_NOTA) {
					failedXAResources.add(xaresw.xares);
				}
			}
		}
		rolledback.clear();
		try {
			// This also discards an uncommitted xid row, so an aborted transaction leaves no row
			// that recovery would commit.
			dbcon.rollback();
		} catch (SQLException e) {
		}
	}

	/**
	 * Ends, prepares and commits each resource around the database commit.  A TibcoTransactionException
	 * will be thrown if a step failed.
	 * @throws TibcoTransactionException with FAILED_BEFORE_DBCOMMIT or FAILED_AFTER_DBCOMMIT.
	 */
	public void commit() throws IllegalStateException, TibcoTransactionException, SQLException {
		ArrayList preparedResources = null;
		if (state != TXACTIVE) throw new IllegalStateException("tx not active");
		try {
			// Order: end, write xid, prepare, database commit, XA commit, delete row. A failure
			// before the database commit rolls everything back. After it, branches can only go
			// forward, here or in recoverResource.
			endXAResources();		// end interested resources
			if (faultPoint == FAIL_AFTER_XAEND_BEFORE_XAPREPARE) {
				System.err.println("failing at: FAIL_AFTER_XAEND_BEFORE_XAPREPARE");
				throw new TibcoTransactionException(TibcoTransactionException.FAILED_BEFORE_DBCOMMIT);
			}
			try {
				writeXidToDatabase();
				preparedResources = prepareXAResources();	// prepare interested resources
				// Test fault points simulate a crash at each step boundary. A faultPoint of 0
				// matches none of them.
				if (faultPoint == FAIL_AFTER_XAPREPARE_BEFORE_DBCOMMIT) {
					System.err.println("failing at: FAIL_AFTER_XAPREPARE_BEFORE_DBCOMMIT");
					throw new TibcoTransactionException(TibcoTransactionException.FAILED_BEFORE_DBCOMMIT);
				}
				dbcon.commit();	// commit the database
				// From TXPREPARED on, rollback() is refused.
				state = TXPREPARED;
			} catch (SQLException e) {
				rollbackXAResources(delistedResources);
				throw e;
			}
			if (faultPoint == FAIL_AFTER_DBCOMMIT_BEFORE_XACOMMIT) {
				System.err.println("failing at: FAIL_AFTER_DBCOMMIT_BEFORE_XACOMMIT");
				throw new TibcoTransactionException(TibcoTransactionException.FAILED_AFTER_DBCOMMIT);
			}
			// A failure here comes after the decision. The xid row stays, so recoverResource can
			// commit the branches later.
			commitXAResources(preparedResources);		// commit interested resources
			state = TXCOMMITTED;
			try {
				// The delete commits at once under autocommit, or through deleteXidFromDatabase
				// otherwise. If it fails the row stays, and recovery only acts on branches a
				// resource still reports.
				dbcon.setAutoCommit(commitMode);
				deleteXidFromDatabase(dbcon, xidTable, curxid);
				curxid = null;
			} catch (SQLException e1) {
				// failing to remove the xid from the database is treated as non-fatal.
			}
		} finally {
			// Runs on every exit, so after a failure only failedXAResources remains for the
			// caller.
			enlistedResources.clear();
			delistedResources.clear();
			if (preparedResources != null) preparedResources.clear();
		}
	}


	/**
	 * @throws TibcoTransactionException
	 */
	public void rollback() throws IllegalStateException, TibcoTransactionException {
		// Once the database commit has happened the outcome is fixed.
		if ((state == TXPREPARED) || (state == TXCOMMITTED)) {
			throw new IllegalStateException("tx committed");
		} else {
			try {
				dbcon.rollback();
			} catch (SQLException e) {
			}
			// Attempt to rollback in any state other than prepared or committed.
			try {
				// If this throws, its own rollback has already run, state is not set to
				// TXROLLEDBACK and the finally still clears the lists.
				endXAResources();
				rollbackXAResources(delistedResources);
				state = TXROLLEDBACK;
				try {
					dbcon.setAutoCommit(commitMode);
					deleteXidFromDatabase(dbcon, xidTable, curxid);
					curxid = null;
				} catch (SQLException e1) {
				}
			} finally {
				enlistedResources.clear();
				delistedResources.clear();
				failedXAResources.clear();
			}
		}
	}


	/**
	 * @param xares the XAResource to enlist
	 * @return true if the resource was enlisted.
	 * @throws TibcoTransactionException
	 */
	public boolean enlistResource(XAResource xares) throws IllegalStateException, TibcoTransactionException {
		boolean retval = true;
		if (state != TXACTIVE) throw new IllegalStateException("tx not active");
		try {
			// If the resource is active, start (join) it so that other threads can still use it.
			XAResourceWrapper xaresw = FindResourceInList(enlistedResources, xares);
			if (xaresw != null) {
				xares.start(xaresw.xid, XAResource.TMJOIN);
				// Each join adds a wrapper of its own that shares the first wrapper's xid.
				enlistedResources.add(new XAResourceWrapper(xares,xaresw.xid));
			} else {
				// If the resource is suspended, resume it.
				xaresw = FindResourceInList(delistedResources, xares);
				if (xaresw != null) {
					// A branch already ended with TMSUCCESS cannot be enlisted again in this
					// transaction.
					if (xaresw.flag != XAResource.TMSUSPEND) {
						throw new IllegalStateException("resource not suspended");
					} else {
						xares.start(xaresw.xid, XAResource.TMRESUME);
						delistedResources.remove(xaresw);
						xaresw.flag = XAResource.TMNOFLAGS;
						enlistedResources.add(xaresw);
					}
				} else {
					// This resource is not participating -- start it with a new branch qualifier.
					TibcoXid nbxid = new TibcoXid(curxid, true);
					xares.start(nbxid, XAResource.TMNOFLAGS);
					enlistedResources.add(new XAResourceWrapper(xares, nbxid));
				}
			}
		} catch (XAException e) {
			// Any XA error makes the transaction rollback-only, and commit, enlist and delist then
			// throw IllegalStateException.
			state = TXROLLBACKONLY;
			retval = false;
			throw new TibcoTransactionException(TibcoTransactionException.RESOURCE_ERROR);
		}
		return retval;
	}


	/**
	 * @param xares the XAResource to delist
	 * @param flag flags of TMSUCCESS, TMFAIL, TMSUSPEND, or TMNOFLAGS.
	 * @return success or failure of delisting
	 * @throws TibcoTransactionException
	 * See if the resource is still active. If it is, then end it with the requested flag.
	 */
	public boolean delistResource(XAResource xares, int flag) throws IllegalStateException, TibcoTransactionException {
		boolean retval = true;
		if (state != TXACTIVE) throw new IllegalStateException("tx not active");
		try {
			XAResourceWrapper xaresw = FindResourceInList(enlistedResources, xares);
			if (xaresw != null) {
				xares.end(xaresw.xid, flag);
				enlistedResources.remove(xaresw);
				xaresw.flag = flag;
				// A TMFAIL branch goes to the failed list, not the delisted one, so commit aborts
				// and rollback skips it.
				if (flag == XAResource.TMFAIL) {
					failedXAResources.add(xares);
				} else {
					delistedResources.add(xaresw);
				}
			} else {
				// Also false for a resource that is only suspended.
				retval = false;
			}
		} catch (XAException e) {
			state = TXROLLBACKONLY;
			retval = false;
			throw new TibcoTransactionException(TibcoTransactionException.RESOURCE_ERROR);
		}
		return retval;
	}

	/**
	 * @return list of XAResources failed in end, prepare, or commit.
	 */
	public ArrayList getFailedXAResources() {
		// Returns the live list, not a copy.
		return failedXAResources;
	}
	/**
	 * @return transaction state.
	 */
	int getState() {
		return state;
	}

	void setState(int state) {
		this.state = state;
		// Release to the pool comes through here, and the lists are emptied for reuse.
		if (state == TXINACTIVE) {
			enlistedResources.clear();
			delistedResources.clear();
			failedXAResources.clear();
		}
	}
	
	/**
	 * TESTING ONLY: Sets a fault point to simulate the specified transaction failure.  
	 */
	public void setFaultPoint(int fault) {
		faultPoint = fault;
	}

	public int getFaultPoint() {
		return faultPoint;
	}
}
