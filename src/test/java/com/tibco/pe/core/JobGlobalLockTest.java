package com.tibco.pe.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.tibco.pe.dm.StoreProject;
import com.tibco.pe.plugin.Activity;
import com.tibco.pe.plugin.ProcessContext;
import com.tibco.xml.datamodel.XiNode;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The engine creates the global data manager its configuration names
 * (Engine.DataManager.Global.Hook.Class, files in working/<engine>/globals by default): a job's
 * global lock, value and release go through it, and a lock still held ends with the job.
 */
public class JobGlobalLockTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Adds one to the global value "visits" under the global lock, and leaves the lock held. */
	public static class Visit extends Activity {
		public XiNode eval(ProcessContext pc, XiNode input) {
			Job job = (Job) pc;
			try {
				Object lock = job.globalLock("visits");
				Integer n = (Integer) job.globalGet("visits");
				job.globalSet("visits", Integer.valueOf(n == null ? 1 : n.intValue() + 1), lock);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			return null;
		}

		public void destroy() {
		}
	}

	@Test
	public void jobsShareValuesAndLocksThroughTheGlobalStore() throws Exception {
		StoreProject project = new StoreProject(tmp.getRoot()).write("Processes/Visit.process", StoreProject.process(
				"Processes/Visit.process", null, StoreProject.activity("Visit", Visit.class.getName(), "", "")
						+ StoreProject.chain("Start", "Visit", "End")));
		project.embed();
		try {
			for (int i = 0; i < 2; i++) {
				assertEquals("ok", project.awaitEnd(project.engine.invokeProcess("Processes/Visit.process", null)));
			}
		} finally {
			project.engine.destroy();
		}
		File globals = project.stored("globals");
		assertFalse(new File(globals, "visits.lock").exists());
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(globals, "visits")))) {
			assertEquals(Integer.valueOf(2), in.readObject());
		}
	}
}
