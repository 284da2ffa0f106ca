/*
 * Writes two processes whose starters are the start-up and shut-down event sources, each logging
 * one line, and then reads the engine log. The start-up line must appear within the wait after
 * start, and the shut-down line must be absent until stop is called and present right after it.
 */
package com.tibco.pe.core;

import static com.tibco.pe.core.EngineProject.chain;
import static com.tibco.pe.core.EngineProject.process;
import static com.tibco.pe.core.EventTest.log;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The processes of the start-up and shut-down event sources run when the engine starts and stops. */
public class StartupShutdownTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void startupProcessRunsAtStartAndShutdownProcessAtStop() throws Exception {
		EngineProject project = new EngineProject(tmp.getRoot())
				.write("Processes/Startup.process", process("Processes/Startup.process", "com.tibco.pe.core.OnStartupEventSource",
						log("'startup process ran'") + chain("Start", "Log", "End")))
				.write("Processes/Shutdown.process", process("Processes/Shutdown.process", "com.tibco.pe.core.OnShutdownEventSource",
						log("'shutdown process ran'") + chain("Start", "Log", "End")))
				.start();
		assertTrue(project.logShows("startup process ran", 10));
		// Checked before stop, so a shut-down process that ran at start would fail the test here.
		assertFalse(project.log().contains("shutdown process ran"));
		project.stop();
		// Checked straight after stop returns, so the shut-down process must have logged by then.
		assertTrue(project.log().contains("shutdown process ran"));
	}
}
