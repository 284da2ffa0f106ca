/*
 * Writes shared JDBC resources, a transaction manager configuration and two process definitions
 * into a temporary work space. It then boots one engine over that work space, with the engine's
 * store on the same MariaDB database. Tx holds an XA transaction group whose A and B activities
 * each insert the job id into their own table, then either end or raise a fault depending on the
 * key. Calls runs Tx three times, the third time reusing the first key. Each run waits for a
 * Reply, and the assertions read the tables back directly through JDBC. Every table name carries a
 * per-run prefix so that cleanup can drop them all.
 */
package com.tibco.pe.plugin.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tibco.pe.PEMain;
import com.tibco.pe.core.JDBCConnectionEntry;
import com.tibco.pe.core.JDBCPoolManager;
import com.tibco.pe.plugin.Activity;
import com.tibco.pe.plugin.ActivityContext;
import com.tibco.pe.plugin.ActivityException;
import com.tibco.pe.plugin.ProcessContext;
import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.datamodel.helpers.XiChild;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * An XATransaction group in a process run by the engine, its manager (the stand-in plug-in over
 * pe/tmlite) named by a shared configuration: two database writes through two XA shared JDBC
 * resources on MariaDB commit together with the group's checkpoint (engine store on MariaDB, XA),
 * and a fault inside the group rolls both back, as does a checkpoint that is refused. The first
 * commit has no activity that writes to a database; Insert below does what such a plug-in
 * activity does.
 */
public class TransactionGroupTest {

	/**
	 * A class-level folder, because start builds the engine and its files once for the whole
	 * class.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	static final String URL = "jdbc:mariadb://127.0.0.1:3306/test";
	/**
	 * Writing the time in base 36 gives a short prefix that differs between runs. stop drops every
	 * table whose name starts with it.
	 */
	static final String P = "txg" + Long.toString(System.currentTimeMillis(), 36) + "_";
	static PEMain engine;

	/** Writes the job id into the configured table through the XA connection of a shared JDBC resource, in the job's transaction. */
	public static class Insert extends Activity {
		/**
		 * The names of the shared JDBC resource and the target table, read from the activity's
		 * config element in init.
		 */
		String jdbc, table;

		public void init(ActivityContext context) throws ActivityException {
			super.init(context);
			jdbc = XiChild.getString(configParms, ExpandedName.makeName("jdbc"));
			table = XiChild.getString(configParms, ExpandedName.makeName("table"));
			try {
				// The pool is created once, in init, so that eval can fetch the job's connection
				// entry from it. Any failure is rethrown as an ActivityException.
				JDBCPoolManager.createConnectionPool(jdbc, repoAgent);
			} catch (Exception e) {
				throw new ActivityException(e.toString());
			}
		}

		public XiNode eval(ProcessContext pc, XiNode input) throws ActivityException {
			// Looks up the group's transaction by its type name. The cast requires the transaction
			// to be a BWTransaction.
			BWTransaction tx = (BWTransaction) pc.getTransactionResource(pc.getTransactionId("BWTransaction"));
			try {
				JDBCConnectionEntry ce = JDBCPoolManager.getConnectionEntry(pc, jdbc);
				// The entry is handed to the transaction and its XA resource is enlisted before
				// the insert, so the write falls inside the transaction branch and commits or
				// rolls back with the group. Delisting with the success flag ends this activity's
				// work on that branch.
				tx.addJDBCConnectionEntry(ce);
				BWXAResource xa = (BWXAResource) ce.getXAResource();
				tx.enlistResource(xa);
				PreparedStatement st = ce.getConnection().prepareStatement("INSERT INTO " + table + " VALUES (?)");
				// The value written is the job id, which is how the tests match rows to runs.
				st.setLong(1, pc.getId());
				st.executeUpdate();
				st.close();
				tx.delistResource(xa, BWXAResource.getDelistResourceSuccessFlag());
			} catch (ActivityException e) {
				throw e;
			} catch (Exception e) {
				throw new ActivityException(e.toString());
			}
			return null;
		}

		public void destroy() {
		}
	}

	/**
	 * Passed to invokeProcessWithReply. Each outcome puts one string into the queue that run
	 * polls.
	 */
	public static class Reply {
		final BlockingQueue<String> results = new LinkedBlockingQueue<String>();

		public void finished(String xml) {
			results.add("done");
		}

		public void failed(String xml) {
			results.add("failed: " + xml);
		}
	}

	/**
	 * Returns only the opening element with its type, position and config. The caller appends any
	 * input bindings and the closing tag, which is why A and B add a closing activity tag and the
	 * Tx group is closed after its transitions.
	 */
	static String node(String name, String kind, String type, String config) {
		return "<pd:" + kind + " name=\"" + name + "\"><pd:type>" + type + "</pd:type><pd:x>1</pd:x><pd:y>1</pd:y><config>" + config + "</config>";
	}

	/**
	 * A null xpath gives an always transition; otherwise the condition type is xpath, with that
	 * expression. For example, step("A", "B", null) yields a transition from A to B with
	 * conditionType always.
	 */
	static String step(String from, String to, String xpath) {
		return "<pd:transition><pd:from>" + from + "</pd:from><pd:to>" + to + "</pd:to><pd:conditionType>"
				+ (xpath == null ? "always</pd:conditionType>" : "xpath</pd:conditionType><pd:xpath>" + xpath + "</pd:xpath>") + "</pd:transition>";
	}

	static void write(String path, String content) throws Exception {
		File f = new File(tmp.getRoot(), path);
		// Creates missing parent folders such as Shared and Processes.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * The XA form names the data source class and the connection type, while the non-XA form names
	 * a plain driver. Both point at the same database URL.
	 */
	static String jdbc(boolean xa) {
		return "<jdbc><config>" + (xa ? "<connectionType>XA</connectionType><xaDsClass>org.mariadb.jdbc.MariaDbDataSource</xaDsClass>"
				: "<driver>org.mariadb.jdbc.Driver</driver>") + "<location>" + URL + "</location><user>root</user><password></password></config></jdbc>";
	}

	@BeforeClass
	public static void start() throws Exception {
		// The two target tables are created under the prefix before the engine starts, so A and B
		// have somewhere to write.
		sql("CREATE TABLE " + P + "a (id BIGINT)", "CREATE TABLE " + P + "b (id BIGINT)");
		write("Shared/A.sharedjdbc", jdbc(true));
		write("Shared/B.sharedjdbc", jdbc(true));
		write("Shared/Store.sharedjdbc", jdbc(true));
		// Log is the only non-XA resource, and it is the one the transaction manager configuration
		// names.
		write("Shared/Log.sharedjdbc", jdbc(false));
		write("Shared/TM.sharedxatmconfig", "<xatm><config><TMClass><className>com.tibco.plugin.transaction.xa.XATransactionManager</className></TMClass>"
				+ "<jdbcResource>/Shared/Log.sharedjdbc</jdbcResource></config></xatm>");
		String insert = Insert.class.getName();
		write("Processes/Tx.process", "<pd:ProcessDefinition xmlns:pd=\"http://xmlns.tibco.com/bw/process/2003\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\""
				+ " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:ge=\"http://www.tibco.com/pe/GenerateErrorActivity/InputSchema\">"
				+ "<pd:name>Processes/Tx.process</pd:name><pd:startName>Start</pd:startName><pd:startX>0</pd:startX><pd:startY>0</pd:startY>"
				+ "<pd:startType><xsd:element name=\"key\" type=\"xsd:string\"/></pd:startType><pd:endName>End</pd:endName><pd:endX>9</pd:endX><pd:endY>0</pd:endY>"
				+ node("Tx", "group", "com.tibco.pe.core.TransactionGroup", "<pd:groupType>transactionGroup</pd:groupType><pd:transactionType>XATransaction</pd:transactionType>"
						+ "<pd:transactionMgr>/Shared/TM.sharedxatmconfig</pd:transactionMgr><pd:includeCheckpoint>true</pd:includeCheckpoint>"
						+ "<pd:checkpointDupKey>$Start/key</pd:checkpointDupKey>")
				+ node("A", "activity", insert, "<jdbc>/Shared/A.sharedjdbc</jdbc><table>" + P + "a</table>") + "</pd:activity>"
				+ node("B", "activity", insert, "<jdbc>/Shared/B.sharedjdbc</jdbc><table>" + P + "b</table>") + "</pd:activity>"
				+ node("Fault", "activity", "com.tibco.pe.core.GenerateErrorActivity", "")
				+ "<pd:inputBindings><ge:ActivityInput><message>fault inside</message></ge:ActivityInput></pd:inputBindings></pd:activity>"
				+ step("start", "A", null) + step("A", "B", null) + step("B", "Fault", "starts-with($Start/key, 'fail')")
				+ step("B", "end", "not(starts-with($Start/key, 'fail'))") + step("Fault", "end", null) + "</pd:group>"
				+ step("Start", "Tx", null) + step("Tx", "End", null) + "</pd:ProcessDefinition>");
		// Each call runs Tx with its own key: First and Again use k1, and Other uses k2. First
		// always leads to Other. Again runs only on the error transition from Other, and both
		// paths reach End.
		String call = "com.tibco.pe.core.CallProcessActivity", tx = "<processName>/Processes/Tx.process</processName>";
		write("Processes/Calls.process", "<pd:ProcessDefinition xmlns:pd=\"http://xmlns.tibco.com/bw/process/2003\"><pd:name>Processes/Calls.process</pd:name>"
				+ "<pd:startName>Start</pd:startName><pd:startX>0</pd:startX><pd:startY>0</pd:startY><pd:endName>End</pd:endName><pd:endX>9</pd:endX><pd:endY>0</pd:endY>"
				+ node("First", "activity", call, tx) + "<pd:inputBindings><key>k1</key></pd:inputBindings></pd:activity>"
				+ node("Other", "activity", call, tx) + "<pd:inputBindings><key>k2</key></pd:inputBindings></pd:activity>"
				+ node("Again", "activity", call, tx) + "<pd:inputBindings><key>k1</key></pd:inputBindings></pd:activity>"
				+ step("Start", "First", null) + step("First", "Other", null) + step("Other", "End", null)
				+ "<pd:transition><pd:from>Other</pd:from><pd:to>Again</pd:to><pd:conditionType>error</pd:conditionType></pd:transition>"
				+ step("Again", "End", null) + "</pd:ProcessDefinition>");
		engine = new PEMain();
		// The store reads its database settings from the Store resource and prefixes its tables.
		// The transaction manager's xid table is prefixed as well, so the cleanup in stop covers
		// every table the engine creates.
		engine.connect(new String[] { "-name", "txg", "-Engine.Dir", tmp.getRoot().getPath(), "-Hawk.Enabled", "false",
				"-Engine.UseDatabase", "mysql", "-Engine.Database.Configuration", "/Shared/Store", "-Database.Tablename.Prefix", P,
				"-Config.TransactionManager.Tablename", P + "xid",
				// the group's checkpoint connection is handed to the transaction, which releases it at its end
				"-bw.plugin.transaction.xa.lock.connection", "true", tmp.getRoot().getPath() });
		engine.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		// The engine is null when start failed before creating it, and the table cleanup still
		// runs in that case.
		if (engine != null) {
			engine.destroy();
		}
		StringBuilder tables = new StringBuilder();
		// Lists the tables in the test schema whose names start with the prefix. These are the
		// engine's store tables as well as a and b.
		try (Connection c = DriverManager.getConnection(URL, "root", ""); PreparedStatement st = c.prepareStatement(
				"SELECT table_name FROM information_schema.tables WHERE table_schema = 'test' AND table_name LIKE ?")) {
			st.setString(1, P + "%");
			ResultSet rs = st.executeQuery();
			while (rs.next()) {
				// Joins the names with commas so that a single DROP TABLE removes them all. No
				// statement is sent when no table matches.
				tables.append(tables.length() == 0 ? "" : ", ").append(rs.getString(1));
			}
		}
		if (tables.length() > 0) {
			sql("DROP TABLE " + tables);
		}
	}

	static void sql(String... statements) throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "root", ""); Statement st = c.createStatement()) {
			for (String s : statements) {
				st.executeUpdate(s);
			}
		}
	}

	/** The first column of the rows of the query "SELECT col FROM prefix_table", separated by spaces. */
	static String rows(String colTable) throws Exception {
		StringBuilder b = new StringBuilder();
		try (Connection c = DriverManager.getConnection(URL, "root", ""); Statement st = c.createStatement();
				ResultSet rs = st.executeQuery("SELECT " + colTable.replace(" ", " FROM " + P))) {
			while (rs.next()) {
				b.append(rs.getString(1)).append(' ');
			}
		}
		return b.toString().trim();
	}

	static String run(String process, String input) throws Exception {
		Reply reply = new Reply();
		long id = engine.invokeProcessWithReply(process, input, reply);
		// Puts the job id in front of the first outcome. A poll that times out after thirty
		// seconds gives null, so the result then reads as the id followed by null.
		return id + " " + reply.results.poll(30, TimeUnit.SECONDS);
	}

	@Test
	public void twoWritesCommitTogetherWithTheCheckpointAndAFaultRollsBothBack() throws Exception {
		// A key that does not start with fail takes the transition from B to end, so both inserts
		// commit together with the checkpoint.
		String ok = run("Processes/Tx.process", "<key>order-1</key>");
		String id = ok.split(" ")[0];
		assertEquals(id + " done", ok);
		String failed = run("Processes/Tx.process", "<key>fail-2</key>");
		// The fault message is part of the failed reply's XML.
		assertTrue(failed, failed.contains("fault inside"));

		// Only the first job's id is present, because the failing job's inserts in both tables
		// were rolled back.
		assertEquals(id, rows("id a"));
		assertEquals(id, rows("id b"));
		assertEquals(id, rows("job_id duplicates")); // the checkpoint's duplicate key, kept after the job
		// Once both transactions have ended, no transaction id remains in the manager's table.
		assertEquals("", rows("xid xid"));

		// a job's second key is refused at the checkpoint of its second group, which is rolled back: its next group commits
		String calls = run("Processes/Calls.process", null);
		String callsId = calls.split(" ")[0];
		assertEquals(callsId + " done", calls);
		// Table a now holds the first Tx job's row plus two rows carrying the Calls job's id, one
		// for each group that committed inside that job.
		assertEquals(id + " " + callsId + " " + callsId, rows("id a"));
	}
}
