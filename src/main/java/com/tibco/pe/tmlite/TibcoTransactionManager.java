package com.tibco.pe.tmlite;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Stack;
import java.util.Vector;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * Pools TibcoTransaction objects and recovers in-doubt branches. lock guards the pool, and
 * txtimeout is passed to each transaction handed out.
 */
public class TibcoTransactionManager implements TibcoTransactionConst {
	private Object lock = new Object();
	private Stack availableTxs = new Stack();
	private int txtimeout = TibcoTransactionConst.DEFAULT_TXTIMEOUT;
	
    /**
     * Get the master list of Xids from the database.
     * @return the Vector of Xids read from the table.
     * @throws SQLException
     */	
    private Vector getXidsFromDatabase(Connection con, String xidtable) throws SQLException {
	String getXidsStr = "SELECT * FROM "+xidtable;
	Statement stmt = con.createStatement();
	try {
	ResultSet rs = stmt.executeQuery(getXidsStr);
	try {
	Vector xids = new Vector();
	while (rs.next()) {
		String xidstr = rs.getString(XIDCOLUMN);
		// Only the uid column is read. It rebuilds the original gtrid, such as "xidtable:U" for
		// uid U.
		xids.addElement(new TibcoXid(xidtable,xidstr));
	}
	return xids;
	} finally {
		rs.close();
	}
	} finally {
		stmt.close();
	}
    }

    /**
     * A branch of ours whose gtrid has a row was decided by the database commit and is committed.
     * Without a row it is rolled back.
     */
    public void recoverResource(Connection con, String xidtable, XAResource xares) throws SQLException, TibcoTransactionException {
    	boolean throwException = false;
    	// No table means nothing was ever logged, so the resource is not touched.
    	if (!TibcoTransaction.dbTableExists(con, xidtable)) return;
    	Xid[] xidsFromRes;
    	try {
    		xidsFromRes = xares.recover(XAResource.TMSTARTRSCAN);
    	} catch (XAException e) {
    		throw new TibcoTransactionException(TibcoTransactionException.RESOURCE_ERROR);
    	}
    	Vector xidsFromDb = getXidsFromDatabase(con, xidtable);
    	Vector committedXids = new Vector();
    	for (int i=0; i < xidsFromRes.length; i++) {
    		// Branches from other transaction managers or tables are left alone.
    		if (TibcoXid.isMyXid(xidsFromRes[i], xidtable)) {
    			boolean resolved = false;
    			for (int j=0; j<xidsFromDb.size(); j++) {
    				Xid tmpxid = (Xid)xidsFromDb.get(j);
    				if (TibcoXid.isSameGlobalTx(tmpxid, xidsFromRes[i])) {
    					try {
    						xares.commit(xidsFromRes[i], false);
				    		// Several branches of one gtrid can add the same row more than once. A
				    		// later delete of it just removes nothing.
				    		committedXids.addElement(tmpxid);
    					} catch (XAException e) {
    						// Just make a note to throw the exception having commited all we could.
    						throwException = true;
    					}
    					resolved = true;
    					break;
    				}
    			}
    			if (!resolved) {
    				try {
    					xares.rollback(xidsFromRes[i]);
    				} catch (XAException e) {
    					throwException = true;
    				}
    			}
    		}
    	}
    	// Only committed rows are deleted, so failed commits keep their row for a later pass. The
    	// exception is thrown after every branch is handled.
    	deleteCommittedXidsFromDatabase(con, xidtable, committedXids);
    	if (throwException) throw new TibcoTransactionException(TibcoTransactionException.RESOURCE_ERROR);
    }

    private void deleteCommittedXidsFromDatabase(Connection con, String xidtable, Vector xids) throws SQLException {
    	for (int i=0; i < xids.size(); i++) {
    		TibcoXid tmpxid = (TibcoXid)xids.get(i);
    		TibcoTransaction.deleteXidFromDatabase(con, xidtable, tmpxid);
    	}
    }

    public void recoverResource(Connection con, XAResource xares) throws SQLException, TibcoTransactionException {
    	recoverResource(con, XIDTABLE, xares);
    }
    
    /**
	 * @return the next available Transaction from the pool.
	 * @param xidtable The DB table in which XIDs will be inserted / removed.
	 */
	public TibcoTransaction getTransaction(Connection con, String xidtable) throws SQLException {
		TibcoTransaction tx = null;
		synchronized (lock) {
			if (availableTxs.empty()) {
				tx = new TibcoTransaction();
			} else {
				tx = (TibcoTransaction)availableTxs.pop();
			}
			// Runs database statements while holding the pool lock.
			tx.initTransaction(con, xidtable, txtimeout);
		}
		return tx;
	}

	/*
	 * @return the next available Transaction from the pool.
	 */
	public TibcoTransaction getTransaction(Connection con) throws SQLException {
		return getTransaction(con, XIDTABLE);
	}
	
	/**
	 * Release a transaction to the pool.
	 * @param tx the transaction object to release.
	 */
	public void releaseTransaction(TibcoTransaction tx) {
		// Any other state, including rollback-only, is accepted and reset to TXINACTIVE.
		if (tx.getState() == TibcoTransactionConst.TXACTIVE) {
			throw new IllegalStateException("tx active");
		}
		synchronized (lock) {
			tx.setState(TibcoTransactionConst.TXINACTIVE);
			availableTxs.push(tx);
		}
	}
	
	/**
	 * Sets the transaction timeout, zero is no timeout.
	 * @param sec the new transaction timeout in seconds.
	 */
	public void setTransactionTimeout(int sec) {
		// Only affects transactions handed out afterwards.
		txtimeout = sec;
	}
	
}
