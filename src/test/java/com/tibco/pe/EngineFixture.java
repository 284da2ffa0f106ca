package com.tibco.pe;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.fail;

/**
 * Writes small project directories of process files and runs PEMain on them in a child JVM.
 */
class EngineFixture {
	static final String ONSTARTUP = "<pd:starter name='Start'><pd:type>com.tibco.pe.core.OnStartupEventSource</pd:type><pd:x>0</pd:x><pd:y>0</pd:y><config/></pd:starter>";

	/** A process named Processes/NAME.process that starts with Start (head: starter or startType) and ends at End. */
	static String process(String name, String head, String body) {
		return "<pd:ProcessDefinition xmlns:pd='http://xmlns.tibco.com/bw/process/2003' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'"
				+ " xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:log='http://www.tibco.com/pe/WriteToLogActivitySchema'>"
				+ "<pd:name>Processes/" + name + ".process</pd:name><pd:startName>Start</pd:startName><pd:startX>0</pd:startX><pd:startY>0</pd:startY>"
				+ head + "<pd:endName>End</pd:endName><pd:endX>9</pd:endX><pd:endY>0</pd:endY>" + body + "</pd:ProcessDefinition>";
	}

	static String activity(String name, String type, String config, String bindings) {
		return "<pd:activity name='" + name + "'><pd:type>com.tibco.pe.core." + type + "</pd:type><pd:x>1</pd:x><pd:y>1</pd:y><config>" + config
				+ "</config>" + (bindings == null ? "" : "<pd:inputBindings>" + bindings + "</pd:inputBindings>") + "</pd:activity>";
	}

	/** A Write To Log activity of role User whose message is the value of the XPath expression. */
	static String log(String name, String message) {
		return activity(name, "WriteToLogActivity", "<role>User</role>",
				"<log:ActivityInput><message><xsl:value-of select=\"" + message + "\"/></message></log:ActivityInput>");
	}

	/** condition: null for always, "otherwise", or an XPath expression. */
	static String transition(String from, String to, String condition) {
		String type = condition == null ? "always" : condition.equals("otherwise") ? "otherwise" : "xpath";
		return "<pd:transition><pd:from>" + from + "</pd:from><pd:to>" + to + "</pd:to><pd:conditionType>" + type + "</pd:conditionType>"
				+ (type.equals("xpath") ? "<pd:xpath>" + condition + "</pd:xpath>" : "") + "</pd:transition>";
	}

	/** Transitions that always pass, through the given activities in order. */
	static String chain(String... names) {
		StringBuilder sb = new StringBuilder();
		for (int i = 1; i < names.length; i++) {
			sb.append(transition(names[i - 1], names[i], null));
		}
		return sb.toString();
	}

	static void write(File dir, String path, String content) throws Exception {
		File f = new File(dir, path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
	}

	static class Run {
		int exit;
		String out;
		long millis;
	}

	/** Runs PEMain with the arguments in a child JVM started in dir, stdin fed with input (may be null). */
	static Run run(File dir, String input, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), PEMain.class.getName()));
		cmd.addAll(Arrays.asList(args));
		File out = File.createTempFile("engine", ".out", dir);
		Run run = new Run();
		long start = System.currentTimeMillis();
		Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).redirectOutput(out).start();
		if (input != null) {
			p.getOutputStream().write(input.getBytes(StandardCharsets.UTF_8));
			p.getOutputStream().flush();
		}
		if (!p.waitFor(60, TimeUnit.SECONDS)) {
			p.destroyForcibly();
			fail("engine still running after 60 s: " + cmd);
		}
		run.millis = System.currentTimeMillis() - start;
		run.exit = p.exitValue();
		run.out = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
		return run;
	}
}
