/*
 * Starts the engine on a separate thread, because with the resource manager enabled, start waits
 * for the manager to report over JMX. The test waits for the MBean, then sends the
 * activity-to-resource map, marks Db inactive and switches the manager on, which lets start
 * return. A fired job then stops at Wait and appears in the blocked-resource and blocked-activity
 * reports. It completes once Db is resumed.
 */
package com.tibco.pe.jmx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.management.openmbean.CompositeData;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * With bw.engine.emaEnabled the engine waits at start for the resource manager, which reports
 * over JMX which activities use which resource and the state of each. A job reaching an activity
 * whose resource is inactive is held until the resource is resumed.
 */
public class ResourceAdvisorTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	JmxEngine engine;

	@After
	public void stop() {
		engine.stop();
	}

	@Test
	public void jobWaitsForItsInactiveResourceUntilItIsResumed() throws Exception {
		final String work = JmxEngine.WORK;
		engine = new JmxEngine(tmp.getRoot()).write("Processes/Work.process", JmxEngine.waitProcess("Work"));
		// A failure of start is only printed here. It surfaces later as a failed ACTIVE check or a
		// timed-out wait.
		Thread start = new Thread() {
			public void run() {
				try {
					engine.start("bw.engine.emaEnabled", "true");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		start.start();
		// Operations can be called only after the MBean is registered, and registration happens
		// while start is still waiting.
		JmxEngine.waitUntil("the MBean is registered", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return engine.server.isRegistered(JmxEngine.MBEAN);
			}
		});
		engine.call("SetActivityResourceDependency", "<Resource_Association><Resource id='Db'><Process id='" + work + "'>"
				+ "<Activity name='Wait' id='Wait'/></Process></Resource></Resource_Association>");
		engine.call("SetResourceState", "<Resource_State><Resource name='Orders database' id='Db' state='inactive'/></Resource_State>");
		engine.call("SetResourceManagerState", "active");
		// The join is bounded at twenty seconds, so a start that never returns does not hang the
		// test; the status check then fails instead.
		start.join(20000);
		assertEquals("ACTIVE", ((CompositeData) engine.call("GetExecInfo")).get("Status"));

		// The gate opens before the job starts, so Wait itself does not hold the job; only the
		// inactive Db resource holds it.
		Gate.PASS.release();
		Trigger.of(JmxEngine.WORK).fire();
		JmxEngine.waitUntil("the job is blocked", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return !engine.rows("GetBlockedResources").isEmpty();
			}
		});
		CompositeData blocked = engine.rows("GetBlockedResources").get(0);
		// The blocked report gives the job id as a string, so the numeric id of the only running
		// job is converted for the comparison.
		String id = "" + engine.processes().get(0).get("Id");
		assertEquals(Arrays.asList(work, "Wait", id, "Db", "inactive"), Arrays.asList(blocked.get("ProcessName"), blocked.get("ActivityName"),
				blocked.get("JobId"), blocked.get("ResourceName"), blocked.get("ResourceState")));
		List<CompositeData> activities = engine.rows("GetBlockedActivities", work);
		assertEquals(Arrays.asList(work, "Wait", "Db"), Arrays.asList(activities.get(0).get("ProcessName"),
				activities.get(0).get("ActivityName"), activities.get(0).get("ResourceName")));
		// A process with no mapped activities yields an empty list.
		assertTrue(engine.rows("GetBlockedActivities", "Processes/Other.process").isEmpty());

		engine.call("ResumeBlockedResource", "Db");
		engine.waitForCounter("Completed", 1);
		assertTrue(engine.rows("GetBlockedResources").isEmpty());
	}
}
