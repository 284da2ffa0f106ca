package com.tibco.pe.core;

import com.tibco.pe.PEMain;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A project directory the test writes, run by an embedded engine (PEMain connect and start); jobs
 * are started with invokeProcessWithReply and their outcome read from the reply object.
 */
class EngineProject {
	static final String NS = " xmlns:pd=\"http://xmlns.tibco.com/bw/process/2003\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\""
			+ " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:log=\"http://www.tibco.com/pe/WriteToLogActivitySchema\""
			+ " xmlns:ge=\"http://www.tibco.com/pe/GenerateErrorActivity/InputSchema\"";

	final File dir;
	PEMain engine;
	final BlockingQueue<String> ended = new LinkedBlockingQueue<String>();

	EngineProject(File dir) {
		this.dir = dir;
	}

	/** A process; starter is an event source class or null, body holds types, activities, groups, transitions. */
	static String process(String name, String starter, String body) {
		return "<pd:ProcessDefinition" + NS + "><pd:name>" + name + "</pd:name>"
				+ "<pd:startName>Start</pd:startName><pd:startX>0</pd:startX><pd:startY>0</pd:startY>"
				+ (starter == null ? "" : "<pd:starter name=\"Start\"><pd:type>" + starter + "</pd:type><pd:x>0</pd:x><pd:y>0</pd:y><config/></pd:starter>")
				+ "<pd:endName>End</pd:endName><pd:endX>9</pd:endX><pd:endY>0</pd:endY>" + body + "</pd:ProcessDefinition>";
	}

	static String activity(String name, String type, String config, String bindings) {
		return "<pd:activity name=\"" + name + "\"><pd:type>com.tibco.pe.core." + type + "</pd:type><pd:x>1</pd:x><pd:y>1</pd:y>"
				+ "<config>" + config + "</config><pd:inputBindings>" + bindings + "</pd:inputBindings></pd:activity>";
	}

	/** A group of the given class (LoopGroup, CriticalSectionGroup) with its pd: settings; body runs from "start" to "end". */
	static String group(String name, String type, String config, String body) {
		return "<pd:group name=\"" + name + "\"><pd:type>com.tibco.pe.core." + type + "</pd:type><pd:x>1</pd:x><pd:y>1</pd:y>"
				+ "<config>" + config + "</config>" + body + "</pd:group>";
	}

	/** A transition; condition null is "always", "error" and "otherwise" are those kinds, anything else an XPath. */
	static String transition(String from, String to, String condition) {
		String c = condition == null ? "always" : condition;
		return "<pd:transition><pd:from>" + from + "</pd:from><pd:to>" + to + "</pd:to><pd:conditionType>"
				+ (c.equals("always") || c.equals("error") || c.equals("otherwise") ? c + "</pd:conditionType>" : "xpath</pd:conditionType><pd:xpath>" + c + "</pd:xpath>")
				+ "</pd:transition>";
	}

	/** A chain of unconditional transitions through the named activities. */
	static String chain(String... names) {
		StringBuilder b = new StringBuilder();
		for (int i = 1; i < names.length; i++) {
			b.append(transition(names[i - 1], names[i], null));
		}
		return b.toString();
	}

	EngineProject write(String path, String content) throws Exception {
		File f = new File(dir, path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return this;
	}

	/**
	 * Starts the engine (a new one unless set before) on the project as an embedding program does
	 * (connect, listener, start); extra options as "-name value" pairs.
	 */
	EngineProject start(String... options) throws Exception {
		List<String> args = new ArrayList<String>(Arrays.asList("-name", "test", "-Engine.Dir", dir.getPath(), "-Hawk.Enabled", "false"));
		args.addAll(Arrays.asList(options));
		args.add(dir.getPath());
		if (engine == null) {
			engine = new PEMain();
		}
		engine.connect(args.toArray(new String[0]));
		engine.addJobPoolListener(new JobPoolListener() {
			public void jobAdded(JobPoolEvent event) {
			}

			public void jobRemoved(JobPoolEvent event) {
				ended.add(event.getWorkflow());
			}

			public void stateChanged(JobPoolEvent event) {
			}
		});
		engine.start();
		return this;
	}

	/** Whether a job of the process ends within the given time. */
	boolean jobEnds(String process, int seconds) throws InterruptedException {
		for (long end = System.currentTimeMillis() + seconds * 1000L; System.currentTimeMillis() < end;) {
			if (process.equals(ended.poll(100, TimeUnit.MILLISECONDS))) {
				return true;
			}
		}
		return false;
	}

	void stop() {
		if (engine != null) {
			engine.destroy();
		}
	}

	/** What the engine has written to its log file so far. */
	String log() throws Exception {
		return new String(Files.readAllBytes(new File(dir, "logs/test.log").toPath()), StandardCharsets.UTF_8);
	}

	/** Whether the log file shows the text within the given time. */
	boolean logShows(String text, int seconds) throws Exception {
		for (long end = System.currentTimeMillis() + seconds * 1000L; System.currentTimeMillis() < end; Thread.sleep(100)) {
			if (log().contains(text)) {
				return true;
			}
		}
		return false;
	}

	/** Runs a process to its end: its output document, or "failed:" and the error report. */
	String call(String process, String inputXml) throws Exception {
		Reply reply = new Reply();
		engine.invokeProcessWithReply(process, inputXml, reply);
		String r = reply.results.poll(20, TimeUnit.SECONDS);
		if (r == null) {
			throw new AssertionError("no reply from " + process);
		}
		return r;
	}

	/** Receives a job's outcome (see JobPoolCreator.ExternalStarterContext). */
	public static class Reply {
		final BlockingQueue<String> results = new LinkedBlockingQueue<String>();

		public void finished(String xml) {
			results.add(xml == null ? "" : xml);
		}

		public void failed(String xml) {
			results.add("failed:" + xml);
		}
	}
}
