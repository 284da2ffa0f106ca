package com.tibco.pe.jmx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.management.MBeanException;
import javax.management.openmbean.CompositeData;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Two jobs checkpoint and wait in an engine that is then stopped over JMX (stopApplicationInstance
 * ends its JVM). The next engine on the same work space, with bw.engine.autoCheckpointRestart
 * false, lists them as recoverable; one is restarted from its checkpoint and runs to its end, the
 * other removed. A job that hibernates is listed as hibernated, then resumed to its end.
 */
public class RecoverableProcessesTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	JmxEngine engine;

	@After
	public void stop() {
		Gate.PASS.release(10);
		engine.stop();
	}

	@Test
	public void checkpointedJobsOfAStoppedEngineAreListedRestartedAndRemoved() throws Exception {
		final String work = JmxEngine.WORK;
		engine = new JmxEngine(tmp.getRoot())
				.write("Processes/Work.process", JmxEngine.process("Work", JmxEngine.activity("Save", "com.tibco.pe.core.CheckpointActivity")
						+ JmxEngine.activity("Wait", null) + JmxEngine.chain("Start", "Save", "Wait", "End")))
				.write("Processes/Nap.process", JmxEngine.process("Nap", JmxEngine.activity("Nap", Hibernate.class.getName())
						+ JmxEngine.chain("Start", "Nap", "End")));
		Process first = engine.startChild(Arrays.asList("-Dtrigger.fire." + work + "=2"));
		JmxEngine.waitUntil("both jobs have passed their checkpoint", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				List<CompositeData> jobs = engine.processes();
				return jobs.size() == 2 && "Wait".equals(jobs.get(0).get("CurrentActivityName")) && "Wait".equals(jobs.get(1).get("CurrentActivityName"));
			}
		});
		try {
			engine.call("stopApplicationInstance");
		} catch (Exception e) {
			// the connection may close as the engine's JVM exits
		}
		assertTrue(first.waitFor(30, TimeUnit.SECONDS));
		assertEquals(0, first.exitValue());

		engine = new JmxEngine(tmp.getRoot()).start("bw.engine.autoCheckpointRestart", "false");
		List<CompositeData> recoverable = engine.rows("GetRecoverableProcesses");
		assertEquals(2, recoverable.size());
		List<Long> ids = new ArrayList<Long>();
		for (CompositeData job : recoverable) {
			assertEquals(Arrays.asList(work, "Save"), Arrays.asList(job.get("ProcessName"), job.get("RestartActivity")));
			ids.add((Long) job.get("Id"));
		}
		Collections.sort(ids);

		engine.call("RestartRecoverableProcess", ids.get(0));
		final long restarted = ids.get(0);
		JmxEngine.waitUntil("the restarted job is past its checkpoint", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return "Wait".equals(JmxEngine.find(engine.processes(), "Id", restarted, "CurrentActivityName"));
			}
		});
		engine.call("RemoveRecoverableProcess", ids.get(1));
		assertTrue(engine.rows("GetRecoverableProcesses").isEmpty());
		try {
			engine.call("RestartRecoverableProcess", ids.get(1));
			fail();
		} catch (MBeanException e) {
			assertTrue(e.getCause().getMessage(), e.getCause().getMessage().contains("" + ids.get(1)));
		}
		Gate.PASS.release();
		engine.waitForCounter("Completed", 1);
		assertEquals(0, engine.call("GetProcessCount"));

		Trigger.of("Processes/Nap.process").fire();
		JmxEngine.waitUntil("the job hibernates", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return !engine.rows("GetHibernatedProcesses").isEmpty();
			}
		});
		CompositeData hibernated = engine.rows("GetHibernatedProcesses").get(0);
		assertEquals(Arrays.asList("Hibernated", "Processes/Nap.process", "Nap"),
				Arrays.asList(hibernated.get("Status"), hibernated.get("ProcessName"), hibernated.get("RestartActivity")));

		// the hibernating run counts as completed; the resumed job completes again and is not parked anew
		engine.call("ResumeHibernatedProcess", hibernated.get("Id"));
		JmxEngine.waitUntil("the resumed job completes", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return Long.valueOf(2).equals(JmxEngine.find(engine.rows("GetProcessDefinitions"), "Name", "Processes/Nap.process", "Completed"));
			}
		});
		assertTrue(engine.rows("GetHibernatedProcesses").isEmpty());
		assertEquals(0, engine.call("GetProcessCount"));
	}
}
