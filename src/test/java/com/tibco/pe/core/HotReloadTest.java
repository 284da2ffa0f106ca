package com.tibco.pe.core;

import static com.tibco.pe.core.EngineProject.chain;
import static com.tibco.pe.core.EngineProject.process;
import static com.tibco.pe.core.EventTest.log;
import static com.tibco.pe.core.SubProcessTest.result;
import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * With Config.Repo.allowHotUpdate, the running engine picks up a changed process file; the reload
 * leaves the start-up and shut-down processes as they were.
 */
public class HotReloadTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	static EngineProject project;

	static String hello(String answer) {
		return process("Processes/Hello.process", null, "<pd:endType><xsd:element name=\"result\" type=\"xsd:string\"/></pd:endType>"
				+ "<pd:returnBindings><result>" + answer + "</result></pd:returnBindings>" + chain("Start", "End"));
	}

	@BeforeClass
	public static void start() throws Exception {
		project = new EngineProject(tmp.getRoot()).write("Processes/Hello.process", hello("first"))
				.write("Processes/Shutdown.process", process("Processes/Shutdown.process", "com.tibco.pe.core.OnShutdownEventSource",
						log("'shutdown process ran'") + chain("Start", "Log", "End"))).start(
				"-Config.Repo.allowHotUpdate", "true", "-Config.Repo.pollInterval", "200");
	}

	@AfterClass
	public static void stop() {
		project.stop();
	}

	/** The answer of the process once it is the given one, or the last answer after 10 s (while reloading, there may be none). */
	static String answerBecomes(EngineProject project, String expected) throws Exception {
		String answer = null;
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && !expected.equals(answer); Thread.sleep(100)) {
			try {
				answer = project.call("Processes/Hello.process", null);
				answer = answer.contains("<result>") ? result(answer) : answer;
			} catch (Exception reloading) {
				answer = reloading.toString();
			}
		}
		return answer;
	}

	@Test
	public void changedProcessFileIsPickedUp() throws Exception {
		assertEquals("first", result(project.call("Processes/Hello.process", null)));
		project.write("Processes/Hello.process", hello("second"));
		File f = new File(project.dir, "Processes/Hello.process");
		f.setLastModified(f.lastModified() + 2000);
		assertEquals("second", answerBecomes(project, "second"));
		// the reload rebuilt the processes: the shut-down process still runs once at stop
		project.stop();
		assertEquals(2, project.log().split("shutdown process ran", -1).length);
	}
}
