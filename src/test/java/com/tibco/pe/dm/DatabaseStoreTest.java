/*
 * Each test works on MariaDB tables named with its own time-based prefix. @After destroys any
 * engine and drops those tables. StoreProject supplies the connection options, runs or embeds
 * engines, and opens connections for direct SQL checks. jobs() lists the checkpointed job ids
 * stored for the engine named "eng", and the restart and reload tests compare those lists before
 * and after a second engine start.
 */
package com.tibco.pe.dm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tibco.pe.util.EngineProperties;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The store in MariaDB (the mysql vendor): the engine creates its tables on first start, keeps
 * the checkpoints of its stopped jobs there and resumes them on the next start, and a reload of
 * another engine on the same tables leaves them; duplicate keys expire there after their timeout.
 */
public class DatabaseStoreTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * For example, "dmdb" followed by the current milliseconds in base 36. Runs against the same
	 * database therefore get their own tables.
	 */
	private final String prefix = "dmdb" + Long.toString(System.currentTimeMillis(), 36);
	private StoreProject project;

	@After
	public void drop() throws Exception {
		// project is null if the test failed before assigning it, and engine is null if no engine
		// was embedded. The tables are dropped either way.
		if (project != null && project.engine != null) {
			project.engine.destroy();
		}
		StoreProject.dropTables(prefix);
	}

	@Test
	public void tablesAreCreatedAndStoppedJobsResumeFromThem() throws Exception {
		project = StoreProject.checkpointing(tmp.getRoot());
		String[] db = project.database(prefix);
		project.run(3, db);
		// The first run must have created all four tables under the prefix.
		for (String table : new String[] { "duplicates", "globals", "internal", "job" }) {
			assertTrue(StoreProject.tables(prefix).contains(prefix + "_" + table));
		}
		// Two jobs of "eng" must be left checkpointed in the job table after the first run.
		List<Long> stopped = jobs();
		assertEquals(2, stopped.size());

		// The vendor found from the connection, as Engine.UseDatabase=true asks.
		db[1] = "true";
		String out = project.run(3, db);
		for (long jid : stopped) {
			// Every stopped job must report a restart and have its row gone from the job table.
			assertTrue(out, out.contains("finished " + jid + " restarted=true"));
			assertFalse(jobs().contains(jid));
		}
	}

	@Test
	public void duplicateKeyIsRejectedUntilItsExpiryHasPassed() throws Exception {
		project = new StoreProject(tmp.getRoot()).write("Processes/Order.process", StoreProject.process("Processes/Order.process", null,
				StoreProject.checkpoint("Checkpoint", "'order-7'") + StoreProject.chain("Start", "Checkpoint", "End")));
		project.embed(project.database(prefix));
		long first = project.engine.invokeProcess("Processes/Order.process", null);
		assertEquals("ok", project.awaitEnd(first));
		try (Connection c = StoreProject.db(); Statement st = c.createStatement()) {
			// TIMESTAMPDIFF gives the seconds left until the key expires. About 1800 is expected,
			// within a 60-second margin.
			ResultSet rs = st.executeQuery("SELECT TIMESTAMPDIFF(SECOND, CURRENT_TIMESTAMP, expiration_time) FROM " + prefix + "_duplicates");
			assertTrue(rs.next());
			assertTrue("expires in 30 minutes", Math.abs(rs.getInt(1) - 1800) < 60);
		}
		// A second job checkpointing with the same key 'order-7' must fail.
		assertEquals("failed", project.awaitEnd(project.engine.invokeProcess("Processes/Order.process", null)));

		try (Connection c = StoreProject.db(); Statement st = c.createStatement()) {
			// Moves the expiry one minute into the past, so the next deleter pass sees the key as
			// expired without any waiting.
			st.executeUpdate("UPDATE " + prefix + "_duplicates SET expiration_time = CURRENT_TIMESTAMP - INTERVAL 1 MINUTE");
		}
		// Runs one pass of the deleter on the test thread with the current time, against the
		// pool's database job data manager.
		new DupKeyDeleter((DBJobDataManager) StoreProject.pool().jobDataManager).itsTime(null, System.currentTimeMillis());
		assertEquals("ok", project.awaitEnd(project.engine.invokeProcess("Processes/Order.process", null)));
	}

	@Test
	public void reloadKeepsTheCheckpointsOfAnotherEngine() throws Exception {
		project = StoreProject.checkpointing(tmp.getRoot());
		String[] db = project.database(prefix);
		project.run(3, db);
		List<Long> stopped = jobs();
		assertEquals(2, stopped.size());

		// A second engine named "other" on the same tables, with hot update allowed. Its reload
		// must leave eng's rows as they were.
		project.embed(StoreProject.with(db, "-name", "other", "-Config.Repo.allowHotUpdate", "true"));
		project.engine.updateConfig();
		assertEquals(stopped, jobs());
	}

	@Test
	public void itemsOfTheNullGroupAreListedAndMoved() throws Exception {
		project = new StoreProject(tmp.getRoot());
		project.embed(project.database(prefix));
		EngineProperties props = new EngineProperties();
		props.setProperty("Table", prefix + "_jc");
		props.setProperty("Directory", tmp.newFolder("jc").getPath());
		// Runs the same steps on the database manager (table prefix_jc) and the file manager
		// (folder jc). An item set with a null group is listed under null, then moved to the group
		// "eng".
		for (ItemDataManager items : new ItemDataManager[] { new DBItemDataManager(), new FileItemDataManager() }) {
			items.init("jc", props, 1, true);
			items.setGroup("starter", null);
			assertArrayEquals(new String[] { "starter" }, items.allItems(null));
			assertTrue(items.changeGroup("starter", null, "eng"));
			assertArrayEquals(new String[] { "starter" }, items.allItems("eng"));
		}
	}

	private List<Long> jobs() throws Exception {
		List<Long> ids = new ArrayList<Long>();
		try (Connection c = StoreProject.db();
				PreparedStatement st = c.prepareStatement("SELECT job_id FROM " + prefix + "_job WHERE engine_name = ? ORDER BY job_id")) {
			st.setString(1, "eng");
			ResultSet rs = st.executeQuery();
			while (rs.next()) {
				ids.add(rs.getLong(1));
			}
		}
		return ids;
	}
}
