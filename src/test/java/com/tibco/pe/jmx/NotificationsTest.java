/*
 * Checks that the engine MBean advertises its six notification types and then delivers them, in
 * order, to a listener registered on the MBean server. A Work job is fired, then suspended,
 * resumed and released through Gate. The test reads the resulting added, activity, status, removed
 * and definition-counter notifications from the queue that the listener fills. Suspending and
 * resuming a starter then yields tables of starter states. nextData consumes the queue, so each
 * expectation must be read in the order in which the engine emits the events.
 */
package com.tibco.pe.jmx;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.management.MBeanNotificationInfo;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.openmbean.CompositeData;
import javax.management.openmbean.TabularData;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The asynchronous methods arrive as JMX notifications while a job runs, once instrumentation
 * is switched on for the process; starter changes come as a table of one row per starter.
 */
public class NotificationsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	JmxEngine engine;
	/**
	 * The listener's callback thread fills this queue and nextData drains it on the test thread,
	 * so the blocking queue hands notifications between the two threads without further locking.
	 */
	final BlockingQueue<Notification> received = new LinkedBlockingQueue<Notification>();

	@After
	public void stop() {
		engine.stop();
	}

	/** The data of the next notification of that type (those of other types are skipped). */
	Object nextData(String method) throws Exception {
		// Each poll waits up to ten seconds. A null means the wait ran out, which ends the loop
		// and reaches the AssertionError. Notifications of other types are consumed and dropped,
		// so a later call cannot read an event that an earlier call skipped.
		for (Notification n; (n = received.poll(10, TimeUnit.SECONDS)) != null;) {
			if (n.getType().equals("com.tibco.bw." + method)) {
				return n.getUserData();
			}
		}
		throw new AssertionError("no " + method);
	}

	CompositeData next(String method) throws Exception {
		return (CompositeData) nextData(method);
	}

	@Test
	public void jobAndStarterEventsArriveAsNotifications() throws Exception {
		String work = JmxEngine.WORK;
		String other = "Processes/Other.process";
		engine = new JmxEngine(tmp.getRoot()).write("Processes/Work.process", JmxEngine.waitProcess("Work"))
				.write(other, JmxEngine.waitProcess("Other")).start();
		List<String> types = new ArrayList<String>();
		for (MBeanNotificationInfo info : engine.server.getMBeanInfo(JmxEngine.MBEAN).getNotifications()) {
			types.addAll(Arrays.asList(info.getNotifTypes()));
		}
		Collections.sort(types);
		// Sorting first makes the comparison independent of the order in which getNotifications
		// lists its infos and types.
		assertEquals(Arrays.asList("com.tibco.bw.OnProcessActivity", "com.tibco.bw.OnProcessAdded", "com.tibco.bw.OnProcessDefinitionUpdate",
				"com.tibco.bw.OnProcessRemoved", "com.tibco.bw.OnProcessStatusChanged", "com.tibco.bw.OnStarterStateChanged"), types);
		// a starter change before any listener is kept for the next notification
		engine.call("SuspendProcessStarter", other);
		// The Other starter was suspended before this listener was registered, so that change
		// reaches the queue only as a row inside the later starter table.
		engine.server.addNotificationListener(JmxEngine.MBEAN, new NotificationListener() {
			public void handleNotification(Notification n, Object handback) {
				received.add(n);
			}
		}, null, null);
		// The wildcard switches instrumentation on before the job is fired, so the job's activity
		// events are reported from its first step.
		engine.call("SetInstrumentProperty", "*", true);

		Trigger.of(JmxEngine.WORK).fire();
		// The id from the added event is the key that every later event is matched against.
		// SuspendProcess and ResumeProcess take it as a string.
		long id = (Long) next("OnProcessAdded").get("ProcessId");
		CompositeData activity = next("OnProcessActivity");
		assertEquals(Arrays.asList(id, work, "Start"), Arrays.asList(activity.get("ProcessId"), activity.get("ProcessDef"), activity.get("ActivityName")));
		assertEquals("Wait", next("OnProcessActivity").get("ActivityName"));

		engine.call("SuspendProcess", "" + id);
		CompositeData status = next("OnProcessStatusChanged");
		assertEquals(Arrays.asList(id, false, work), Arrays.asList(status.get("ProcessId"), status.get("Active"), status.get("ProcessDef")));
		engine.call("ResumeProcess", "" + id);
		assertEquals(true, next("OnProcessStatusChanged").get("Active"));

		Gate.PASS.release();
		assertEquals("End", next("OnProcessActivity").get("ActivityName"));
		assertEquals(id, next("OnProcessRemoved").get("ProcessId"));
		List<String> counters = new ArrayList<String>();
		// One job yields three counter updates, for its creation, its suspension and its
		// completion, in that order.
		for (int i = 0; i < 3; i++) {
			CompositeData update = next("OnProcessDefinitionUpdate");
			assertEquals(work, update.get("ProcessDef"));
			counters.add(update.get("Name") + "=" + update.get("Value"));
		}
		assertEquals(Arrays.asList("Created=1", "Suspended=1", "Completed=1"), counters);

		engine.call("SuspendProcessStarter", work);
		// This table holds two rows because Other, which was suspended before the listener
		// existed, is reported alongside Work. After the resume below, only the changed Work row
		// comes back.
		TabularData starters = (TabularData) nextData("OnStarterStateChanged");
		assertEquals(2, starters.size());
		CompositeData starter = starters.get(new Object[] { work });
		assertEquals(Arrays.asList(work, "Start", "INACTIVE"), Arrays.asList(starter.get("Name"), starter.get("StarterActivityName"), starter.get("State")));
		assertEquals("INACTIVE", starters.get(new Object[] { other }).get("State"));
		engine.call("ResumeProcessStarter", work);
		starters = (TabularData) nextData("OnStarterStateChanged");
		assertEquals(1, starters.size());
		assertEquals("ACTIVE", starters.get(new Object[] { work }).get("State"));
	}
}
