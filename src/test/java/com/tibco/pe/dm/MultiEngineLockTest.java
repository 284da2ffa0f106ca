/*
 * Two tests of the multi-engine lock. The first starts engine "first" on a set of tables, waits
 * until its job is inside the critical section, then checks with its own SQL that the lock's row
 * in the internal table is held. It then starts engine "second" on the same tables and reads both
 * outputs. The second test builds only the connection pool and a DBGlobalDataManager, then checks
 * in one process that a held lock makes a second request wait for release, and that a third
 * request times out.
 */
package com.tibco.pe.dm;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tibco.pe.core.Engine;
import com.tibco.pe.core.JDBCPoolManager;
import com.tibco.pe.core.JobPool;
import com.tibco.pe.core.LockException;
import com.tibco.pe.core.RepoLoader;
import com.tibco.pe.util.EngineProperties;
import com.tibco.pe.util.ReminderQueue;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A critical section with a multi-engine lock: the job inside holds the lock's row in the
 * internal table, and a job of a second engine on the same tables waits until it has left. In
 * one engine a second request waits in memory for the release, or fails after the timeout.
 */
public class MultiEngineLockTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final String prefix = "dmlk" + Long.toString(System.currentTimeMillis(), 36);

	@After
	public void drop() throws Exception {
		StoreProject.dropTables(prefix);
	}

	@Test
	public void secondEnginesJobWaitsForTheRowLockOfTheFirst() throws Exception {
		// PauseMs defaults to 0. The first engine overrides it with 6000, so Hold keeps it inside
		// the section for about 6 seconds. ON_STARTUP runs the process as each engine starts.
		StoreProject project = new StoreProject(tmp.getRoot()).write("globalVariables.properties", "PauseMs@Integer=0\n")
				.write("Shared/Section.sharedLock", "<sharedLock><config><multi-engine>true</multi-engine></config></sharedLock>")
				.write("Processes/Lock.process", StoreProject.process("Processes/Lock.process", StoreProject.ON_STARTUP,
						"<pd:group name=\"Section\"><pd:type>com.tibco.pe.core.CriticalSectionGroup</pd:type><pd:x>1</pd:x><pd:y>1</pd:y>"
								+ "<config><pd:groupType>criticalSection</pd:groupType><pd:scope>multiple</pd:scope>"
								+ "<pd:criticalSectionLock>/Shared/Section.sharedLock</pd:criticalSectionLock></config>"
								+ StoreProject.log("Enter", "concat('entered ', " + StoreProject.ENGINE + ")") + StoreProject.pause("Hold")
								+ StoreProject.log("Leave", "concat('leaving ', " + StoreProject.ENGINE + ")")
								+ StoreProject.chain("start", "Enter", "Hold", "Leave", "end") + "</pd:group>"
								+ StoreProject.chain("Start", "Section", "End")));
		String[] db = project.database(prefix);
		File first = project.start(12, StoreProject.with(db, "-name", "first", "-tibco.clientVar.PauseMs", "6000"));
		StoreProject.read(first, 30, "entered first");

		// The test tries to take the lock row itself, with a one-second lock wait and autocommit
		// off. The UPDATE must time out with an SQLException, which the empty catch accepts.
		// Reaching fail means the first engine did not hold the row.
		try (Connection c = StoreProject.db(); Statement st = c.createStatement();
				PreparedStatement lock = c.prepareStatement("UPDATE " + prefix + "_internal SET locked = 1 WHERE keycol = ?")) {
			st.execute("SET SESSION innodb_lock_wait_timeout = 1");
			c.setAutoCommit(false);
			lock.setString(1, "/Shared/Section.sharedLock");
			lock.executeUpdate();
			fail("the row is free");
		} catch (SQLException held) {
		}

		// The second engine is started only after the row check, while the first is still inside
		// the section.
		File second = project.start(8, StoreProject.with(db, "-name", "second"));
		StoreProject.read(second, 30, "entered second");
		String out = StoreProject.read(first, 1, "leaving first");
		// In the first engine's output, "leaving first" must come after "entered first".
		assertTrue(out, out.indexOf("leaving first") > out.indexOf("entered first"));
		// The second engine's output must not contain the code BWENGINE-100074.
		assertFalse(StoreProject.read(second, 30, null).contains("BWENGINE-100074"));
	}

	@Test
	public void anotherRequestForAHeldLockWaitsForItsReleaseOrTimesOut() throws Exception {
		// The engine's internal store over the project's shared JDBC resource, without an engine.
		StoreProject project = new StoreProject(tmp.getRoot());
		// The static engine state the store uses is filled in by hand before the pool and store
		// are made, since no engine is running.
		EngineProperties db = new EngineProperties();
		String[] options = project.database(prefix);
		// options[1] and options[3] are the UseDatabase and Configuration values from the
		// project's database options.
		db.setProperty("UseDatabase", options[1]);
		db.setProperty("Configuration", options[3]);
		Engine.props = new EngineProperties(new Properties());
		Engine.props.setProperty("tibco.repourl", project.dir.getPath());
		JDBCPoolManager.idleTimeout = 0;
		new DBConnectionPool().init(db, new RepoLoader(null, null, null).repoAgent, null, null);
		JobPool.reminderQ = new ReminderQueue("locks");
		EngineProperties p = new EngineProperties();
		p.setProperty("Table", prefix + "_internal");
		// The lock wait is 1000 ms, which the timeout check below measures with a 900 ms floor.
		p.setProperty("Timeout", "1000");
		final DBGlobalDataManager store = new DBGlobalDataManager();
		store.init(p);

		// The test thread holds "k", so the request from the other thread must wait.
		Object held = store.lock("k");
		FutureTask<Object> waiting = new FutureTask<Object>(new Callable<Object>() {
			public Object call() throws Exception {
				return store.lock("k");
			}
		});
		new Thread(waiting).start();
		Thread.sleep(300);
		// Still not done after 300 ms means the second request is waiting rather than granted.
		assertFalse(waiting.isDone());
		store.release("k", held);
		// Releasing lets the waiter through within 5 seconds. held is now the waiter's token, used
		// for the final release.
		held = waiting.get(5, TimeUnit.SECONDS);

		long start = System.currentTimeMillis();
		try {
			store.lock("k");
			fail("granted twice");
		} catch (LockException timedOut) {
			// The refused third request must have waited for about the 1000 ms timeout; 900 ms
			// allows for timer granularity.
			assertTrue(System.currentTimeMillis() - start >= 900);
		}
		// Releasing with the waiter's token frees "k" again.
		store.release("k", held);
	}
}
