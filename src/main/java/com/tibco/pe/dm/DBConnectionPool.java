/*
 * Sets up and hands out JDBC connections from one pool that JDBCPoolManager registers under a key
 * held in static fields, so every instance and every static caller shares a single configuration.
 * init must run first: it fixes the key, timeout and database type, creates the pool, and draws
 * one probe connection to record whether the pool is XA. getConnection retries about once a second
 * and forces the requested auto-commit mode. Locked connections go through the job pool's internal
 * data manager, and getUniqueString shortens long strings with a SHA-1 digest.
 */
package com.tibco.pe.dm;

import com.tibco.bw.store.RepoAgent;
import com.tibco.net.mime.Base64Codec;
import com.tibco.pe.core.Engine;
import com.tibco.pe.core.EngineSupportException;
import com.tibco.pe.core.JDBCConnectionEntry;
import com.tibco.pe.core.JDBCPoolManager;
import com.tibco.pe.core.JobPool;
import com.tibco.pe.plugin.TraceMessageBW;
import com.tibco.pe.util.EngineProperties;
import com.tibco.share.io.TimeoutException;
import com.tibco.share.util.LinkedException;
import com.tibco.share.util.Trace;

import java.security.MessageDigest;
import java.sql.SQLException;

public class DBConnectionPool implements DataManager
{
	/**
	 * These statics are written by init and read by the static helpers, so a later init replaces
	 * them for all callers.
	 */
	static String connectionKey = null;
    static String useDatabase = null;
    static int timeout;
    static boolean autoTableCreation = true;
    static JobPool pool;
    static boolean isXA = false;
    
    RepoAgent repoAgent;

    public void init(EngineProperties p, RepoAgent repoAgent, Trace startupTracer, 
                     JobPool pool) throws Exception
    {
        String configuration = p.getProperty("Configuration");
        
        DBConnectionPool.pool = pool;
        
        this.repoAgent = repoAgent;

        // For example a Configuration of "db/Pool" becomes "db/Pool.sharedjdbc", while a value
        // already ending in ".sharedjdbc" is kept. A missing or empty setting ends in the
        // BWENGINE-100009 exception.
        if (configuration != null && configuration.length() > 0)
        {
            if (!configuration.endsWith(".sharedjdbc"))
            {
                configuration = configuration + ".sharedjdbc";
            }
            connectionKey = configuration;

            useDatabase = p.getProperty("UseDatabase");

            if (null != useDatabase)
            {
                useDatabase = useDatabase.toLowerCase();
            }

            // Milliseconds; getConnection divides it by 1000 to get its number of attempts, so the
            // default of 10000 gives 10.
            timeout = p.getInt("Timeout", 10000);
            autoTableCreation = p.getBoolean("AutoTableCreation", true);

            if (Engine.isStartupTracing())
            {
                String lineSep = System.getProperty("line.separator");

                if (null == lineSep)
                    lineSep = "\n";

                StringBuffer buf = new StringBuffer("Using database " + useDatabase + lineSep);

                buf.append("   configuration = " + configuration + lineSep);
                buf.append("   timeout = " + timeout);

                startupTracer.debug(buf.toString());
            }

            JDBCPoolManager.createConnectionPool(connectionKey, repoAgent);

            JDBCConnectionEntry ce = null;
            //to check whether we are using xa connection.
            try 
            {
            	// The probe asks for an auto-commit connection, and the finally block returns it
            	// to the pool even when the check fails; if getConnection throws, ce is still null
            	// when it is released.
            	ce = getConnection(true);
            	if (ce.getXAResource() == null) 
            	{
            		isXA = false;
                } else {
                	isXA = true;
                }
            }
            finally {
            	releaseConnection(ce);
            }

            // Only the word "true", in any case because of the earlier lowercasing, asks the pool
            // manager to detect the database type; any other value is used as the type name.
            if ("true".equals(useDatabase))
            {
                useDatabase = JDBCPoolManager.databaseToUse(connectionKey);
                if (useDatabase == null)
                {
                    throw new Exception("can not determine database type, please specify type in Engine.UseDatabase property");
                }

                if (Engine.isStartupTracing())
                {
                    startupTracer.debug("database type = " + useDatabase);
                }
            }

            return;
        }
        else
        {
            throw new EngineSupportException(TraceMessageBW.build("BWENGINE-100009", null));
        }
    }

    /**
     * Relies on init having run, since it rebuilds the pool under the stored key with the
     * RepoAgent kept from init.
     */
    public void reinit() throws Exception
    {
        JDBCPoolManager.deleteConnectionPool(connectionKey);
        JDBCPoolManager.createConnectionPool(connectionKey, repoAgent);
    }

    public static boolean isXA() {
    	return isXA;
    }
    public static String getUseDatabase()
    {
        return useDatabase;
    }

    static public String getConnectionKey()
    {
        return connectionKey;
    }

    static public JDBCConnectionEntry getConnection(boolean auto) throws Exception
    {
        return getConnection(null, auto);
    }

    static public JDBCConnectionEntry getConnection(Object owner, boolean auto) throws Exception
    {
        JDBCConnectionEntry ce = null;
        Exception savedException = null;

        // Each attempt asks the pool for an entry. A thrown exception is saved and treated like no
        // entry, followed by a one-second wait on a private monitor. An entry whose auto-commit
        // already matches is returned, otherwise it is switched, and if switching fails it is
        // dropped and the next attempt follows. With Timeout 10000 this is up to 10 attempts over
        // about 10 seconds; a Timeout below 1000 gives zero attempts and an immediate
        // TimeoutException.
        for (int i = 0; i < timeout / 1000; i++)
        {
            ce = null;
            try
            {
                ce = JDBCPoolManager.getConnectionEntry(owner, connectionKey);
            }
            catch (Exception e)
            {
                savedException = e;
            }

            try
            {
                if (ce == null)
                {
                    Object obj = new Object();

                    //
                    //  Wait for a while before checking again.
                    //

                    synchronized (obj)
                    {
                        obj.wait(1000L);
                    }
                }
                else
                {
                    if (auto == ce.getConnection().getAutoCommit())
                        return ce;
                    else
                    {
                        try
                        {
                            ce.getConnection().setAutoCommit(auto);
                            return ce;
                        }
                        catch (SQLException e)
                        {
                            JDBCPoolManager.removeConnectionEntry(ce);
                        }
                    }
                }
            }
            catch (SQLException e)
            {
                boolean badConn = JDBCPoolManager.isBadConnection(e, ce);

                JDBCPoolManager.removeConnectionEntry(ce);

                if (badConn)
                    continue;

                throw(e);
            }
        }

        // The most recent exception saved from the pool manager, from whichever attempt, is linked
        // as the cause; with none, a plain TimeoutException reports the failure.
        if (savedException == null)
        {
            throw new TimeoutException("Failed to get a DB connection");
        }
        else
        {
            throw new LinkedException("Failed to get a DB connection", savedException);
        }
    }
    
    static public JDBCConnectionEntry getLockedConnection(String key) throws Exception 
    {
        // The cast assumes the internal data manager returns a DBGlobalDataManager.LockId; pair
        // this with releaseLockedConnection on the same key, where the commit flag is passed on to
        // the release.
        Object lockid = pool.internalDataManager.lock(key);
        return ((DBGlobalDataManager.LockId)lockid).ce;
    }

    static public void releaseLockedConnection(String key, JDBCConnectionEntry ce, boolean commit) throws Exception 
    {
        DBGlobalDataManager internal = (DBGlobalDataManager)pool.internalDataManager;
        internal.release(key, ce, commit);
    }

    /**
     * Returns the entry to the pool for reuse, whereas closeConnection removes it from the pool.
     */
    static public void releaseConnection(JDBCConnectionEntry ce) throws Exception
    {
        JDBCPoolManager.releaseConnectionEntry(ce);
    }

    static public void closeConnection(JDBCConnectionEntry ce) throws Exception
    {
        JDBCPoolManager.removeConnectionEntry(ce);
    }

    static public int getCacheIndex()
    {
        return JDBCPoolManager.getCacheIndex(connectionKey);
    }

    public static String getUniqueString(String value, int limit) throws Exception 
    {
        int encodedLen = 28; //  length for SHA1 message digest
        // Values shorter than limit come back unchanged. Otherwise N is (limit - 28) / 2 - 1, and
        // the result is the first N - 1 characters, the Base64 SHA-1 digest of the UTF-8 bytes,
        // then the last N characters. For limit 64, N is 17, giving 16 characters, the digest and
        // 17 characters. A limit below 32 makes N - 1 negative and substring throws.
        if (value.length() < limit)
            return value;

        int N = (limit - encodedLen)/2 - 1;
        byte [] byteValue;

        MessageDigest md;
        md = MessageDigest.getInstance("SHA1");
        md.update(value.getBytes("UTF-8"));
        byteValue = md.digest();

        return 
            value.substring(0, N - 1) + 
            Base64Codec.encodeBase64(byteValue, true) + 
            value.substring(value.length() - N, value.length());
    }
}
