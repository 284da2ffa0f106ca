/*
 * Starts an engine in its own process with info and user trace publishing on, prefix subject "T."
 * and user subject "T.User". It then collects everything published under T. and checks the
 * engine-start info line and the job's user line. The engine must exit on its own before the
 * messages are read.
 */
package com.tibco.pe;

import static org.junit.Assert.assertTrue;

import com.tibco.tibrv.TibrvMsg;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * An engine (JVM of its own) with Trace.Info.Publish and Trace.Role.User.Publish on publishes its
 * trace lines on their subjects, which a listener here receives.
 */
public class TracePublishTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private BusFixture fx;

	@After
	public void stop() {
		fx.stop();
	}

	@Test
	public void infoAndUserTraceLinesArriveOnTheirSubjects() throws Exception {
		fx = new BusFixture(tmp.getRoot());
		// The "T.>" wildcard receives every subject below "T.", which covers both T.Info and
		// T.User.
		BlockingQueue<TibrvMsg> lines = fx.listen("T.>");
		Process engine = fx.start("engine", PEMain.class, "-name", "tp", "-s", "T.", "-Hawk.Enabled", "false", "-Bus.Default.Daemon", fx.daemon,
				"-Trace.Info.Publish", "true", "-Trace.Role.User.Publish", "true", "-Trace.Role.User.Publish.Subject", "T.User", "-q", "1",
				fx.project(false));
		// The engine has to exit within 30 seconds, so its messages have all been sent before they
		// are drained.
		assertTrue(engine.waitFor(30, TimeUnit.SECONDS));

		List<String> got = new ArrayList<String>();
		// Drains messages until none arrives for one second. Each message becomes its subject plus
		// its message field.
		for (TibrvMsg m; null != (m = lines.poll(1, TimeUnit.SECONDS));) {
			got.add(m.getSendSubject() + " " + m.get("message"));
		}
		String all = got.toString();
		// The list's toString separates elements with ", ". So [^,]* skips the text between the
		// subject and the engine name within one element only.
		assertTrue(all, all.matches(".*T\\.Info [^,]* BW\\.tp Info \\[BW-Core\\] BWENGINE-300002 Engine tp started,.*"));
		assertTrue(all, all.matches(".*T\\.User [^,]* BW\\.tp User \\[BW-User\\] - Job-1 \\[Processes/Main.process/Log\\]: job started.*"));
	}
}
