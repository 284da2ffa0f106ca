package com.tibco.pe.jmx;

import com.tibco.pe.PEMain;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;

import javax.management.MBeanOperationInfo;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;
import javax.management.openmbean.TabularData;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

/**
 * A project directory the test writes, run by an engine with Jmx.Enabled (embedded: new
 * PEMain(Properties) and the platform MBean server; or a child JVM reached over a JMX connector).
 * Processes start with the Trigger starter; Gate holds each job until the test lets it pass.
 */
class JmxEngine {
	static final String WORK = "Processes/Work.process";
	static final ObjectName MBEAN = mbean("com.tibco.bw:key=engine,name=\"jmx\"");

	final File dir;
	PEMain engine;
	MBeanServerConnection server = ManagementFactory.getPlatformMBeanServer();

	JmxEngine(File dir) {
		this.dir = dir;
	}

	static ObjectName mbean(String name) {
		try {
			return new ObjectName(name);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** Processes/NAME.process: the Trigger starter "Start", the body, and "End". */
	static String process(String name, String body) {
		return "<pd:ProcessDefinition xmlns:pd='http://xmlns.tibco.com/bw/process/2003'><pd:name>Processes/" + name + ".process</pd:name>"
				+ "<pd:startName>Start</pd:startName><pd:startX>0</pd:startX><pd:startY>0</pd:startY>"
				+ "<pd:starter name='Start'><pd:type>" + Trigger.class.getName() + "</pd:type><pd:x>0</pd:x><pd:y>0</pd:y><config/>"
				+ "</pd:starter><pd:endName>End</pd:endName><pd:endX>9</pd:endX><pd:endY>0</pd:endY>" + body + "</pd:ProcessDefinition>";
	}

	/** An activity of the given class (a Gate when type is null). */
	static String activity(String name, String type) {
		return "<pd:activity name='" + name + "'><pd:type>" + (type == null ? Gate.class.getName() : type)
				+ "</pd:type><pd:x>1</pd:x><pd:y>1</pd:y><config/></pd:activity>";
	}

	/** Transitions that always pass, through the given activities in order. */
	static String chain(String... names) {
		StringBuilder b = new StringBuilder();
		for (int i = 1; i < names.length; i++) {
			b.append("<pd:transition><pd:from>" + names[i - 1] + "</pd:from><pd:to>" + names[i]
					+ "</pd:to><pd:conditionType>always</pd:conditionType></pd:transition>");
		}
		return b.toString();
	}

	/** Start, a Gate "Wait", End. */
	static String waitProcess(String name) {
		return process(name, activity("Wait", null) + chain("Start", "Wait", "End"));
	}

	JmxEngine write(String path, String content) throws Exception {
		File f = new File(dir, path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return this;
	}

	/** Engine options as a user passes them on the command line, without the leading "-". */
	List<String> options(String... extra) {
		List<String> o = new ArrayList<String>(Arrays.asList("name", "jmx", "Jmx.Enabled", "true", "Hawk.Enabled", "false",
				"Engine.Dir", dir.getPath(), "tibco.repourl", dir.getPath()));
		o.addAll(Arrays.asList(extra));
		return o;
	}

	/** Starts the embedded engine; extra settings as name, value pairs. */
	JmxEngine start(String... settings) throws Exception {
		Properties p = new Properties();
		List<String> o = options(settings);
		for (int i = 0; i < o.size(); i += 2) {
			p.setProperty(o.get(i), o.get(i + 1));
		}
		engine = new PEMain(p);
		return this;
	}

	/**
	 * Runs the engine in a child JVM (PEMain's command line, the extra options as -name value
	 * pairs, JVM settings first) with the platform JMX agent on a free port, and connects to it.
	 */
	Process startChild(List<String> jvmSettings, String... extra) throws Exception {
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		List<String> cmd = new ArrayList<String>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Dcom.sun.management.jmxremote.port=" + port, "-Dcom.sun.management.jmxremote.authenticate=false",
				"-Dcom.sun.management.jmxremote.ssl=false", "-Djava.rmi.server.hostname=127.0.0.1"));
		cmd.addAll(jvmSettings);
		cmd.addAll(Arrays.asList("-cp", System.getProperty("java.class.path"), PEMain.class.getName()));
		List<String> o = options(extra);
		for (int i = 0; i < o.size(); i++) {
			cmd.add(i % 2 == 0 ? "-" + o.get(i) : o.get(i));
		}
		Process child = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).redirectOutput(new File(dir, "child.out")).start();
		JMXServiceURL url = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://127.0.0.1:" + port + "/jmxrmi");
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end && child.isAlive(); Thread.sleep(200)) {
			try {
				server = JMXConnectorFactory.connect(url).getMBeanServerConnection();
				if (server.isRegistered(MBEAN)) {
					return child;
				}
			} catch (IOException e) {
				// not listening yet
			}
		}
		child.destroyForcibly();
		throw new AssertionError("the engine's MBean did not come up: " + new String(Files.readAllBytes(new File(dir, "child.out").toPath())));
	}

	/** Stops the embedded engine unless it has stopped already. */
	void stop() {
		if (engine != null && ManagementFactory.getPlatformMBeanServer().isRegistered(MBEAN)) {
			engine.destroy();
		}
	}

	/** Invokes the operation with the signature the MBean declares for it. */
	Object call(String operation, Object... args) throws Exception {
		for (MBeanOperationInfo op : server.getMBeanInfo(MBEAN).getOperations()) {
			if (op.getName().equals(operation)) {
				String[] signature = new String[args.length];
				for (int i = 0; i < args.length; i++) {
					signature[i] = op.getSignature()[i].getType();
				}
				return server.invoke(MBEAN, operation, args, signature);
			}
		}
		throw new AssertionError("no operation " + operation);
	}

	/** The rows of a table-valued operation (none when it answers null). */
	List<CompositeData> rows(String operation, Object... args) throws Exception {
		List<CompositeData> rows = new ArrayList<CompositeData>();
		TabularData table = (TabularData) call(operation, args);
		if (table != null) {
			for (Object row : table.values()) {
				rows.add((CompositeData) row);
			}
		}
		return rows;
	}

	/** The current jobs, as GetProcesses reports them with no filter. */
	List<CompositeData> processes() throws Exception {
		return rows("GetProcesses", 0L, "", 0L, 0L, "");
	}

	/** The value of item in the row whose key item has the given value, or null. */
	static Object find(List<CompositeData> rows, String key, Object value, String item) {
		for (CompositeData row : rows) {
			if (value.equals(row.get(key))) {
				return row.get(item);
			}
		}
		return null;
	}

	static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 20000; !condition.call();) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting until " + what);
			}
			Thread.sleep(50);
		}
	}

	/** Waits until GetProcessDefinitions reports that value of the counter (Completed, Aborted...) for Work. */
	void waitForCounter(final String counter, final long value) throws Exception {
		waitUntil(counter + "=" + value, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return Long.valueOf(value).equals(find(rows("GetProcessDefinitions"), "Name", WORK, counter));
			}
		});
	}

	void waitForProcessCount(final int n) throws Exception {
		waitUntil(n + " processes", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return Integer.valueOf(n).equals(JmxEngine.this.call("GetProcessCount"));
			}
		});
	}
}
