package com.tibco.pe.dm;

import com.tibco.pe.PEMain;
import com.tibco.pe.core.Engine;
import com.tibco.pe.core.JobPool;
import com.tibco.pe.core.JobPoolEvent;
import com.tibco.pe.core.JobPoolListener;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A project the test writes (dir) and the engine's directory (work: working/ and logs/), run by
 * PEMain in a child JVM that quits after -q seconds, or embedded in the test's JVM. Engine "eng"
 * unless -name says otherwise.
 */
public class StoreProject {
	static final String NS = " xmlns:pd=\"http://xmlns.tibco.com/bw/process/2003\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\""
			+ " xmlns:pc=\"http://www.tibco.com/pe/EngineTypes\" xmlns:gv=\"http://www.tibco.com/pe/DeployedVarsType\""
			+ " xmlns:log=\"http://www.tibco.com/pe/WriteToLogActivitySchema\" xmlns:ck=\"http://www.tibco.com/pe/CheckpointSchema\""
			+ " xmlns:th=\"java://java.lang.Thread\"";
	static final String JOB_ID = "$_processContext/pc:ProcessContext/ProcessId";
	static final String RESTARTED = "$_processContext/pc:ProcessContext/RestartedFromCheckpoint";
	static final String ENGINE = "$_processContext/pc:ProcessContext/EngineName";
	static final String CORE = "com.tibco.pe.core.";
	static final String ON_STARTUP = CORE + "OnStartupEventSource";

	public final File dir, work;
	private int runs;
	public PEMain engine;
	final BlockingQueue<String> ended = new LinkedBlockingQueue<String>();

	public StoreProject(File root) {
		dir = new File(root, "project");
		work = new File(root, "engine");
		work.mkdirs();
	}

	public StoreProject write(String path, String content) throws Exception {
		File f = new File(dir, path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return this;
	}

	/** A process; starter is an event source class or null (then it is called or invoked). */
	public static String process(String name, String starter, String body) {
		return "<pd:ProcessDefinition" + NS + "><pd:name>" + name + "</pd:name>"
				+ "<pd:startName>Start</pd:startName><pd:startX>0</pd:startX><pd:startY>0</pd:startY>"
				+ (starter == null ? "" : "<pd:starter name=\"Start\"><pd:type>" + starter + "</pd:type><pd:x>0</pd:x><pd:y>0</pd:y><config/></pd:starter>")
				+ "<pd:endName>End</pd:endName><pd:endX>9</pd:endX><pd:endY>0</pd:endY>" + body + "</pd:ProcessDefinition>";
	}

	public static String activity(String name, String type, String config, String bindings) {
		return "<pd:activity name=\"" + name + "\"><pd:type>" + type + "</pd:type><pd:x>1</pd:x><pd:y>1</pd:y>"
				+ "<config>" + config + "</config><pd:inputBindings>" + bindings + "</pd:inputBindings></pd:activity>";
	}

	/** Writes the value of the XPath to the log (stdout), as "[process/name]: value". */
	public static String log(String name, String select) {
		return activity(name, CORE + "WriteToLogActivity", "<role>User</role>",
				"<log:ActivityInput><message><xsl:value-of select=\"" + select + "\"/></message></log:ActivityInput>");
	}

	/** Sleeps for the global variable PauseMs, then logs "paused". */
	public static String pause(String name) {
		return log(name, "concat('paused', th:sleep(number($_globalVariables/gv:GlobalVariables/PauseMs)))");
	}

	/** A Checkpoint activity, with the duplicate key the XPath gives (or none). */
	public static String checkpoint(String name, String dupKey) {
		return activity(name, CORE + "CheckpointActivity", "", "<ck:input>"
				+ (dupKey == null ? "" : "<duplicateKey><xsl:value-of select=\"" + dupKey + "\"/></duplicateKey>") + "</ck:input>");
	}

	/** A transition; condition null is "always", "otherwise" is that kind, anything else an XPath. */
	public static String transition(String from, String to, String condition) {
		String c = condition == null ? "always" : condition;
		return "<pd:transition><pd:from>" + from + "</pd:from><pd:to>" + to + "</pd:to><pd:conditionType>"
				+ (c.equals("always") || c.equals("otherwise") ? c + "</pd:conditionType>" : "xpath</pd:conditionType><pd:xpath>" + c + "</pd:xpath>")
				+ "</pd:transition>";
	}

	public static String chain(String... names) {
		StringBuilder b = new StringBuilder();
		for (int i = 1; i < names.length; i++) {
			b.append(transition(names[i - 1], names[i], null));
		}
		return b.toString();
	}

	/**
	 * Processes/Ckpt.process checkpoints, sleeps PauseMs unless restarted from its checkpoint, and
	 * logs "finished <job id> restarted=<flag>"; Processes/Main.process spawns it twice at start.
	 */
	public static StoreProject checkpointing(File root) throws Exception {
		return checkpointing(root, null);
	}

	/** The same, with the duplicate key the XPath gives at the checkpoint. */
	public static StoreProject checkpointing(File root, String dupKey) throws Exception {
		String spawn = "<processName>/Processes/Ckpt.process</processName><spawn>true</spawn>";
		return new StoreProject(root).write("globalVariables.properties", "PauseMs@Integer=30000\n")
				.write("Processes/Main.process", process("Processes/Main.process", ON_STARTUP,
						activity("Spawn1", CORE + "CallProcessActivity", spawn, "") + activity("Spawn2", CORE + "CallProcessActivity", spawn, "")
								+ chain("Start", "Spawn1", "Spawn2", "End")))
				.write("Processes/Ckpt.process", process("Processes/Ckpt.process", null,
						checkpoint("Checkpoint", dupKey) + pause("Pause")
								+ log("Done", "concat('finished ', " + JOB_ID + ", ' restarted=', " + RESTARTED + ")")
								+ transition("Start", "Checkpoint", null) + transition("Checkpoint", "Pause", RESTARTED + " = 'false'")
								+ transition("Checkpoint", "Done", "otherwise") + chain("Pause", "Done", "End")));
	}

	private List<String> args(String... options) {
		List<String> a = new ArrayList<String>(Arrays.asList("-name", "eng", "-Engine.Dir", work.getPath(), "-Hawk.Enabled", "false"));
		a.addAll(Arrays.asList(options));
		return a;
	}

	/** Runs PEMain in a child JVM, which quits after quit seconds; its output. */
	public String run(int quit, String... options) throws Exception {
		File out = start(quit, options);
		return read(out, 60 + quit, null);
	}

	/** Starts PEMain in a child JVM without waiting; the file its output goes to. */
	public File start(int quit, String... options) throws Exception {
		List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), PEMain.class.getName()));
		cmd.addAll(args(options));
		cmd.addAll(Arrays.asList("-q", Integer.toString(quit), dir.getPath()));
		File out = new File(work, "run" + (++runs) + ".txt");
		new ProcessBuilder(cmd).directory(work).redirectErrorStream(true).redirectOutput(out).start();
		return out;
	}

	/** The output so far once it holds text (or the engine has ended, text null); fails after seconds. */
	public static String read(File out, int seconds, String text) throws Exception {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (System.currentTimeMillis() < end) {
			String s = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
			if (text == null ? s.contains("BWENGINE-300006") : s.contains(text)) {
				return s;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no " + (text == null ? "end" : text) + " in " + out + ":\n"
				+ new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
	}

	/** Starts the engine in this JVM as an embedding program does (connect, listener, start). */
	public StoreProject embed(String... options) throws Exception {
		List<String> a = args(options);
		a.add(dir.getPath());
		engine = new PEMain();
		engine.connect(a.toArray(new String[0]));
		engine.addJobPoolListener(new JobPoolListener() {
			public void jobAdded(JobPoolEvent event) {
			}

			public void jobRemoved(JobPoolEvent event) {
				ended.add(event.getJid() + (event.isErrorExit() ? " failed" : " ok"));
			}

			public void stateChanged(JobPoolEvent event) {
			}
		});
		engine.start();
		return this;
	}

	/** "ok" or "failed" once the embedded engine's job jid has ended. */
	public String awaitEnd(long jid) throws Exception {
		for (String e; (e = ended.poll(20, TimeUnit.SECONDS)) != null;) {
			if (e.startsWith(jid + " ")) {
				return e.substring(e.indexOf(' ') + 1);
			}
		}
		throw new AssertionError("job " + jid + " did not end");
	}

	/** The embedded engine's job pool (Engine keeps it for its own package). */
	public static JobPool pool() throws Exception {
		Field f = Engine.class.getDeclaredField("pool");
		f.setAccessible(true);
		return (JobPool) f.get(null);
	}

	/** A file of the engine's work space, e.g. stored("jdb/eng/7.job"). */
	public File stored(String path) {
		return new File(work, "working/eng/" + path);
	}

	/** The job ids of the files with this suffix in a store folder, in order. */
	public long[] storedJobs(String folder, String suffix) {
		TreeSet<Long> ids = new TreeSet<Long>();
		String[] names = stored(folder).list();
		for (int i = 0; names != null && i < names.length; i++) {
			if (names[i].endsWith(suffix)) {
				ids.add(Long.valueOf(names[i].substring(0, names[i].length() - suffix.length())));
			}
		}
		long[] r = new long[ids.size()];
		int i = 0;
		for (Long id : ids) {
			r[i++] = id.longValue();
		}
		return r;
	}

	// -- the MariaDB on this machine

	/**
	 * Puts the shared JDBC resource Shared/Db.sharedjdbc in the project; the engine options that
	 * keep the store in MariaDB as the mysql vendor, in tables named prefix_...
	 */
	public String[] database(String prefix) throws Exception {
		write("Shared/Db.sharedjdbc", "<jdbc><config><driver>org.mariadb.jdbc.Driver</driver>"
				+ "<location>jdbc:mariadb://127.0.0.1:3306/test</location><user>root</user><password></password></config></jdbc>");
		return new String[] { "-Engine.UseDatabase", "mysql", "-Engine.Database.Configuration", "/Shared/Db",
				"-Database.Tablename.Prefix", prefix, "-Engine.Database.TestStatement.mysql", "SELECT 1" };
	}

	public static String[] with(String[] options, String... more) {
		List<String> a = new ArrayList<String>(Arrays.asList(options));
		a.addAll(Arrays.asList(more));
		return a.toArray(new String[0]);
	}

	public static Connection db() throws Exception {
		return DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/test", "root", "");
	}

	/** The tables (and sequences) named prefix_..., in order. */
	public static List<String> tables(String prefix) throws Exception {
		List<String> names = new ArrayList<String>();
		try (Connection c = db(); PreparedStatement st = c.prepareStatement("SELECT table_name FROM information_schema.tables"
				+ " WHERE table_schema = DATABASE() AND table_name LIKE ? ORDER BY table_name")) {
			st.setString(1, prefix + "\\_%");
			ResultSet rs = st.executeQuery();
			while (rs.next()) {
				names.add(rs.getString(1));
			}
		}
		return names;
	}

	public static void dropTables(String prefix) throws Exception {
		for (String t : tables(prefix)) {
			try (Connection c = db(); Statement st = c.createStatement()) {
				st.executeUpdate("DROP TABLE " + t);
			}
		}
	}
}
