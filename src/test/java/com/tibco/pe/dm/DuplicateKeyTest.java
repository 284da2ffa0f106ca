/*
 * Each test writes an Order.process that checkpoints with a fixed key and embeds an engine over
 * the file store. invoke starts a job and blocks on a Reply until the engine reports its outcome,
 * then waits for the job's end. Key files live under working/eng/jdb_dupkeys as <key>.key. The
 * tests age them with setLastModified and run one FileDupKeyDeleter pass directly, so expiry is
 * checked without waiting out the timeout.
 */
package com.tibco.pe.dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Duplicate keys in the file store: a job checkpointing with the key of an earlier job gets the
 * duplicate error; once the key file is older than bw.engine.dupKey.timeout.minutes, the deleter
 * removes it and the key is accepted again.
 */
public class DuplicateKeyTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private StoreProject project;

	@After
	public void stop() {
		// project is null if the test failed before building it.
		if (project != null) {
			project.engine.destroy();
		}
	}

	@Test
	public void secondJobWithTheKeyIsRejectedUntilTheKeyTimesOut() throws Exception {
		project = new StoreProject(tmp.getRoot()).write("Processes/Order.process", StoreProject.process("Processes/Order.process", null,
				StoreProject.checkpoint("Checkpoint", "'order-7'") + StoreProject.chain("Start", "Checkpoint", "End")));
		// A one-minute timeout, so a key file 61 seconds old is past it.
		project.embed("-bw.engine.dupKey.timeout.minutes", "1");

		Reply first = invoke();
		// The job finished without output, which Reply records as "".
		assertEquals("", first.result);
		File key = new File(project.work, "working/eng/jdb_dupkeys/order-7.key");
		assertTrue("kept after the job, read-only", FileDupKeyDeleter.readOnly(key));

		Reply second = invoke();
		// The rejection must name the key and the id of the job that took it first.
		assertTrue(second.result, second.result.startsWith("failed:") && second.result.contains("<duplicateKey>order-7</duplicateKey>")
				&& second.result.contains("<previousJobID>" + first.jid + "</previousJobID>"));

		// Backdates the key 61 seconds, one more than the one-minute timeout.
		key.setLastModified(System.currentTimeMillis() - 61 * 1000L);
		new FileDupKeyDeleter((FileJobDataManager) StoreProject.pool().jobDataManager).itsTime(null, System.currentTimeMillis());
		// The deleter pass removed the expired key file.
		assertFalse(key.exists());
		// With the key gone, a third job checkpointing 'order-7' succeeds again.
		assertEquals("", invoke().result);
	}

	@Test
	public void rejectedKeyLeavesTheJobsEarlierCheckpoint() throws Exception {
		// PauseMs of 30000 keeps the second job in Pause long enough to inspect its store.
		project = new StoreProject(tmp.getRoot()).write("globalVariables.properties", "PauseMs@Integer=30000\n")
				.write("Processes/Order.process", StoreProject.process("Processes/Order.process", null,
						StoreProject.checkpoint("First", null) + StoreProject.checkpoint("Keyed", "'order-7'") + StoreProject.pause("Pause")
								+ StoreProject.chain("Start", "First", "Keyed", "End") + StoreProject.chain("Pause", "End")
								+ "<pd:transition><pd:from>Keyed</pd:from><pd:to>Pause</pd:to><pd:conditionType>error</pd:conditionType></pd:transition>"));
		project.embed();
		// The first job takes the key. The next job's Keyed checkpoint is therefore rejected and
		// it goes to Pause.
		assertEquals("", invoke().result);

		long jid = project.engine.invokeProcess("Processes/Order.process", null);
		awaitActivity(jid, "Pause");
		// The paused job's .job file is still there, so the checkpoint from First outlived the
		// rejected one.
		assertTrue(project.stored("jdb/eng/" + jid + ".job").exists());
	}

	@Test
	public void keyOfALongJobIsKeptForTheTimeoutAfterTheJobEnds() throws Exception {
		project = new StoreProject(tmp.getRoot()).write("globalVariables.properties", "PauseMs@Integer=2000\n")
				.write("Processes/Order.process", StoreProject.process("Processes/Order.process", null,
						StoreProject.checkpoint("Checkpoint", "'order-8'") + StoreProject.pause("Pause")
								+ StoreProject.chain("Start", "Checkpoint", "Pause", "End")));
		project.embed("-bw.engine.dupKey.timeout.minutes", "1");
		long jid = project.engine.invokeProcess("Processes/Order.process", null);
		awaitActivity(jid, "Pause");
		File key = new File(project.work, "working/eng/jdb_dupkeys/order-8.key");
		// Aged while the job is still paused, so the key is already past the timeout when the job
		// ends.
		key.setLastModified(System.currentTimeMillis() - 61 * 1000L); // the job has run for over a minute

		assertEquals("ok", project.awaitEnd(jid));
		new FileDupKeyDeleter((FileJobDataManager) StoreProject.pool().jobDataManager).itsTime(null, System.currentTimeMillis());
		// The key must survive the pass, because its job ended less than the timeout ago even
		// though the file is older.
		assertTrue(key.exists());
	}

	private void awaitActivity(long jid, String name) throws Exception {
		// Polls the stats' string form up to 200 times, 100 ms apart, which is about 20 seconds.
		// String.valueOf turns null stats into "null", so the loop keeps polling.
		for (int i = 0; !String.valueOf(StoreProject.pool().getJobStats(jid)).contains("currentActivity=" + name); i++) {
			assertTrue(i < 200);
			Thread.sleep(100);
		}
	}

	private Reply invoke() throws Exception {
		Reply reply = new Reply();
		reply.jid = project.engine.invokeProcessWithReply("Processes/Order.process", null, reply);
		// finished and failed are synchronized and call notifyAll. An outcome that arrives before
		// this block is seen as a non-null result and is not waited for. After 20 seconds with no
		// outcome, result stays null.
		synchronized (reply) {
			if (reply.result == null) {
				reply.wait(20000);
			}
		}
		project.awaitEnd(reply.jid); // the job's store entries are settled by then
		return reply;
	}

	/** Receives the job's outcome (see JobPoolCreator.ExternalStarterContext). */
	public static class Reply {
		long jid;
		String result;

		public synchronized void finished(String xml) {
			// Mapping null output to "" keeps "finished without output" distinct from "no outcome
			// yet".
			result = xml == null ? "" : xml;
			notifyAll();
		}

		public synchronized void failed(String xml) {
			result = "failed:" + xml;
			notifyAll();
		}
	}
}
