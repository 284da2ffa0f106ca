/*
 * Matches Wait and Notify calls across a cluster of engines through shared SQL tables, waits and
 * notifies, with Tibrv messages prompting the owner of a wait. Notify stores a notify row and
 * messages each engine holding an unclaimed wait for that group and key; that engine's onMsg then
 * pairs a notify row with one of its own waits. Wait consumes a stored notify row or records a
 * wait row. A pairing sets the wait's state from 0 to 1, deletes the notify, then deletes the
 * wait, undoing the claim if another engine deleted the notify first. A background thread retries
 * unmatched pairs every minute.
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

public class WaitNotifierDBImpl extends WaitNotifierImpl implements TibrvMsgCallback {
	/**
	 * One JDBC connection used from caller threads, the Tibrv dispatch thread and the sweep
	 * thread; Notify, Wait, onMsg and the sweep each run their database work inside
	 * synchronized(conn).
	 */
	private Connection conn;
	private TibrvTransport transport;
	/**
	 * Stored as engine_name in both tables and used as the last part of this engine's listen
	 * subject.
	 */
	private String thisEngine;
	/**
	 * Middle part of the subject WaitNotify.<cluster>.<engine>, so only engines given the same
	 * cluster name exchange messages.
	 */
	private String clusterName;

	/**
	 * Connects with the server URL and the User/Password properties, deletes this engine's
	 * leftover waits, starts listening, then starts the sweep thread; a database or driver failure
	 * exits with status 0, a Tibrv failure with status 1.
	 */
	protected WaitNotifierDBImpl(Waker tgt, String server, String clust, String us) {
		super(tgt);
		clusterName = clust;
		thisEngine = us;
		try {
			Class.forName("org.gjt.mm.mysql.Driver");
			conn = DriverManager.getConnection(server, WaitNotifier.props.getString("User"), WaitNotifier.props.getString("Password"));
			// If this engine had Waits that it had not completed, then
			// clear them out; they are orphaned.
			PreparedStatement st = conn.prepareStatement("DELETE from waits where engine_name=?");
			st.setString(1, thisEngine);
			st.execute();
			st.close();
		} catch (SQLException e) {
			System.err.println("SQL Error: " + e.getLocalizedMessage() + " SQL State: " + e.getSQLState() + ", errorcode=" + e.getErrorCode());
			e.printStackTrace();
			System.exit(0);
		} catch (ClassNotFoundException e) {
			System.err.println("Class Error: " + e.getLocalizedMessage() + ", errorcode=" + e.getException());
			e.printStackTrace();
			System.exit(0);
		}
		try {
			Tibrv.open(2);
			transport = new TibrvRvdTransport();
			// Example: cluster C1 and engine E2 give WaitNotify.C1.E2, the same string Notify
			// builds from a wait row's engine_name.
			String ourSubject = "WaitNotify." + clusterName + "." + thisEngine;
			// create a listener and pass the message to us...
			new TibrvListener(Tibrv.defaultQueue(), this, transport, ourSubject, null);
			// create a dispatcher to dispatch events from the default queue
			new TibrvDispatcher(Tibrv.defaultQueue());
		} catch (TibrvException e) {
			System.err.println("Failed to open Tibrv in native implementation:");
			e.printStackTrace();
			System.exit(1);
		}
		// Once a minute, match up any Waits of this engine with Notifies that
		// were left in the tables.
		CleanupSweep = new Thread("WaitNotify Cleanup Sweep") {
			// The loop ends when the thread is interrupted, seen either by interrupted() or as an
			// InterruptedException from sleep; any SQL, IO or class error exits the process.
			public void run() {
				try {
					while (!interrupted()) {
						// Sleeps before working, so the first pass runs 60000 ms after
						// construction.
						sleep(60000);
						synchronized (conn) {
							try {
								Statement st = conn.createStatement();
								// Joins every notify row, from any engine, with this engine's
								// unclaimed waits (state 0) on equal group and key; one notify can
								// appear in several joined rows.
								PreparedStatement query = conn
										.prepareStatement("SELECT notifies.rowid, notifies.engine_name, notifies.data, waits.rowid, waits.pid, notifies.group_name, notifies.key_value FROM notifies, waits "
												+ "WHERE waits.engine_name = ? AND "
												+ "notifies.group_name = waits.group_name AND notifies.key_value = waits.key_value " + "AND waits.state = 0");
								query.setString(1, thisEngine);
								ResultSet res = query.executeQuery();
								while (res.next()) {
									System.err.println("Found a unmatched Wait/Notify pair: " + res.getString("notifies.group_name") + " "
											+ res.getString("notifies.key_value"));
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
									// Claim step: the state = 0 guard lets only one claimant get
									// count 1; a count of 0 means another thread or engine already
									// holds this wait, and the row is skipped.
									int cnt = st.executeUpdate("UPDATE waits SET state = 1 WHERE rowid = " + res.getInt("waits.rowid") + " AND state = 0");
									if (cnt == 1) {
										// Deleting the notify by rowid consumes it; count 0 means
										// it was consumed first elsewhere, or by an earlier joined
										// row of this same loop, so the claim is released below.
										cnt = st.executeUpdate("DELETE FROM notifies WHERE rowid = " + res.getInt("notifies.rowid"));
										if (cnt == 1) {
											// The wait is removed only after both rows are
											// secured; state = 1 confirms it is still this claim.
											cnt = st.executeUpdate("DELETE FROM waits WHERE rowid = " + res.getInt("waits.rowid") + " AND state = 1");
											if (cnt != 1) { // this should never happen
												System.err.println("Something really bad has happened!");
												Exception e = new Exception("We lost a locked table row");
												e.printStackTrace();
												System.exit(1);
											}
											// Wakeup runs while conn is still locked, after both
											// rows are gone.
											target.Wakeup(pid, group, key, (Serializable) data);
										} else {
											// Puts the wait back to state 0 so a later notify can
											// match it.
											cnt = st.executeUpdate("UPDATE waits SET state = 0 WHERE rowid = " + res.getInt("waits.rowid") + " AND state = 1");
											if (cnt != 1) { // this should never happen
												System.err.println("Something really bad has happened!");
												Exception e = new Exception("We lost a locked table row");
												e.printStackTrace();
												System.exit(1);
											}
										}
									}
								}
								res.close();
								query.close();
								st.close();
							} catch (SQLException e) {
								System.err.println("SQL Error: " + e.getLocalizedMessage() + " SQL State: " + e.getSQLState() + ", errorcode="
										+ e.getErrorCode());
								e.printStackTrace();
								System.exit(0);
							} catch (IOException e) {
								System.err.println("IO Error: " + e.getLocalizedMessage());
								e.printStackTrace();
								System.exit(0);
							} catch (ClassNotFoundException e) {
								System.err.println("CNF Error: " + e.getLocalizedMessage());
								e.printStackTrace();
								System.exit(0);
							}
						}
					}
				} catch (InterruptedException e) {
					System.err.println("WaitNotify Cleanup Thread Interrupted");
				}
				System.err.println("WaitNotify Cleanup Thread Ending");
			}
		};
		CleanupSweep.start();
	}

	/**
	 * Inserts a notify row with fixed test names, an Integer 7 payload and a deadline 10 ms ahead,
	 * then reads it back through an updatable scroll-sensitive result set and deletes it with
	 * deleteRow; it does not lock conn.
	 */
	public void test() {
		try {
			PreparedStatement smnt = conn
					.prepareStatement("INSERT INTO notifies SET engine_name = ?, group_name = ?, key_value = ?, timeout = ? , data = ?");
			smnt.setString(1, "TestEngineName");
			smnt.setString(2, "TestGroupName");
			smnt.setString(3, "TestKeyValue");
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
			rs.next();
			rs.getString(1);
			rs.deleteRow();
			System.out.println(rs.toString());
			rs.close();
			st.close();
		} catch (SQLException e) {
			System.err.println("SQL Error: " + e.getLocalizedMessage() + " SQL State: " + e.getSQLState() + ", errorcode=" + e.getErrorCode());
			e.printStackTrace();
			System.exit(0);
		} catch (IOException e) {
			System.err.println("IO Error: " + e.getLocalizedMessage());
			e.printStackTrace();
			System.exit(0);
		}
	}

	// assumes that we have already locked the conn
	private void UpdateNotifyTable(String groupName, String key, long timeout, Object data) throws SQLException {
		// Stores the notify under this engine's name with the payload serialized into the data
		// column.
		PreparedStatement smnt = conn
				.prepareStatement("INSERT INTO notifies SET engine_name = ?, group_name = ?, key_value = ?, timeout = ? , data = ?");
		smnt.setString(1, thisEngine);
		smnt.setString(2, groupName);
		smnt.setString(3, key);
		// Timeout is relative: 5000 at time T stores T+5000 ms, while 0 stores Timestamp(0)
		// instead.
		if (timeout != 0) {
			smnt.setTimestamp(4, new Timestamp(System.currentTimeMillis() + timeout));
		} else {
			smnt.setTimestamp(4, new Timestamp(0));
		}
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			// data must be serializable, otherwise writeObject throws an IOException and the
			// process exits.
			oos.writeObject(data);
			oos.close();
			byte[] c = bos.toByteArray();
			smnt.setBytes(5, c);
		} catch (IOException e) {
			System.err.println("IO Error: " + e.getLocalizedMessage());
			e.printStackTrace();
			System.exit(0);
		}
		smnt.executeUpdate();
		smnt.close();
	}

	/**
	 * Always inserts the notify row first and wakes no process itself, even for a local wait; it
	 * sends one message per unclaimed wait row for the group and key, and a message to this
	 * engine's own subject is handled by onMsg like any other.
	 */
	public void Notify(String groupName, String key, long timeout, Object data) {
		synchronized (conn) {
			try {
				UpdateNotifyTable(groupName, key, timeout, data);
				PreparedStatement st = conn.prepareStatement("SELECT rowid, engine_name, pid FROM waits WHERE group_name = ? AND "
						+ "key_value = ?" + " AND state = 0", ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
				st.setString(1, groupName);
				st.setString(2, key);
				ResultSet rs = st.executeQuery();
				while (rs.next()) {
					String eng = rs.getString("engine_name");
					byte[] b = rs.getBytes("pid");
					ByteArrayInputStream bis = new ByteArrayInputStream(b);
					ObjectInputStream ois = new ObjectInputStream(bis);
					// The deserialized pid is discarded; the raw bytes b go into the message as
					// WaitingPid.
					ois.readObject();
					ois.close();
					// Engine names compare without regard to case here, so E1 and e1 count as a
					// local match.
					if (eng.compareToIgnoreCase(thisEngine) == 0) { // we have a local match
						DebugInfo.WaitsLocalMatch++;
					} else { // we have a remote match
						DebugInfo.WaitsRemoteMatch++;
					}
					TibrvMsg msg = new TibrvMsg();
					msg.setSendSubject("WaitNotify." + clusterName + "." + eng);
					msg.add("MessageType", "NotifyWaiting");
					msg.add("Source", thisEngine);
					msg.add("Group", groupName);
					msg.add("Key", key);
					msg.add("WaitingPid", b);
					transport.send(msg);
					DebugInfo.NotifiesSent++;
				}
				rs.close();
				st.close();
			} catch (SQLException e) {
				System.err.println("SQL Error: " + e.getLocalizedMessage() + " SQL State: " + e.getSQLState() + ", errorcode=" + e.getErrorCode());
				e.printStackTrace();
				System.exit(0);
			} catch (IOException e) {
				System.err.println("IO Error: " + e.getLocalizedMessage());
				e.printStackTrace();
				System.exit(0);
			} catch (ClassNotFoundException e) {
				System.err.println("CNF Error: " + e.getLocalizedMessage());
				e.printStackTrace();
				System.exit(0);
			} catch (TibrvException e) {
				System.err.println("Tibrv Error: " + e.getLocalizedMessage());
				e.printStackTrace();
				System.exit(0);
			}
		}
	}

	/**
	 * Takes the first notify row for the group and key that this call manages to delete, from any
	 * engine and whatever its stored timeout, and wakes pid at once; if none is deleted, records a
	 * wait row for onMsg or the sweep to match later.
	 */
	public void Wait(Object pid, String groupName, String key) {
		synchronized (conn) {
			try {
				boolean done = false;
				Statement st = conn.createStatement();
				PreparedStatement query = conn.prepareStatement("SELECT rowid, engine_name, data FROM notifies WHERE group_name = ? AND "
						+ "key_value = ?");
				query.setString(1, groupName);
				query.setString(2, key);
				ResultSet rs = query.executeQuery();
				while (rs.next()) {
					String eng = rs.getString("engine_name");
					byte[] b = rs.getBytes("data");
					ByteArrayInputStream bis = new ByteArrayInputStream(b);
					ObjectInputStream ois = new ObjectInputStream(bis);
					Object data = ois.readObject();
					ois.close();
					// The delete count decides ownership: 0 means another engine deleted this row
					// after the select, so the loop moves to the next row.
					int cnt = st.executeUpdate("DELETE FROM notifies WHERE rowid = " + rs.getInt("notifies.rowid"));
					if (cnt == 1) {
						if (eng.compareToIgnoreCase(thisEngine) == 0) { // we have a local match
							DebugInfo.NotifiesLocalMatch++;
						} else { // we have a remote match
							DebugInfo.NotifiesSent++;
						}
						target.Wakeup(pid, groupName, key, (Serializable) data);
						done = true;
						break;
					}
				}
				if (!done) {
					// The state column is not set here; matching in onMsg and in the sweep only
					// considers wait rows with state 0.
					PreparedStatement smnt = conn.prepareStatement("INSERT INTO waits SET engine_name = ?, group_name = ?, key_value = ?, pid = ?");
					smnt.setString(1, thisEngine);
					smnt.setString(2, groupName);
					smnt.setString(3, key);
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					ObjectOutputStream oos = new ObjectOutputStream(bos);
					// pid must be serializable; it is stored as bytes and read back with
					// readObject before Wakeup.
					oos.writeObject(pid);
					oos.close();
					byte[] b = bos.toByteArray();
					smnt.setBytes(4, b);
					smnt.executeUpdate();
					smnt.close();
				}
				rs.close();
				query.close();
				st.close();
			} catch (SQLException e) {
				System.err.println("SQL Error: " + e.getLocalizedMessage() + " SQL State: " + e.getSQLState() + ", errorcode=" + e.getErrorCode());
				e.printStackTrace();
				System.exit(0);
			} catch (IOException e) {
				System.err.println("IO Error: " + e.getLocalizedMessage());
				e.printStackTrace();
				System.exit(0);
			} catch (ClassNotFoundException e) {
				System.err.println("CNF Error: " + e.getLocalizedMessage());
				e.printStackTrace();
				System.exit(0);
			}
		}
	}

	/**
	 * Runs on the dispatcher thread for each message on this engine's subject. For NotifyWaiting
	 * it pairs the first notify row for the group and key with this engine's first unclaimed wait,
	 * not necessarily the one named by WaitingPid; if either query is empty nothing happens, and
	 * the sweep may match them later. Other message types are only logged.
	 */
	public void onMsg(TibrvListener listener, TibrvMsg msg) {
		// try and work with the message
		DebugInfo.TotalTopics++;
		try {
			String type = (String) msg.get("MessageType");
			if (type.compareTo("NotifyWaiting") == 0) {
				DebugInfo.TopicNotification++;
				String source = (String) msg.get("Source");
				String group = (String) msg.get("Group");
				String key = (String) msg.get("Key");
				// The lock covers only the database work, not reading the message fields.
				synchronized (conn) {
					Statement nst = conn.createStatement();
					// Separate statements for the notify and wait updates leave the two open query
					// result sets untouched.
					Statement wst = conn.createStatement();
					PreparedStatement notifyQuery = conn.prepareStatement("SELECT rowid, engine_name, data FROM notifies WHERE group_name = ? AND "
							+ "key_value = ?");
					notifyQuery.setString(1, group);
					notifyQuery.setString(2, key);
					ResultSet nrs = notifyQuery.executeQuery();
					// get the notifies and the waits of this engine
					PreparedStatement waitQuery = conn.prepareStatement("SELECT rowid, pid FROM waits WHERE group_name = ? AND " + "key_value = ?"
							+ " AND engine_name = ?" + " AND state = 0");
					waitQuery.setString(1, group);
					waitQuery.setString(2, key);
					waitQuery.setString(3, thisEngine);
					ResultSet wrs = waitQuery.executeQuery();
					// Only one pair per message: with two waits and two notifies, each of the two
					// messages sent by Notify consumes a single pair.
					if (nrs.next() && wrs.next()) {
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
						// Same claim, delete, delete order as the sweep; count 1 means this engine
						// now owns the wait.
						int cnt = wst.executeUpdate("UPDATE waits SET state = 1 WHERE rowid = " + wrs.getInt("waits.rowid") + " AND state = 0");
						if (cnt == 1) {
							cnt = nst.executeUpdate("DELETE FROM notifies WHERE rowid = " + nrs.getInt("notifies.rowid"));
							if (cnt == 1) {
								cnt = wst.executeUpdate("DELETE FROM waits WHERE rowid = " + wrs.getInt("waits.rowid") + " AND state = 1");
								if (cnt != 1) { // this should never happen
									System.err.println("Something really bad has happened!");
									Exception e = new Exception("We lost a locked table row");
									e.printStackTrace();
									System.exit(1);
								}
								target.Wakeup(pid, group, key, (Serializable) data);
							} else {
								// Another engine took the notify row first, so the wait returns to
								// state 0.
								cnt = wst.executeUpdate("UPDATE waits SET state = 0 WHERE rowid = " + wrs.getInt("waits.rowid") + " AND state = 1");
								if (cnt != 1) { // this should never happen
									System.err.println("Something really bad has happened!");
									Exception e = new Exception("We lost a locked table row");
									e.printStackTrace();
									System.exit(1);
								}
							}
						}
					}
					notifyQuery.close();
					waitQuery.close();
					nst.close();
					wst.close();
				}
			} else {
				System.err.println("Unexpected message type:" + msg.toString());
			}
		} catch (TibrvException e) {
			System.err.println("Tibrv Error: " + e.getLocalizedMessage());
			e.printStackTrace();
			System.exit(0);
		} catch (SQLException e) {
			System.err.println("SQL Error: " + e.getLocalizedMessage() + " SQL State: " + e.getSQLState() + ", errorcode=" + e.getErrorCode());
			e.printStackTrace();
			System.exit(0);
		} catch (IOException e) {
			System.err.println("IO Error: " + e.getLocalizedMessage());
			e.printStackTrace();
			System.exit(0);
		} catch (ClassNotFoundException e) {
			System.err.println("CNF Error: " + e.getLocalizedMessage());
			e.printStackTrace();
			System.exit(0);
		}
	}

	/**
	 * Set and started by the constructor; interrupting it ends the sweep loop.
	 */
	private Thread CleanupSweep;
}
