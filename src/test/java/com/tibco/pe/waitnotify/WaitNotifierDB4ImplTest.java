/*
 * Builds a shared database pool once from a project resource written to a temporary folder, then
 * for each test creates two wait notifiers, A and B, in one cluster, each with a Recorder that
 * lists what its engine is told. Tests call Notify, Wait and Cancel on either engine and run Sweep
 * by hand, which the long SweepInterval leaves to them. After each test both notifiers are
 * destroyed and the cluster's two tables and its sequence are dropped.
 */
package com.tibco.pe.waitnotify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tibco.pe.core.Engine;
import com.tibco.pe.core.JDBCConnectionEntry;
import com.tibco.pe.core.JDBCPoolManager;
import com.tibco.pe.core.RepoLoader;
import com.tibco.pe.dm.DBConnectionPool;
import com.tibco.pe.util.EngineProperties;

import java.io.File;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Two engines (A and B) of one cluster share wait/notify through the MariaDB on 127.0.0.1, reached
 * as the engine reaches it: a project's shared JDBC resource, loaded by RepoLoader and handed to
 * DBConnectionPool.init, with Engine.UseDatabase=mysql.
 */
public class WaitNotifierDB4ImplTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * JUnit makes a new instance for each test, so every test gets its own cluster name and its
	 * own tables.
	 */
	private final String cluster = "wnt" + Long.toString(System.currentTimeMillis(), 36) + "_";
	private final List<String> seenA = new ArrayList<String>(), seenB = new ArrayList<String>();
	private WaitNotifier a, b;

	@BeforeClass
	public static void connect() throws Exception {
		File dir = tmp.newFolder("Project");
		File res = new File(dir, "Shared/WN.sharedjdbc");
		res.getParentFile().mkdirs();
		// The resource names the driver, the URL, the user and an empty password.
		Files.write(res.toPath(), ("<jdbc><config><driver>org.mariadb.jdbc.Driver</driver>"
				+ "<location>jdbc:mariadb://127.0.0.1:3306/test</location><user>root</user><password></password>"
				+ "</config></jdbc>").getBytes(StandardCharsets.UTF_8));
		Properties argv = new Properties();
		argv.setProperty("tibco.repourl", dir.getPath());
		// The static engine properties are replaced and given the repository URL so RepoLoader
		// finds this project.
		Engine.props = new EngineProperties(new Properties());
		Engine.props.mergeProperties(argv);
		RepoLoader loader = new RepoLoader(null, null, null);
		JDBCPoolManager.idleTimeout = 0; // no idle checker: it runs on the engine's reminder queue
		EngineProperties db = new EngineProperties();
		// The configuration is the resource path inside the project without its file extension.
		db.setProperty("Configuration", "/Shared/WN");
		db.setProperty("UseDatabase", "mysql");
		// The pool is kept statically; dropTables takes its connections from it.
		new DBConnectionPool().init(db, loader.repoAgent, null, null);
	}

	@Before
	public void engines() throws Exception {
		EngineProperties p = new EngineProperties();
		p.setProperty("UseDb", "true");
		p.setProperty("ClusterName", cluster);
		p.setProperty("SweepInterval", "3600");
		a = WaitNotifier.CreateWaitNotifier(new Recorder(seenA), p, "A");
		b = WaitNotifier.CreateWaitNotifier(new Recorder(seenB), p, "B");
	}

	@After
	public void dropTables() throws Exception {
		WaitNotifier.DestroyWaitNotifier(a);
		WaitNotifier.DestroyWaitNotifier(b);
		JDBCConnectionEntry ce = DBConnectionPool.getConnection(true);
		Statement st = ce.getConnection().createStatement();
		// Table names follow the cluster prefix, e.g. a cluster "wntx_" owns wntx_wait and
		// wntx_notify.
		st.executeUpdate("DROP TABLE IF EXISTS " + cluster + "wait, " + cluster + "notify");
		st.executeUpdate("DROP SEQUENCE IF EXISTS " + cluster + "uid_seq");
		st.close();
		DBConnectionPool.releaseConnection(ce);
	}

	@Test
	public void notifyStoredByOneEngineWakesLaterWaitInAnother() throws Exception {
		a.Notify("orders", "k1", 0, "paid");
		// The stored notify matches at once, so B's recorder is woken during Wait.
		b.Wait("job7", "orders", "k1");
		assertEquals("[wake job7 orders k1 paid]", seenB.toString());
		b.Wait("job8", "orders", "k1"); // the notify was taken: this wait is stored
		assertEquals(1, seenB.size());
	}

	@Test
	public void notifyForWaitHeldByAnotherEngineIsDeliveredByItsSweep() throws Exception {
		// The wait is stored by B, so the notify from A has no local wait to wake.
		b.Wait("job9", "orders", "k2");
		a.Notify("orders", "k2", 0, "shipped");
		// A's sweep leaves the notify alone: the wait belongs to B.
		sweep(a);
		assertTrue(seenA.isEmpty());
		sweep(b);
		assertEquals("[wake job9 orders k2 shipped]", seenB.toString());
	}

	@Test
	public void expiredNotifyIsTimedOutBySweepAndWakesNoWait() throws Exception {
		// A timeout of 1, with the 20 ms sleep after it, lets the notify expire before the wait
		// arrives.
		a.Notify("orders", "k3", 1, "late");
		Thread.sleep(20);
		b.Wait("job10", "orders", "k3");
		assertTrue(seenB.isEmpty());
		sweep(b);
		sweep(a); // timed out once, by one engine
		assertEquals("[timeout orders k3 late]", seenB.toString());
		assertTrue(seenA.isEmpty());
	}

	@Test
	public void cancelledWaitHandsItsNotifyOnToAnotherWait() throws Exception {
		b.Wait("job11", "orders", "k4");
		a.Notify("orders", "k4", 0, "refund"); // addressed to B's wait
		// Cancel returns true for the wait it removed.
		assertTrue(b.Cancel("job11", "orders", "k4"));
		a.Wait("job12", "orders", "k4");
		// B's sweep passes the notify on to A's job12.
		sweep(b);
		assertEquals("[wake job12 orders k4 refund]", seenA.toString());
		assertTrue(seenB.isEmpty());
	}

	/**
	 * Works only for groups already used in the test; otherwise the map has no "orders" entry.
	 */
	private static void sweep(WaitNotifier wn) {
		((WNImpl) wn.groupImpls.get("orders")).Sweep();
	}

	static class Recorder implements Waker {
		final List<String> seen;

		Recorder(List<String> seen) {
			this.seen = seen;
		}

		public boolean Wakeup(Object pid, String group, String key, Serializable data) {
			// Returns the result of add, so every wakeup is reported as taken.
			return seen.add("wake " + pid + " " + group + " " + key + " " + data);
		}

		public void TimeOut(String group, String key, Serializable data) {
			seen.add("timeout " + group + " " + key + " " + data);
		}
	}
}
