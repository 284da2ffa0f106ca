/*
 * The two tests share one embedded engine, started once for the class, and run in name order. Test
 * a leaves the pool empty and the starter active; test b then stops the engine. Jobs of
 * Work.process block in Gate until the test releases permits, so their state can be changed and
 * read over JMX between steps. status and starterStatus read single cells from the GetProcesses
 * and GetProcessStarters rows, and assertFails expects an MBeanException.
 */
package com.tibco.pe.jmx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.management.MBeanException;
import javax.management.openmbean.CompositeData;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;

/**
 * Suspending, resuming and killing jobs and starters over JMX, and the delayed stop. The engine
 * runs as in a hosting container (amx.bwsenode), where stopping does not end the JVM.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ControlMethodsTest {
	/**
	 * A class rule, so the folder lives as long as the engine the tests share.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	static JmxEngine engine;

	@BeforeClass
	public static void start() throws Exception {
		engine = new JmxEngine(tmp.getRoot()).write("Processes/Work.process", JmxEngine.waitProcess("Work")).start("amx.bwsenode", "true");
	}

	@AfterClass
	public static void stop() {
		// Frees any job still blocked in Gate, so none is left waiting if a test failed before
		// releasing it.
		Gate.PASS.release(10);
		engine.stop();
	}

	/**
	 * Null when no current job has that id.
	 */
	String status(long id) throws Exception {
		return (String) JmxEngine.find(engine.processes(), "Id", id, "Status");
	}

	String starterStatus() throws Exception {
		return (String) JmxEngine.find(engine.rows("GetProcessStarters", ""), "ProcessDef", JmxEngine.WORK, "Status");
	}

	/**
	 * The MBean wraps the engine's exception, so the message compared is that of its cause.
	 */
	static void assertFails(String message, String operation, Object... args) throws Exception {
		try {
			engine.call(operation, args);
			fail(operation + " should fail");
		} catch (MBeanException e) {
			assertEquals(message, e.getCause().getMessage());
		}
	}

	@Test
	public void a_jobsAndStartersAreSuspendedResumedAndKilled() throws Exception {
		// No permits are free yet, so each fired job stops at Gate and all three stay in the pool.
		for (int i = 0; i < 3; i++) {
			Trigger.of(JmxEngine.WORK).fire();
		}
		engine.waitForProcessCount(3);
		List<Long> ids = new ArrayList<Long>();
		for (CompositeData job : engine.processes()) {
			ids.add((Long) job.get("Id"));
		}
		// Sorting by id gives each job a fixed role: the first is suspended and resumed, the
		// second killed, the third used for SuspendAll.
		Collections.sort(ids);
		long first = ids.get(0);

		// SuspendProcess accepts the numeric id as a string, while ResumeProcess is given the
		// "Job-N" name.
		assertEquals("Job-" + first + " (" + first + ") in engine jmx suspended", ((String) engine.call("SuspendProcess", "" + first)).trim());
		assertEquals("Suspended", status(first));
		engine.call("ResumeProcess", "Job-" + first);
		assertEquals("Active", status(first));
		engine.call("KillProcess", "" + ids.get(1));
		// The killed job is still reported, with status Dead.
		assertEquals("Dead", status(ids.get(1)));
		assertFails("Job 12345 not found", "KillProcess", "12345");

		engine.call("SuspendAll", "AllProcesses", JmxEngine.WORK);
		assertEquals("Suspended", status(ids.get(2)));
		engine.call("ResumeAll", "AllProcesses", JmxEngine.WORK);
		assertEquals("Active", status(ids.get(2)));
		assertFails("Can not find process definition 'Processes/None.process'", "SuspendAll", "AllProcesses", "Processes/None.process");

		// Suspending the starter shows as INACTIVE both in the MBean's table and on the Trigger
		// itself; resuming restores both.
		engine.call("SuspendProcessStarter", JmxEngine.WORK);
		assertEquals("INACTIVE", starterStatus());
		assertFalse(Trigger.of(JmxEngine.WORK).isActive());
		engine.call("ResumeProcessStarter", JmxEngine.WORK);
		assertEquals("ACTIVE", starterStatus());
		assertTrue(Trigger.of(JmxEngine.WORK).isActive());
		assertFails("Can not find process starter for 'Processes/None.process'", "SuspendProcessStarter", "Processes/None.process");

		// All three jobs, the one killed earlier included, still sit in Gate; three permits let
		// each leave it, and all three count as Aborted.
		engine.call("KillAllProcesses", JmxEngine.WORK);
		Gate.PASS.release(3);
		engine.waitForCounter("Aborted", 3);
		// a job is counted as aborted before it leaves the pool
		engine.waitForProcessCount(0);
	}

	@Test
	public void b_delayedStopWaitsForTheRunningJob() throws Exception {
		// Removes any permit left over from test a, so the new job is sure to block at Gate.
		Gate.PASS.drainPermits();
		Trigger.of(JmxEngine.WORK).fire();
		engine.waitForProcessCount(1);
		// The engine reports STOPPING and deactivates the starter, but its MBean stays registered
		// while the job waits at Gate.
		engine.call("DelayedStopApplicationInstance", 60, false);
		assertEquals("STOPPING", ((CompositeData) engine.call("GetExecInfo")).get("Status"));
		assertFalse(Trigger.of(JmxEngine.WORK).isActive());
		assertTrue(engine.server.isRegistered(JmxEngine.MBEAN));

		// Once the last job passes Gate, the engine finishes stopping and unregisters its MBean;
		// waitUntil polls for that for up to 20 seconds.
		Gate.PASS.release();
		JmxEngine.waitUntil("the engine has stopped", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return !engine.server.isRegistered(JmxEngine.MBEAN);
			}
		});
	}
}
