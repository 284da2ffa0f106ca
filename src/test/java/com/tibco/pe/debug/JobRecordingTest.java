package com.tibco.pe.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tibco.pe.PEMain;
import com.tibco.xml.datamodel.helpers.XiSerializer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * With JobRecording.Enabled the engine keeps the debug state of each job that ends in error in
 * its work space, under record/PROCESS/ID.snapshot, where a recorder reads it back.
 */
public class JobRecordingTest {
	static final String PROCESS = "Processes/RemoteDebug/LogThenFail.process";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void failedJobIsRecordedInTheWorkSpaceAndReadsBack() throws Exception {
		File project = tmp.newFolder("project");
		new File(project, "Processes/RemoteDebug").mkdirs();
		Files.copy(Paths.get("examples/sample", PROCESS), new File(project, PROCESS).toPath());
		Properties p = new Properties();
		p.setProperty("tibco.repourl", project.getPath());
		p.setProperty("name", "rec");
		p.setProperty("Engine.Dir", tmp.getRoot().getPath());
		p.setProperty("Hawk.Enabled", "false");
		p.setProperty("JobRecording.Enabled", "true");
		PEMain engine = new PEMain(p);
		try {
			long id = engine.createProcess(PROCESS, null);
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
			assertEquals("After", job.getCurrentProcess().getActivityState("Log").getLatestUpdateType());
			ActivityState fail = job.getCurrentProcess().getCurrentActivity();
			assertEquals("Fail", fail.getShortActivityName());
			assertTrue(fail.isErrorReturn());
			assertTrue(XiSerializer.serialize(fail.getErrorReport()).contains("boom"));
		} finally {
			engine.destroy();
		}
	}
}
