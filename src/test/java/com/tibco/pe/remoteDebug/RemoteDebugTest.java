/*
 * Starts one engine for the whole class with remote debugging on a free loopback port, serving a
 * sample process copied from examples/sample that logs and then fails. The first test runs the
 * sample DebugClient in a child JVM and checks the events it prints; the second drives the
 * DebugInfo model through a breakpoint, stepping and an attribute edit over RMI, then reads the
 * recorded failed job back through a job viewer. Both tests share the static engine and port, and
 * the system properties the second test sets stay set for the rest of the JVM.
 */
package com.tibco.pe.remoteDebug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tibco.pe.PEMain;
import com.tibco.pe.debugClient.ActivityState;
import com.tibco.pe.debugClient.DebugInfo;
import com.tibco.pe.debugClient.DebugListener;
import com.tibco.pe.debugClient.JobState;
import com.tibco.pe.debugClient.JobStateRecorder;
import com.tibco.pe.debugClient.ProcessState;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.rmi.registry.LocateRegistry;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * An engine started with RemoteDebugEnabled binds its controller in an RMI registry on a free
 * loopback port; the sample client (its own JVM) and the debugger model connect to it there.
 */
public class RemoteDebugTest {
	static final String PROCESS = "Processes/RemoteDebug/LogThenFail.process";

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	static File project;
	static int port;
	static PEMain engine;

	@BeforeClass
	public static void startEngine() throws Exception {
		// Stubs exported by the engine then carry the loopback address, so clients in this and the
		// child JVM reach it.
		System.setProperty("java.rmi.server.hostname", "127.0.0.1");
		project = tmp.newFolder("project");
		new File(project, "Processes/RemoteDebug").mkdirs();
		Files.copy(Paths.get("examples/sample", PROCESS), new File(project, PROCESS).toPath());
		// Port 0 picks any free port; the socket is closed at once so the engine can bind that
		// port.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		Properties p = new Properties();
		p.setProperty("tibco.repourl", project.getPath());
		// Engine files go under the temporary root, which the class rule removes afterwards.
		p.setProperty("Engine.Dir", tmp.getRoot().getPath());
		p.setProperty("Hawk.Enabled", "false");
		p.setProperty("RemoteDebugEnabled", "true");
		p.setProperty("RemoteDebugPort", String.valueOf(port));
		p.setProperty("RemoteDebugName", "rmidebug");
		engine = new PEMain(p);
	}

	@AfterClass
	public static void stopEngine() {
		engine.destroy();
	}

	@Test
	public void debugClientReceivesTheJobsEventsThroughTheGivenStubs() throws Exception {
		// The registry must hand out the stub class of the controller, not some other remote
		// object.
		assertTrue(LocateRegistry.getRegistry("127.0.0.1", port).lookup("rmidebug") instanceof RMIDebugControllerImpl_Stub);

		File out = tmp.newFile("client.out");
		// The child uses the same java binary and class path, with host, port, registry name,
		// project and process as its arguments; its output and errors go to one file.
		Process client = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Djava.rmi.server.hostname=127.0.0.1", "-cp", System.getProperty("java.class.path"), DebugClient.class.getName(),
				"127.0.0.1", String.valueOf(port), "rmidebug", project.getPath(), PROCESS).redirectErrorStream(true).redirectOutput(out).start();
		try {
			// the client sleeps after its job; it is stopped once the job's removal is printed
			for (int i = 0; !new String(Files.readAllBytes(out.toPath())).contains("jobRemoved"); i++) {
				// At most 600 polls of 100 ms, about a minute; the test fails early if the client
				// exits before printing jobRemoved.
				assertTrue(i < 600 && client.isAlive());
				Thread.sleep(100);
			}
		} finally {
			client.destroy();
		}
		List<String> events = new ArrayList<String>();
		String removed = null;
		for (String line : Files.readAllLines(out.toPath())) {
			// The event name is the text before the first colon or space, e.g. "errorLogged:
			// Processes/... Fail" becomes "errorLogged".
			String event = line.replaceAll("[: ].*", "");
			if (event.matches("jobAdded|beforeExecution|afterExecution|transitionEvaluated|errorLogged|jobRemoved")) {
				// Error lines are kept whole so the process and activity named in them are checked
				// too.
				events.add(event.equals("errorLogged") ? line : event);
				// Keeps the last jobRemoved line for the check on its ending.
				removed = event.equals("jobRemoved") ? line : removed;
			}
		}
		// Start, Log and Fail run; Fail's error ends the job before its transition to End.
		assertEquals(Arrays.asList("jobAdded", "beforeExecution", "afterExecution", "transitionEvaluated", "beforeExecution",
				"afterExecution", "transitionEvaluated", "beforeExecution", "afterExecution", "errorLogged: " + PROCESS + " Fail",
				"jobRemoved"), events);
		assertTrue(removed, removed.endsWith("error exit}"));

		// the client was killed before its own destroy(): drop its listeners from the engine
		RMIDebugClient cleanup = new RMIDebugClient("127.0.0.1", port, "rmidebug");
		cleanup.connect(null);
		cleanup.destroy();
	}

	@Test
	public void debuggerStepsAJobActivityByActivityAndRecordsItsFailure() throws Exception {
		final File records = tmp.newFolder("records");
		// Job recording is switched on under the name client, writing into records, where the
		// job's state is loaded back below.
		System.setProperty("bw.jobRecording.enabled", "true");
		System.setProperty("bw.jobRecording.name", "client");
		System.setProperty("bw.jobRecording.dir", records.getPath());
		final BlockingQueue<String> stops = new LinkedBlockingQueue<String>();
		final List<JobState> viewed = new ArrayList<JobState>();
		// A one-element array lets the listener store the current activity's track id for the test
		// thread to read.
		final int[] track = new int[1];
		DebugListener listener = new DebugListener() {
			public void processUpdated(ProcessState p) {
			}

			public void errorOccurred(ProcessState p, Exception e, String msg, int type) {
				// Any message mentioning boom becomes the fixed stop "error boom", so the check
				// does not depend on the rest of the text.
				stops.add(msg.contains("boom") ? "error boom" : msg);
			}

			public void jobAdded(JobState js, String name) {
				viewed.add(js);
			}

			public void jobEnded(JobState js, String name) {
				stops.add(js.isErrorExit() ? "ended in error" : "ended");
			}

			public void jobSuspended(JobState js) {
				ActivityState act = js.getCurrentProcess().getCurrentActivity();
				track[0] = act.getTrackId();
				// A stop reads like "Log before" or "Log after", from the activity name and which
				// side of it the job halted.
				stops.add(act.getShortActivityName() + (act.isAtBreakAfter() ? " after" : " before"));
			}
		};
		DebugInfo debugger = new DebugInfo(listener);
		List<String> seen = new ArrayList<String>();
		long id;
		try {
			debugger.setEngineLocation("127.0.0.1", port, "rmidebug");
			debugger.connect(PROCESS, new String[0]);
			// The breakpoint on Log makes "Log before" the first suspension.
			debugger.setBreakPoint("Log", PROCESS);
			id = debugger.createProcess(PROCESS, null);
			debugger.resume(id);
			// A second RMI client reads and writes the job's attributes while the debugger holds
			// the job suspended.
			RMIDebugClient attributes = new RMIDebugClient("127.0.0.1", port, "rmidebug");
			attributes.connect(null);
			// Polls up to 20 s per stop; the loop ends on a timeout (null) or once a stop starting
			// with "ended" is recorded, since seen.add returns true.
			for (String stop; (stop = stops.poll(20, TimeUnit.SECONDS)) != null && seen.add(stop) && !stop.startsWith("ended");) {
				if (stop.equals("Log before")) {
					// The current attributes are copied so note is sent back together with them.
					Map<String, String> set = new HashMap<String, String>(attributes.getAttributes(id, track[0]));
					set.put("note", "<note>kept</note>");
					attributes.setAttributes(id, track[0], set);
					assertTrue(attributes.getAttributes(id, track[0]).get("note").toString().contains("<note>kept</note>"));
				}
				// An error stop is not stepped; the next stop is the job's end.
				if (!stop.startsWith("error")) {
					debugger.step(id);
				}
			}
		} finally {
			// Disconnects the debugger even when a step or assertion throws.
			debugger.stop();
		}
		assertEquals(Arrays.asList("Log before", "Log after", "Fail before", "Fail after", "error boom", "ended in error"), seen);

		// the failed job's state is saved just after jobEnded: wait until it reads back whole
		for (int i = 0;; i++) {
			try {
				new JobStateRecorder("client", records.getPath()).load(String.valueOf(id), PROCESS);
				break;
			} catch (Exception notYet) {
				// Up to 100 retries, 100 ms apart.
				assertTrue(i < 100);
				Thread.sleep(100);
			}
		}
		// Only jobs the viewer adds are counted from here on.
		viewed.clear();
		System.setProperty("bw.jobViewer.enabled", "true");
		System.setProperty("bw.jobViewer.dir", records.getPath());
		DebugInfo viewer = new DebugInfo(listener);
		// With the job viewer on, the name given is the recording name client from above, not the
		// RMI name.
		viewer.setEngineLocation("127.0.0.1", port, "client");
		viewer.connect(PROCESS, new String[0]);
		viewer.stop();
		// The viewer shows exactly the one job that was recorded.
		assertEquals(1, viewed.size());
		assertEquals(id, viewed.get(0).getJobId());
		assertTrue(viewed.get(0).getCurrentProcess().getActivityState("Fail").isErrorReturn());
	}
}
