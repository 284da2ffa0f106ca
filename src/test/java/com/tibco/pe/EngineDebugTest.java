/*
 * Starts a debug-mode engine whose start-up job spawns an endless sub-process. It then sends
 * BWDebug commands over the bus fixture's daemon and checks each printed reply and exit code. The
 * job id read from the ListJobs reply is used by the suspend, resume, describe and kill commands
 * that follow.
 */
package com.tibco.pe;

import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * An engine with Engine.Debug=true and a spawned job that runs on, commanded by BWDebug by its name; engine and each
 * BWDebug run in JVMs of their own.
 */
public class EngineDebugTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private BusFixture fx;
	/**
	 * Counts the BWDebug runs so far, so each run's output file gets a new name across calls.
	 */
	private int runs;

	@After
	public void stop() {
		fx.stop();
	}

	/** Runs BWDebug once per command line, all at once; returns each output and exit code. */
	private String[] debug(String... commands) throws Exception {
		Process[] p = new Process[commands.length];
		for (int i = 0; i < commands.length; i++) {
			// Each command line is split on single spaces, so no argument can contain a space.
			p[i] = fx.start("bwdebug" + (runs + i), BWDebug.class, ("-daemon " + fx.daemon + " -e dbg " + commands[i]).split(" "));
		}
		String[] out = new String[commands.length];
		for (int i = 0; i < commands.length; i++) {
			p[i].waitFor();
			// runs grows by one for each finished process, so at step i it equals the first loop's
			// runs + i and the file names match. The exit code is appended so tests can check it,
			// for example exit 255 for Foo.
			out[i] = fx.output("bwdebug" + runs++) + "exit " + p[i].exitValue();
		}
		return out;
	}

	@Test
	public void bwDebugCommandsReachTheEngineAndPrintItsReplies() throws Exception {
		fx = new BusFixture(tmp.getRoot());
		String project = fx.project(true);
		// the endless body as a sub-process, which the start-up job spawns: a job named after its spawner
		String main = new String(Files.readAllBytes(Paths.get(project, "Processes/Main.process")), StandardCharsets.UTF_8);
		// The project file is a single line, so these greedy patterns cut whole spans. Sub loses
		// its starter, and everything from Main's first activity to the end is replaced by the
		// spawning activity.
		Files.write(Paths.get(project, "Processes/Sub.process"),
				main.replaceAll("<pd:starter.*</pd:starter>", "").replace("Main.process", "Sub.process").getBytes(StandardCharsets.UTF_8));
		Files.write(Paths.get(project, "Processes/Main.process"), main.replaceAll("<pd:activity.*</pd:ProcessDefinition>", "<pd:activity name='Spawn'>"
				+ "<pd:type>com.tibco.pe.core.CallProcessActivity</pd:type><pd:x>1</pd:x><pd:y>1</pd:y><config><processName>/Processes/Sub.process</processName>"
				+ "<spawn>true</spawn></config></pd:activity><pd:transition><pd:from>Start</pd:from><pd:to>Spawn</pd:to><pd:conditionType>always</pd:conditionType>"
				+ "</pd:transition><pd:transition><pd:from>Spawn</pd:from><pd:to>End</pd:to><pd:conditionType>always</pd:conditionType></pd:transition>"
				+ "</pd:ProcessDefinition>").getBytes(StandardCharsets.UTF_8));
		fx.start("engine", PEMain.class, "-name", "dbg", "-Hawk.Enabled", "false", "-Engine.Debug", "true", "-Bus.Default.Daemon", fx.daemon, project);
		fx.await("engine", "Sub.process/Log]: job started");

		String[] out = debug("ListJobs", "Describe *", "ListMemory", "ListConnections", "ListGroups", "Trace Task.* false", "Foo", "-o Foo", "Trace");
		// Only one job runs, so the first match is the spawned job whose id the later commands
		// use.
		Matcher job = Pattern.compile("Running jobs in dbg: 1\\s+(Job-\\d+-1) in workflow Processes/Sub.process").matcher(out[0]);
		assertTrue(out[0], job.find());
		assertTrue(out[1], out[1].contains("Job Status = active") && out[1].contains("name= " + job.group(1)));
		assertTrue(out[2], out[2].contains("memory: total = "));
		assertTrue(out[3], out[3].contains("DB Connections in dbg:"));
		assertTrue(out[4], out[4].contains("unknown request: ListGroups"));
		assertTrue(out[5], out[5].contains("dbg set trace: Task.* false"));
		// BWDebug rejects a bare unknown command itself. With -o it sends the command, and the
		// engine answers instead.
		assertTrue(out[6], out[6].startsWith("Invalid command: Foo") && out[6].endsWith("exit 255"));
		assertTrue(out[7], out[7].contains("Sending command: Foo") && out[7].contains("unknown request: Foo"));
		assertTrue(out[8], out[8].contains("dbg trace properties:"));

		String id = job.group(1);
		assertTrue(Pattern.compile(id + " \\(\\d+\\) in engine dbg suspended").matcher(debug("Suspend " + id)[0]).find());
		assertTrue(debug("Resume " + id)[0].contains("in engine dbg resuming processing"));
		assertTrue(debug("Describe " + id)[0].contains("name= " + id));
		assertTrue(debug("Kill")[0].matches("(?s).*dbg killed following running jobs:\\s+" + id + "\\s.*"));
	}
}
