/*
 * Starts the engine in a child JVM three times and checks the log file each run leaves: once
 * plain, then with -log4j under an XML configuration and under a properties configuration. run
 * writes the JDK logging configuration, launches Run with the engine options and returns the text
 * of logs/<name>.log. write puts each file into the shared temporary root. Run starts the engine,
 * logs one JDK record and one log4j event, then destroys the engine and exits.
 */
package com.tibco.share.log;

import static org.junit.Assert.assertTrue;

import com.tibco.pe.PEMain;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * An engine (a program of its own) with the JDK logging handler installed by a logging
 * configuration file, started plain and with -log4j over an .xml and over a .properties
 * configuration: a java.util.logging record and a log4j event (the program stands for a plug-in
 * that logs) reach the engine's log file, in the layout the log4j configuration gives.
 */
public class LogAdaptersTest {

	/**
	 * One folder serves every run in the class, and the distinct run names keep their log files
	 * apart.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/** Runs the engine on the project given in args, logs one record each way, stops. */
	public static class Run {
		public static void main(String[] args) throws Exception {
			PEMain engine = new PEMain();
			engine.connect(args);
			engine.start();
			java.util.logging.Logger.getLogger("ext.jdk").warning("record from jdk logging");
			org.apache.log4j.Logger.getLogger("ext.log4j").error("event from log4j");
			engine.destroy();
			// Ends the child JVM even if a non-daemon thread is still alive, so waitFor in run can
			// return.
			System.exit(0);
		}
	}

	/**
	 * Puts the engine, role and message code from the log4j MDC before the message; each
	 * configuration prefixes the pattern with its own letter.
	 */
	static final String PATTERN = "|%X{engine}|%X{role}|%X{msgcode}|%m%n";

	static File write(String name, String content) throws Exception {
		File f = new File(tmp.getRoot(), name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	/** The engine's log file after a run with the given extra options. */
	static String run(String name, String... options) throws Exception {
		// The JDK logging property <logger>.handlers installs the handler on the ext.jdk logger
		// only, which is the logger Run writes to.
		File jul = write("jul.properties", "ext.jdk.handlers=" + BWLogFileHandler4JDKLogging.class.getName() + "\n");
		File project = new File(tmp.getRoot(), "project");
		project.mkdirs();
		List<String> cmd = new ArrayList<String>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Djava.util.logging.config.file=" + jul, "-cp", System.getProperty("java.class.path"), Run.class.getName()));
		cmd.addAll(Arrays.asList(options));
		cmd.addAll(Arrays.asList("-name", name, "-Hawk.Enabled", "false", "-Engine.Dir", tmp.getRoot().getPath(), project.getPath()));
		// The temporary root is the working directory, and write puts log4j.xml and
		// log4j.properties there, where the options name them by relative path. Output goes to
		// <name>.out, so the child never stalls on a pipe nobody reads.
		Process p = new ProcessBuilder(cmd).directory(tmp.getRoot()).redirectErrorStream(true)
				.redirectOutput(new File(tmp.getRoot(), name + ".out")).start();
		assertTrue("engine did not end", p.waitFor(60, TimeUnit.SECONDS));
		return new String(Files.readAllBytes(new File(tmp.getRoot(), "logs/" + name + ".log").toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void jdkRecordsAndLog4jEventsReachTheEngineLogPlainAndUnderXmlAndPropertiesConfigurations() throws Exception {
		String plain = run("plain");
		assertTrue(plain, plain.contains(" BW.plain Warn [ext.jdk] BW-EXT-LOG-200000 record from jdk logging"));

		String routes = "bw.logger tibco.bw ext";
		StringBuilder xml = new StringBuilder("<log4j:configuration xmlns:log4j=\"http://jakarta.apache.org/log4j/\">"
				+ "<appender name=\"tibco_bw_log\" class=\"com.tibco.share.util.BWLogFileAppender\"><layout class=\"org.apache.log4j.PatternLayout\">"
				+ "<param name=\"ConversionPattern\" value=\"X" + PATTERN + "\"/></layout></appender>");
		StringBuilder props = new StringBuilder("log4j.appender.tibco_bw_log=com.tibco.share.util.BWLogFileAppender\n"
				+ "log4j.appender.tibco_bw_log.layout=org.apache.log4j.PatternLayout\nlog4j.appender.tibco_bw_log.layout.ConversionPattern=P" + PATTERN + "\n");
		for (String logger : routes.split(" ")) {
			xml.append("<logger name=\"" + logger + "\"><level value=\"info\"/><appender-ref ref=\"tibco_bw_log\"/></logger>");
			props.append("log4j.logger." + logger + "=INFO, tibco_bw_log\n");
		}
		write("log4j.xml", xml + "</log4j:configuration>");
		write("log4j.properties", props.toString());

		String x = run("x", "-log4j", "-bw.log4j.configuration", "log4j.xml");
		// For run x, the XML pattern gives X, then BW.x, Info and BW-EXT-LOG-300000 from the MDC,
		// then the message, here the engine's own start line.
		assertTrue(x, x.contains("X|BW.x|Info|BW-EXT-LOG-300000|[BW-Core] BWENGINE-300002 Engine x started"));
		assertTrue(x, x.contains("X|BW.x|Warn|BW-EXT-LOG-200000|[ext.jdk] BW-EXT-LOG-200000 record from jdk logging"));
		assertTrue(x, x.contains("X|BW.x|Error|BW-EXT-LOG-100000|event from log4j"));

		String p = run("p", "-log4j", "-bw.log4j.configuration", "log4j.properties");
		assertTrue(p, p.contains("P|BW.p|Info|BW-EXT-LOG-300000|[BW-Core] BWENGINE-300002 Engine p started"));
		assertTrue(p, p.contains("P|BW.p|Warn|BW-EXT-LOG-200000|[ext.jdk] BW-EXT-LOG-200000 record from jdk logging"));
		assertTrue(p, p.contains("P|BW.p|Error|BW-EXT-LOG-100000|event from log4j"));
	}
}
