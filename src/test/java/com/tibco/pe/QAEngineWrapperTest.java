/*
 * Runs QAEngineWrapper in its own process through BusFixture and checks both of its inputs, one
 * argument line written to stdin and one sent as the DATA field of a message on QA.t. Each run
 * must reply on QA.t.out with "started" and then either "finished" or "timeout". Writing "q" to
 * stdin ends the wrapper with exit value 0. The fixture is stopped after each test.
 */
package com.tibco.pe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.tibco.tibrv.TibrvMsg;

import java.io.Writer;
import java.io.OutputStreamWriter;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * QAEngineWrapper in a JVM of its own runs engines from argument lines given on stdin and on its
 * bus subject, and replies on the subject + ".out".
 */
public class QAEngineWrapperTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private BusFixture fx;

	@After
	public void stop() {
		fx.stop();
	}

	private static String next(BlockingQueue<TibrvMsg> replies) throws Exception {
		// Waits at most 30 seconds, so a missing reply fails the test instead of blocking it.
		TibrvMsg reply = replies.poll(30, TimeUnit.SECONDS);
		assertNotNull("no reply", reply);
		return (String) reply.get("DATA");
	}

	@Test
	public void enginesFromStdinAndBusReplyStartedThenFinishedOrTimeout() throws Exception {
		fx = new BusFixture(tmp.getRoot());
		// The engine options are appended to each command line, and the leading space keeps them
		// apart from the QA options before them.
		String engine = " -Hawk.Enabled false " + fx.project(false);
		BlockingQueue<TibrvMsg> replies = fx.listen("QA.t.out");
		Process qa = fx.start("qa", QAEngineWrapper.class, "-s", "QA.t", "-daemon", fx.daemon);
		Writer stdin = new OutputStreamWriter(qa.getOutputStream());

		// The first run expects one job within 30000 and the test asserts that it finishes and
		// that its job wrote the user trace line.
		stdin.write("-name qa1 -QAJobExpectedCount 1 -QAMaxWaitTime 30000" + engine + "\n");
		stdin.flush();
		assertEquals("started", next(replies));
		assertEquals("finished", next(replies));
		assertTrue(fx.output("qa").contains("BW.qa1 User [BW-User] - Job-1 [Processes/Main.process/Log]: job started"));

		TibrvMsg command = new TibrvMsg();
		command.setSendSubject("QA.t");
		// The second run expects two jobs within 1000, and the test asserts that it ends with
		// "timeout" rather than "finished".
		command.add("DATA", "-name qa2 -QAJobExpectedCount 2 -QAMaxWaitTime 1000" + engine);
		fx.bus.send(command);
		assertEquals("started", next(replies));
		assertEquals("timeout", next(replies));

		// "q" asks the wrapper to quit, and waitFor bounds the wait for its exit to 10 seconds.
		stdin.write("q\n");
		stdin.flush();
		assertTrue(qa.waitFor(10, TimeUnit.SECONDS));
		assertEquals(0, qa.exitValue());
	}
}
