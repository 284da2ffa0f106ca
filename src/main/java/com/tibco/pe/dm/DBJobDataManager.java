/*
 * Stores serialized job checkpoints (JobData) in a JDBC table and records duplicate keys in a
 * second table. init picks per-database SQL from a "product.statement" map keyed by
 * DBConnectionPool.useDatabase, checks for both tables and creates them if needed, reserves
 * statement-cache slots through reinit, and schedules a periodic reminder for expired
 * duplicate-key rows. A save is two-phase: prepare serializes the JobData and writes it on a
 * connection left uncommitted, then commit or rollback is called with the closure prepare
 * returned. The other methods read, delete, regroup or re-sign rows (preserve/recover) on pooled
 * connections. Several of them retry up to 50 times with a fresh connection when JDBCPoolManager
 * classifies an SQLException as a bad connection.
 */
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
* The implementation of a JobData manager that stores JobData to a JDBC database.
*/
public class DBJobDataManager implements JobDataManager {
/**
 * Written to engine_name whenever a caller passes a null group, and used again in lookups so that
 * jobs saved without a group can be found.
 */
static final String NULL_GROUP = "_null";
/**
 * Chunk size used by the load methods when they copy a binary job_data stream into memory.
 */
static final int BUFSIZE = 4096;
/**
 * dateStmt is the current-time SQL expression for the active database. It is placed into the
 * duplicate-key INSERT to fill creation_time.
 */
String table, dupTable, dateStmt;
/**
 * When true, job data is serialized through DubTextOutputStream and stored and read with
 * setString/getString instead of binary streams. Every load method decodes according to this flag,
 * so it must match how the stored rows were written.
 */
boolean textBased = false;
/**
 * Created by init only when duplicate keys are enabled and the timeout is positive.
 */
Reminder rem = null;
/**
 * Resolved in init: the update statement is set only for a non-zero timeout, and the delete
 * statement only for a positive one. purgeDupKeyEntries does nothing while the delete statement is
 * null.
 */
String dupKeyUpdateStatement, dupKeyDeleteStatement;

/**
 * A map of SQL statement keys to statements.  Keys are named according to
 * a 'database product'.statementType correspondences.  e.g. "oracle.create".
 * Some of these can also be defined by properties.
 */
Hashtable sqlStatements = new Hashtable();
/**
 * Minutes; init replaces this value with bw.engine.dupKey.timeout.minutes.
 */
int dupKeyTimeout = 30;

// Statement cache indices.
int stCacheCommitUpdate, stCacheCommitInsert, stCacheDeleteDelete, stCacheLoadSelect,
  stCacheDupKeyDelete, stCacheChangeUpdate, stCacheDupCommitInsert, stCacheDupDeleteDelete,
  stCacheDupDeleteUpdate, stCachePreserveUpdate;

/**
 * Set in init from bw.engine.dupKey.enabled (default true). When false, the duplicate table is
 * neither probed nor created, prepare inserts no key rows, and no purge reminder is scheduled.
 */
boolean dupKeySupported = false;
/**
 * TimesTen's dupKeyUpdate binds an absolute expiration timestamp rather than a minute count, so
 * delete binds a Timestamp when this is set.
 */
boolean usingTimesTen = false;
/**
 * Static, so a value set by any instance's init applies to all. When true, every delete throws
 * before it touches the database.
 */
static boolean ForceFailure3 = false;
/**
 * When true, prepare under a BWTransaction takes the connection keyed by the transaction id and
 * registers it with the transaction, so checkpoints in one transaction use that connection rather
 * than a per-job one.
 */
protected boolean lockConnectionWithXATransaction = false;

/**
 * Initialize the DBJobDataManager.
 */
public void init(EngineProperties props) throws Exception {
    // Read from plugin properties, not from the EngineProperties passed in.
    lockConnectionWithXATransaction = PluginProperties.getBoolean("bw.plugin.transaction.xa.lock.connection", false);
    table = props.getProperty("Table");
    dupTable = props.getProperty("DupTable");
    textBased = props.getBoolean("TextBased", false);
    // Becomes the VARCHAR length of engine_name in every default create statement.
    String engineNameMaxLength = Engine.props.getString("Engine.Name.MaxLength", "128");

    // Without a Table property the job table is named "job".
    if (null == table) table = "job";

    // Statements are keyed as "dbproduct.statementname". E.g. "oracle.create"
    String[] defaultStatements = {
	"sqlserver.jobdataNotNull", "job_data IS NOT NULL",
	"sqlserver.date", "getDate()",
	"sqlserver.create", 
		"CREATE TABLE " + table + " (job_id numeric(20,0) PRIMARY KEY, engine_name VARCHAR(" + engineNameMaxLength + ") NOT NULL, job_data IMAGE NULL)",
	"sqlserver.dupTablecreate", 
		"CREATE TABLE " + dupTable + " (dup_id VARCHAR(32) PRIMARY KEY, job_id numeric(20,0),dup_data VARCHAR(200), creation_time SMALLDATETIME NULL, expiration_time SMALLDATETIME NULL)",
	"sqlserver.dupKeyDelete",
		"DELETE FROM " + dupTable + " WHERE expiration_time IS NOT NULL AND DATEDIFF(ss, expiration_time, getDate()) > 0",
	"sqlserver.dupKeyUpdate",
		"UPDATE " + dupTable + " SET expiration_time = DATEADD(ss, ?*60, getDate()) WHERE dup_id = ?",

	"sybase.jobdataNotNull", "datalength(job_data) != 0",
	"sybase.date", "getDate()",
	"sybase.create", 
		"CREATE TABLE " + table + " (job_id numeric(20,0) PRIMARY KEY, engine_name VARCHAR(" + engineNameMaxLength + ") NOT NULL, job_data IMAGE NULL)",
	"sybase.dupTablecreate", 
		"CREATE TABLE " + dupTable + " (dup_id VARCHAR(32) PRIMARY KEY, job_id numeric(20,0),dup_data VARCHAR(200), creation_time SMALLDATETIME NULL, expiration_time SMALLDATETIME NULL)",
	"sybase.dupKeyDelete",
		"DELETE FROM " + dupTable + " WHERE datalength(expiration_time) != 0 AND DATEDIFF(ss, expiration_time, getDate()) > 0",
	"sybase.dupKeyUpdate",
		"UPDATE " + dupTable + " SET expiration_time = DATEADD(ss, ?*60, getDate()) WHERE dup_id = ?",

	"oracle.jobdataNotNull", "job_data IS NOT NULL",
	"oracle.date", "sysdate",
	"oracle.create",
		"CREATE TABLE " + table + " (job_id numeric(20,0) PRIMARY KEY, engine_name VARCHAR(" + engineNameMaxLength + ") NOT NULL, job_data LONG RAW NULL)",
	"oracle.dupTablecreate",
		"CREATE TABLE " + dupTable + " (dup_id VARCHAR(32) PRIMARY KEY, job_id numeric(20,0),dup_data VARCHAR(200), creation_time DATE NULL, expiration_time DATE NULL)",
	"oracle.dupKeyDelete",
		"DELETE FROM " + dupTable + " WHERE expiration_time IS NOT NULL AND sysdate - expiration_time > 0",
	"oracle.dupKeyUpdate",
		"UPDATE " + dupTable + " SET expiration_time = sysdate + (?/1440) WHERE dup_id = ?",

	"db2.jobdataNotNull", "job_data IS NOT NULL",
	"db2.date", "CURRENT TIMESTAMP",
	"db2.create", 
		"CREATE TABLE " + table + " (job_id numeric(20,0) PRIMARY KEY NOT NULL, engine_name VARCHAR(" + engineNameMaxLength + ") NOT NULL, job_data BLOB(2G) NOT LOGGED)",
	"db2.dupTablecreate", 
		"CREATE TABLE " + dupTable + " (dup_id VARCHAR(32) PRIMARY KEY NOT NULL, job_id numeric(20,0),dup_data VARCHAR(200), creation_time TIMESTAMP, expiration_time TIMESTAMP)",
	"db2.dupKeyDelete",
		"DELETE FROM " + dupTable + " WHERE expiration_time IS NOT NULL AND CURRENT TIMESTAMP - expiration_time > 0",
	"db2.dupKeyUpdate",
		"UPDATE " + dupTable + " SET expiration_time = CURRENT TIMESTAMP + ? MINUTE WHERE dup_id = ?",

	"timesten.jobdataNotNull", "job_data IS NOT NULL",
	"timesten.date", "sysdate",
	"timesten.create",
		"CREATE TABLE " + table + " (job_id numeric(20,0) PRIMARY KEY, engine_name VARCHAR(" + engineNameMaxLength + ") NOT NULL, job_data VARBINARY(4194304) NULL)",
	"timesten.dupTablecreate", 
		"CREATE TABLE " + dupTable + " (dup_id VARCHAR(32) PRIMARY KEY, job_id numeric(20,0),dup_data VARCHAR(200), creation_time TIMESTAMP NULL, expiration_time TIMESTAMP NULL)",
	"timesten.dupKeyDelete",
		"DELETE FROM " + dupTable + " WHERE expiration_time IS NOT NULL AND sysdate > expiration_time",
	"timesten.dupKeyUpdate",
		"UPDATE " + dupTable + " SET expiration_time = ? WHERE dup_id = ?",

	"mysql.jobdataNotNull", "job_data IS NOT NULL",
	"mysql.date", "CURRENT_TIMESTAMP",
	"mysql.create", 
		"CREATE TABLE " + table + " (job_id numeric(20,0) PRIMARY KEY, engine_name VARCHAR(" + engineNameMaxLength + ") NOT NULL, job_data BLOB NULL)",
	"mysql.dupTablecreate", 
		"CREATE TABLE " + dupTable + " (dup_id VARCHAR(32) PRIMARY KEY, job_id numeric(20,0),dup_data VARCHAR(200), creation_time TIMESTAMP NULL, expiration_time TIMESTAMP NULL)",
	"mysql.dupKeyDelete",
		"DELETE FROM " + dupTable + " WHERE expiration_time IS NOT NULL AND CURRENT_TIMESTAMP - expiration_time > 0",
	"mysql.dupKeyUpdate",
		"UPDATE " + dupTable + " SET expiration_time = DATE_ADD(CURRENT_TIMESTAMP, INTERVAL ? MINUTE) WHERE dup_id = ?",
    };

    // The array alternates key and statement, so it is walked two at a time; e.g. index 0
    // "sqlserver.jobdataNotNull" maps to index 1 "job_data IS NOT NULL".
    for (int i=0; i<defaultStatements.length; i+=2)
	sqlStatements.put(defaultStatements[i], defaultStatements[i+1]);


    // Check if a 'create' statement is defined by the EngineProperties. If so, then is overrides the
    // default statement. Otherwise, we will use the default for the database. 

    String createStmt = props.getProperty("CreateStatement");

    // A missing or empty CreateStatement falls back to the product default. That default is null
    // for a product with no entry, which only causes an error if the table has to be created.
    if (null == createStmt || createStmt.length() < 1)
	createStmt = (String)sqlStatements.get(DBConnectionPool.useDatabase + ".create");

    // Null when useDatabase has no ".date" entry; the value is concatenated into the duplicate-key
    // INSERT built in prepare.
    dateStmt = (String)sqlStatements.get(DBConnectionPool.useDatabase + ".date");
    if ("timesten".equals(DBConnectionPool.useDatabase))
	usingTimesTen = true;

    // Duplicate keys
    String dupCreateStmt = props.getProperty("DupCreateStatement");
    // The same fallback rule as for the job table's create statement.
    if (dupCreateStmt == null || dupCreateStmt.length() < 1)
	dupCreateStmt = (String)sqlStatements.get(DBConnectionPool.useDatabase + ".dupTablecreate");

    // If dupKeyTimeout is 0, dupKey entries are deleted together with the job.
    // Otherwise their expiration time is set to that many minutes ahead, and
    // a positive value also enables the periodic cleanup of expired entries.
    dupKeyTimeout = Engine.props.getInt("bw.engine.dupKey.timeout.minutes", 30);

    // A negative timeout still sets the update statement used by delete, but skips the delete
    // statement, so no purge runs.
    if (dupKeyTimeout != 0) {
	dupKeyUpdateStatement = props.getProperty("DupKeyUpdateStatement");
	// Unlike the create statements, a property that is present but empty is kept as is; only an
	// absent property falls back to the default.
	if (null == dupKeyUpdateStatement) {
	    dupKeyUpdateStatement = (String)sqlStatements.get(DBConnectionPool.useDatabase + ".dupKeyUpdate");
	    if (null == dupKeyUpdateStatement)
		throw new Exception ("DBJobDataManager: no dupKey update statement specified");
	}
	if (dupKeyTimeout > 0) {
	    dupKeyDeleteStatement = props.getProperty("DupKeyDeleteStatement");
	    if (null == dupKeyDeleteStatement) {
		dupKeyDeleteStatement = (String)sqlStatements.get(DBConnectionPool.useDatabase + ".dupKeyDelete");
		if (null == dupKeyDeleteStatement)
		    throw new Exception ("DBJobDataManager: no dupKey delete statement specified");
	    }
	}
    }

    // Grab a connection from the pool; use it to see if we need to create
    // the table or not. 
    JDBCConnectionEntry ce = DBConnectionPool.getConnection(true);
    Connection db = ce.getConnection();
    try
    {
	Statement st = db.createStatement();
	boolean tableExists = true;
	boolean dupTableExists = true;
	try {
	    // Existence probe: any SQLException from this query is taken to mean the table is missing,
	    // not only a missing-table error.
	    st.executeQuery("SELECT job_id FROM " + table + " WHERE job_id = 0");
	} catch (SQLException e) {
	    tableExists = false;
	}

	// If duplicate keys are to be checked before process starts, it will verify table exists
	dupKeySupported = Engine.props.getBoolean("bw.engine.dupKey.enabled", true);
	if (dupKeySupported) {
	    try {
		st.executeQuery("SELECT dup_id FROM " + dupTable + " WHERE dup_id = '0'");
	    } catch (SQLException e) {
		dupTableExists = false;
	    }
	}
	// The probe statement is closed before any DDL; each CREATE runs on a new statement closed in
	// its own finally.
	st.close();

	// For the job table the AutoTableCreation check comes before the null-statement check. For the
	// duplicate table the order is reversed, which decides which error is reported when both
	// apply.
	if (! tableExists) {
	    // The table doesn't exist; but do we have SQL with which to
	    // create it, and if so, is the auto-table creation enabled?
	    if (! DBConnectionPool.autoTableCreation) {
		String errorMsg = "The table " + table + " is not found. Please create the table manually or enable AutoTableCreation property";
		throw new Exception(errorMsg);
	    }
	    if (null == createStmt)
		throw new Exception("no create statement specified");
	    st = db.createStatement();
	    try {
		st.executeUpdate(createStmt);
	    } finally {
		st.close();
	    }
	}
    	if (!dupTableExists) {
	if(dupCreateStmt == null)
		throw new Exception("no create statement specified for Duplicate Table");

	if(!DBConnectionPool.autoTableCreation) {
		String error = "The table "+dupTable+" is not found. Please create the table manually or enable AutoTableCreation property";
		throw new Exception(error);
		}

	st = db.createStatement();
	try {
	    st.executeUpdate(dupCreateStmt);
	} finally {
	    st.close();
	}
	}
    }
    finally
    {
	// Runs in finally, so the connection goes back to the pool even when a probe, a create or a
	// check throws.
	DBConnectionPool.releaseConnection(ce);
    }
    // Cache slot indices must be assigned before any method calls getCachedStatement with them.
    reinit();

    // (dupKeyTimeout + 2) / 3 is the timeout divided by three, rounded up; the default 30 minutes
    // gives a 10-minute period, i.e. 600000 ms. A poll-period property is also in minutes and is
    // converted to milliseconds.
    if (dupKeySupported && dupKeyTimeout > 0) {
	// duplicate key cleanup reminder, default is every (dupKeyTimeout + 2) / 3 minutes
	int cleanupPeriod = Engine.props.getInt("bw.engine.dupKey.pollPeriod.minutes",
	    (dupKeyTimeout + 2) / 3) * 60 * 1000;
	    // First run one second from now, then every cleanupPeriod ms, up to Integer.MAX_VALUE
	    // times, on JobPool.reminderQ; this manager is handed to the DupKeyDeleter.
	    rem = new Reminder(System.currentTimeMillis() + 1000,
		    cleanupPeriod, Integer.MAX_VALUE,
		    new DupKeyDeleter(this), JobPool.reminderQ);
	    rem.setKey("DupKeyDeleter");
    }

    // Set last, after the tables exist and the reminder is scheduled.
    ForceFailure3 = Engine.props.getBoolean("Checkpoint.Force.Failure3", false);
}

/**
 * Takes ten slot indices from DBConnectionPool, one for each statement this class caches on a
 * JDBCConnectionEntry. Each method stores and looks up its PreparedStatement under its own index,
 * so two kinds of SQL never share a slot.
 */
public void reinit() throws Exception
{
    stCacheCommitUpdate = DBConnectionPool.getCacheIndex();
    stCacheCommitInsert = DBConnectionPool.getCacheIndex();
    stCacheDeleteDelete = DBConnectionPool.getCacheIndex();
    stCacheLoadSelect = DBConnectionPool.getCacheIndex();
    stCacheDupKeyDelete = DBConnectionPool.getCacheIndex();
    stCacheChangeUpdate = DBConnectionPool.getCacheIndex();
    stCacheDupCommitInsert = DBConnectionPool.getCacheIndex();
    stCacheDupDeleteDelete = DBConnectionPool.getCacheIndex();
    stCacheDupDeleteUpdate = DBConnectionPool.getCacheIndex();
    stCachePreserveUpdate = DBConnectionPool.getCacheIndex();
}

/**
 * Commit a prepared operation
 */
public void commit(JobData jd, String dup, Object closure) throws Exception {
    JDBCConnectionEntry ce = null;
    Connection db = null;

    // The closure must be the JDBCConnectionEntry returned by prepare when prepare got a null
    // closure; any other object fails this cast.
    ce = (JDBCConnectionEntry)closure;
    db = ce.getConnection();
    try
    {
	// Makes permanent the job row and any duplicate-key row that prepare wrote on this connection.
	db.commit();
    }
    finally
    {
        // The entry is released even if commit throws, so a failed commit does not keep the
        // connection.
        JDBCPoolManager.releaseConnectionEntry(ce);
    }
}

/**
 * Prepare a saved operation. An object may be returned that will
 * be supplied as the closure when a commit or rollback is done.
 */
public Object prepare(JobData jd, String dup, Object closure) throws Throwable
{
    // engine_name is declared NOT NULL, so a missing group is stored as "_null". Every method that
    // takes a group applies the same mapping.
    if (null == jd.group)
	jd.group = NULL_GROUP;

    JDBCConnectionEntry ce = null;
    Connection db = null;
    boolean retry = true;
    ByteArrayOutputStream bos = null;
    DubTextOutputStream tos = null;
    PreparedStatement st = null;
    byte[] bytes = null;
    String valueStr = null;
    String digtestedDupKey = null;
    ObjectOutputStream oos;

    // The JobData is serialized once, before the retry loop, so each retry binds the same bytes or
    // string.
    if ( textBased == true ) {
	tos = new DubTextOutputStream();
	oos = new ObjectOutputStream(tos);
    } else {
	bos = new ByteArrayOutputStream();
	oos = new ObjectOutputStream(bos);
    }

    oos.writeObject(jd);
    // Closing the ObjectOutputStream flushes it, so the buffer holds the complete stream before it
    // is read out.
    oos.close();
    if ( textBased == true ) {
	valueStr = tos.getAsString();
    } else {
	 bytes = bos.toByteArray();
    }

    // Up to 50 extra attempts on bad connections; the catch below allows them only when no closure
    // was given.
    int retryLimit = 50;
    BWXAResource xaResource = null;
    BWTransaction transaction = null;
    boolean cePassedIn = false;
    // The loop body runs once unless the catch sets retry and continues.
    while (retry)
    {
        retry = false;

	try
	{
	    // Three cases: a null closure takes a pool connection keyed by "ckpt" + jid and hands it
	    // back to the caller. A BWTransaction enlists the connection's XA resource. A
	    // JDBCConnectionEntry reuses the caller's connection as is.
	    if (closure == null) {
	    	ce = DBConnectionPool.getConnection("ckpt"+jd.jid, false);
	    	} 
 		else if (closure instanceof BWTransaction) {
				transaction = (BWTransaction) closure;
				if(lockConnectionWithXATransaction) {
 					ce = DBConnectionPool.getConnection(transaction.getTransactionId(), false);
					transaction.addJDBCConnectionEntry(ce);
				} else {
		    		ce = DBConnectionPool.getConnection("ckpt"+jd.jid, false);
		    	}
 				// The XA resource is enlisted before the writes and delisted with the success flag
 				// after them, so both writes belong to the transaction.
 				JDBCXAResourceWrapper res = (JDBCXAResourceWrapper)ce.getXAResource();
 				if (res != null) {
 					transaction.enlistResource(res);
 					xaResource = (BWXAResource) res;
 				}
			} else if (closure instanceof JDBCConnectionEntry){
				ce = (JDBCConnectionEntry)closure;
				cePassedIn = true;
			}
	    db = ce.getConnection();

	    // A job already saved gets its job_data replaced by job_id alone. A first save inserts the
	    // row with its group, and only this path records the duplicate key, so a key is registered
	    // once per job.
	    if (jd.saved)
	    {
		st = ce.getCachedStatement(stCacheCommitUpdate);
		if (null == st)
		{
		    st = db.prepareStatement("UPDATE " + table + " SET job_data = ? WHERE job_id = ?");
		    ce.setCachedStatement(stCacheCommitUpdate, st);
		}
	    	if ( textBased == true) {
		    st.setString(1, valueStr);
	    	} else {
		    st.setBinaryStream(1, new ByteArrayInputStream(bytes), bytes.length);
		}
                // job_id is numeric(20,0), so the long id is bound as a BigDecimal here and in
                // every other statement.
                st.setBigDecimal(2, BigDecimal.valueOf(jd.jid));
		st.executeUpdate(); 
	    }
	    else
	    {
		st = ce.getCachedStatement(stCacheCommitInsert);
		if (null == st)
		{
		    st = db.prepareStatement("INSERT INTO " + table + " (job_id, engine_name, job_data) VALUES (?,?,?)");
		    ce.setCachedStatement(stCacheCommitInsert, st);
		}
                st.setBigDecimal(1, BigDecimal.valueOf(jd.jid));
		st.setString(2, jd.group);
	    	if ( textBased == true) {
		    st.setString(3, valueStr);
	    	} else {
		    st.setBinaryStream(3, new ByteArrayInputStream(bytes), bytes.length);
		}
		st.executeUpdate();

		// dup_id is the 32-character hex MD5 of dup and is the table's primary key, so a second
		// job with the same key makes this INSERT fail. expiration_time starts as NULL and is only
		// set, or the row deleted, when the job is deleted.
		if (dupKeySupported && dup != null) 
		{
		    digtestedDupKey = digestString(dup); 
		    st = ce.getCachedStatement(stCacheDupCommitInsert);
                    if (null == st)
                    {
                        st = db.prepareStatement("INSERT INTO " + dupTable + " (dup_id,job_id,dup_data,creation_time,expiration_time) VALUES (?,?,?," + dateStmt + ",NULL)");
                        ce.setCachedStatement(stCacheDupCommitInsert, st);
                    }
		    st.setString(1, digtestedDupKey);
		    st.setBigDecimal(2, BigDecimal.valueOf(jd.jid));

		    // The raw key is kept in dup_data so that it can be read back; only the digest is used
		    // for matching.
		    st.setString(3, dup);

		    st.executeUpdate();
		}
	    }

		if (xaResource != null){
			transaction.delistResource(xaResource, BWXAResource.getDelistResourceSuccessFlag());
		}
		
	} catch (SQLException e)
	{
	    // Retrying is allowed only without a closure, because a caller's connection or transaction
	    // cannot be swapped. The bad connection is closed and the next pass fetches a new one; the
	    // post-decrement allows 50 retries.
	    if (closure == null && ce != null && JDBCPoolManager.isBadConnection(e, ce) && retryLimit-- > 0)
	    {
		DBConnectionPool.closeConnection(ce);
		retry = true;
		continue;
	    }	

	    // Reached when the failure is not a retriable bad connection; the job-table error may come
	    // from a duplicate key.
	    PreparedStatement st2 = null;
	    try
	    {
		if (dupKeySupported && dup != null && db != null)
		{
		    // The INSERT may have failed on a duplicate key; look the
		    // key up so that a DuplicateException can be reported.

		    st2 = db.prepareStatement("SELECT job_id FROM " + dupTable + " WHERE dup_id = '"+digtestedDupKey+"'");
		    ResultSet rs = st2.executeQuery();
		    if (null != rs)
		    {
		    	long id = 0;
		    	boolean rowMatch = false;
	     	 	// Only the first matching row is used. If reading job_id as a BigDecimal throws,
	     	 	// including a NullPointerException on a null value, getLong is tried instead.
	     	 	if (rs.next())
	     	 	{
		    	    try {
		    		id = rs.getBigDecimal(1).longValue();
		    	    } catch (Throwable t) {
		    		id = rs.getLong(1);
		    	    }
		    	    rowMatch = true;
		    	}
	   	 	rs.close();

	    	 	// Carries the id of the job that already holds the key, plus the raw key. It is
	    	 	// thrown inside the try, so it skips the SQLException catch, still runs the
	    	 	// rollback in finally, and replaces e. Without a matching row, control falls
	    	 	// through to rethrow e.
	    	 	if (rowMatch)
	    	 	    throw new DuplicateException(id, dup);
		    }
	        }
	    }
	    catch (SQLException e2)
	    {
		/* consume this exception */
		if (!cePassedIn)
		    DBConnectionPool.closeConnection(ce);
		// Runs only when the duplicate lookup itself fails: the connection is closed unless the
		// caller supplied it, and the XA resource is delisted with the fail flag.
		if (xaResource != null){
			transaction.delistResource(xaResource, BWXAResource.getDelistResourceFailFlag());
		}
	    }
	    finally
	    {
		// Roll back so the lock on the job_id primary key is released.
		if ( closure == null ) {
		    // rollback also releases the entry to the pool, so after a failure the caller never
		    // receives this connection.
		    rollback(jd, ce);
		}
		if (st2 != null)
		{
		    try { st2.close(); } catch (Exception e4) { }
		}
	    }

	    // The original SQLException is rethrown unless a DuplicateException has already replaced
	    // it.
	    throw e;
	}
    }

    // Without a closure the caller gets the connection entry holding the uncommitted writes and
    // must pass it to commit or rollback; otherwise the caller's own closure is returned
    // unchanged.
    if (closure == null)
	return ce;

    return closure;
}

//Digest(MD5) a string. Then convert the digested bytes to a Hex String
private String digestString(String dup) throws Exception {
	// Digests 'dup'
  	MessageDigest md = MessageDigest.getInstance("MD5"); 
  	// The key is turned into bytes with the platform's default charset before hashing.
  	byte[] ba = dup.getBytes(); 
  	// MD5 gives 16 bytes, which dumpBytes turns into 32 hex characters, the width of the dup_id
  	// column.
  	byte[] out = md.digest(ba);     

	return dumpBytes(out);
}

// Convert the bytes into HexString
private String dumpBytes(byte[] bytes)
{
	StringBuffer sb = new StringBuffer(); 
		for (int i = 0; i < bytes.length; ++i) {
		// A line break would be added every 32 bytes; a 16-byte MD5 digest never reaches this.
		if (i%32 == 0 && i != 0)
		    sb.append("\n");
		// Integer.toHexString sign-extends negative bytes: (byte)0xAB gives "ffffffab" and is cut
		// to its last two characters "ab", while 0x05 gives "5" and is padded to "05".
		String s = Integer.toHexString(bytes[i]);
		if (s.length() < 2)
		    s = "0"+s;
		if (s.length() > 2)
		    s = s.substring(s.length()-2);
		sb.append(s); 
		} 
	return sb.toString();
}
/**
 * Rollback a prepared save operation.
 */
public void rollback(JobData jd, Object closure) throws Exception
{
    // A null closure means prepare holds no connection for the caller, so there is nothing to undo
    // or release.
    if (closure == null)
	return;

    JDBCConnectionEntry ce = null;
    Connection db = null;

    ce = (JDBCConnectionEntry)closure;
    db = ce.getConnection();
    try
    {
	// Rollback errors are swallowed so that the release in finally still runs.
	db.rollback();
    }
    catch (Exception e)
    {
	/* should consume this exception */
    }
    finally
    {
        // The same release path as commit, so the prepare/commit/rollback cycle always returns the
        // connection through JDBCPoolManager.
        JDBCPoolManager.releaseConnectionEntry(ce);
    }
}

/**
 * Verify a prepared operation continues to hold. 
 */
public void verify(JobData jd, String dup, Object closure) throws Throwable {
}

/**
 * Delete JobData
 */
public void delete(long jid, String group, String dupKey, boolean normal) throws Exception
{
    if (null == group)
	group = NULL_GROUP;

    boolean retry = true;
    int retryLimit = 50;
    JDBCConnectionEntry ce = null;
    Connection db = null;

    while (retry)
    {
	retry = false;

	try
	{
	    // A plain Exception is not caught by the SQLException handler, so this forced failure is
	    // never retried.
	    if (ForceFailure3)
		throw new Exception("checkpoint delete failed, ForceFailure3");
	    // Each pass takes a new pool connection; a bad one is closed in finally before the next
	    // pass.
	    ce = DBConnectionPool.getConnection(false);
	    db = ce.getConnection();

	    // The duplicate-key change and the job-row delete run on one connection and are committed
	    // together below.
	    if (dupKey != null)
	    {
		String digtestedDupKey = digestString(dupKey);
		// With a zero timeout the key row is removed now. Otherwise it gets an expiration time and
		// stays until a purge removes it; until then prepare still reports the key as a duplicate.
		if (dupKeyTimeout == 0) 
		{
		    PreparedStatement dupDeleteStmt = 
			ce.getCachedStatement(stCacheDupDeleteDelete);
		    if (dupDeleteStmt == null)
		    {
			dupDeleteStmt = 
			    db.prepareStatement("DELETE FROM "+dupTable+" WHERE dup_id = ?");
			ce.setCachedStatement(stCacheDupDeleteDelete, dupDeleteStmt);
		    }
		    dupDeleteStmt.setString(1, digtestedDupKey);
		    dupDeleteStmt.executeUpdate();
		} 
		else 
		{
     	    		PreparedStatement dupUpdateStmt =
			ce.getCachedStatement(stCacheDupDeleteUpdate);
		    if (dupUpdateStmt == null)
		    {
			dupUpdateStmt = 
			    db.prepareStatement(dupKeyUpdateStatement);
			ce.setCachedStatement(stCacheDupDeleteUpdate, dupUpdateStmt);
		    }
		    
		    // TimesTen binds an absolute time: a 30-minute timeout gives now plus 1,800,000 ms.
		    // The other products bind 30, and their SQL adds it; Oracle, for example, adds 30/1440
		    // of a day.
		    if (usingTimesTen) {
			dupUpdateStmt.setTimestamp(1, 
			    new Timestamp(System.currentTimeMillis()+ (dupKeyTimeout * 60000)));
		    } else {
			dupUpdateStmt.setInt(1, dupKeyTimeout);
		    }
		    dupUpdateStmt.setString(2, digtestedDupKey);

		    dupUpdateStmt.executeUpdate();
		}
	    }

	    PreparedStatement st = 
		ce.getCachedStatement(stCacheDeleteDelete);
	    if (st == null)
	    {
		st = db.prepareStatement("DELETE FROM " + table + " WHERE job_id = ? AND engine_name = ?");
		ce.setCachedStatement(stCacheDeleteDelete, st);
	    }
	
	    // A non-normal delete targets the negated id that preserve writes; e.g. jid 42 with normal
	    // false deletes the row with job_id -42 in this group.
	    if (normal)
	    {
                st.setBigDecimal(1, BigDecimal.valueOf(jid));
	    }
	    else
	    {
                st.setBigDecimal(1, BigDecimal.valueOf(-jid));
	    }
	    st.setString(2, group);
	    st.executeUpdate();

	    // One commit covers both statements, so the key update and the job delete succeed or fail
	    // together.
	    db.commit();
	}
	catch (SQLException e)
	{
	    // Rolled back before deciding whether to retry, so a key change already made on this
	    // connection is undone.
	    if (db != null)
		db.rollback();
	    // Unlike prepare, retries do not depend on a closure: every pass starts on a new
	    // connection.
	    if (ce != null && JDBCPoolManager.isBadConnection(e, ce) && retryLimit-- > 0)
	    {
		retry = true;
		continue;
	    }
	    throw e;
	}
    	finally
    	{
	    // This finally also runs on continue. When a retry is pending the bad connection is
	    // closed; otherwise, on success or on a rethrow, it is released to the pool.
	    if (retry)
		DBConnectionPool.closeConnection(ce);
	    else
		DBConnectionPool.releaseConnection(ce);
    	}
    }
}

/**
 * Return true if JobData exists for a particular jid + group combination.
 */
public boolean exists(long jid, String group)
{
    Connection db = null;
    JDBCConnectionEntry ce = null;
    boolean exists = false;

    if (null == group)
	group = NULL_GROUP;

    try
    {
	ce = DBConnectionPool.getConnection(true);
	db = ce.getConnection();
	PreparedStatement st = null;
	try
	{
	    // The per-database fragment excludes rows without job data; the sybase key tests
	    // datalength instead of IS NOT NULL.
	    String jdNotNull = (String)sqlStatements.get(DBConnectionPool.useDatabase + ".jobdataNotNull");
	    // The id is placed in the SQL text as a quoted literal, while the group is bound as a
	    // parameter.
	    st = db.prepareStatement("SELECT job_id FROM " + table + " WHERE job_id = '" + jid + "'" + " AND engine_name = ? AND " + jdNotNull);
	    st.setString(1, group);
	    ResultSet rs = st.executeQuery();
	    if (null != rs)
	    {
	        exists = rs.next();
		rs.close();
	    }
	}
	finally
	{
	    if (st != null)
		st.close();
	}
    }
    catch (Exception e)
    {
	// Any failure, including failing to get a connection, is reported as false instead of being
	// thrown.
	exists = false;
    }
    finally
    {
	// The connection is released only if one was obtained; release errors are ignored so the
	// method can still return.
	if (null != db)
	{
	    try { DBConnectionPool.releaseConnection(ce); } catch (Exception e2) { }
	}
    }

    return exists;
}

/**
 * Change the group for a particular JobData entry
 */
public boolean changeGroup(long jid, String oldGroup, String group) throws Exception
{
    if (null == group)
	group = NULL_GROUP;
    if (null == oldGroup)
	oldGroup = NULL_GROUP;

    JDBCConnectionEntry ce = null;
    Connection db = null;

    boolean retry = true;
    boolean result = true;
    int retryLimit = 50;

    // The loop condition decrements retryLimit on each pass, and the catch checks it without
    // decrementing, so there are at most 50 attempts in total: after the 50th pass the limit is 0
    // and the error is rethrown.
    while (retry && (retryLimit-- > 0))
    {
	retry = false;

	try
	{
	    ce = DBConnectionPool.getConnection(true);
	    db = ce.getConnection();
	    PreparedStatement st =
		ce.getCachedStatement(stCacheChangeUpdate);
	    if (st == null)
	    {
		String jdNotNull = (String)sqlStatements.get(DBConnectionPool.useDatabase + ".jobdataNotNull");
		// Only a row that still holds job data and is currently in oldGroup is moved.
		st = db.prepareStatement("UPDATE " + table + " SET engine_name = ? WHERE job_id = ? AND engine_name = ? AND " + jdNotNull);
		ce.setCachedStatement(stCacheChangeUpdate, st);
	    }
	    st.setString(1, group);
            st.setBigDecimal(2, BigDecimal.valueOf(jid));
	    st.setString(3, oldGroup);

	    int count = st.executeUpdate();
	    // No matching row raises a plain Exception, which the SQLException handler does not retry.
	    // On success the method returns true.
	    if (count == 0)
	    {
		result = false;
		throw new Exception("changeGroup failed, job "+jid+" not found in "+oldGroup);
	    }
	}
	catch (SQLException e)
	{
	    if (null != ce && JDBCPoolManager.isBadConnection(e, ce) && retryLimit > 0)
	    {
		retry = true;
		continue;
	    }
	    throw e;
	}
    	finally
    	{
	    // The same close-or-release rule as delete: a pending retry discards the connection,
	    // anything else returns it.
	    if (retry)
		DBConnectionPool.closeConnection(ce);
	    else
		DBConnectionPool.releaseConnection(ce);
    	}
    }
    return result;
}

/**
 * Load a JobData entry from the database.
 */
public JobData load(long jid, String group, boolean normal) throws Exception
{
    if (null == group)
	group = NULL_GROUP;

    JDBCConnectionEntry ce = DBConnectionPool.getConnection(true);
    Connection db = ce.getConnection();
    
    JobData jd = null;
    try
    {        
	PreparedStatement st = ce.getCachedStatement(stCacheLoadSelect);
	if (null == st)
	{
	    String jdNotNull = (String)sqlStatements.get(DBConnectionPool.useDatabase + ".jobdataNotNull");
	    st = db.prepareStatement("SELECT job_data FROM " + table + " WHERE job_id = ? AND engine_name = ? AND " + jdNotNull);
	    ce.setCachedStatement(stCacheLoadSelect, st);
	}
    	try
    	{
	    // Non-normal loads read the negated id that preserve writes.
	    if (normal)
	    {
		st.setBigDecimal(1, BigDecimal.valueOf(jid));
	    }
	    else
	    {
		st.setBigDecimal(1, BigDecimal.valueOf(-jid));
	    }
	    st.setString(2, group);
	    ResultSet rs = st.executeQuery();
	    if (null != rs)
	    {
	        // Only the first row is read; with no row the method returns null.
	        if (rs.next())
	        {
		    ObjectInputStream ois;

		    if ( textBased == true ) {
		    	String str = rs.getString(1);
		    	ois = new ObjectInputStream(new DubTextInputStream(str));
		    } else {
		    	InputStream is = rs.getBinaryStream(1);
		    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
		    	byte[] b = new byte[BUFSIZE];
		    	int n, count=0;

		    	// The whole binary value is copied into memory in 4096-byte chunks before it is
		    	// deserialized.
		    	while ((n = is.read(b, 0, BUFSIZE)) != -1)
		        {
		    	    baos.write(b, 0, n);
		    	    count += n;
		    	}
	
		    	ois = new ObjectInputStream(new ByteArrayInputStream(baos.toByteArray()));

            	    	}
				
		    jd = (JobData)ois.readObject();
		    // The group is set to the requested value, so a job asked for with a null group comes
		    // back with group "_null".
		    jd.group = group;
		    ois.close();
	    	}
	    	rs.close();
	    }
	}
	catch (Throwable e)
	{
	    /* abort on failure */
	    throw e;
	}
    }
    finally
    {
	// Released in finally, so a deserialization error does not keep the connection.
	DBConnectionPool.releaseConnection(ce);
    }

    return jd;
}

/**
 * Retrieve all JobData
 */
public JobData[] loadAllJobs() throws Exception
{
    Vector list = new Vector();
    JDBCConnectionEntry ce = DBConnectionPool.getConnection(true);
    Connection db = ce.getConnection();
    
    JobData jobs[] = null;
    try
    {
        Statement st = db.createStatement();
	try
	{
	    String jdNotNull = (String)sqlStatements.get(DBConnectionPool.useDatabase + ".jobdataNotNull");
	    // Every row with job data, positive or negative id, is returned with its stored group.
	    ResultSet rs = st.executeQuery("SELECT job_data, engine_name FROM " + table + " where " + jdNotNull);
	    if (null != rs)
	    {
	        while (rs.next())
	        {
		    ObjectInputStream ois;

		    if ( textBased == true ) {
		    	String str = rs.getString(1);
			ois = new ObjectInputStream(new DubTextInputStream(str));
		    } else {
		    	InputStream is = rs.getBinaryStream(1);
		    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
		    	byte[] b = new byte[BUFSIZE];
		    	int n;
		    	while ((n = is.read(b, 0, BUFSIZE)) != -1)
		            baos.write(b, 0, n);

		    	ois = new ObjectInputStream(new ByteArrayInputStream(baos.toByteArray()));
		    }
	
		    JobData jd = (JobData)ois.readObject();
		    // The stored engine_name is trimmed of surrounding whitespace before it becomes the
		    // job's group.
		    jd.group = rs.getString(2).trim();
		    list.addElement(jd);
		    ois.close();
	    	}
	        rs.close();
	    }
	}
	finally
	{
	    st.close();
	}
    }
    finally
    {
	DBConnectionPool.releaseConnection(ce);
    }

    // An empty table gives a zero-length array, whereas loadGroup and groupJobs return null when
    // nothing is found.
    int cnt = list.size();
    jobs = new JobData[cnt];
    list.copyInto(jobs);

    return jobs;
}

/**
 * Retrieve all JobData in a particular group
 */
public JobData[] loadGroup(String group) throws Exception
{
    if (null == group)
	group = NULL_GROUP;

    Vector list = new Vector();
    JDBCConnectionEntry ce = DBConnectionPool.getConnection(true);
    Connection db = ce.getConnection();
    
    JobData jobs[] = null;
    try
    {
        PreparedStatement st = null;
	try
	{
	    String jdNotNull = (String)sqlStatements.get(DBConnectionPool.useDatabase + ".jobdataNotNull");
	    st = db.prepareStatement("SELECT job_data FROM " + table + " WHERE engine_name = ? AND " + jdNotNull);
	    st.setString(1, group);
	    ResultSet rs = st.executeQuery();
	    if (null != rs)
	    {
	        while (rs.next())
	        {   
		    ObjectInputStream ois;

		    if ( textBased == true ) {
                    	String str = rs.getString(1);
		    	ois = new ObjectInputStream(new DubTextInputStream(str));
		    } else {
		    	InputStream is = rs.getBinaryStream(1);
		    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
		    	byte[] b = new byte[BUFSIZE];
		    	int n;
		    	while ((n = is.read(b, 0, BUFSIZE)) != -1)
		            baos.write(b, 0, n);

		    	ois = new ObjectInputStream(new ByteArrayInputStream(baos.toByteArray()));
		    }
	
		    JobData jd = (JobData)ois.readObject();
	    	    // Every loaded job gets the requested group, or "_null" for a null group.
	    	    jd.group = group;
		    list.addElement(jd);
		    ois.close();
	    	}
	        rs.close();
	    }
	}
	finally
	{
	    if (st != null)
		st.close();
	}
    }
    finally
    {
	DBConnectionPool.releaseConnection(ce);
    }

    int cnt = list.size();
    // No matching rows gives null rather than an empty array.
    if (0 == cnt)
	return null;

    jobs = new JobData[cnt];
    list.copyInto(jobs);

    return jobs;
}

/**
 * Retrieve all JobData ids in a particular group
 */
public long[] groupJobs(String group, boolean normal) throws Exception
{
    if (null == group)
	group = NULL_GROUP;

    Vector list = new Vector();
    JDBCConnectionEntry ce = DBConnectionPool.getConnection(true);
    Connection db = ce.getConnection();
    
    long jids[] = null;
    try
    {
        PreparedStatement st = null;
	try
	{
	    String jdNotNull = (String)sqlStatements.get(DBConnectionPool.useDatabase + ".jobdataNotNull");
	    st = db.prepareStatement("SELECT job_id FROM " + table + " WHERE engine_name = ? AND " + jdNotNull);
	    st.setString(1, group);
	    ResultSet rs = st.executeQuery();
	    if (null != rs)
	    {
	        while (rs.next())
	        {
		    long jid;
		    try {
                    	// If reading job_id as a BigDecimal throws, getLong is used instead.
                    	jid = rs.getBigDecimal(1).longValue();
	    	    } catch (Throwable t) {
			jid = rs.getLong(1);
	    	    }
	    	    // Normal lists keep the positive ids; otherwise the negative ids are returned
	    	    // negated. E.g. stored rows 7 and -9 give [7] for normal and [9] otherwise; id 0
	    	    // appears in neither.
	    	    if (normal)
	    	    {
			if (jid > 0)
			    list.addElement(new Long(jid));
	   	    }
		    else
		    {
			if (jid < 0)
			    list.addElement(new Long(-jid));
		    }
	    	}
	        rs.close();
	    }
	}
	finally
	{
	    if (st != null)
		st.close();
	}
    }
    finally
    {
	DBConnectionPool.releaseConnection(ce);
    }

    int cnt = list.size();
    if (0 == cnt)
	return null;

    jids = new long[cnt];

    // Filled from the end backwards, which keeps the result-set order.
    while (0 <= --cnt)
	jids[cnt] = ((Long)list.elementAt(cnt)).longValue();

    return jids;
}

/**
 * Called to validate existence of safe group
 */
public void validateGroup(String group) throws Exception
{
}

/**
 * Preserve the jobdata for research.
 * This is done by changing the job ID to negative.
 * This method should not remove the job ID from the pool
 * If required, remove the job ID explicitly from the JobPool.
 */
public void preserve(long jid, String group) throws Exception
{
    if (null == group)
	group = NULL_GROUP;

    boolean retry = true;
    int retryLimit = 50;
    JDBCConnectionEntry ce = null;
    Connection db = null;

    while (retry)
    {
        retry = false;

	try 
	{
            ce = DBConnectionPool.getConnection(true);
            db = ce.getConnection();

            PreparedStatement st =
                ce.getCachedStatement(stCachePreserveUpdate);
            if (null == st)
            {
                // Matches on job_id alone; the group does not restrict which row is changed.
                st = db.prepareStatement("UPDATE " + table + " SET job_id = ? WHERE job_id = ?");
                ce.setCachedStatement(stCachePreserveUpdate, st);
            }
            // Flips the sign of the id: preserving 42 turns row 42 into row -42, which delete,
            // load and groupJobs reach with normal set to false.
            st.setBigDecimal(1, BigDecimal.valueOf(-jid));
            st.setBigDecimal(2, BigDecimal.valueOf(jid));

            st.executeUpdate();
	}
	catch (SQLException e)
	{
	    if (null != ce && JDBCPoolManager.isBadConnection(e, ce) && retryLimit-- > 0)
	    {
		retry = true;
		continue;
	    }
	    throw e;
        }
    	finally
    	{
	    if (retry)
		DBConnectionPool.closeConnection(ce);
	    else
		DBConnectionPool.releaseConnection(ce);
    	}
    }
}

/**
 * Recover old data for re-submission
 */
public void recover(long jid, String group) throws Exception
{
    // preserve(-jid) turns row -jid back into jid; e.g. recover(42) changes -42 back to 42.
    preserve(-jid, group);
}

/**
 * Return a list of all jobIds and their associated groups.
 */
public JidGroup[] groupAllJobs() throws Exception
{
    Vector list = new Vector();
    JDBCConnectionEntry ce = DBConnectionPool.getConnection(true);
    Connection db = ce.getConnection();
    
    JidGroup jids[] = null;
    try
    {
        Statement st = db.createStatement();
	try
	{
	    String jdNotNull = (String)sqlStatements.get(DBConnectionPool.useDatabase + ".jobdataNotNull");
	    ResultSet rs = st.executeQuery("SELECT job_id, engine_name FROM " + table + " WHERE " + jdNotNull);
	    if (null != rs)
	    {
	        while (rs.next())
	        {
		    // Preserved rows appear here with their negative ids.
		    long jid = -1;

		    try {
                    	jid = rs.getBigDecimal(1).longValue();
		    } catch (Throwable t) {
			jid = rs.getLong(1);
		    }

		    // The group is trimmed as in loadAllJobs.
		    String group = rs.getString(2).trim();
		    list.addElement(new JidGroup(jid, group));
		}
	        rs.close();
	    }
	}
	finally
	{
	    st.close();
	}
    }
    finally
    {
	DBConnectionPool.releaseConnection(ce);
    }

    int cnt = list.size();
    jids = new JidGroup[cnt];
    list.copyInto(jids);

    return jids;
}

public void cleanup(String safeGroup) throws Exception
{
    JDBCConnectionEntry ce = DBConnectionPool.getConnection(true);
    Connection db = ce.getConnection();
    
    try
    {
        PreparedStatement st = null;
	try 
	{
	    String jdNotNull = (String)sqlStatements.get(DBConnectionPool.useDatabase + ".jobdataNotNull");
	    // Removes every row with job data in any group other than safeGroup, including preserved
	    // negative-id rows.
	    st = db.prepareStatement("DELETE FROM " + table + " WHERE engine_name != ? AND " + jdNotNull);
	    // A null safeGroup is mapped to "_null", so the null group's jobs are kept.
	    st.setString(1, null == safeGroup ? NULL_GROUP : safeGroup);
	    st.executeUpdate();
	}
	finally
	{
	    if (st != null)
		st.close();
	}
    }
    finally
    {
	DBConnectionPool.releaseConnection(ce);
    }
}

/**
 * Remove the expired entries of the duplicate key table.
 */
public void purgeDupKeyEntries() throws Exception {
    // A positive timeout is the only setting that assigns dupKeyDeleteStatement, so this returns
    // at once when the feature is disabled or the timeout is zero or negative.
    if (!dupKeySupported || null == dupKeyDeleteStatement)
	return;

    JDBCConnectionEntry ce = DBConnectionPool.getConnection(true);
    Connection db = ce.getConnection();
    
    try
    {
        // A plain Statement runs the database-specific delete text, which takes no parameters.
        Statement st = db.createStatement();
	try 
	{
	    // Only rows whose expiration time has passed are removed; the job table is not touched.
	    st.executeUpdate(dupKeyDeleteStatement);
	}
	finally
	{
	    st.close();
	}
    }
    finally
    {
	DBConnectionPool.releaseConnection(ce);
    }
}
}
