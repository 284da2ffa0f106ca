package com.tibco.pe.dm;

import com.tibco.pe.core.DuplicateException;
import com.tibco.pe.core.Engine;
import com.tibco.pe.core.JDBCConnectionEntry;
import com.tibco.pe.core.JDBCPoolManager;
import com.tibco.pe.core.JDBCXAResourceWrapper;
import com.tibco.pe.core.JidGroup;
import com.tibco.pe.core.JobData;
import com.tibco.pe.core.JobPool;
import com.tibco.pe.plugin.PluginProperties;
import com.tibco.pe.plugin.transaction.BWTransaction;
import com.tibco.pe.plugin.transaction.BWXAResource;
import com.tibco.pe.util.EngineProperties;
import com.tibco.pe.util.Reminder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Job Data Service implementation of JobDataManager that stores checkpointed data
 * in a relational database table (Table, "job" by default) and, when duplicate key
 * detection is enabled, in a duplicate key table (DupTable). Missing tables are
 * created when the AutoTableCreation property is enabled. The database itself must
 * already exist.
 */
public class HibernateDBJobDataManager implements JobDataManager {
	/**
	 * engine_name is NOT NULL in every create statement, so a null group is stored under this
	 * name. Methods that take a group map null to it before querying.
	 */
	static final String NULL_GROUP = "_null";
	
    static final int BUFSIZE = 4096;

	String table, dupTable;
	
	String dateStmt;

	boolean textBased = false;

    Reminder rem = null;

    /**
     * Both statements may come from properties. Each must keep the parameter order: the timeout
     * (or, for timesten, the timestamp) first, then dup_id.
     */
    String dupKeyUpdateStatement;
	String dupKeyDeleteStatement;

    Hashtable sqlStatements = new Hashtable();

	int dupKeyTimeout = 30;
	/**
	 * Indexes into each connection entry's statement cache, assigned by reinit().
	 */
	int stCacheCommitUpdate, stCacheCommitInsert, stCacheDeleteDelete, stCacheLoadSelect, 
		stCacheDupKeyDelete, stCacheChangeUpdate, stCacheDupCommitInsert, stCacheDupDeleteDelete, 
		stCacheDupDeleteUpdate, stCachePreserveUpdate;

    boolean dupKeySupported = false;

    boolean usingTimesTen = false;
    static boolean ForceFailure3 = false;

    /**
     * If true, prepare() takes the connection keyed by the XA transaction id and
     * registers it with the transaction.
     */
    protected boolean lockConnectionWithXATransaction = false;

    HibernateDBConnectionPool dbPool = new HibernateDBConnectionPool();

    /**
	 * Initializes the JobDataManager instance. Creates the job table if it doesn't
 	 * exist. If duplicate-key detection is enabled, creates the dup table
 	 * if it doesn't exist. Sets the timeout value for duplicate keys and schedules
 	 * the cleanup of expired duplicate keys.
     */
    public void init(EngineProperties p) throws Exception {
    	lockConnectionWithXATransaction = PluginProperties.getBoolean("bw.plugin.transaction.xa.lock.connection", false);

		table = p.getProperty("Table");
	    dupTable = p.getProperty("DupTable");

	    textBased = p.getBoolean("TextBased", false);

	    // The width of engine_name in every create statement comes from this property, 128
	    // characters by default.
	    String engineNameMaxLength = Engine.props.getString("Engine.Name.MaxLength", "128");

	    // The table name must be defaulted before the statements that embed it are built.
	    if (null == table)
			table = "job";
	
		String[] defaultStatements = {
			//SQLServer sql statements
			"sqlserver.jobdataNotNull", "job_data IS NOT NULL",
			"sqlserver.date", "getDate()",
			"sqlserver.create", "CREATE TABLE " + table + " (job_id numeric(20,0) PRIMARY KEY, " +
				"engine_name VARCHAR(" + engineNameMaxLength + ") NOT NULL, job_data IMAGE NULL)",
			"sqlserver.dupTablecreate", "CREATE TABLE " + dupTable + " (dup_id VARCHAR(32) PRIMARY KEY, " +
				"job_id numeric(20,0),dup_data VARCHAR(200), creation_time SMALLDATETIME NULL, expiration_time SMALLDATETIME NULL)",
			"sqlserver.dupKeyDelete", "DELETE FROM " + dupTable + " WHERE expiration_time IS NOT NULL " +
				"AND DATEDIFF(ss, expiration_time, getDate()) > 0",
			"sqlserver.dupKeyUpdate", "UPDATE " + dupTable + " SET expiration_time = DATEADD(ss, ?*60, getDate()) WHERE dup_id = ?",

			//Sybase sql statements
			"sybase.jobdataNotNull", "datalength(job_data) != 0",
			"sybase.date", "getDate()",
			"sybase.create", "CREATE TABLE " + table + " (job_id numeric(20,0) PRIMARY KEY, " +
				"engine_name VARCHAR(" + engineNameMaxLength + ") NOT NULL, job_data IMAGE NULL)",
			"sybase.dupTablecreate", "CREATE TABLE " + dupTable + " (dup_id VARCHAR(32) PRIMARY KEY, " +
				"job_id numeric(20,0),dup_data VARCHAR(200), creation_time SMALLDATETIME NULL, expiration_time SMALLDATETIME NULL)",
			"sybase.dupKeyDelete", "DELETE FROM " + dupTable + " WHERE datalength(expiration_time) != 0 " +
				"AND DATEDIFF(ss, expiration_time, getDate()) > 0",
			"sybase.dupKeyUpdate", "UPDATE " + dupTable + " SET expiration_time = DATEADD(ss, ?*60, getDate()) WHERE dup_id = ?",

			//Oracle sql statements
			"oracle.jobdataNotNull", "job_data IS NOT NULL",
			"oracle.date", "sysdate",
			"oracle.create", "CREATE TABLE " + table + " (job_id numeric(20,0) PRIMARY KEY, " +
				"engine_name VARCHAR(" + engineNameMaxLength + ") NOT NULL, job_data LONG RAW NULL)",
			"oracle.dupTablecreate", "CREATE TABLE " + dupTable + " (dup_id VARCHAR(32) PRIMARY KEY, " +
				"job_id numeric(20,0),dup_data VARCHAR(200), creation_time DATE NULL, expiration_time DATE NULL)",
			"oracle.dupKeyDelete", "DELETE FROM " + dupTable + " WHERE expiration_time IS NOT NULL " +
				"AND sysdate - expiration_time > 0",
			"oracle.dupKeyUpdate", "UPDATE " + dupTable + " SET expiration_time = sysdate + (?/1440) WHERE dup_id = ?",

			//DB2 sql statements
			"db2.jobdataNotNull", "job_data IS NOT NULL",
			"db2.date", "CURRENT TIMESTAMP",
			"db2.create", "CREATE TABLE " + table + " (job_id numeric(20,0) PRIMARY KEY NOT NULL, " +
				"engine_name VARCHAR(" + engineNameMaxLength + ") NOT NULL, job_data BLOB(2G) NOT LOGGED)",
			"db2.dupTablecreate", "CREATE TABLE " + dupTable + " (dup_id VARCHAR(32) PRIMARY KEY NOT NULL, " +
				"job_id numeric(20,0),dup_data VARCHAR(200), creation_time TIMESTAMP, expiration_time TIMESTAMP)",
			"db2.dupKeyDelete", "DELETE FROM " + dupTable + " WHERE expiration_time IS NOT NULL " +
				"AND CURRENT TIMESTAMP - expiration_time > 0",
			"db2.dupKeyUpdate", "UPDATE " + dupTable + " SET expiration_time = CURRENT TIMESTAMP + ? MINUTE WHERE dup_id = ?",

			//TimesTen sql statements
			"timesten.jobdataNotNull", "job_data IS NOT NULL",
			"timesten.date", "sysdate",
			"timesten.create", "CREATE TABLE " + table + " (job_id numeric(20,0) PRIMARY KEY, " +
				"engine_name VARCHAR(" + engineNameMaxLength + ") NOT NULL, job_data VARBINARY(4194304) NULL)",
			"timesten.dupTablecreate", "CREATE TABLE " + dupTable + " (dup_id VARCHAR(32) PRIMARY KEY, " +
				"job_id numeric(20,0),dup_data VARCHAR(200), creation_time TIMESTAMP NULL, expiration_time TIMESTAMP NULL)",
			"timesten.dupKeyDelete", "DELETE FROM " + dupTable + " WHERE expiration_time IS NOT NULL " +
				"AND sysdate > expiration_time",
			"timesten.dupKeyUpdate", "UPDATE " + dupTable + " SET expiration_time = ? WHERE dup_id = ?",

			//Mysql sql statements
			"mysql.jobdataNotNull", "job_data IS NOT NULL",
			"mysql.date", "CURRENT_TIMESTAMP",
			"mysql.create", "CREATE TABLE " + table + " (job_id numeric(20,0) PRIMARY KEY, " +
				"engine_name VARCHAR(" + engineNameMaxLength + ") NOT NULL, job_data BLOB NULL)",
			"mysql.dupTablecreate", "CREATE TABLE " + dupTable + " (dup_id VARCHAR(32) PRIMARY KEY, " +
				"job_id numeric(20,0),dup_data VARCHAR(200), creation_time TIMESTAMP NULL, expiration_time TIMESTAMP NULL)",
			"mysql.dupKeyDelete", "DELETE FROM " + dupTable + " WHERE expiration_time IS NOT NULL " +
				"AND CURRENT_TIMESTAMP - expiration_time > 0",
			"mysql.dupKeyUpdate", "UPDATE " + dupTable + " SET expiration_time = DATE_ADD(CURRENT_TIMESTAMP, INTERVAL ? MINUTE) WHERE dup_id = ?"
		};

	    // Entries are key/value pairs, so the array length must stay even. Keys are the database
	    // name from HibernateDBConnectionPool.useDatabase followed by the statement purpose.
	    for (int i = 0; i < defaultStatements.length; i += 2)
	        sqlStatements.put(defaultStatements[i], defaultStatements[i + 1]);

	    String s = p.getProperty("CreateStatement");
		// A missing or empty property falls back to the default for the configured database. That
		// default is null when the database has no entry, which is rejected only if the table must
		// actually be created.
		if ((null == s) || (1 > s.length()))
			s = (String)sqlStatements.get(HibernateDBConnectionPool.useDatabase + ".create");

		// database-specific expression for the current date
		dateStmt = (String)sqlStatements.get(HibernateDBConnectionPool.useDatabase + ".date");
		
   	    // Set once here; delete() uses it to choose between an absolute timestamp and a minute
   	    // count.
   	    if ("timesten".equals(HibernateDBConnectionPool.useDatabase))
   	    		usingTimesTen = true;

	    String dupCreateStmt = p.getProperty("DupCreateStatement");
		if ((null == dupCreateStmt) || (1 > dupCreateStmt.length()))
			dupCreateStmt = (String)sqlStatements.get(HibernateDBConnectionPool.useDatabase + ".dupTablecreate");

	    dupKeyTimeout = Engine.props.getInt("bw.engine.dupKey.timeout.minutes", 30);

	    // A timeout of 0 means delete() removes dup rows at once, so no update or delete statement
	    // is needed. A positive timeout loads both statements and schedules cleanup. A negative
	    // one loads only the update statement and schedules no cleanup.
	    if (dupKeyTimeout != 0) {
			dupKeyUpdateStatement = p.getProperty("DupKeyUpdateStatement");

			if (null == dupKeyUpdateStatement) {
		    	dupKeyUpdateStatement = (String)sqlStatements.get(HibernateDBConnectionPool.useDatabase + ".dupKeyUpdate");
		    	if (null == dupKeyUpdateStatement)
		    		throw new Exception("DBJobDataManager: no dupKey update statement specified");
			}

			if (dupKeyTimeout > 0) {
				dupKeyDeleteStatement = p.getProperty("DupKeyDeleteStatement");
	
				if (null == dupKeyDeleteStatement) {
			    	dupKeyDeleteStatement = (String)sqlStatements.get(HibernateDBConnectionPool.useDatabase + ".dupKeyDelete");
			    	if (null == dupKeyDeleteStatement)
			    		throw new Exception("DBJobDataManager: no dupKey delete statement specified");
				}
			}
	    }

   		JDBCConnectionEntry ce = dbPool.getConnection(true);
        Connection db = ce.getConnection();

		try {
			Statement st = db.createStatement();

			boolean tableExists = true;
			boolean dupTableExists = true;

        	// The probe needs no matching row. Any SQLException, whatever its cause, is taken to
        	// mean the table is missing.
        	try { st.executeQuery("SELECT job_id FROM " + table + " WHERE job_id = 0"); }
			catch (SQLException e) {
				tableExists = false;
			}

           	// When dup keys are disabled, dupTableExists stays true, so no dup table is created or
           	// required.
           	dupKeySupported = Engine.props.getBoolean("bw.engine.dupKey.enabled", true);

	        if (dupKeySupported) {
	        	try { st.executeQuery("SELECT dup_id FROM " + dupTable + " WHERE dup_id = '0'"); }
				catch (SQLException e) {
					dupTableExists = false;
	    		}
			}

			st.close();

			if (!tableExists) {
		 		if (!dbPool.autoTableCreation)
			  		throw new Exception("The table " + table + " is not found. Please create the table " +
			  			"manually or enable AutoTableCreation property");

	    		if (null == s)
	    			throw new Exception("no create statement specified");

				st = db.createStatement();
				// This runs on a connection taken with getConnection(true), like the existence
				// probes above.
				try {
					st.executeUpdate(s);
				}
				finally {
					st.close();
				}
			}

			if (!dupTableExists) {
			  	if (null == dupCreateStmt)
	    			throw new Exception("no create statement specified for Duplicate Table");

				if (!dbPool.autoTableCreation)
					throw new Exception("The table " + dupTable +
						" is not found. Please create the table manually or enable AutoTableCreation property");

				st = db.createStatement();
				try {
					st.executeUpdate(dupCreateStmt);
				}
				finally {
					st.close();
				}
			}
		}
		finally {
			dbPool.releaseConnection(ce);
		}

		// Statement cache indexes are assigned only after the tables are known to exist.
		reinit();

        if (dupKeySupported && dupKeyTimeout > 0) {
        	// The default poll period is a third of the timeout, rounded up. For example, 30
        	// minutes gives (30 + 2) / 3 = 10 minutes, or 600000 ms.
        	int cleanupPeriod = Engine.props.getInt("bw.engine.dupKey.pollPeriod.minutes",  (dupKeyTimeout + 2) / 3) * 60000;
            rem = new Reminder(System.currentTimeMillis() + 1000, cleanupPeriod, Integer.MAX_VALUE,
               new HibernateDupKeyDeleter(this), JobPool.reminderQ);
        	rem.setKey("HibernateDupKeyDeleter");
		}
        // forces delete() to fail when set
        ForceFailure3 = Engine.props.getBoolean("Checkpoint.Force.Failure3", false);
    }


	public void reinit() throws Exception {
		// Each kind of cached statement gets its own index from the pool. Every connection entry
		// caches its PreparedStatement under that index, so two kinds must never share an index.
		stCacheCommitUpdate = dbPool.getCacheIndex();
		stCacheCommitInsert = dbPool.getCacheIndex();
		stCacheDeleteDelete = dbPool.getCacheIndex();
		stCacheLoadSelect = dbPool.getCacheIndex();
		stCacheDupKeyDelete = dbPool.getCacheIndex();
		stCacheChangeUpdate = dbPool.getCacheIndex();
		stCacheDupCommitInsert = dbPool.getCacheIndex();
		stCacheDupDeleteDelete = dbPool.getCacheIndex();
		stCacheDupDeleteUpdate = dbPool.getCacheIndex();
		stCachePreserveUpdate = dbPool.getCacheIndex();
	}


    /**
     * Commits changes to the database.
     *
     * @param jd		JobData instance to checkpoint.
     * @param dup		Dup key to checkpoint
     * @param closure	Instance returned from prepare operation.
     */
    public void commit(JobData jd, String dup, Object closure) throws Exception {
        JDBCConnectionEntry ce = null;
		Connection db = null;

		ce = (JDBCConnectionEntry)closure;
		db = ce.getConnection();
		try {
			// The entry is released even if the commit throws.
			db.commit();
		}
		finally{
			JDBCPoolManager.releaseConnectionEntry(ce);
		}
	}


    /**
     * Stores/updates JobData in database.
     *
     * @param jd		JobData instance to checkpoint.
     * @param dup		Dup key to checkpoint.
     * @param closure	Instead of returning a new connection for another call
     * to prepare in this transaction, this code returns the passed-in closure.
     * All work is in one connection.
     *
     * @return Returns the JDBCConnectionEntry used when no closure is passed in,
     * otherwise the passed-in closure.
     */
	public Object prepare(JobData jd, String dup, Object closure) throws Throwable {
		if (null == jd.group)
			jd.group = NULL_GROUP;

        JDBCConnectionEntry ce = null;
		Connection db = null;
		boolean retry = true;
		ByteArrayOutputStream bos = null;
		DubTextOutputStream tos = null;
		PreparedStatement st = null;
		byte[] b = null;
		String valueStr = null;
		String digtestedDupKey = null;

		ObjectOutputStream oos;

		if (textBased) {
			tos = new DubTextOutputStream();
			oos = new ObjectOutputStream(tos);
		}
		else {
			bos = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(bos);
		}

        // The job is serialized once, before the retry loop, so every retry writes the same bytes
        // or text.
        oos.writeObject(jd);
        oos.close();

        if (textBased)
			valueStr = tos.getAsString();
		else
			b = bos.toByteArray();

        int retryLimit = 50;
		BWXAResource xaResource = null;
		BWTransaction transaction = null;
		boolean cePassedIn = false;

		while (retry) {
			retry = false;
			try {
				// No connection passed in: take one from the pool
				if (closure == null) {
					ce = dbPool.getConnection("ckpt" + jd.jid, false);
				}
				else if (closure instanceof BWTransaction) {
					transaction = (BWTransaction) closure;
					// With this flag, the connection is keyed by the transaction id and attached
					// to the transaction, so all checkpoints in one XA transaction share a
					// connection.
					if(lockConnectionWithXATransaction){
						ce = dbPool.getConnection(transaction.getTransactionId(), false);
						transaction.addJDBCConnectionEntry(ce);
					}
					else{
						ce = dbPool.getConnection("ckpt" + jd.jid, false);
					}

					JDBCXAResourceWrapper res = (JDBCXAResourceWrapper)ce.getXAResource();
					if (res != null) {
						transaction.enlistResource(res);
						xaResource = (BWXAResource) res;
					}
				}
				else if (closure instanceof JDBCConnectionEntry) {
					ce = (JDBCConnectionEntry)closure;
					cePassedIn = true;
				}

				db = ce.getConnection();

				// A job that was already saved only has its data replaced. The dup key row is
				// written with the first insert only, so a key is claimed once per job.
				if (jd.saved) {
					st = ce.getCachedStatement(stCacheCommitUpdate);

					if (null == st) {
						st = db.prepareStatement("UPDATE " + table + " SET job_data = ? " + "WHERE job_id = ?");
						ce.setCachedStatement(stCacheCommitUpdate, st);
					}

					if (textBased)
						st.setString(1, valueStr);
					else
						st.setBinaryStream(1, new ByteArrayInputStream(b), b.length);

					st.setBigDecimal(2, BigDecimal.valueOf(jd.jid));
					st.executeUpdate();
				}
				else {
					st = ce.getCachedStatement(stCacheCommitInsert);

					if (null == st){
						st = db.prepareStatement("INSERT INTO " + table + " (job_id, engine_name, job_data) VALUES (?,?,?)");
						ce.setCachedStatement(stCacheCommitInsert, st);
					}

					st.setBigDecimal(1, BigDecimal.valueOf(jd.jid));
					st.setString(2, jd.group);

					if (textBased)
						st.setString(3, valueStr);
					else
						st.setBinaryStream(3, new ByteArrayInputStream(b), b.length);

					st.executeUpdate();

					if (dupKeySupported) {
						if (dup != null) {
							// dup_id is VARCHAR(32), so the key is stored as its MD5 digest: 16
							// bytes become 32 hex characters. The raw key goes into dup_data,
							// which holds at most 200 characters.
							digtestedDupKey = digestString(dup);

		                  	st = ce.getCachedStatement(stCacheDupCommitInsert);

							if (null == st){
								st = db.prepareStatement("INSERT INTO " + dupTable + " (dup_id,job_id,dup_data,creation_time,expiration_time) VALUES (?,?,?," + dateStmt + ",NULL)");
								ce.setCachedStatement(stCacheDupCommitInsert, st);
							}

							st.setString(1, digtestedDupKey);
							st.setBigDecimal(2, BigDecimal.valueOf(jd.jid));
							st.setString(3, dup);
							st.executeUpdate();
						}
					}
				}

				if (xaResource != null) {
					transaction.delistResource(xaResource, BWXAResource.getDelistResourceSuccessFlag());
				}
			}
			catch (SQLException e) {
                // Only a connection this call took itself is closed and retried, and only when the
                // pool judges it bad. The check is retryLimit-- > 0, so that allows 50 retries.
                // Passed-in connections and transaction connections are never retried here.
                if (closure == null && ce!= null && JDBCPoolManager.isBadConnection(e, ce) && retryLimit-- > 0) {
                	dbPool.closeConnection(ce);
                    retry = true;
                    continue;
                }

				PreparedStatement st2 =null;
				try {
					// a stored dup key means the failure was a duplicate job
					if (dupKeySupported && dup != null && db != null) {
						st2 = db.prepareStatement("SELECT job_id FROM " + dupTable + " WHERE dup_id = '" + digtestedDupKey + "'");
						ResultSet rs = st2.executeQuery();
	
						if (null != rs) {
							long id = 0;
							boolean rowMatch = false;

							if (rs.next()) {
								try {
									id = rs.getBigDecimal(1).longValue();
								}
								catch (Throwable t) {
									id = rs.getLong(1);
								}

								rowMatch = true;
							}
	
							rs.close();
							if (rowMatch) {
								throw new DuplicateException(id, dup);
							}
						}
					}
				}
				catch (SQLException e2){
					if (!cePassedIn) {
						dbPool.closeConnection(ce);
					}
					// delist the XA resource on failure too
                   	if (xaResource != null) {
                   		transaction.delistResource(xaResource, BWXAResource.getDelistResourceFailFlag());
                   	}
				}
				finally{
	                // With no closure, the connection came from this call. rollback() undoes the
	                // partial insert and releases the entry, so the caller gets only the
	                // exception.
	                if (closure == null) {
	            		rollback(jd, ce);
					}
					if (st2 != null) {
						try { st2.close(); } catch(Exception ignore) {}
					} 
				}

				throw e;
			}
		}

		// The caller must pass the returned entry to commit() or rollback(); both release it. A
		// passed-in closure is returned unchanged, so later calls in the same transaction keep
		// using it.
		if (closure == null)
			return ce;
		else {
			return closure;
		}
	}

	private String digestString(String dup) throws Exception {
		MessageDigest md = MessageDigest.getInstance("MD5");
		byte[] ba = dup.getBytes();
		byte[] out = md.digest(ba);
		return dumpBytes(out);
	}

	/**
	 * Each byte becomes two lowercase hex digits. For example, 5 gives "05", and -1 gives
	 * "ffffffff", cut to "ff".
	 */
	private String dumpBytes(byte[] bytes) {
		StringBuffer sb = new StringBuffer();

	    for (int i = 0; i < bytes.length; i++) {
	    	// A 16-byte digest is shorter than 32 bytes, so no newline is ever added to a dup key.
	    	if  (i%32 == 0 && i != 0) {
	    		sb.append("\n");
	    	}
			String s = Integer.toHexString(bytes[i]);

			if (s.length() < 2) {
				s = "0" + s;
			}
			
			if (s.length() > 2) {
				s = s.substring(s.length() - 2);
			}

			sb.append(s);
		}

		return sb.toString();
	}

    /**
     * Rolls back changes to the database.
     *
     * @param jd		JobData instance to checkpoint.
     * @param closure	Instance returned from prepare operation.
     */
	public void rollback(JobData jd, Object closure) throws Exception {
		// A null closure means prepare() did not hand out a connection, so there is nothing to
		// undo.
		if (closure == null)
			return;

        JDBCConnectionEntry ce = null;
		Connection db = null;

		ce = (JDBCConnectionEntry)closure;
		db = ce.getConnection();
		try {
			db.rollback();
		}
		catch (Exception ingore){
		}
		finally{
			JDBCPoolManager.releaseConnectionEntry(ce);
		}
	}


    /**
     * Has no functionality and is ignored.
     *
     * @param jd		JobData instance to checkpoint.
     * @param dup		Dup key to checkpoint.
     * @param closure	Instance to verify.
     */
	public void verify(JobData jd, String dup, Object closure) throws Throwable {
	}

    /**
     * Deletes the job's row. If a dup key is given, its row in the dup table is
     * deleted (no dup key timeout) or given an expiration time.
     *
     * @param jid		Job id
     * @param group		Group name
     * @param dupKey	Dup key (null if not using dup keys)
     * @param normal	True if job is normal, false if it is in a recovery group
     */
	public void delete(long jid, String group, String dupKey,
					boolean normal) throws Exception {
		if (null == group)
			group = NULL_GROUP;

		boolean retry = true;
        int retryLimit = 50;

        JDBCConnectionEntry ce = null;
		Connection db = null;

		while (retry) {
			retry = false;

			try {
				// This is a plain Exception, not an SQLException, so it skips the rollback and
				// retry path.
				if (ForceFailure3) {
					throw new Exception("checkpoint delete failed, ForceFailure3");
				}

				ce = dbPool.getConnection(false);
				db = ce.getConnection();

				if (dupKey != null) {
					String digtestedDupKey = digestString(dupKey);

					// With no timeout the dup row is removed together with the job, so the same
					// key is accepted again at once.
					if (dupKeyTimeout == 0) {
						PreparedStatement dupDeleteStmt = ce.getCachedStatement(stCacheDupDeleteDelete);
						if (dupDeleteStmt == null) {
							dupDeleteStmt = db.prepareStatement("DELETE FROM " + dupTable + " WHERE dup_id = ?");
							ce.setCachedStatement(stCacheDupDeleteDelete, dupDeleteStmt);
						}
						
						dupDeleteStmt.setString(1, digtestedDupKey);
						dupDeleteStmt.executeUpdate();
					}
					else {
						PreparedStatement dupUpdateStmt = ce.getCachedStatement(stCacheDupDeleteUpdate);
						if (dupUpdateStmt == null){
							dupUpdateStmt = db.prepareStatement(dupKeyUpdateStatement);
							ce.setCachedStatement(stCacheDupDeleteUpdate, dupUpdateStmt);
						}

   						// The timesten update statement takes an absolute expiration time, while
   						// the others take minutes. For example, 30 minutes gives now + 1800000 ms.
   						if (usingTimesTen)
   							dupUpdateStmt.setTimestamp(1, new Timestamp(System.currentTimeMillis() + dupKeyTimeout * 60000));
   						else
   							dupUpdateStmt.setInt(1, dupKeyTimeout);
						
						dupUpdateStmt.setString(2, digtestedDupKey);
						dupUpdateStmt.executeUpdate();
					}
				}

				// The dup row change and the job row delete share one connection and are committed
				// together at the end. An SQLException rolls both back.
				PreparedStatement st = ce.getCachedStatement(stCacheDeleteDelete);

				if (st == null) {
					st = db.prepareStatement("DELETE FROM " + table + " WHERE job_id = ? AND engine_name = ?");
					ce.setCachedStatement(stCacheDeleteDelete, st);
				}

				// Jobs in a recovery group are stored under the negated id. The delete also
				// matches engine_name, so a wrong group deletes nothing and raises no error.
				if (normal)
					st.setBigDecimal(1, BigDecimal.valueOf(jid));
				else {
					st.setBigDecimal(1, BigDecimal.valueOf(-jid));
				}

				st.setString(2, group);

				st.executeUpdate();
				db.commit();
			}
			catch (SQLException e) {
				if (db != null)
					db.rollback();
			
				if (ce != null && JDBCPoolManager.isBadConnection(e, ce) && retryLimit-- > 0) {
					retry = true;
					continue;
				}

				throw e;
			}
			finally {
				if (retry) {
					dbPool.closeConnection(ce);
				} else
					dbPool.releaseConnection(ce);
			}
		}
	}


    /**
     * Checks whether the job has stored job data in the group.
     *
     * @param jid		Job id
     * @param group		Group name
     *
     * @return True if found, false if not found or on error.
     */
    public boolean exists(long jid, String group) {
    	if (null == group)
		group = NULL_GROUP;

	Connection db = null;
	JDBCConnectionEntry ce = null;
	boolean exists = false;

	try {
   		ce = dbPool.getConnection(true);
        db = ce.getConnection();
		// Rows whose job_data is empty are skipped. Sybase tests this with datalength, the other
		// databases with IS NOT NULL. All reads below use the same predicate.
		String jdNotNull = (String)sqlStatements.get(HibernateDBConnectionPool.useDatabase + ".jobdataNotNull");
		PreparedStatement st = db.prepareStatement("SELECT job_id FROM " + table +
				" WHERE job_id = ? AND engine_name = ? AND " + jdNotNull);
		try {
			st.setBigDecimal(1, BigDecimal.valueOf(jid));
			st.setString(2, group);

			ResultSet rs = st.executeQuery();

			if (null != rs) {
                exists = rs.next();
                rs.close();
			}
		}
		finally {
			st.close();
		}
	}
	catch (Exception e) {
		// Any failure, including getting a connection, reports the job as absent.
		return false;
	}
	finally {
               if (null != db)
                       try { dbPool.releaseConnection(ce); } catch (Exception e) {}
       }

	return exists;
    }


    /**
     * Changes the group for a job.
     *
     * @param jid		Job id.
     * @param oldGroup	Old group name.
     * @param group		New group name.
     */
    public boolean changeGroup(long jid, String oldGroup, String group) throws Exception {
		if (null == group)
			group = NULL_GROUP;
		if (null == oldGroup)
			oldGroup = NULL_GROUP;

		JDBCConnectionEntry ce = dbPool.getConnection(true);
		Connection db  = ce.getConnection();
		boolean retry = true;
		boolean result = true;
        int retryLimit = 50;

		while (retry && retryLimit-- > 0) {
			retry = false;

			try {
				PreparedStatement st = ce.getCachedStatement(stCacheChangeUpdate);
	
				if (st == null) {
					String jdNotNull = (String)sqlStatements.get(HibernateDBConnectionPool.useDatabase + ".jobdataNotNull");
					st = db.prepareStatement("UPDATE " + table + " SET engine_name = ? WHERE job_id = ? AND engine_name = ? AND " + jdNotNull);
					ce.setCachedStatement(stCacheChangeUpdate, st);
				}

				st.setString(1, group);
				st.setBigDecimal(2, BigDecimal.valueOf(jid));
				st.setString(3, oldGroup);
	
				int count = st.executeUpdate();

				// A job that does not match, or that has no job data, fails with a plain
				// Exception. That exception is not retried.
				if (count == 0) {
					result = false;

					throw new Exception("changeGroup failed, job " + jid
							+ " not found in " + oldGroup);
				}
			}
			catch (SQLException e) {
                if (JDBCPoolManager.isBadConnection(e, ce) && retryLimit > 0) {
                    retry = true;
                    continue;
                }

				throw e;
			}
			finally {
				if (retry) {
					dbPool.closeConnection(ce);
					ce = dbPool.getConnection(true);
					db = ce.getConnection();
				}
				else
					dbPool.releaseConnection(ce);
			}
		}

		return result;
    }


    /**
     * Loads a single job from the database.
     *
     * @param jid		Job id
     * @param group		Group name
     * @param normal	True if job is normal, false if it is in a recovery group
     *
     * @return Returns the JobData instance for the job.
     */
	public JobData load(long jid, String group, boolean normal) throws Exception {
		if (null == group)
			group = NULL_GROUP;

		JDBCConnectionEntry ce = dbPool.getConnection(true);
		Connection db = ce.getConnection();
		JobData jd = null;

		try {
			PreparedStatement st = ce.getCachedStatement(stCacheLoadSelect);

			if (null == st) {
				String jdNotNull = (String)sqlStatements.get(HibernateDBConnectionPool.useDatabase + ".jobdataNotNull");
				st = db.prepareStatement("SELECT job_data FROM " + table + " WHERE job_id = ? AND engine_name = ? AND " + jdNotNull);
				ce.setCachedStatement(stCacheLoadSelect, st);
			}

			try {
				if (normal)
					st.setBigDecimal(1, BigDecimal.valueOf(jid));
				else {
					st.setBigDecimal(1, BigDecimal.valueOf(-jid));
				}

				st.setString(2, group);

				ResultSet rs = st.executeQuery();

				if (null != rs) {
					if (rs.next()) {
	
						ObjectInputStream ois;

						// Rows are decoded in the same TextBased mode prepare() writes in, so the
						// setting must match the one the stored rows were written with.
						if (textBased)
							ois = new ObjectInputStream(
								new DubTextInputStream(rs.getString(1)));
						else {
							// The whole column is buffered in memory, BUFSIZE bytes at a time,
							// before it is deserialized.
							InputStream is = rs.getBinaryStream(1);
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        	byte[] b = new byte[BUFSIZE];
                        	int count = 0, n;
                        	while ((n = is.read(b, 0, BUFSIZE)) != -1) {
                           		baos.write(b, 0, n);
                        		count += n;
                        	}

                        	ois = new ObjectInputStream(new ByteArrayInputStream(baos.toByteArray()));
						}

						jd = (JobData)ois.readObject();
						// The group passed in replaces the one in the serialized data. A null
						// group was mapped to NULL_GROUP above, as in the other methods.
						jd.group = group;
						ois.close();
					}

					rs.close();
				}
			}
			catch (Throwable t) {
				throw t;
			}

		}
		finally {
			dbPool.releaseConnection(ce);
		}

		return jd;
	}


    /**
     * Loads all jobs in the database.
     *
     * @return An array of JobData instances of all jobs in the database.
     */
	public JobData[] loadAllJobs() throws Exception {
		Vector v = new Vector();
		JDBCConnectionEntry ce = dbPool.getConnection(true);
		Connection db = ce.getConnection();

		try {
			Statement st = db.createStatement();

			try {
				String jdNotNull = (String)sqlStatements.get(HibernateDBConnectionPool.useDatabase + ".jobdataNotNull");
				ResultSet rs = st.executeQuery("SELECT job_data, engine_name " +
					"FROM " + table + " where " + jdNotNull);

				if (null != rs) {
					while (rs.next()) {
						ObjectInputStream ois;

						if (textBased)
							ois = new ObjectInputStream(
									new DubTextInputStream(rs.getString(1)));
						else {
							InputStream is = rs.getBinaryStream(1);
                       		ByteArrayOutputStream baos = new ByteArrayOutputStream();
                       		byte[] b = new byte[BUFSIZE];
                       		int n;
                       		while ((n = is.read(b, 0, BUFSIZE)) != -1) 
                       			baos.write(b, 0, n);

                        	ois = new ObjectInputStream(new ByteArrayInputStream(baos.toByteArray()));
						}

						JobData jd = (JobData)ois.readObject();
						// The group comes from the row itself, with surrounding blanks removed.
						// The job id inside the data is left as stored.
						jd.group = rs.getString(2).trim();
						v.addElement(jd);
						ois.close();
					}

					rs.close();
				}
			}
			finally {
				st.close();
			}
		}
		finally {
			dbPool.releaseConnection(ce);
		}

		int cnt = v.size();
		JobData[] jobs = new JobData[cnt];

		v.copyInto(jobs);

		return jobs;
	}


    /**
     * Loads all the jobs in a group.
     *
     * @param group		Group name
     *
     * @return An array of JobData instances of all jobs in a group. Returns null
     * if there are no jobs in the group.
     */
	public JobData[] loadGroup(String group) throws Exception {
		if (null == group)
			group = NULL_GROUP;

		Vector v = new Vector();
		JDBCConnectionEntry ce = dbPool.getConnection(true);
		Connection db = ce.getConnection();

		try {
			String jdNotNull = (String)sqlStatements.get(HibernateDBConnectionPool.useDatabase + ".jobdataNotNull");
			PreparedStatement st = db.prepareStatement("SELECT job_data " +
				"FROM " + table + " WHERE engine_name = ? AND " + jdNotNull);

			try {
				st.setString(1, group);
				ResultSet rs = st.executeQuery();

				if (null != rs) {
					while (rs.next()) {
						ObjectInputStream ois;
						if (textBased)
							ois = new ObjectInputStream(
								new DubTextInputStream(rs.getString(1)));
						else {
							InputStream is = rs.getBinaryStream(1);
              				ByteArrayOutputStream baos = new ByteArrayOutputStream();
              				byte[] b = new byte[BUFSIZE];
              				int n;
              				while ((n = is.read(b, 0, BUFSIZE)) != -1) 
              					baos.write(b, 0, n);

                        	ois = new ObjectInputStream(new ByteArrayInputStream(baos.toByteArray()));
						}

						JobData jd = (JobData)ois.readObject();
						jd.group = group;
						v.addElement(jd);
						ois.close();
					}

					rs.close();
				}
			}
			finally {
				st.close();
			}
		}
		finally {
			dbPool.releaseConnection(ce);
		}

		int cnt = v.size();

		// An empty group yields null, while loadAllJobs() and groupAllJobs() return an empty
		// array.
		if (0 == cnt)
			return null;

		JobData[] jobs = new JobData[cnt];
		v.copyInto(jobs);

		return jobs;
	}


    /**
     * Loads all job ids in a group.
     *
     * @param group		Group name
     * @param normal	True if job is normal, false if it is in a recovery group
     *
     * @return An array of job ids of all the jobs in a group. Returns null
     * if there are no jobs in the group.
     */
	public long[] groupJobs(String group, boolean normal) throws Exception {
		if (null == group)
		group = NULL_GROUP;

		Vector v = new Vector();
		JDBCConnectionEntry ce = dbPool.getConnection(true);
		Connection db = ce.getConnection();

		try {
			String jdNotNull = (String)sqlStatements.get(HibernateDBConnectionPool.useDatabase + ".jobdataNotNull");
			PreparedStatement st = db.prepareStatement("SELECT job_id " + "FROM " + table +
				" WHERE engine_name = ? AND " + jdNotNull);
			try {
				st.setString(1, group);
				ResultSet rs = st.executeQuery();

				if (null != rs) {
					while (rs.next()) {
						long jid;

						// If the value cannot be read as a BigDecimal, or the driver returns null
						// for it, the value is read as a long.
						try {
							jid = rs.getBigDecimal(1).longValue();
						}
						catch (Throwable t) {
							jid = rs.getLong(1);
						}

						// Normal jobs are the positive ids. Preserved jobs are the negative ids,
						// returned negated, so both lists hold positive values. An id of 0 is
						// never returned.
						if (normal) {
							if (jid > 0)
								v.addElement(new Long(jid));
						} else if (jid < 0)
							v.addElement(new Long(-jid));
					}

					rs.close();
				}
			} finally {
				st.close();
			}
		} finally {
			dbPool.releaseConnection(ce);
		}

		int cnt = v.size();

		if (0 == cnt)
		return null;

		long[] jids = new long[cnt];
		for (cnt--; cnt >= 0; cnt--)
		jids[cnt] = ((Long) v.elementAt(cnt)).longValue();

		return jids;
	}


    /**
     * Has no functionality and is ignored.
     *
     * @param group		Group name
     */
   public void validateGroup(String group) throws Exception {
    }


    /**
     * Preserves job by making job id negative (normal job).
     *
     * @param jid		Job id
     * @param group		Group name
     */
		public void preserve(long jid, String group) throws Exception {
			if (null == group)
			group = NULL_GROUP;

			boolean retry = true;
        	int retryLimit = 50;

        	JDBCConnectionEntry ce = null;
			Connection db = null;

			while (retry) {
				retry = false;

				try {
					ce = dbPool.getConnection(true);
					db = ce.getConnection();

					PreparedStatement st = ce.getCachedStatement(stCachePreserveUpdate);

					if (null == st) {
					st = db.prepareStatement("UPDATE " + table +
					" SET job_id = ? WHERE job_id = ?");
					ce.setCachedStatement(stCachePreserveUpdate, st);
					}

					// For example, preserve(7) moves row 7 to -7. The group is not used to match
					// the row.
					st.setBigDecimal(1, BigDecimal.valueOf(-jid));
					st.setBigDecimal(2, BigDecimal.valueOf(jid));

					st.executeUpdate();
				}
				catch (SQLException e) {
                	if (ce != null && JDBCPoolManager.isBadConnection(e, ce) && retryLimit-- > 0) {
                	    retry = true;
                    	continue;
                	}

					throw e;
				}
				finally {
					if (retry)
						dbPool.closeConnection(ce);
					else
					dbPool.releaseConnection(ce);
				}
			}
		}


    /**
     * Recovers job by making job id positive (recovered job).
     *
     * @param jid		Job id
     * @param group		Group name
     */
	public void recover(long jid, String group) throws Exception {
		// recover(7) calls preserve(-7), which moves row -7 back to 7.
		preserve(-jid, group);
	}


    /**
     * Gets a list of the job ids and their groups.
     *
     * @return An array of JidGroup instances that contain the job ids and groups.
     */
	public JidGroup[] groupAllJobs() throws Exception {
		Vector v = new Vector();
		JDBCConnectionEntry ce = dbPool.getConnection(true);
		Connection db = ce.getConnection();

		try {
			Statement st = db.createStatement();

			try {
				String jdNotNull = (String)sqlStatements.get(HibernateDBConnectionPool.useDatabase + ".jobdataNotNull");
				ResultSet rs = st.executeQuery("SELECT job_id, engine_name FROM " + table + " WHERE " + jdNotNull);

				if (null != rs) {
					while (rs.next()) {
						long jid = -1;

						try {
							jid = rs.getBigDecimal(1).longValue();
						}
						catch (Throwable t) {
							jid = rs.getLong(1);
						}

						String group = rs.getString(2).trim();
						v.addElement(new JidGroup(jid, group));
					}

					rs.close();
				}
			}
			finally {
				st.close();
			}
		}
		finally {
			dbPool.releaseConnection(ce);
		}

		int cnt = v.size();
		JidGroup[] jids = new JidGroup[cnt];

		v.copyInto(jids);

		return jids;
	}


    /**
     * Deletes all jobs with job data in the database table whose group does not
     * match the group parameter.
     *
     * @param safeGroup		Group name
     */
	public void cleanup(String safeGroup) throws Exception {
		JDBCConnectionEntry ce = dbPool.getConnection(true);
		Connection db = ce.getConnection();

		try {
			String jdNotNull = (String)sqlStatements.get(HibernateDBConnectionPool.useDatabase + ".jobdataNotNull");
			// Every row with job data outside safeGroup is removed. safeGroup is not mapped from
			// null.
			PreparedStatement st = db.prepareStatement("DELETE FROM " + table + " WHERE engine_name != ? " +
				"AND " + jdNotNull);

			try {
				st.setString(1, safeGroup);
				st.executeUpdate();
			}
			finally {
				st.close();
			}
		}
		finally {
			dbPool.releaseConnection(ce);
		}
	}


    /**
     * Deletes the expired rows of the duplicate key table.
     */
	public void purgeDupKeyEntries() throws Exception {
		if (!dupKeySupported || null == dupKeyDeleteStatement)
			return;

		JDBCConnectionEntry ce = dbPool.getConnection(true);
		Connection db = ce.getConnection();

		try {
			Statement st = db.createStatement();

			try {
				st.executeUpdate(dupKeyDeleteStatement);
			}
			finally {
				st.close();
			}
		}
		finally {
			dbPool.releaseConnection(ce);
		}
	}
}
