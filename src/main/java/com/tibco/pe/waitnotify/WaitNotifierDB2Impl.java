/*
 * Coordinates wait and notify events between the engines of a cluster through two shared database
 * tables, waits and notifies, which are matched on group name and key value. Rendezvous messages
 * tell the engine that holds a matching wait to act. Notify stores a notify row and messages each
 * engine that has an unclaimed matching wait. That engine's onMsg, or its once-a-minute sweep
 * thread, claims one wait row and one notify row and then calls target.Wakeup. Wait consumes a
 * pending notify at once if one exists, otherwise it stores a wait row for this engine. SQL,
 * stream, class-loading and Rendezvous errors end the process through System.exit.
 */
package com.tibco.pe.waitnotify;

import com.tibco.tibrv.Tibrv;
import com.tibco.tibrv.TibrvDispatcher;
import com.tibco.tibrv.TibrvException;
import com.tibco.tibrv.TibrvListener;
import com.tibco.tibrv.TibrvMsg;
import com.tibco.tibrv.TibrvMsgCallback;
import com.tibco.tibrv.TibrvRvdTransport;
import com.tibco.tibrv.TibrvTransport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

/**
 * Implements TibrvMsgCallback so that onMsg receives the messages sent to this engine's subject;
 * each wakeup in this class goes through target, which is passed to the superclass.
 */
public class WaitNotifierDB2Impl extends WaitNotifierImpl implements TibrvMsgCallback
{

    /**
     * Single JDBC connection shared by all threads; Notify, Wait, onMsg and the sweep thread also
     * synchronize on it, so they never use it at the same time.
     */
    private Connection conn;
    /**
     * Used both by the listener for this engine's subject and by Notify to send NotifyWaiting
     * messages.
     */
    private TibrvTransport transport;
    /**
     * Stored in engine_name of every row this engine writes, and used as the last part of its
     * message subject.
     */
    private String thisEngine;
    /**
     * Middle part of every subject, so engines only exchange messages within one cluster.
     */
    private String clusterName;
    /**
     * Retries matching for this engine's unclaimed waits; started at the end of the constructor
     * and stopped only by interruption.
     */
    private Thread CleanupSweep;

    /**
     * server is the JDBC URL, and User and Password come from WaitNotifier.props; the connection
     * is opened before the listener and the sweep thread start, because both use conn.
     */
    protected WaitNotifierDB2Impl(Waker tgt, String server, String clust, String us)
    {
	super(tgt);
	clusterName = clust;
	thisEngine = us;

	try
	{
	    // Loads the JDBC driver class so that DriverManager can resolve the server URL.
	    Class.forName("org.gjt.mm.mysql.Driver");
	    conn = DriverManager.getConnection(server, WaitNotifier.props.getString("User"), WaitNotifier.props.getString("Password"));
	    // Clears the wait rows stored under this engine's name so they can no longer be matched;
	    // rows of other engines stay.
	    PreparedStatement st = conn.prepareStatement("DELETE from waits where engine_name=?");
	    st.setString(1, thisEngine);
	    st.execute();
	    st.close();
	}
	catch (SQLException e)
	{
	    System.err.println("SQL Error: " + e.getLocalizedMessage() + " SQL State: " + e.getSQLState() + ", errorcode=" + e.getErrorCode());
	    e.printStackTrace();
	    System.exit(0);
	}
	catch (ClassNotFoundException e)
	{
	    System.err.println("Class Error: " + e.getLocalizedMessage() + ", errorcode=" + e.getException());
	    e.printStackTrace();
	    System.exit(0);
	}
	
	try
	{
	    // Rendezvous must be opened before the transport is created; a failure here exits with
	    // status 1.
	    Tibrv.open(2);
	    transport = new TibrvRvdTransport();
	    // For cluster c1 and engine e1 the subject is WaitNotify.c1.e1, the same form that Notify
	    // builds from a wait row's engine_name.
	    String ourSubject = "WaitNotify." + clusterName + "." + thisEngine;

	    // The listener and dispatcher are not kept in fields; the dispatcher thread takes messages
	    // from the default queue and runs onMsg on them.
	    new TibrvListener(Tibrv.defaultQueue(), this, transport, ourSubject, null);
	    new TibrvDispatcher(Tibrv.defaultQueue());
	}
	catch (TibrvException e)
	{
	    System.err.println("Failed to open Tibrv in native implementation:");
	    e.printStackTrace();
	    System.exit(1);
	}
	
	CleanupSweep = new Thread("WaitNotify Cleanup Sweep")
	{
	    @Override
	    public void run()
	    {
		try
		{
		    // Thread.interrupted clears the flag; an interrupt during sleep raises
		    // InterruptedException instead, which also ends the loop.
		    while (!Thread.interrupted())
		    {
			// sleep is Thread.sleep, inherited by this anonymous Thread subclass.
			sleep(1000*60*1); // Sleep for 1 min
			// The lock is held for the whole pass, so Notify, Wait and onMsg block until the pass
			// ends.
			synchronized (conn)
			{
			    try
			    {
				// Two statements are needed because running the updates on the statement that
				// produced res would close res.
				Statement st = conn.createStatement();
				Statement qst = conn.createStatement();

				// Check for matching notify and wait pairs for this engine
				ResultSet res = qst.executeQuery(new StringBuilder()
					.append("SELECT notifies.rowid, notifies.engine_name, notifies.data, waits.rowid, waits.pid, notifies.group_name, notifies.key_value FROM notifies, waits WHERE waits.engine_name = '")
					.append(thisEngine).append("' AND ")
					.append("notifies.group_name = waits.group_name AND notifies.key_value = waits.key_value ")
					.append("AND waits.state = 0").toString());

				// Each row pairs one notify with one unclaimed wait of this engine; a notify that
				// matches several waits appears once per wait, and only the first claim of it
				// succeeds.
				while (res.next())
				{
				    System.err.println("Found a unmatched Wait/Notify pair: " + res.getString("notifies.group_name") + " " + res.getString("notifies.key_value"));

				    byte[] b = res.getBytes("waits.pid");
				    ByteArrayInputStream bis = new ByteArrayInputStream(b);
				    ObjectInputStream ois = new ObjectInputStream(bis);
				    Object pid = ois.readObject();
				    ois.close();

				    String group = res.getString("notifies.group_name");
				    String key = res.getString("notifies.key_value");

				    b = res.getBytes("notifies.data");
				    bis = new ByteArrayInputStream(b);
				    ois = new ObjectInputStream(bis);
				    Object data = ois.readObject();
				    ois.close();

				    // The state = 0 condition makes this update hit 0 rows if someone already
				    // claimed the wait, so cnt is 1 for just one claimer, and that row then acts
				    // as locked.
				    int cnt = st.executeUpdate(new StringBuilder().append("UPDATE waits SET state = 1 WHERE rowid = ").append(res.getInt("waits.rowid")).append(" AND state = 0").toString());
				    if (cnt == 1)
				    { // We have the lock on the row, delete the notify row
					// Deleting the notify consumes it; 0 rows means another wait already took this
					// notify, for example through Wait on another engine.
					cnt = st.executeUpdate(new StringBuilder().append("DELETE FROM notifies WHERE rowid = ").append(res.getInt("notifies.rowid")).toString());
					if (cnt == 1)
					{ // We have the lock on the notify row, delete the wait row and notify the target
					    // The wait row is removed only once both rows are held; a miss here means
					    // the locked row vanished, so the process exits with status 1.
					    cnt = st.executeUpdate(new StringBuilder().append("DELETE FROM waits WHERE rowid = ").append(res.getInt("waits.rowid")).append(" AND state = 1").toString());
					    if (cnt != 1)
					    { // Should never happen
						System.err.println("Something really bad has happened!");
						new Exception("We lost a locked table row").printStackTrace();
						System.exit(1);
					    }

					    // Wakeup runs on the sweep thread while conn is still locked.
					    target.Wakeup(pid, group, key, (Serializable) data);
					}
					else
					{
					    // Remove lock from row
					    cnt = st.executeUpdate(new StringBuilder().append("UPDATE waits SET state = 0 WHERE rowid = ").append(res.getInt("waits.rowid")).append(" AND state = 1").toString());
					    // Releasing the wait back to state 0 lets a later notify match it; if the
					    // release hits no row, the state is unknown and the process exits with
					    // status 1.
					    if (cnt != 1)
					    { // Should never happen
						System.err.println("Something really bad has happened!");
						new Exception("We lost a locked table row").printStackTrace();
						System.exit(1);
					    }
					}
				    }
				}
				// Result set and statements are closed only on the success path; on any error the
				// process exits anyway.
				res.close();
				qst.close();

				st.close();
			    }
			    catch (SQLException e)
			    {
				System.err.println("SQL Error: " + e.getLocalizedMessage() + " SQL State: " + e.getSQLState() + ", errorcode=" + e.getErrorCode());
				e.printStackTrace();
				System.exit(0);
			    }
			    catch (IOException e)
			    {
				System.err.println("IO Error: " + e.getLocalizedMessage());
				e.printStackTrace();
				System.exit(0);
			    }
			    catch (ClassNotFoundException e)
			    {
				System.err.println("CNF Error: " + e.getLocalizedMessage());
				e.printStackTrace();
				System.exit(0);
			    }
			}
		    }
		}
		catch (InterruptedException e)
		{
		    System.err.println("WaitNotify Cleanup Thread Interrupted");
		}

		System.err.println("WaitNotify Cleanup Thread Ending");
	    }
	};
	CleanupSweep.start();
    }

    /**
     * Round-trip check of the notifies table: inserts a row with fixed test values, reads it back
     * through a scrollable updatable result set and deletes it through that result set.
     */
    public void test()
    {
	try
	{
	    // Create a prepared statement
	    PreparedStatement smnt = conn.prepareStatement("INSERT INTO notifies SET engine_name = ?, group_name = ?, key_value = ?, timeout = ? , data = ?");
	    smnt.setString(1, "TestEngineName");
	    smnt.setString(2, "TestGroupName");
	    smnt.setString(3, "TestKeyValue");
	    // The timeout is 10 ms after now.
	    smnt.setTimestamp(4, new Timestamp(System.currentTimeMillis() + 10));

	    ByteArrayOutputStream bos = new ByteArrayOutputStream();
	    ObjectOutputStream oos = new ObjectOutputStream(bos);
	    oos.writeObject(new Integer(7));
	    oos.close();
	    byte[] b = bos.toByteArray();

	    smnt.setBytes(5, b);

	    smnt.executeUpdate();
	    smnt.close();

	    Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
	    ResultSet rs = st.executeQuery("SELECT * FROM notifies where key_value = 'TestKeyValue'");

	    // Expects the row just inserted to be found; with no matching row, getString and deleteRow
	    // throw SQLException and the process exits.
	    rs.next();

	    rs.getString(1);
	    rs.deleteRow();

	    System.out.println(rs.toString());

	    rs.close();
	    st.close();
	}
	catch (SQLException e)
	{
	    System.err.println("SQL Error: " + e.getLocalizedMessage() + " SQL State: " + e.getSQLState() + ", errorcode=" + e.getErrorCode());
	    e.printStackTrace();
	    System.exit(0);
	}
	catch (IOException e)
	{
	    System.err.println("IO Error: " + e.getLocalizedMessage());
	    e.printStackTrace();
	    System.exit(0);
	}
    }

    /**
     * Inserts one notify row for this engine that holds the serialized data; the only caller,
     * Notify, holds the conn lock around it.
     */
    private void UpdateNotifyTable(String groupName, String key, long timeout, Object data)
	    throws SQLException
    {
	// Create a prepared statement
	PreparedStatement smnt = conn.prepareStatement("INSERT INTO notifies SET engine_name = ?, group_name = ?, key_value = ?, timeout = ? , data = ?");
	smnt.setString(1, thisEngine);
	smnt.setString(2, groupName);
	smnt.setString(3, key);
	// timeout is in milliseconds: 5000 stores a timestamp five seconds after now, while 0 stores
	// the epoch, Timestamp(0).
	if (timeout != 0)
	{
	    smnt.setTimestamp(4, new Timestamp(System.currentTimeMillis() + timeout));
	}
	else
	{
	    smnt.setTimestamp(4, new Timestamp(0));
	}

	// Convert the data object to a byte array
	try
	{
	    ByteArrayOutputStream bos = new ByteArrayOutputStream();
	    ObjectOutputStream oos = new ObjectOutputStream(bos);
	    // data must be Serializable; otherwise writeObject throws NotSerializableException, an
	    // IOException, and the process exits.
	    oos.writeObject(data);
	    oos.close();
	    byte[] c = bos.toByteArray();

	    // Set the data column
	    smnt.setBytes(5, c);
	}
	catch (IOException e)
	{
	    System.err.println("IO Error: " + e.getLocalizedMessage());
	    e.printStackTrace();
	    System.exit(0);
	}

	smnt.executeUpdate();
	smnt.close();
    }

    /**
     * The notify is stored first so that a later Wait finds it, then each engine with a matching
     * unclaimed wait is messaged. Waking is left to that engine's onMsg, even when the wait is
     * this engine's own, since the message then goes to this engine's subject.
     */
    public void Notify(String groupName, String key, long timeout, Object data)
    {
	synchronized (conn)
	{
	    try
	    {
		UpdateNotifyTable(groupName, key, timeout, data);

		// Check for local or remote target waiting for event
		PreparedStatement st = conn.prepareStatement(
			"SELECT rowid, engine_name, pid FROM waits WHERE group_name = ? AND key_value = ? AND state = 0",
			ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
		st.setString(1, groupName);
		st.setString(2, key);

		ResultSet rs = st.executeQuery();

		// One message per matching wait row, so two waits on engine e1 produce two messages to e1.
		while (rs.next())
		{
		    String eng = rs.getString("engine_name");
		    byte[] b = rs.getBytes("pid");
		    ByteArrayInputStream bis = new ByteArrayInputStream(b);
		    ObjectInputStream ois = new ObjectInputStream(bis);
		    // The pid is deserialized and discarded; a stream or class error here exits before the
		    // message for this row is sent.
		    ois.readObject();
		    ois.close();

		    // Engine names are compared without case only for the debug counters; the subject uses
		    // eng as stored.
		    if (eng.compareToIgnoreCase(thisEngine) == 0)
		    {
			DebugInfo.WaitsLocalMatch++;
		    }
		    else
		    {
			DebugInfo.WaitsRemoteMatch++;
		    }

		    // Send a notify message to the engine with this pid waiting
		    TibrvMsg msg = new TibrvMsg();
		    msg.setSendSubject("WaitNotify." + clusterName + "." + eng);
		    msg.add("MessageType", "NotifyWaiting");
		    msg.add("Source", thisEngine);
		    msg.add("Group", groupName);
		    msg.add("Key", key);
		    // The raw pid bytes are sent, but onMsg does not read this field and pairs the notify
		    // with its own first unclaimed wait instead.
		    msg.add("WaitingPid", b);

		    transport.send(msg);
		    DebugInfo.NotifiesSent++;
		}

		rs.close();
		st.close();
	    }
	    catch (SQLException e)
	    {
		System.err.println("SQL Error: " + e.getLocalizedMessage() + " SQL State: " + e.getSQLState() + ", errorcode=" + e.getErrorCode());
		e.printStackTrace();
		System.exit(0);
	    }
	    catch (IOException e)
	    {
		System.err.println("IO Error: " + e.getLocalizedMessage());
		e.printStackTrace();
		System.exit(0);
	    }
	    catch (ClassNotFoundException e)
	    {
		System.err.println("CNF Error: " + e.getLocalizedMessage());
		e.printStackTrace();
		System.exit(0);
	    }
	    catch (TibrvException e)
	    {
		System.err.println("Tibrv Error: " + e.getLocalizedMessage());
		e.printStackTrace();
		System.exit(0);
	    }
	}
    }

    /**
     * Either consumes one pending notify at once and wakes pid, or records a wait row so that a
     * later Notify, onMsg or sweep can match it.
     */
    @Override
    public void Wait(Object pid, String groupName, String key)
    {
	synchronized (conn)
	{
	    try
	    {
		// Check for a notify already pending for this wait
		PreparedStatement st = conn.prepareStatement(
			"SELECT rowid, engine_name, data FROM notifies WHERE group_name = ? AND key_value = ?");
		st.setString(1, groupName);
		st.setString(2, key);
		// A separate statement runs the deletes so that rs stays open while rows are removed.
		Statement dst = conn.createStatement();

		ResultSet rs = st.executeQuery();

		boolean done = false;
		while (rs.next())
		{
		    String eng = rs.getString("engine_name");
		    byte[] b = rs.getBytes("data");
		    ByteArrayInputStream bis = new ByteArrayInputStream(b);
		    ObjectInputStream ois = new ObjectInputStream(bis);
		    Object data = ois.readObject();
		    ois.close();

		    // Deleting by rowid is the claim: if another engine consumed the same notify first,
		    // cnt is 0 and the loop tries the next notify row.
		    int cnt = dst.executeUpdate(new StringBuilder().append("DELETE FROM notifies WHERE rowid = ").append(rs.getInt("notifies.rowid")).toString());
		    if (cnt == 1)
		    { // We removed the notify row, wake the target
			if (eng.compareToIgnoreCase(thisEngine) == 0)
			{
			    DebugInfo.NotifiesLocalMatch++;
			}
			else
			{
			    DebugInfo.NotifiesSent++;
			}

			// Wakeup runs on the caller's thread before Wait returns, with conn still locked.
			target.Wakeup(pid, groupName, key, (Serializable) data);
			done = true;
			break;
		    }
		}

		// The timeout is stored as null and state is not set here; the other queries only match
		// waits whose state is 0.
		if (!done)
		{ // Insert a local record so a notify can wake it
		    PreparedStatement smnt = conn.prepareStatement("INSERT INTO waits SET engine_name = ?, group_name = ?, key_value = ?, timeout = ?, pid = ?");
		    smnt.setString(1, thisEngine);
		    smnt.setString(2, groupName);
		    smnt.setString(3, key);
		    smnt.setTimestamp(4, null);

		    ByteArrayOutputStream bos = new ByteArrayOutputStream();
		    ObjectOutputStream oos = new ObjectOutputStream(bos);
		    // pid must be Serializable; these bytes are what the sweep and onMsg read back and
		    // pass to Wakeup.
		    oos.writeObject(pid);
		    oos.close();
		    byte[] b = bos.toByteArray();

		    smnt.setBytes(5, b);

		    smnt.executeUpdate();
		    smnt.close();
		}

		rs.close();
		st.close();
		dst.close();
	    }
	    catch (SQLException e)
	    {
		System.err.println("SQL Error: " + e.getLocalizedMessage() + " SQL State: " + e.getSQLState() + ", errorcode=" + e.getErrorCode());
		e.printStackTrace();
		System.exit(0);
	    }
	    catch (IOException e)
	    {
		System.err.println("IO Error: " + e.getLocalizedMessage());
		e.printStackTrace();
		System.exit(0);
	    }
	    catch (ClassNotFoundException e)
	    {
		System.err.println("CNF Error: " + e.getLocalizedMessage());
		e.printStackTrace();
		System.exit(0);
	    }
	}
    }

    /**
     * Process reception of a message on the Tibco SendSubject set up for this engine
     */
    public void onMsg(TibrvListener listener, TibrvMsg msg)
    {
	// Runs on the dispatcher thread for each message on this engine's subject.
	DebugInfo.TotalTopics++;

	try
	{
	    String type = (String) msg.get("MessageType");

	    // Only NotifyWaiting is handled; any other type is logged and ignored.
	    if (type.compareTo("NotifyWaiting") == 0)
	    {
		DebugInfo.TopicNotification++;
		
		// source is read but takes no part in the matching.
		String source = (String) msg.get("Source");
		String group = (String) msg.get("Group");
		String key = (String) msg.get("Key");

		synchronized (conn)
		{
		    PreparedStatement nst = conn.prepareStatement(
			    "SELECT rowid, engine_name, data FROM notifies WHERE group_name = ? AND key_value = ?");
		    nst.setString(1, group);
		    nst.setString(2, key);
		    PreparedStatement wst = conn.prepareStatement(
			    "SELECT rowid, pid FROM waits WHERE group_name = ? AND key_value = ? AND engine_name = ? AND state = 0");
		    wst.setString(1, group);
		    wst.setString(2, key);
		    wst.setString(3, thisEngine);
		    Statement ust = conn.createStatement();

		    ResultSet nrs = nst.executeQuery();
		    ResultSet wrs = wst.executeQuery();

		    // Only the first notify and the first unclaimed wait of this engine are paired, so one
		    // message wakes at most one process; if the notify was already consumed, for example
		    // by Wait or the sweep, nothing happens.
		    if (nrs.next() && wrs.next())
		    {
			nrs.getString("engine_name");
			byte[] b = nrs.getBytes("data");
			ByteArrayInputStream bis = new ByteArrayInputStream(b);
			ObjectInputStream ois = new ObjectInputStream(bis);
			Object data = ois.readObject();
			ois.close();

			b = wrs.getBytes("pid");
			bis = new ByteArrayInputStream(b);
			ois = new ObjectInputStream(bis);
			Object pid = ois.readObject();
			ois.close();
			
			// Same claim order as the sweep: lock the wait by moving state from 0 to 1, consume
			// the notify, then delete the wait; if the notify is gone, state goes back to 0.
			int cnt = ust.executeUpdate(new StringBuilder().append("UPDATE waits SET state = 1 WHERE rowid = ").append(wrs.getInt("waits.rowid")).append(" AND state = 0").toString());
			if (cnt == 1)
			{ // We have the lock on the row, delete the notify row
			    cnt = ust.executeUpdate(new StringBuilder().append("DELETE FROM notifies WHERE rowid = ").append(nrs.getInt("notifies.rowid")).toString());
			    if (cnt == 1)
			    {
				// We have the lock on the notify row, delete the wait row and notify the target
				cnt = ust.executeUpdate(new StringBuilder().append("DELETE FROM waits WHERE rowid = ").append(wrs.getInt("waits.rowid")).append(" AND state = 1").toString());
				if (cnt != 1)
				{
				    // Should never happen
				    System.err.println("Something really bad has happened!");
				    new Exception("We lost a locked table row").printStackTrace();
				    System.exit(1);
				}

				target.Wakeup(pid, group, key, (Serializable) data);
			    }
			    else
			    {
				// Remove lock from row
				cnt = ust.executeUpdate(new StringBuilder().append("UPDATE waits SET state = 0 WHERE rowid = ").append(wrs.getInt("waits.rowid")).append(" AND state = 1").toString());
				if (cnt != 1)
				{
				    // Should never happen
				    System.err.println("Something really bad has happened!");
				    new Exception("We lost a locked table row").printStackTrace();
				    System.exit(1);
				}
			    }
			}
		    }

		    // Closing the statements also closes nrs and wrs.
		    nst.close();
		    wst.close();
		    ust.close();
		}
	    }
	    else
	    {
		System.err.println("Unexpected message type:" + msg.toString());
	    }
	}
	catch (TibrvException e)
	{
	    System.err.println("Tibrv Error: " + e.getLocalizedMessage());
	    e.printStackTrace();
	    System.exit(0);
	}
	catch (SQLException e)
	{
	    System.err.println("SQL Error: " + e.getLocalizedMessage() + " SQL State: " + e.getSQLState() + ", errorcode=" + e.getErrorCode());
	    e.printStackTrace();
	    System.exit(0);
	}
	catch (IOException e)
	{
	    System.err.println("IO Error: " + e.getLocalizedMessage());
	    e.printStackTrace();
	    System.exit(0);
	}
	catch (ClassNotFoundException e)
	{
	    System.err.println("CNF Error: " + e.getLocalizedMessage());
	    e.printStackTrace();
	    System.exit(0);
	}
    }
}
