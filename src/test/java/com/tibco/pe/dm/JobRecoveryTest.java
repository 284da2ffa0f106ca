/*
 * Starts one engine for the class with job recovery enabled. Fault.process checkpoints and then
 * fails only on its first run; a restarted run takes the otherwise branch to End. Park.process
 * runs the Hibernate checkpoint. Each test invokes one process, checks the file kept in the store
 * and the JobPool's list, then restarts the job through the pool and checks that the file and the
 * list entry are gone.
 */
package com.tibco.pe.dm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tibco.pe.core.CheckpointActivity;
import com.tibco.pe.core.JobPool;
import com.tibco.pe.core.RecoverableJobData;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * With bw.engine.enableJobRecovery a job that faults after its checkpoint is kept (.xjob) and
 * listed, and restarts from its checkpoint; a job that checkpoints with a restart context is
 * hibernated: kept in the hibernate store, parked, and resumed later.
 */
public class JobRecoveryTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static StoreProject project;

	/** A checkpoint that hibernates the job: an add-on gives it the context to restart with. */
	public static class Hibernate extends CheckpointActivity {
		/**
		 * Setting the restart context in the constructor makes every Hibernate checkpoint park its
		 * job.
		 */
		public Hibernate() {
			setRestartContext("parked");
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		// Fail is reached only when RESTARTED is 'false'. A restarted job goes straight from
		// Checkpoint to End and finishes "ok".
		project = new StoreProject(tmp.getRoot())
				.write("Processes/Fault.process", StoreProject.process("Processes/Fault.process", null,
						StoreProject.checkpoint("Checkpoint", null)
								+ StoreProject.activity("Fail", StoreProject.CORE + "GenerateErrorActivity", "", "")
								+ StoreProject.transition("Start", "Checkpoint", null)
								+ StoreProject.transition("Checkpoint", "Fail", StoreProject.RESTARTED + " = 'false'")
								+ StoreProject.transition("Checkpoint", "End", "otherwise") + StoreProject.chain("Fail", "End")))
				.write("Processes/Park.process", StoreProject.process("Processes/Park.process", null,
						StoreProject.activity("Hibernate", Hibernate.class.getName(), "", "<ck:input/>")
								+ StoreProject.chain("Start", "Hibernate", "End")));
		project.embed("-bw.engine.enableJobRecovery", "true");
	}

	@AfterClass
	public static void stop() {
		project.engine.destroy();
	}

	@Test
	public void faultedJobIsKeptListedAndRestartedFromItsCheckpoint() throws Exception {
		long jid = project.engine.invokeProcess("Processes/Fault.process", null);
		assertEquals("failed", project.awaitEnd(jid));
		// The faulted job's checkpoint is kept under the .xjob name.
		assertTrue(project.stored("jdb/eng/" + jid + ".xjob").exists());
		JobPool pool = StoreProject.pool();
		RecoverableJobData[] listed = pool.getRecoverableJobs();
		assertEquals(1, listed.length);
		assertTrue(listed[0].faulted);

		pool.restartRecoverableJob(jid);
		assertEquals("ok", project.awaitEnd(jid));
		// Both .job and .xjob names end in "job", and no stored entry of either kind may remain.
		assertArrayEquals(new long[0], project.storedJobs("jdb/eng", "job"));
	}

	@Test
	public void hibernatedJobIsParkedAndResumed() throws Exception {
		long jid = project.engine.invokeProcess("Processes/Park.process", null);
		// The job ends "ok" yet stays in the hibernate store.
		assertEquals("ok", project.awaitEnd(jid));
		assertTrue(project.stored("hibernate/eng/" + jid + ".job").exists());
		JobPool pool = StoreProject.pool();
		assertEquals(jid, pool.getHibernatedJobs()[0].jobId);

		pool.restartHibernatedJob(jid);
		assertEquals("ok", project.awaitEnd(jid));
		assertFalse(project.stored("hibernate/eng/" + jid + ".job").exists());
		// After the restart, the hibernated list is empty.
		assertEquals(0, pool.getHibernatedJobs().length);
	}
}
