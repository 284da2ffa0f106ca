/*
 * Copies the sample LogThenFail process into a fresh project folder for each test. The first test
 * runs it in a PEMain with job recording on. It polls JobStateRecorder until the failed job's
 * snapshot loads, then checks the recorded state: Log finished, and Fail is current with an error
 * mentioning "boom". The second test drives the same process through a DebugInfo and waits on a
 * queue that only jobEnded feeds.
 */
package com.tibco.pe.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tibco.objectrepo.vfile.streamfile.FileFactory;
import com.tibco.pe.PEMain;
import com.tibco.xml.datamodel.helpers.XiSerializer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * With JobRecording.Enabled the engine keeps the debug state of each job that ends in error in
 * its work space, under record/PROCESS/ID.snapshot, where a recorder reads it back. The debugger
 * model connects to a project and runs its jobs in an engine of its own.
 */
public class JobRecordingTest {
	/**
	 * Relative both to examples/sample, where it is copied from, and to the project root it is
	 * copied into.
	 */
	static final String PROCESS = "Processes/RemoteDebug/LogThenFail.process";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	File project() throws Exception {
		File project = tmp.newFolder("project");
		new File(project, "Processes/RemoteDebug").mkdirs();
		// The source path is relative, so it resolves against the working directory, which must
		// hold examples/sample.
		Files.copy(Paths.get("examples/sample", PROCESS), new File(project, PROCESS).toPath());
		return project;
	}

	@Test
	public void failedJobIsRecordedInTheWorkSpaceAndReadsBack() throws Exception {
		File project = project();
		Properties p = new Properties();
		p.setProperty("tibco.repourl", project.getPath());
		p.setProperty("name", "rec");
		// With name "rec", this puts the work space at working/rec under the temp folder, the path
		// rebuilt below.
		p.setProperty("Engine.Dir", tmp.getRoot().getPath());
		p.setProperty("Hawk.Enabled", "false");
		p.setProperty("JobRecording.Enabled", "true");
		PEMain engine = new PEMain(p);
		try {
			long id = engine.createProcess(PROCESS, null);
			// The job is created first and then started; the snapshot path needs the id returned
			// by createProcess.
			engine.resumeProcess(id);

			String workSpace = new File(tmp.getRoot(), "working/rec").getPath();
			File snapshot = new File(workSpace, "record/" + PROCESS + "/" + id + ".snapshot");
			JobState job = null;
			// saved when the engine removes the job: wait until it reads back whole
			for (int i = 0; job == null; i++) {
				try {
					job = new JobStateRecorder("rec", workSpace).load(String.valueOf(id), PROCESS);
				} catch (Exception notYet) {
					assertTrue(i < 100);
					Thread.sleep(100);
				}
			}
			assertTrue(snapshot.isFile());
			assertEquals(id, job.getJobId());
			assertTrue(job.isErrorExit() && job.isCompleted());
			// Log's latest update being "After" shows it completed before Fail ran.
			assertEquals("After", job.getCurrentProcess().getActivityState("Log").getLatestUpdateType());
			ActivityState fail = job.getCurrentProcess().getCurrentActivity();
			assertEquals("Fail", fail.getShortActivityName());
			assertTrue(fail.isErrorReturn());
			assertTrue(XiSerializer.serialize(fail.getErrorReport()).contains("boom"));
		} finally {
			engine.destroy();
		}
	}

	@Test
	public void debuggerConnectsToTheProjectAndRunsItsJob() throws Exception {
		// Points the home directory at the temp folder for the debugger. It is not restored
		// afterwards.
		System.setProperty("user.home", tmp.getRoot().getPath());
		final BlockingQueue<String> ended = new LinkedBlockingQueue<String>();
		DebugInfo debugger = new DebugInfo(new DebugListener() {
			public void processUpdated(ProcessState state) {
			}

			public void errorOccurred(ProcessState state, Exception e, String s, int type) {
			}

			public void jobAdded(JobState state, String processDefName) {
			}

			public void jobEnded(JobState state, String processDefName) {
				// Only ended jobs are queued, with " in error" appended when the job exited in
				// error.
				ended.add(processDefName + (state.isErrorExit() ? " in error" : ""));
			}

			public void jobSuspended(JobState jobState) {
			}
		});
		debugger.connect(new FileFactory(project().getPath()), null, PROCESS, getClass().getClassLoader());
		try {
			debugger.resume(debugger.createProcess(PROCESS, null));
			// poll gives null after 20 seconds, which fails the equality.
			assertEquals(PROCESS + " in error", ended.poll(20, TimeUnit.SECONDS));
		} finally {
			debugger.disconnect();
		}
	}
}
