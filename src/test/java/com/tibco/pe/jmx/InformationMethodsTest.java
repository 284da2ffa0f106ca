/*
 * Each test starts its own embedded engine in a fresh folder and reads its state back over JMX.
 * Every test begins with Gate closed and ends by freeing its jobs and destroying the engine. The
 * first test parks two jobs at a Gate inside critical-section group G, then checks the information
 * operations. With the jobs still blocked it checks jobs, definitions, starters, locks, memory and
 * status. It then checks the connection report as a pool entry is taken and returned.
 */
package com.tibco.pe.jmx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tibco.pe.core.JDBCConnectionEntry;
import com.tibco.pe.core.JDBCPoolManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.management.openmbean.CompositeData;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The information methods answer over JMX from the running engine: two jobs of a process whose
 * Gate sits in a critical section (one holds the lock, the other waits for it), and a database
 * connection the engine's connection pool has handed out; the exceptions of a job that goes on
 * after an error.
 */
public class InformationMethodsTest {
	/**
	 * A new folder for each test, so each engine writes its own project.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	JmxEngine engine;

	@Before
	public void closeGate() {
		// Gate.PASS is static and shared with other tests, so leftover permits would let jobs pass
		// too early.
		Gate.PASS.drainPermits();
	}

	@After
	public void stop() {
		// Frees blocked jobs first; JmxEngine.stop destroys the engine only while its MBean is
		// still registered.
		Gate.PASS.release(10);
		engine.stop();
	}

	@Test
	public void informationMethodsReportTheRunningEngine() throws Exception {
		// Work puts a Gate inside critical-section group G, and Engine.ThreadCount 3 comes back as
		// the Threads value.
		engine = new JmxEngine(tmp.getRoot()).write("Processes/Work.process", JmxEngine.process("Work",
				"<pd:group name='G'><pd:type>com.tibco.pe.core.CriticalSectionGroup</pd:type><pd:x>1</pd:x><pd:y>1</pd:y><config/>"
						+ JmxEngine.activity("Wait", null) + JmxEngine.chain("start", "Wait", "end") + "</pd:group>"
						+ JmxEngine.chain("Start", "G", "End")))
				.start("Engine.ThreadCount", "3");
		Trigger.of(JmxEngine.WORK).fire();
		Trigger.of(JmxEngine.WORK).fire();
		engine.waitForProcessCount(2);

		CompositeData exec = (CompositeData) engine.call("GetExecInfo");
		assertEquals("ACTIVE", exec.get("Status"));
		// Threads is compared as an Integer, Created below as a Long.
		assertEquals(3, exec.get("Threads"));

		List<CompositeData> jobs = engine.processes();
		assertEquals(2, jobs.size());
		List<Long> ids = new ArrayList<Long>();
		for (CompositeData job : jobs) {
			assertEquals(JmxEngine.WORK, job.get("MainProcessName"));
			assertEquals("Job-" + job.get("Id"), job.get("Name"));
			ids.add((Long) job.get("Id"));
		}

		List<CompositeData> defs = engine.rows("GetProcessDefinitions");
		// Created counts the two jobs started for Work; Starter is the starter's activity name.
		assertEquals(2L, JmxEngine.find(defs, "Name", JmxEngine.WORK, "Created"));
		assertEquals("Start", JmxEngine.find(defs, "Name", JmxEngine.WORK, "Starter"));
		assertEquals("ACTIVE", JmxEngine.find(engine.rows("GetProcessStarters", ""), "ProcessDef", JmxEngine.WORK, "Status"));

		// One job holds the lock of group G (position 0), the other waits for it (position 1).
		JmxEngine.waitUntil("both jobs at the lock", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Polled because the second job may reach the lock after the process count is
				// already 2.
				return engine.rows("ListLocks", "").size() == 2;
			}
		});
		List<CompositeData> locks = engine.rows("ListLocks", "");
		// The rows at wait positions 0 and 1 must be exactly the two jobs, one holding the lock
		// and one queued.
		List<Long> lockIds = Arrays.asList((Long) JmxEngine.find(locks, "WaitPosition", 0, "Id"), (Long) JmxEngine.find(locks, "WaitPosition", 1, "Id"));
		assertTrue(lockIds.containsAll(ids));
		// The lock name joins the process path and the group name, e.g. Processes/Work.process/G.
		assertEquals(JmxEngine.WORK + "/G", locks.get(0).get("LockName"));

		CompositeData memory = (CompositeData) engine.call("GetMemoryUsage");
		// Total memory equals used plus free bytes.
		assertEquals(memory.get("TotalBytes"), (Long) memory.get("UsedBytes") + (Long) memory.get("FreeBytes"));
		CompositeData status = (CompositeData) engine.call("getStatus");
		// Instance ID is the engine name "jmx" set in JmxEngine.options.
		assertEquals("jmx", status.get("Instance ID"));
		assertEquals(0, status.get("Total Errors"));
		assertEquals("", engine.call("GetStatsCollectorDestination"));

		String key = "/Shared/Db.sharedjdbc";
		// Opens a pool for the JDBC key on the local MariaDB and takes an entry owned by the first
		// job's name, which ListDbConnections then shows as Active.
		JDBCPoolManager.createConnectionPool(key, 2, "org.mariadb.jdbc.Driver", "jdbc:mariadb://127.0.0.1:3306/test", "root", "", 1, 0);
		JDBCConnectionEntry entry = JDBCPoolManager.getConnectionEntry("Job-" + ids.get(0), key);
		List<CompositeData> connections = engine.rows("ListDbConnections");
		assertEquals(Arrays.asList("Active", key, "Job-" + ids.get(0)), Arrays.asList(connections.get(0).get("Connection-State"),
				connections.get(0).get("Connection-Name"), connections.get(0).get("Connection-Owner")));
		// Returning the entry leaves the same row in the Idle state.
		JDBCPoolManager.releaseConnectionEntry(entry);
		assertEquals("Idle", engine.rows("ListDbConnections").get(0).get("Connection-State"));

		// Two permits let the lock holder pass, then the waiter; once both complete, no lock
		// remains.
		Gate.PASS.release(2);
		engine.waitForCounter("Completed", 2);
		assertTrue(engine.rows("ListLocks", "").isEmpty());
	}

	@Test
	public void processExceptionsNameTheWholeProcessDefinition() throws Exception {
		// The error transition takes the job from Fail to Wait, so the job goes on and blocks at
		// Gate while its exception is recorded.
		engine = new JmxEngine(tmp.getRoot()).write("Processes/Work.process", JmxEngine.process("Work",
				JmxEngine.activity("Fail", "com.tibco.pe.core.GenerateErrorActivity") + JmxEngine.activity("Wait", null) + JmxEngine.chain("Start", "Fail")
						+ "<pd:transition><pd:from>Fail</pd:from><pd:to>Wait</pd:to><pd:conditionType>error</pd:conditionType></pd:transition>"
						+ JmxEngine.chain("Wait", "End"))).start();
		Trigger.of(JmxEngine.WORK).fire();
		JmxEngine.waitUntil("the job's exception", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return !engine.rows("GetProcessesExceptions", 0L).isEmpty();
			}
		});
		// ProcessDef holds the full path Processes/Work.process, not just the short name Work.
		assertEquals(JmxEngine.WORK, engine.rows("GetProcessesExceptions", 0L).get(0).get("ProcessDef"));
	}
}
