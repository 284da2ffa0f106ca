package com.tibco.pe;

import static org.junit.Assert.fail;

import com.tibco.tibrv.TibrvDispatcher;
import com.tibco.tibrv.TibrvException;
import com.tibco.tibrv.TibrvListener;
import com.tibco.tibrv.TibrvMsg;
import com.tibco.tibrv.TibrvMsgCallback;
import com.tibco.tibrv.TibrvQueue;
import com.tibco.tibrv.TibrvRvdTransport;
import com.tibco.tibrv.TibrvTransport;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Engines and bus tools in child JVMs, a one-process project, and the message relay, which the test's
 * own JVM hosts (as a daemon that outlives the engines) on a free loopback port.
 */
public class BusFixture {

	public final File dir;
	public final String daemon;
	public final TibrvTransport bus;
	private final List<Process> started = new ArrayList<Process>();

	public BusFixture(File dir) throws Exception {
		this.dir = dir;
		ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		daemon = "tcp:" + free.getLocalPort();
		free.close();
		bus = new TibrvRvdTransport(null, null, daemon);
	}

	/**
	 * Writes dir/proj/Processes/Main.process: on startup a job logs "job started" and ends, or, when
	 * endless, then checkpoints and loops for ever. Returns the project path.
	 */
	public String project(boolean endless) throws Exception {
		String a = "<pd:x>1</pd:x><pd:y>1</pd:y>";
		String body = "<pd:activity name='Log'><pd:type>com.tibco.pe.core.WriteToLogActivity</pd:type>" + a
				+ "<config><role>User</role></config><pd:inputBindings><log:ActivityInput xmlns:log='http://www.tibco.com/pe/WriteToLogActivitySchema'>"
				+ "<message>job started</message></log:ActivityInput></pd:inputBindings></pd:activity>" + transition("Start", "Log");
		if (endless) {
			body += "<pd:activity name='Checkpoint'><pd:type>com.tibco.pe.core.CheckpointActivity</pd:type>" + a + "<config/></pd:activity>"
					+ "<pd:group name='Loop'><pd:type>com.tibco.pe.core.LoopGroup</pd:type>" + a + "<config><pd:groupType>repeat</pd:groupType>"
					+ "<pd:indexSlot>i</pd:indexSlot><pd:repeatCondition>false()</pd:repeatCondition></config>" + transition("start", "end") + "</pd:group>"
					+ transition("Log", "Checkpoint") + transition("Checkpoint", "Loop") + transition("Loop", "End");
		} else {
			body += transition("Log", "End");
		}
		File f = new File(dir, "proj/Processes/Main.process");
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), ("<pd:ProcessDefinition xmlns:pd='http://xmlns.tibco.com/bw/process/2003'><pd:name>Processes/Main.process</pd:name>"
				+ "<pd:startName>Start</pd:startName><pd:startX>0</pd:startX><pd:startY>0</pd:startY><pd:starter name='Start'>"
				+ "<pd:type>com.tibco.pe.core.OnStartupEventSource</pd:type><pd:x>0</pd:x><pd:y>0</pd:y><config/></pd:starter>"
				+ "<pd:endName>End</pd:endName><pd:endX>9</pd:endX><pd:endY>0</pd:endY>" + body + "</pd:ProcessDefinition>")
				.getBytes(StandardCharsets.UTF_8));
		return f.getParentFile().getParent();
	}

	private static String transition(String from, String to) {
		return "<pd:transition><pd:from>" + from + "</pd:from><pd:to>" + to + "</pd:to><pd:conditionType>always</pd:conditionType></pd:transition>";
	}

	/** Starts mainClass in a child JVM working in dir; its output goes to dir/NAME.out. */
	public Process start(String name, Class mainClass, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Xmx128m", "-cp", System.getProperty("java.class.path"), mainClass.getName()));
		cmd.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).redirectOutput(new File(dir, name + ".out")).start();
		started.add(p);
		return p;
	}

	public String output(String name) throws Exception {
		return new String(Files.readAllBytes(new File(dir, name + ".out").toPath()), StandardCharsets.UTF_8);
	}

	/** Waits up to 30 s for text in the output of NAME; returns the output. */
	public String await(String name, String text) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			String out = output(name);
			if (out.contains(text)) {
				return out;
			}
			if (System.currentTimeMillis() > end) {
				fail("no \"" + text + "\" in the output of " + name + ":\n" + out);
			}
			Thread.sleep(100);
		}
	}

	/** The messages that arrive on subject from now on. */
	public BlockingQueue<TibrvMsg> listen(String subject) throws TibrvException {
		final BlockingQueue<TibrvMsg> got = new LinkedBlockingQueue<TibrvMsg>();
		TibrvQueue queue = new TibrvQueue();
		new TibrvListener(queue, new TibrvMsgCallback() {
			public void onMsg(TibrvListener listener, TibrvMsg msg) {
				got.add(msg);
			}
		}, bus, subject, null);
		new TibrvDispatcher(queue);
		return got;
	}

	/** Stops every child JVM still running. */
	public void stop() {
		for (Process p : started) {
			p.destroyForcibly();
		}
	}
}
