/*
 * Stores Java-serialized objects in a database table, one row per string key, with a per-key lock
 * that combines an in-memory LockId with a row-level UPDATE on a pooled connection. init must run
 * first: it creates the table if a probe query fails, then reinit allocates the statement-cache
 * slots every other method uses. lock() claims the in-memory LockId, sets the row's locked column
 * and keeps that connection in the LockId. get, set and remove either borrow their own connection
 * or reuse the one held by a caller-supplied LockId. release commits or rolls back that
 * connection, wakes one waiter and returns the connection to DBConnectionPool.
 */
package com.tibco.pe.dm;

import com.tibco.pe.core.JDBCConnectionEntry;
import com.tibco.pe.core.JDBCPoolManager;
import com.tibco.pe.core.JobPool;
import com.tibco.pe.core.LockException;
import com.tibco.pe.util.EngineProperties;
import com.tibco.pe.util.Reminder;
import com.tibco.pe.util.ReminderObserver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class DBGlobalDataManager implements GlobalDataManager
{
    final static int BUFSIZE = 4096;	
    String		table;
    /**
     * Maps each key to its LockId and is guarded by synchronizing on the map itself. Entries are
     * added by lock() and stay after release, so later requests for the same key wait on the
     * existing LockId; only init clears the map.
     */
    HashMap		lockids = new HashMap();
    /**
     * When true, values are serialized through DubTextOutputStream and stored with setString
     * instead of as a binary stream; get and set must agree on this flag.
     */
    boolean		textBased = false;
    boolean traceLocks = false;
    
    /**maximum time to wait for acquiring lock ,before giving up*/
    int timeout = 20*1000;
    
    /**
     * Create-table SQL keyed by "<database product>.create", filled with defaults by init.
     */
    Hashtable sqlStatements = new Hashtable();
    
    /**
     * Statement-cache slots obtained in reinit; each method looks up its PreparedStatement by slot
     * on the connection entry and prepares it only when the slot is empty.
     */
    int stCacheLockUpdate;
    int stCacheLockInsert;
    int stCacheReleaseUpdate;
    int stCacheRemoveDelete;
    int stCacheSetUpdate;
    int stCacheSetInsert;
    int stCacheGetSelect;
    
    public DBGlobalDataManager()
    {
    }
    
    public void init(EngineProperties p)
        throws Exception
    {
        table = p.getProperty("Table");
        textBased = p.getBoolean("TextBased", false);
        traceLocks = p.getBoolean("TraceLocks", false);
        // A timeout of 0 makes lock() wait indefinitely for the in-memory lock and skips the
        // DBTimeout statement cancel.
        timeout = p.getInt("Timeout", 20*1000);
        
        if (null == table)
            table = "globals";
        
        // create a default database create statement
	    	// statement key is name of database product dot create
	    	final String[] defaultStatements = {
	                        "sqlserver.create",
	    	                  "CREATE TABLE "+table+" (keycol VARCHAR(80) PRIMARY KEY, locked SMALLINT NOT NULL, value IMAGE NULL)",
	    	                  
	    	                  "sybase.create",
	    	                  "CREATE TABLE "+table+" (keycol VARCHAR(80) PRIMARY KEY, locked SMALLINT NOT NULL, value IMAGE NULL) lock datarows",
	    	                  
	        "oracle.create",
	        "CREATE TABLE "+table+" (keycol VARCHAR(80) PRIMARY KEY, locked SMALLINT NOT NULL, value LONG RAW NULL)",
	        
	        "db2.create",
	        "CREATE TABLE "+table+" (keycol VARCHAR(80) PRIMARY KEY NOT NULL, locked SMALLINT NOT NULL, value BLOB(2G) NOT LOGGED)",
					
	    		"timesten.create",
	    		"CREATE TABLE "+table+" (keycol VARCHAR(80) PRIMARY KEY, locked SMALLINT NOT NULL, value VARBINARY(4194304))",
					
	    		"mysql.create",
	    		"CREATE TABLE "+table+" (keycol VARCHAR(80) PRIMARY KEY NOT NULL, locked SMALLINT NOT NULL, value BLOB NULL)",
	    	};
	    	
	    	// add defaults to list of retrieved statements		
	    	for (int i = 0; i < defaultStatements.length; i += 2)
	    	{
	        // The array holds key/value pairs at even/odd indices, so its 12 entries become 6 map
	        // entries.
	        sqlStatements.put(defaultStatements[i], defaultStatements[i+1]);
	    	}

	    	// see if one specified the ought to be used
        String s = p.getProperty("CreateStatement");
        // An explicit CreateStatement property wins; otherwise the default for
        // DBConnectionPool.useDatabase is used, and s stays null for a product with no default,
        // which only fails below if the table is missing.
        if ((null == s) || (s.length()<1))
            s = (String) sqlStatements.get(DBConnectionPool.useDatabase+".create");
            
        JDBCConnectionEntry ce = DBConnectionPool.getConnection(true);
        Connection db = ce.getConnection();
        try {
	        Statement st = db.createStatement();
	        boolean tableExists = true;
	        
	        try {
	        	// Any SQLException from this probe, whatever its cause, is read as "table does not
	        	// exist" and triggers the create statement.
	        	st.executeQuery("SELECT keycol FROM "+table+" WHERE keycol = '0'");
	        }
	        catch (SQLException e) {
	        	tableExists = false;
	        }
	        st.close();
	        if (!tableExists) {
	        	if (s == null)
	        		throw new Exception("no create statement specified");
	        	st = db.createStatement();
	        	try {
	        		st.executeUpdate(s);
	        	}
	        	finally {
	        		st.close();
	        	}
	        }
        }
        finally {
	        DBConnectionPool.releaseConnection(ce);
        }
        
        // Cache slots are allocated only after the table is known to exist.
        reinit();

        // Dropping all LockIds discards any in-memory lock state from before this init.
        lockids.clear();
    }
    
    public void reinit()
        throws Exception
    {
        // Seven slots are taken in a fixed order, one per SQL statement text the other methods
        // prepare.
        stCacheLockUpdate = DBConnectionPool.getCacheIndex();
        stCacheLockInsert = DBConnectionPool.getCacheIndex();
        stCacheReleaseUpdate = DBConnectionPool.getCacheIndex();
        stCacheRemoveDelete = DBConnectionPool.getCacheIndex();
        stCacheSetUpdate = DBConnectionPool.getCacheIndex();
        stCacheSetInsert = DBConnectionPool.getCacheIndex();
        stCacheGetSelect = DBConnectionPool.getCacheIndex();
    }
    
    /**
     * Does nothing; lock state is cleared only by release or, in memory, by init.
     */
    public void clearAllLocks()
        throws Exception
    {
    }
    
    public Object get(String key)
        throws Exception
    {
        return get(key, null);
    }
    
 
    /**
     * With a null lockId a pooled connection is borrowed and returned here; with a LockId the
     * lock's own connection is used and left held, so the read runs inside the transaction that
     * holds the lock.
     */
    public Object get(String key, Object lockId)
        throws Exception
    {
        JDBCConnectionEntry ce = null;
        Object value = null;
        PreparedStatement st = null;
        
        boolean retry = true;
        // Up to 50 attempts, retrying only when no lock is held and the pool reports the
        // SQLException as a bad connection.
        int retryLimit = 50;			// re-retry limit on db failure
        
        while (retry && retryLimit-- > 0) {
        	retry = false;
        	try {
		        Connection db;
    		    if (null == lockId) {
		        		// called with no lock held
		            ce = DBConnectionPool.getConnection(true);
		            db = ce.getConnection();
		        }
		        else if (!(lockId instanceof LockId)) {
		        		// called with invalid lock id
		            throw new LockException("Invalid lock for "+key);
		        }
		        else {
		        		// LockId is instance of LockId - check is valid
		            LockId lock = (LockId)lockId;
		            // A LockId is accepted only if it is still the object registered for its id,
		            // so a stale or foreign LockId is rejected.
		            synchronized (lockids) {
		                if (lockids.get(lock.id) != lock)
		                    throw new LockException("Invalid lock for "+key);
		            }
		            // Reusing the lock's connection matters because the lock's uncommitted row
		            // changes are visible on that connection.
		            ce = lock.ce;
		            db = ce.getConnection();
		        }
		        
		        // The prepared SELECT is cached per connection entry under stCacheGetSelect.
		        st = ce.getCachedStatement(stCacheGetSelect);
		        if (null == st)
		        {
		            st = db.prepareStatement("SELECT value FROM "+table+" WHERE keycol = ?");
		            ce.setCachedStatement(stCacheGetSelect, st);
		        }
		        st.setString(1, key);
		        
		        ResultSet rs;
		        rs = st.executeQuery();
		        if (null != rs) {
		            if (rs.next()) {
		            	String result = null;
		            	ObjectInputStream ois = null;
		            	if (textBased) {
		            		result = rs.getString(1);
		            		if (result != null)
		            			ois = new ObjectInputStream(new DubTextInputStream(result));
		            	}
		            	else {
		            		InputStream is = rs.getBinaryStream(1);
		            		if (is != null) {
		                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
		                    byte b[] = new byte[BUFSIZE];
		                    int count = 0, n = 0;
		                    // Copies the binary column into memory in 4096-byte chunks; count
		                    // totals the bytes read, e.g. 10000 bytes take three reads of 4096,
		                    // 4096 and 1808.
		                    for (; (n=is.read(b, 0, BUFSIZE)) != -1; count+=n)
		                    		baos.write(b, 0, n);
		                    // A zero-length value is treated as no value, so get returns null
		                    // rather than failing to build an ObjectInputStream.
		                    if (count > 0)
		                    	ois = new ObjectInputStream(new ByteArrayInputStream(baos.toByteArray()));
		            		}
		            	}
		            	if (ois != null) {
	                	value = ois.readObject();
	                	ois.close();
		            	}
		            }
		            rs.close();
		        }
            }
            catch (SQLException e) {
		        // With a lock held the connection belongs to the lock and must not be discarded,
		        // so errors are rethrown; without one, after the 50th attempt retryLimit is 0 and
		        // the error is rethrown too.
		        if (lockId != null || !JDBCPoolManager.isBadConnection(e, ce) || retryLimit <= 0)
		        	throw e;
		        retry = true;
		    }
		    finally {
		    	//if we got an exception, it is possibly a bad connection - close it and retry
		    	//else release it for other threads to use
		        if (retry) {
		        	// A connection reported bad is closed rather than returned to the pool; the
		        	// next loop pass borrows a fresh one.
		        	DBConnectionPool.closeConnection(ce);
		        }
		        else if (null == lockId) {	// didn't have a lock
			    	    // release the connection
		            DBConnectionPool.releaseConnection(ce);
		        }
		    }
        }
        // Null when the row is missing, its value column is null, or the stored value is empty.
        return value;
    }
    
    public void set(String key, Object value)
        throws Exception
    {
        set(key, value, null);
    }
    
    /**
     * Without a lockId the key is locked here and released (which commits) in the finally block;
     * with a LockId the write stays uncommitted until the caller releases it.
     */
    public void set(String key, Object value, Object lockId)
        throws Exception
    {
        LockId lock;
        Connection db;
        if (null == lockId) {
        	// called with no lock held
            lock = (LockId)lock(key);
            db = lock.ce.getConnection();
	    }
	    else if (!(lockId instanceof LockId)) {
        	// called with invalid lock id
            throw new LockException("Invalid lock for "+key);
	    }
	    else {
        	// LockId is instance of LockId - check is valid
            lock = (LockId)lockId;
            synchronized (lockids) {
                if (lockids.get(lock.id) != lock)
                    throw new LockException("Invalid lock for "+key);
            }
            db = lock.ce.getConnection();
	    }
        
        PreparedStatement st = null;
        ByteArrayOutputStream bos = null;
        DubTextOutputStream tos = null;
        byte b[] = null;
        String valueStr = null;
        try {
        ObjectOutputStream oos;
        if (textBased) {
        	tos = new DubTextOutputStream();
        	oos = new ObjectOutputStream(tos);
        }
        else {
	        	bos = new ByteArrayOutputStream();
	        	oos = new ObjectOutputStream(bos);
        }
        oos.writeObject(value);
        oos.close();
            // Serialization happens before any SQL, so an unserializable value throws before the
            // table is touched, and the finally block still releases a lock taken here.
            st = lock.ce.getCachedStatement(stCacheSetUpdate);
            if (null == st)
            {
                st = db.prepareStatement("UPDATE "+table+" SET value = ? WHERE keycol = ?");
                lock.ce.setCachedStatement(stCacheSetUpdate, st);
            }
            
            if (textBased) {
            	valueStr = tos.getAsString();
	            st.setString(1, valueStr);
            }
            else {
            	b = bos.toByteArray();
            	st.setBinaryStream(1, new ByteArrayInputStream(b), b.length);
            }
            st.setString(2, key);
            
            // run the statement we've prepared
            int rowcount = st.executeUpdate();
            // A caller-held lock may no longer have a row, for example after remove() deleted it
            // under the same lock, so a missing row is inserted here.
            if (rowcount == 0 && lockId instanceof LockId) {
                // UPDATE failed - assume because row does not exist
                st = lock.ce.getCachedStatement(stCacheSetInsert);
                if (st == null) {
                    // The inserted row is marked unlocked; the caller's later release sets locked
                    // to 0 and commits anyway.
                    st = db.prepareStatement("INSERT INTO "+table+" (keycol,value,locked) VALUES (?,?,0)");
                    lock.ce.setCachedStatement(stCacheSetInsert, st);
                }
                st.setString(1, key);
                if (textBased) {
                	valueStr = tos.getAsString();
                	st.setString(2, valueStr);
	            }
	            else {
	            	b = bos.toByteArray();
	            	st.setBinaryStream(2, new ByteArrayInputStream(b), b.length);
                }
                
                // run the statement we've prepared
                rowcount = st.executeUpdate();
            }
        }
        finally
        {
            if (null == lockId)	// if the user supplied a lock, don't release it
                release(key, lock); // will close Connection for us
        }
    }
    
    /**
     * Same lock handling as set: a lock taken here is released and committed at the end, while a
     * caller's lock keeps the DELETE uncommitted until the caller releases it.
     */
    public void remove(String key, Object lockId)
        throws Exception
    {
	    	PreparedStatement st = null;
	    		  LockId lock;
	    		  Connection db;
	    	    if (null == lockId) {
	    	    	// called with no lock held
	    	      lock = (LockId)lock(key);
	    	      db = lock.ce.getConnection();
	    		}
	    		    else if (!(lockId instanceof LockId)) {
	    	    	// called with invalid lock id
	    	      throw new LockException("Invalid lock for "+key);
	    		}
	    		else {
	    	    	// LockId is instance of LockId - check is valid
	    	      lock = (LockId)lockId;
	    	      synchronized (lockids) {
	    	        if (lockids.get(lock.id) != lock)
	    	            throw new LockException("Invalid lock for "+key);
	    	      }
	    	      db = lock.ce.getConnection();
	    		}

	        try {
			st = lock.ce.getCachedStatement(stCacheRemoveDelete);
	        if (null == st)
	        {
	        	st = db.prepareStatement("DELETE FROM "+table+" WHERE keycol = ?");
	            lock.ce.setCachedStatement(stCacheRemoveDelete, st);
	        }
	        st.setString(1, key);
	        
	        st.executeUpdate();			
	        }
	        finally {
	            if (null == lockId)	// a lock taken here is released (and committed) here
	                release(key, lock);
	        }
    }
    
    /**
     * This sets the column locked in the row whose key col is same as the passed key.
     * provided functionality for users to lock a key ( column of table) , that is used as
     * a global variable.
     * 
     * 
     */
    public Object lock(String key)
        throws Exception
    {
        // Two stages: first the in-memory LockId for the key is claimed, then the row is locked in
        // the database on a connection that stays with the LockId until release.
        JDBCConnectionEntry	ce = null;
        Connection	db = null;
        
        boolean retry = true;
        LockId lockid = null;
        PreparedStatement st = null;
        
        if (traceLocks)
	    	System.out.println(key+" lock requested ("+table+")");
        
        /*
         * get an in-memory lock first
         * thus ensuring only 1 thread locks on the db at any time
         */
        boolean proceed = false;
        long start = System.currentTimeMillis();
	    long remainingTime = timeout;
	    // Only one thread per key gets past this stage; a thread that creates the LockId owns it
	    // at once because LockId starts with locked true.
	    synchronized (lockids)
	    {
        	if(!lockids.containsKey(key))
        	{
        		lockid = new LockId(key);
        		lockids.put(key,lockid);
        		proceed = true;
        	}
        	else
        	{
        		lockid = (LockId) lockids.get(key);
        	}
	    }
	    
	    if(!proceed)
	    {
		    // Waiters loop until they flip locked from false to true; wait may return early or
		    // spuriously, so the flag is rechecked each pass.
		    while (timeout == 0 || remainingTime > 0)  // no timeout, else we do timeout
		    {
		    	synchronized(lockid)
		    	{
		    		if(!lockid.locked)
		    		{
		    			lockid.locked = true;
		    			proceed = true;
		    			break;
		    		}
		    		//wait for a maximum of remaining time
		    		lockid.wait(timeout == 0 ? 0 : remainingTime);
		    	}
		    	// Remaining time counts from the first attempt, e.g. timeout 20000 and 5000 ms
		    	// already waited leaves 15000 for the next wait.
		    	remainingTime = timeout - (System.currentTimeMillis() - start);
		    }
	    }
	    
	    // The in-memory lock was never claimed, so there is nothing to reset before throwing.
	    if(!proceed)
	    	throw new LockException("Failed to get lock for "+key+" - timeout");
        
        int maxRetry = 10;			// max re-retry limit on db failure
        // Up to 10 database attempts, repeated only for errors the pool classifies as a bad
        // connection.
        while (retry && maxRetry-- > 0) {
	        retry = false;
	        DBTimeout timer = null;
	        try {
			    	// This connection is not released on success; it travels in lockid.ce and is
			    	// committed and returned by release.
			    	ce = DBConnectionPool.getConnection(false);
			    	db = ce.getConnection();
			
		        st = ce.getCachedStatement(stCacheLockUpdate);
		        if (null == st)
		        {
		        	st = db.prepareStatement("UPDATE "+table+" SET locked = 1 WHERE keycol = ?");
			        ce.setCachedStatement(stCacheLockUpdate, st);
		        }
		        st.setString(1, key);
		        
		        		// if timeout specified, use it
		        if (timeout > 0)
		        	timer = new DBTimeout(st, timeout, key);
		        
		        		// run the statement we've prepared
		        int rowcount = st.executeUpdate();
			    	// No row was updated, so the key has no row yet and one is inserted already
			    	// locked.
			    	if (rowcount == 0)
			    	{
			    	  // assume because row does not exist
			    	  st = ce.getCachedStatement(stCacheLockInsert);
			    	  if (st == null) 
			    	  {
			    	        st = db.prepareStatement("INSERT INTO "+table+" (keycol, locked) VALUES (?, 1)");
			    	        ce.setCachedStatement(stCacheLockInsert, st);
			    	  }
			    	  st.setString(1, key);
			    	  st.executeUpdate();
			    	}
			
			    	// The connection entry is stored so get, set, remove and release can check and
			    	// reuse it.
			    	lockid.ce = ce;
			        if (traceLocks)
			        	System.out.println(key+" lock granted ("+table+")");
			    	return lockid;
	        }
	        catch (Exception e) {
	        	// Any failure closes this connection instead of returning it to the pool.
	        	DBConnectionPool.closeConnection(ce);
	        	
	    		// check for recoverable error
	    		if (JDBCPoolManager.isBadConnection(e, ce))
	    			retry = true;
	    		else
	    		{	
	    			// A non-recoverable error gives up the in-memory lock and wakes one waiter
	    			// before rethrowing, so other threads are not left blocked.
	    			synchronized(lockid)
	    			{
	    				lockid.locked = false;
		    			lockid.notify();
	    			}
	    			System.out.println("Lock request failed for " + key + " - " + e);
			    	
			    		// throw exception up
			    	throw e;
	    		}
	        }
	        finally {
		    		// Cancelling the reminder keeps a finished statement from being cancelled
		    		// later by DBTimeout.
		    		if (timer != null)
		    			timer.rem.cancel();
	        }
    	}
        
        // we got here because we got a recoverable error
		synchronized(lockid)
		{
			// All 10 attempts hit bad connections; the in-memory lock is released before reporting
			// failure.
			lockid.locked = false;
			lockid.notify();
		}
        
		throw new LockException("Failed to get lock for "+key+" - timeout");
    }
    
    /**
     * This resets the column locked in the row whose key col is same as the passed key.
     * provided functionality for users to lock a global variable, that is a key in the
     * rdv
     * 
     * 
     */
    public void release(String key, JDBCConnectionEntry ce, boolean commit)
            throws Exception
    {
        // Used when the caller holds the connection entry rather than the LockId; commit true
        // resets the locked column and commits, false rolls the connection back instead.
        if (traceLocks)
            System.out.println(key+" lock released ("+table+", "+key+")");
        
        boolean toClose = true;
        
        PreparedStatement st = null;
        
        LockId lockid;
        synchronized (lockids)
        {
        	lockid = (LockId)lockids.get(key);
        	// The entry must exist and its recorded connection must be the one passed, otherwise
        	// nothing is changed.
        	if (lockid == null)
                throw new LockException("no lock to release for "+key);
            else if (lockid.ce != ce)
            	throw new LockException("Invalid ce for "+key);
        }
        
        try {
            // A null ce returns early, but the finally block still clears the in-memory flag and
            // wakes a waiter.
            if (ce == null)
                return;
            
            Connection db = ce.getConnection();
            if (commit) {
                st = ce.getCachedStatement(stCacheReleaseUpdate);
                if (null == st)
                {
                    st = db.prepareStatement("UPDATE "+table+" SET locked = 0 WHERE keycol = ?");
                    ce.setCachedStatement(stCacheReleaseUpdate, st);
                }
                st.setString(1, key);
                st.executeUpdate();
                db.commit();
            } else {
            	// Rolling back discards the connection's uncommitted work instead of writing
            	// locked = 0.
            	db.rollback();
            }
            // Reached only when the SQL succeeded; any exception above leaves toClose true and the
            // connection is closed, not pooled.
            toClose = false;
        }
        finally
        {
        	synchronized(lockid)
			{
				lockid.locked = false;
				lockid.notify();
			}
            if (toClose)
                DBConnectionPool.closeConnection(ce);
            else
                DBConnectionPool.releaseConnection(ce);
        }
        
    }
    
	/**
	 * Releases a lock obtained from lock(): resets the locked column, commits the lock's
	 * transaction and hands the connection back to the pool.
	 */
	public void release(String key, Object lockId)
        throws Exception
    {
		if (traceLocks)
            System.out.println(key+" lock released ("+table+", "+lockId+")");
        
        boolean toClose = false;
        
        PreparedStatement st = null;
        
		if (!(lockId instanceof LockId))
        	throw new LockException("Invalid lock for "+key);
        
        LockId lock = (LockId)lockId;
        synchronized (lockids)
        {
            // The check is by key, so the LockId must be the one currently registered for this
            // key.
            if (lockids.get(key) != lock)
            	throw new LockException("Invalid lock for "+key);
		}
		
		Connection db = lock.ce.getConnection();
        
		try {
            st = lock.ce.getCachedStatement(stCacheReleaseUpdate);
            if (null == st)
            {
                st = db.prepareStatement("UPDATE "+table+" SET locked = 0 WHERE keycol = ?");
                lock.ce.setCachedStatement(stCacheReleaseUpdate, st);
            }
            st.setString(1, key);
            st.executeUpdate();
            // The commit also makes any set or remove done under this lock permanent.
            db.commit();
		}
        //if sql exception, the connection might have gone bad
        catch (SQLException e)
        {
	        // Only SQL errors mark the connection for closing; other exceptions still return it to
	        // the pool.
	        toClose = true;
	        throw e;
        } finally
        {
        	// The in-memory lock is freed and one waiter woken even when the SQL failed, so a
        	// failed release never blocks the key in this process.
        	synchronized(lock)
			{
				lock.locked = false;
				lock.notify();
			}
            if (toClose)
                DBConnectionPool.closeConnection(lock.ce);
            else
                DBConnectionPool.releaseConnection(lock.ce);
        }
    }
    
    /**
     * selects keycol from table
     * 
     * This returns all the values of the keycol, which can be read if get (key) is permitted
     * for the table.
     * Note, the users might have gained lock on the keys, but this method will return ALL the
     * keys present in the table, as these are read from the keycol of the table.
     * 
     * 
     */
    public String[] keys()
        throws Exception
    {
        // Reads keys with a plain statement on a borrowed connection, ignoring both the in-memory
        // and the database lock state.
        JDBCConnectionEntry ce = DBConnectionPool.getConnection(true);
        Connection db = ce.getConnection();
        Vector v = new Vector();
	    try {
		        Statement st = db.createStatement();
		        try {
		        	ResultSet rs = st.executeQuery("SELECT keycol FROM "+table);
		        	if (null != rs) {
		            	while (rs.next())
		                	v.addElement(rs.getString(1));
		            	rs.close();
		        	}
		        }
		        finally {
		            st.close();
		        }
	    }
	    finally {
	        DBConnectionPool.releaseConnection(ce);
	    }
        
        int cnt = v.size();
        // An empty table yields null, not an empty array.
        if (0 >= cnt)
            return null;
        
        String[] keys = new String[cnt];
        v.copyInto(keys);
        return keys;
    }
    
    /**
     * deletes from table
     * 
     * This deletes all the rows in the table.
     * 
     * 
     */
    public void deleteAll()
        throws Exception
    {
        // Deletes every row regardless of locks and leaves the in-memory LockIds in place.
        JDBCConnectionEntry ce = DBConnectionPool.getConnection(true);
        Connection db = ce.getConnection();
	    try {
		        Statement st = db.createStatement();
		        try {
		        	st.executeUpdate("DELETE FROM "+table);
		        }
		        finally {
		            st.close();
		        }
	    }
	    finally {
	        DBConnectionPool.releaseConnection(ce);
	    }
    }

    /**
     * Per-key in-memory lock: id is the key, ce is the connection holding the row lock, and locked
     * is guarded by synchronizing on the LockId itself.
     */
    final class LockId
    {
    		LockId(String id) {
    			this.id = id;
    			ce = null;
    		}
        String id;
        JDBCConnectionEntry ce;
        /**
         * Starts true because the thread that creates a LockId in lock() owns it immediately.
         */
        boolean locked = true; //by default this is true.
    }
    
    /**
     * Cancels a lock statement that runs longer than the timeout, such as an UPDATE blocked on a
     * row held by another connection, so lock() gets an exception instead of hanging.
     */
    final class DBTimeout implements ReminderObserver {
    	    Statement st = null;
    	    Reminder rem = null;
    	    String key = null;
    	    
    	    DBTimeout(Statement st, int t, String key) {
    	        this.st = st;
    	        this.key = key;
    	        // The reminder is scheduled on JobPool.reminderQ to fire after t milliseconds
    	        // unless lock() cancels it first.
    	        rem = new Reminder(t, this, JobPool.reminderQ);
    	    }
    	    
    	    public void itsTime(Reminder reminder, long time) {
    	        System.out.println("Failed to get lock for "+key+" - timeout");
    	        try {
    	            // Cancelling makes the pending executeUpdate in lock() throw; lock() then
    	            // closes the connection and either retries or rethrows.
    	            st.cancel();
    	        }
    	        catch (Exception e) {
    	            e.printStackTrace();
    	        }
    	    }
    }
}
