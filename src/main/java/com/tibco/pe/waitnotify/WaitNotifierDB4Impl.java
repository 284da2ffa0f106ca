package com.tibco.pe.waitnotify;

import com.tibco.pe.core.JDBCConnectionEntry;
import com.tibco.pe.dm.DBConnectionPool;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Wait/notify for one group, kept in the database so that the engines of one cluster share it.
 * A wait row names the engine that holds the waiting pid; the pid itself stays in this engine's
 * memory, keyed by the row id. A notify row with wait_id 0 is open for any wait; one with a
 * wait_id is addressed to that wait's engine, whose Sweep delivers it. Every row is claimed by
 * deleting it by id, so only one engine takes it.
 */
public class WaitNotifierDB4Impl implements WNImpl
{
	// vendor, blob column type, statement that draws the next sequence value
	private static final String[] VENDORS = {
		"mysql", "LONGBLOB", "SELECT NEXT VALUE FOR %s",
		"oracle", "BLOB", "SELECT %s.NEXTVAL FROM DUAL",
		"db2", "BLOB(2G) NOT LOGGED", "VALUES NEXT VALUE FOR %s",
		"sqlserver", "VARBINARY(MAX)", "SELECT NEXT VALUE FOR %s",
	};

	public WaitNotifierDB4Impl(Waker tgt, String clust, String us)
	{
		target = tgt;
		thisEngine = us;
		String prefix = clust == null ? "" : clust;
		waitTable = property("Wait.Table", prefix + "wait");
		notifyTable = property("Notify.Table", prefix + "notify");
		sequence = property("Sequence.Name", prefix + "uid_seq");
		nextIdQuery = "SELECT NEXT VALUE FOR " + sequence;
		for (int i = 0; i < VENDORS.length; i += 3)
		{
			if (VENDORS[i].equals(DBConnectionPool.getUseDatabase()))
			{
				blobType = VENDORS[i + 1];
				nextIdQuery = String.format(VENDORS[i + 2], sequence);
			}
		}
	}

	private static String property(String name, String dflt)
	{
		return WaitNotifier.props == null ? dflt : WaitNotifier.props.getProperty(name, dflt);
	}

	/**
	 * The pids waiting here are gone with the engine: their rows go, and notifies addressed to
	 * them are opened for other waits.
	 */
	public synchronized void Destroy()
	{
		waits.clear();
		if (group == null) return;
		try
		{
			JDBCConnectionEntry ce = DBConnectionPool.getConnection(true);
			boolean ok = false;
			try
			{
				forget(ce.getConnection(), group);
				ok = true;
			}
			finally
			{
				done(ce, ok);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public synchronized void Notify(String groupName, String key, long timeout, Serializable data) throws Exception
	{
		open(groupName);
		if (timeout != 0) timeout += System.currentTimeMillis();
		WaitData woken = null;
		Long wokenId = null;
		JDBCConnectionEntry ce = DBConnectionPool.getConnection(false);
		boolean ok = false;
		try
		{
			Connection c = ce.getConnection();
			List rows = query(c, "SELECT id, engine_name FROM " + waitTable + " WHERE group_name = ? AND key_value = ? ORDER BY id",
					new Object[] { groupName, key });
			long waitId = 0;
			String engine = thisEngine;
			for (Iterator it = rows.iterator(); waitId == 0 && it.hasNext();)
			{
				Object[] row = (Object[]) it.next();
				Long id = (Long) row[0];
				if (update(c, "DELETE FROM " + waitTable + " WHERE id = ?", new Object[] { id }) != 1) continue;
				if (thisEngine.equals(row[1]))
				{
					// a row of this engine without a pid here is a leftover: it stays deleted
					woken = (WaitData) waits.get(id);
					wokenId = id;
					if (woken != null) break;
				}
				else
				{
					waitId = id.longValue();
					engine = (String) row[1];
				}
			}
			if (woken == null)
			{
				// open, or addressed to the engine whose wait was claimed above
				update(c, "INSERT INTO " + notifyTable + " (id, engine_name, wait_id, group_name, key_value, timeout, data) VALUES (?, ?, ?, ?, ?, ?, ?)",
						new Object[] { new Long(next(c)), engine, new Long(waitId), groupName, key, new Long(timeout), serialize(data) });
			}
			c.commit();
			ok = true;
		}
		finally
		{
			done(ce, ok);
		}
		if (woken != null)
		{
			waits.remove(wokenId);
			DebugInfo.NotifiesLocalMatch++;
			target.Wakeup(woken.pid, groupName, key, data);
		}
	}

	public synchronized void Wait(Object pid, String groupName, String key) throws Exception
	{
		open(groupName);
		Serializable data = null;
		boolean found = false;
		JDBCConnectionEntry ce = DBConnectionPool.getConnection(false);
		boolean ok = false;
		try
		{
			Connection c = ce.getConnection();
			Object[] note = claimNotify(c, groupName, key);
			if (note != null)
			{
				found = true;
				data = (Serializable) note[1];
			}
			else
			{
				Long id = new Long(next(c));
				update(c, "INSERT INTO " + waitTable + " (id, engine_name, group_name, key_value) VALUES (?, ?, ?, ?)",
						new Object[] { id, thisEngine, groupName, key });
				waits.put(id, new WaitData(groupName, key, pid));
			}
			c.commit();
			ok = true;
		}
		finally
		{
			done(ce, ok);
		}
		if (found)
		{
			DebugInfo.WaitsLocalMatch++;
			target.Wakeup(pid, groupName, key, data);
		}
	}

	public synchronized boolean Cancel(Object pid, String groupName, String key) throws Exception
	{
		Long id = null;
		for (Iterator it = waits.entrySet().iterator(); id == null && it.hasNext();)
		{
			Map.Entry e = (Map.Entry) it.next();
			WaitData wd = (WaitData) e.getValue();
			if (wd.pid.equals(pid) && wd.group.equals(groupName) && wd.key.equals(key)) id = (Long) e.getKey();
		}
		if (id == null) return false;
		JDBCConnectionEntry ce = DBConnectionPool.getConnection(false);
		boolean ok = false;
		try
		{
			Connection c = ce.getConnection();
			// A notify of another engine may have claimed the row already: hand it on to other waits.
			if (update(c, "DELETE FROM " + waitTable + " WHERE id = ?", new Object[] { id }) == 0)
				update(c, "UPDATE " + notifyTable + " SET wait_id = 0 WHERE wait_id = ?", new Object[] { id });
			c.commit();
			ok = true;
		}
		finally
		{
			done(ce, ok);
		}
		waits.remove(id);
		return true;
	}

	/**
	 * Delivers the notifies addressed to this engine's waits, pairs its waits with open notifies
	 * that were stored while the wait was being stored, and times out expired open notifies.
	 */
	public synchronized void Sweep()
	{
		if (group == null) return;
		try
		{
			List rows = select("SELECT id, wait_id, data FROM " + notifyTable + " WHERE engine_name = ? AND group_name = ? AND wait_id <> 0",
					new Object[] { thisEngine, group });
			for (Iterator it = rows.iterator(); it.hasNext();)
			{
				Object[] row = (Object[]) it.next();
				WaitData wd = (WaitData) waits.get(row[1]);
				if (wd != null && delete(notifyTable, row[0]))
				{
					waits.remove(row[1]);
					target.Wakeup(wd.pid, wd.group, wd.key, deserialize((byte[]) row[2]));
				}
			}
			Object[] ids = waits.keySet().toArray();
			for (int i = 0; i < ids.length; i++)
			{
				WaitData wd = (WaitData) waits.get(ids[i]);
				Object[] note = pair(ids[i], wd);
				if (note != null)
				{
					waits.remove(ids[i]);
					target.Wakeup(wd.pid, wd.group, wd.key, (Serializable) note[1]);
				}
			}
			rows = select("SELECT id, key_value, data FROM " + notifyTable + " WHERE group_name = ? AND wait_id = 0 AND timeout <> 0 AND timeout < ?",
					new Object[] { group, new Long(System.currentTimeMillis()) });
			for (Iterator it = rows.iterator(); it.hasNext();)
			{
				Object[] row = (Object[]) it.next();
				if (delete(notifyTable, row[0]))
					target.TimeOut(group, (String) row[1], deserialize((byte[]) row[2]));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// INTERNALS

	/**
	 * On the first call for the group: creates missing tables and the sequence, and drops what an
	 * earlier run of this engine left for the group (its waits, whose pids are gone, and the
	 * notifies addressed to them, which are opened again).
	 */
	private void open(String groupName) throws Exception
	{
		if (group != null) return;
		JDBCConnectionEntry ce = DBConnectionPool.getConnection(true);
		boolean ok = false;
		try
		{
			Connection c = ce.getConnection();
			create(c, "SELECT id FROM " + waitTable + " WHERE id = 0",
					"CREATE TABLE " + waitTable + " (id NUMERIC(19) PRIMARY KEY NOT NULL, engine_name VARCHAR(255) NOT NULL, "
							+ "group_name VARCHAR(255) NOT NULL, key_value VARCHAR(255) NOT NULL)");
			create(c, "SELECT id FROM " + notifyTable + " WHERE id = 0",
					"CREATE TABLE " + notifyTable + " (id NUMERIC(19) PRIMARY KEY NOT NULL, engine_name VARCHAR(255) NOT NULL, "
							+ "wait_id NUMERIC(19) NOT NULL, group_name VARCHAR(255) NOT NULL, key_value VARCHAR(255) NOT NULL, "
							+ "timeout NUMERIC(19) NOT NULL, data " + blobType + ")");
			create(c, nextIdQuery, "CREATE SEQUENCE " + sequence);
			forget(c, groupName);
			ok = true;
		}
		finally
		{
			done(ce, ok);
		}
		group = groupName;
	}

	private void forget(Connection c, String groupName) throws SQLException
	{
		Object[] args = { thisEngine, groupName };
		update(c, "DELETE FROM " + waitTable + " WHERE engine_name = ? AND group_name = ?", args);
		update(c, "UPDATE " + notifyTable + " SET wait_id = 0 WHERE engine_name = ? AND group_name = ?", args);
	}

	private void create(Connection c, String probe, String create) throws Exception
	{
		Statement st = c.createStatement();
		try
		{
			st.executeQuery(probe).close();
		}
		catch (SQLException e)
		{
			if (blobType == null)
				throw new Exception("no create statement for database " + DBConnectionPool.getUseDatabase());
			st.executeUpdate(create);
		}
		finally
		{
			st.close();
		}
	}

	/**
	 * Claims the first unexpired open notify of the group and key: returns its id and data, or
	 * null. Expired ones are left to Sweep.
	 */
	private Object[] claimNotify(Connection c, String groupName, String key) throws Exception
	{
		List rows = query(c, "SELECT id, timeout, data FROM " + notifyTable + " WHERE group_name = ? AND key_value = ? AND wait_id = 0 ORDER BY id",
				new Object[] { groupName, key });
		long now = System.currentTimeMillis();
		for (Iterator it = rows.iterator(); it.hasNext();)
		{
			Object[] row = (Object[]) it.next();
			long timeout = ((Long) row[1]).longValue();
			if ((timeout == 0 || now < timeout) && update(c, "DELETE FROM " + notifyTable + " WHERE id = ?", new Object[] { row[0] }) == 1)
				return new Object[] { row[0], deserialize((byte[]) row[2]) };
		}
		return null;
	}

	/**
	 * Claims an open notify for a stored wait of this engine together with the wait row, in one
	 * transaction; returns the notify's id and data, or null.
	 */
	private Object[] pair(Object waitId, WaitData wd) throws Exception
	{
		JDBCConnectionEntry ce = DBConnectionPool.getConnection(false);
		boolean ok = false;
		try
		{
			Connection c = ce.getConnection();
			Object[] note = claimNotify(c, wd.group, wd.key);
			if (note != null && update(c, "DELETE FROM " + waitTable + " WHERE id = ?", new Object[] { waitId }) == 1)
				c.commit();
			else
			{
				note = null;
				c.rollback();
			}
			ok = true;
			return note;
		}
		finally
		{
			done(ce, ok);
		}
	}

	private boolean delete(String table, Object id) throws Exception
	{
		JDBCConnectionEntry ce = DBConnectionPool.getConnection(true);
		boolean ok = false;
		try
		{
			boolean claimed = update(ce.getConnection(), "DELETE FROM " + table + " WHERE id = ?", new Object[] { id }) == 1;
			ok = true;
			return claimed;
		}
		finally
		{
			done(ce, ok);
		}
	}

	private List select(String sql, Object[] args) throws Exception
	{
		JDBCConnectionEntry ce = DBConnectionPool.getConnection(true);
		boolean ok = false;
		try
		{
			List rows = query(ce.getConnection(), sql, args);
			ok = true;
			return rows;
		}
		finally
		{
			done(ce, ok);
		}
	}

	private long next(Connection c) throws SQLException
	{
		Statement st = c.createStatement();
		try
		{
			ResultSet rs = st.executeQuery(nextIdQuery);
			rs.next();
			return rs.getLong(1);
		}
		finally
		{
			st.close();
		}
	}

	/**
	 * Rows as arrays: numbers as Long, binary columns as byte[], the rest as String.
	 */
	private static List query(Connection c, String sql, Object[] args) throws SQLException
	{
		PreparedStatement st = prepare(c, sql, args);
		try
		{
			ResultSet rs = st.executeQuery();
			ResultSetMetaData md = rs.getMetaData();
			List rows = new ArrayList();
			while (rs.next())
			{
				Object[] row = new Object[md.getColumnCount()];
				for (int i = 0; i < row.length; i++)
				{
					switch (md.getColumnType(i + 1))
					{
					case Types.NUMERIC: case Types.DECIMAL: case Types.BIGINT: case Types.INTEGER:
						row[i] = new Long(rs.getLong(i + 1));
						break;
					case Types.BLOB: case Types.BINARY: case Types.VARBINARY: case Types.LONGVARBINARY:
						row[i] = rs.getBytes(i + 1);
						break;
					default:
						row[i] = rs.getString(i + 1);
					}
				}
				rows.add(row);
			}
			rs.close();
			return rows;
		}
		finally
		{
			st.close();
		}
	}

	private static int update(Connection c, String sql, Object[] args) throws SQLException
	{
		PreparedStatement st = prepare(c, sql, args);
		try
		{
			return st.executeUpdate();
		}
		finally
		{
			st.close();
		}
	}

	private static PreparedStatement prepare(Connection c, String sql, Object[] args) throws SQLException
	{
		PreparedStatement st = c.prepareStatement(sql);
		for (int i = 0; i < args.length; i++)
		{
			if (args[i] instanceof byte[])
				st.setBytes(i + 1, (byte[]) args[i]);
			else
				st.setObject(i + 1, args[i]);
		}
		return st;
	}

	/**
	 * A connection that failed is rolled back and closed instead of going back to the pool.
	 */
	private static void done(JDBCConnectionEntry ce, boolean ok) throws Exception
	{
		if (ok)
		{
			DBConnectionPool.releaseConnection(ce);
			return;
		}
		try
		{
			if (!ce.getConnection().getAutoCommit()) ce.getConnection().rollback();
		}
		catch (SQLException e)
		{
		}
		DBConnectionPool.closeConnection(ce);
	}

	private static byte[] serialize(Serializable data) throws Exception
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		oos.writeObject(data);
		oos.close();
		return bos.toByteArray();
	}

	private static Serializable deserialize(byte[] b) throws Exception
	{
		if (b == null) return null;
		ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(b));
		try
		{
			return (Serializable) ois.readObject();
		}
		finally
		{
			ois.close();
		}
	}

	private Waker target;
	private String thisEngine;
	private String waitTable;
	private String notifyTable;
	private String sequence;
	private String blobType;
	private String nextIdQuery;
	private String group;
	/** pids waiting in this engine, by the id of their wait row */
	private Map waits = new LinkedHashMap();
}
