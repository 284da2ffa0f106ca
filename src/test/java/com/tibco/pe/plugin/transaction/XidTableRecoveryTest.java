/*
 * Runs two coordinator transactions against MariaDB that stop at different fault points, then
 * checks that recovery settles the XA branches left prepared, guided by the xid table. Every table
 * name and global transaction id of a run begins with the prefix p, so drop() rolls back only this
 * run's leftover branches and drops only its own tables. crash() inserts one value inside an
 * enlisted branch and lets the commit fail at the chosen point. The test then closes both XA
 * connections and runs recoverResource on a fresh one.
 */
package com.tibco.pe.plugin.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.tibco.pe.tmlite.TibcoTransaction;
import com.tibco.pe.tmlite.TibcoTransactionConst;
import com.tibco.pe.tmlite.TibcoTransactionException;
import com.tibco.pe.tmlite.TibcoTransactionManager;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.sql.XAConnection;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import org.junit.After;
import org.junit.Test;
import org.mariadb.jdbc.MariaDbDataSource;

/**
 * The coordinator's xid table decides in-doubt branches on MariaDB: a branch prepared before a
 * crash is committed by recovery when its xid row was committed, and rolled back when it was not.
 */
public class XidTableRecoveryTest {

	static final String URL = "jdbc:mariadb://127.0.0.1:3306/test";
	/**
	 * The millis are written in base 36 to keep names short, e.g. 1000 gives "rs" and the prefix
	 * "txrrs_".
	 */
	final String p = "txr" + Long.toString(System.currentTimeMillis(), 36) + "_";

	@After
	public void drop() throws Exception {
		XAConnection xc = dataSource().getXAConnection();
		try { // a failed run leaves no branch in doubt
			// TMSTARTRSCAN asks the database for every prepared branch, including those of other
			// programs, so the prefix test below picks out this run's.
			for (Xid xid : xc.getXAResource().recover(XAResource.TMSTARTRSCAN)) {
				if (new String(xid.getGlobalTransactionId()).startsWith(p)) {
					xc.getXAResource().rollback(xid);
				}
			}
		} finally {
			xc.close();
		}
		// One statement drops both tables; IF EXISTS covers a test that failed before creating
		// them.
		sql("DROP TABLE IF EXISTS " + p + "t, " + p + "xid");
	}

	static MariaDbDataSource dataSource() throws Exception {
		MariaDbDataSource ds = new MariaDbDataSource(URL);
		ds.setUser("root");
		ds.setPassword("");
		return ds;
	}

	void sql(String s) throws Exception {
		// Each statement gets its own connection in default auto-commit mode, so its effect is
		// visible to later reads at once.
		try (Connection c = DriverManager.getConnection(URL, "root", ""); Statement st = c.createStatement()) {
			st.executeUpdate(s);
		}
	}

	String rows(String table) throws Exception {
		StringBuilder b = new StringBuilder();
		try (Connection c = DriverManager.getConnection(URL, "root", ""); Statement st = c.createStatement();
				ResultSet rs = st.executeQuery("SELECT * FROM " + p + table)) {
			while (rs.next()) {
				// Only the first column is read; an empty table yields the empty string after
				// trim.
				b.append(rs.getString(1)).append(' ');
			}
		}
		return b.toString().trim();
	}

	/** Inserts the value in a coordinator transaction that fails at the given point. */
	TibcoTransactionException crash(TibcoTransactionManager tm, Connection log, BWXAResource xa, XAConnection xc, int value, int faultPoint)
			throws Exception {
		// The xid of this transaction is written to the table p + "xid" through the log
		// connection.
		TibcoTransaction tx = tm.getTransaction(log, p + "xid");
		tx.setFaultPoint(faultPoint);
		tx.begin();
		tx.enlistResource(xa);
		// The insert goes through the XA connection after enlisting, so it belongs to the branch
		// that will be prepared.
		xc.getConnection().createStatement().executeUpdate("INSERT INTO " + p + "t VALUES (" + value + ")");
		try {
			tx.commit();
			fail("the fault point ends the commit");
			return null;
		} catch (TibcoTransactionException e) {
			// After the database commit the xid row is already committed and stays; only the
			// earlier failure leaves an open row to roll back.
			if (e.errorCode == TibcoTransactionException.FAILED_BEFORE_DBCOMMIT) {
				tx.rollback(); // drops the uncommitted xid row; the prepared branch stays in doubt
			}
			// The transaction goes back to the manager on both paths.
			tm.releaseTransaction(tx);
			return e;
		}
	}

	@Test
	public void recoveryCommitsBranchesWhoseXidRowWasCommittedAndRollsBackTheOthers() throws Exception {
		sql("CREATE TABLE " + p + "t (id INT)");
		MariaDbDataSource ds = dataSource();
		XAConnection x1 = ds.getXAConnection(), x2 = ds.getXAConnection(), x3 = null;
		TibcoTransactionManager tm = new TibcoTransactionManager();
		try (Connection log = DriverManager.getConnection(URL, "root", "")) {
			// Fails after the xid row is committed but before the XA commit, so recovery must
			// commit value 1.
			assertEquals(TibcoTransactionException.FAILED_AFTER_DBCOMMIT, crash(tm, log, new BWXAResource(x1.getXAResource()), x1, 1,
					TibcoTransactionConst.FAIL_AFTER_DBCOMMIT_BEFORE_XACOMMIT).errorCode);
			// Fails after the prepare but before the xid row is committed, so recovery must roll
			// back value 2.
			assertEquals(TibcoTransactionException.FAILED_BEFORE_DBCOMMIT, crash(tm, log, new BWXAResource(x2.getXAResource()), x2, 2,
					TibcoTransactionConst.FAIL_AFTER_XAPREPARE_BEFORE_DBCOMMIT).errorCode);
			x1.close(); // the program ends: its prepared branches stay in the database
			x2.close();
			// Both branches are only prepared, so neither value is visible yet.
			assertEquals("", rows("t"));
			assertEquals(1, rows("xid").split(" ").length);

			x3 = ds.getXAConnection();
			tm.recoverResource(log, p + "xid", x3.getXAResource());
			// Only the branch with a committed xid row was committed.
			assertEquals("1", rows("t"));
			// Recovery also deletes the xid row it acted on.
			assertEquals("", rows("xid"));
			for (Xid xid : x3.getXAResource().recover(XAResource.TMSTARTRSCAN)) {
				assertFalse("still in doubt", new String(xid.getGlobalTransactionId()).startsWith(p));
			}
		} finally {
			x1.close();
			x2.close();
			if (x3 != null) {
				x3.close();
			}
		}
	}
}
