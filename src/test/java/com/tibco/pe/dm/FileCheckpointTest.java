/*
 * Uses StoreProject's checkpointing project over the file store. The first two tests run an engine
 * twice, list the job files left after the first run, and expect those jobs to report a restart in
 * the second run's output. The third test stops after one run, embeds an engine with automatic
 * restart off, and drives the JobPool's recoverable-job calls: it lists the jobs, restarts one and
 * removes the other, checking the store files after each step.
 */
package com.tibco.pe.dm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tibco.pe.core.JobPool;
import com.tibco.pe.core.RecoverableJobData;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Checkpoints in the file store (working/eng/jdb/eng/<job id>.job): an engine stopped while its
 * jobs pause after their checkpoint; on the next start they resume from it, or, without
 * bw.engine.autoCheckpointRestart, are listed as recoverable and restarted or removed.
 */
public class FileCheckpointTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private StoreProject project;

	@After
	public void stop() {
		if (project != null && project.engine != null) {
			project.engine.destroy();
		}
	}

	@Test
	public void jobsStoppedAfterTheirCheckpointResumeOnNextStartAndFinish() throws Exception {
		project = StoreProject.checkpointing(tmp.getRoot());
		project.run(3);
		// Ids of the files in jdb/eng that end in .job; two are expected.
		long[] stopped = project.storedJobs("jdb/eng", ".job");
		assertEquals(2, stopped.length);

		String out = project.run(3);
		for (long jid : stopped) {
			assertTrue(out, out.contains("finished " + jid + " restarted=true"));
			assertFalse(project.stored("jdb/eng/" + jid + ".job").exists());
		}
	}

	@Test
	public void withDuplicateKeysOffAJobCheckpointedWithAKeyResumes() throws Exception {
		// Each job checkpoints with the key "order-" plus its own id, for example "order-5" for
		// job 5.
		project = StoreProject.checkpointing(tmp.getRoot(), "concat('order-', " + StoreProject.JOB_ID + ")");
		project.run(3, "-bw.engine.dupKey.enabled", "false");
		long[] stopped = project.storedJobs("jdb/eng", ".job");
		assertEquals(2, stopped.length);

		String out = project.run(3, "-bw.engine.dupKey.enabled", "false");
		for (long jid : stopped) {
			assertTrue(out, out.contains("finished " + jid + " restarted=true"));
		}
	}

	@Test
	public void withoutAutoRestartTheyAreListedAsRecoverableThenRestartedOrRemoved() throws Exception {
		project = StoreProject.checkpointing(tmp.getRoot());
		project.run(3);
		long[] stopped = project.storedJobs("jdb/eng", ".job");

		// Automatic restart is off, so the jobs wait to be listed. PauseMs is set to 0 for this
		// engine.
		project.embed("-bw.engine.autoCheckpointRestart", "false", "-tibco.clientVar.PauseMs", "0");
		JobPool pool = StoreProject.pool();
		RecoverableJobData[] listed = pool.getRecoverableJobs();
		assertEquals(2, listed.length);
		// Only the first entry is checked in detail: its process, the activity it restarts from,
		// and that it did not fault.
		assertEquals("Processes/Ckpt.process", listed[0].processDef);
		assertEquals("Checkpoint", listed[0].restartActivity);
		assertFalse(listed[0].faulted);
		assertArrayEquals(stopped, pool.getRecoverableJobIds());

		// The restarted job must finish "ok", and its .job file must be removed.
		pool.restartRecoverableJob(stopped[0]);
		assertEquals("ok", project.awaitEnd(stopped[0]));
		assertFalse(project.stored("jdb/eng/" + stopped[0] + ".job").exists());

		pool.removeRecoverableJob(stopped[1]);
		assertFalse(project.stored("jdb/eng/" + stopped[1] + ".job").exists());
		// With nothing left to recover, the call returns null rather than an empty array.
		assertNull(pool.getRecoverableJobIds());
	}
}
