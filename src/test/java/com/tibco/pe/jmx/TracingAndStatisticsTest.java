/*
 * Drives the engine's tracing and statistics operations over JMX against one Work process, and
 * reads each setting back through the matching list or query operation. One job, run through Gate,
 * feeds the statistics collector's file and the activity and definition counters. These counters
 * are then reset per process, showing that since-reset counts drop to zero while the totals stay.
 */
package com.tibco.pe.jmx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.management.MBeanException;
import javax.management.openmbean.CompositeData;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Trace and instrumentation properties, activity/starter/role tracing, statistics reset and the
 * statistics collector, all set and read back over JMX.
 */
public class TracingAndStatisticsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	JmxEngine engine;

	@After
	public void stop() {
		engine.stop();
	}

	/**
	 * Collects the Property column of every row of a list operation. As the assertions show,
	 * entries take the form name=value.
	 */
	List<String> properties(String operation) throws Exception {
		List<String> list = new ArrayList<String>();
		for (CompositeData row : engine.rows(operation)) {
			list.add((String) row.get("Property"));
		}
		return list;
	}

	/**
	 * Unboxes the operation's result, so a null result throws here rather than failing an
	 * assertion.
	 */
	boolean enabled(String operation, Object... args) throws Exception {
		return (Boolean) engine.call(operation, args);
	}

	@Test
	public void tracingIsConfiguredAndStatisticsAreCollected() throws Exception {
		String work = JmxEngine.WORK;
		engine = new JmxEngine(tmp.getRoot()).write("Processes/Work.process", JmxEngine.waitProcess("Work")).start();

		engine.call("SetTraceProperty", "Engine", true);
		assertTrue(properties("ListTraceProperties").contains("Engine=true"));
		// The instrument list reports the property without its Instrumentation prefix, so the
		// expected entry is the bare process name followed by =true.
		engine.call("SetInstrumentProperty", "Instrumentation." + work, true);
		assertEquals(Arrays.asList(work + "=true"), properties("ListInstrumentProperties"));

		// As the composite read back shows, the three flags map in order to activity, starter and
		// role tracing.
		engine.call("ConfigureAllTracing", false, false, true);
		CompositeData all = (CompositeData) engine.call("IsAllTracingEnabled");
		assertEquals(Arrays.asList(false, false, true), Arrays.asList(all.get("ActivitiyTracingEnabled"),
				all.get("ProcessStarterTracingEnabled"), all.get("UserRoleTracingEnabled")));
		engine.call("ConfigureActivityTracing", work, "Wait", "", true);
		assertTrue(enabled("IsActivityTracingEnabled", work, "Wait"));
		// Enabling tracing for Wait leaves End, another activity of the same process, switched
		// off.
		assertEquals(false, enabled("IsActivityTracingEnabled", work, "End"));
		engine.call("ConfigureProcessStarterTracing", work, "", true);
		assertTrue(enabled("IsProcessStarterTracingEnabled", work));
		engine.call("ConfigureRole", "warnRole", false);
		assertEquals(false, enabled("IsRoleEnabled", "warnRole"));
		assertEquals(false, JmxEngine.find(engine.rows("ListAllRoles"), "Role", "warnRole", "Enabled"));
		// An unknown role is rejected, and the engine's message comes back as the cause of the
		// MBeanException.
		try {
			engine.call("IsRoleEnabled", "noRole");
			fail();
		} catch (MBeanException e) {
			assertEquals("No such role noRole", e.getCause().getMessage());
		}

		// StartStatsCollector returns the path of the file it writes. The destination query echoes
		// that path until the collector is stopped, and returns an empty string afterwards.
		String file = (String) engine.call("StartStatsCollector");
		assertEquals(file, engine.call("GetStatsCollectorDestination"));
		Trigger.of(JmxEngine.WORK).fire();
		engine.waitForProcessCount(1);
		// The id is read while Gate still holds the job, because once the gate opens the job
		// leaves the process list.
		long id = (Long) engine.processes().get(0).get("Id");
		Gate.PASS.release();
		engine.waitForCounter("Completed", 1);
		engine.call("StopStatsCollector");
		assertEquals("", engine.call("GetStatsCollectorDestination"));
		// The file is read only after the collector has stopped. It must contain the finished
		// job's row for Wait.
		String stats = new String(Files.readAllBytes(new File(file).toPath()), StandardCharsets.UTF_8);
		assertTrue(stats, stats.contains(", Job-" + id + ", Wait, " + work));

		assertEquals(1L, JmxEngine.find(engine.rows("GetActivities", work), "Name", "Wait", "ExecutionCount"));
		// Resetting activity statistics leaves the definition's CountSinceReset at one until
		// ResetProcessDefinitionStats runs. Completed survives both resets.
		engine.call("ResetActivityStats", work);
		assertEquals(0L, JmxEngine.find(engine.rows("GetActivities", work), "Name", "Wait", "ExecutionCountSinceReset"));
		assertEquals(1L, JmxEngine.find(engine.rows("GetProcessDefinitions"), "Name", work, "CountSinceReset"));
		engine.call("ResetProcessDefinitionStats", work);
		assertEquals(0L, JmxEngine.find(engine.rows("GetProcessDefinitions"), "Name", work, "CountSinceReset"));
		assertEquals(1L, JmxEngine.find(engine.rows("GetProcessDefinitions"), "Name", work, "Completed"));
	}
}
