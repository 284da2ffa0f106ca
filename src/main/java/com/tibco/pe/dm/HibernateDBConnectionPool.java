/*
 * Fills the inherited connection-pool state from engine properties. Database.Configuration names
 * the shared JDBC configuration, with ".sharedjdbc" appended if missing, and becomes the
 * connection key; the timeout, automatic table creation flag and database type are read too. The
 * code then creates the JDBC pool and borrows one connection to set isXA from whether it exposes
 * an XA resource. When UseDatabase is "true", it asks the pool manager for the actual database
 * type. A missing or empty configuration fails with an engine support exception.
 */
package com.tibco.pe.dm;

import com.tibco.bw.store.RepoAgent;
import com.tibco.pe.core.Engine;
import com.tibco.pe.core.EngineSupportException;
import com.tibco.pe.core.JDBCConnectionEntry;
import com.tibco.pe.core.JDBCPoolManager;
import com.tibco.pe.core.JobPool;
import com.tibco.pe.plugin.TraceMessageBW;
import com.tibco.pe.util.EngineProperties;
import com.tibco.share.util.Trace;

/**
 * Database connection pool configured from the engine's shared JDBC
 * configuration.
 */
public class HibernateDBConnectionPool extends DBConnectionPool {

  public HibernateDBConnectionPool () {}

  public void init(EngineProperties p, RepoAgent repoAgent, Trace startupTracer, JobPool pool) throws Exception {
    String configuration = p.getProperty ("Database.Configuration");
    // The job pool is assigned through the class name, so it is a static field shared by every
    // instance.
    HibernateDBConnectionPool.pool = pool;
    this.repoAgent = repoAgent;

    // lookup which JDBC connection
    if (configuration != null && configuration.length() > 0) {
      if (!configuration.endsWith (".sharedjdbc"))
        configuration += ".sharedjdbc";

      connectionKey = configuration;
        
      
      useDatabase = p.getProperty ("UseDatabase");

      // Lowercasing lets "TRUE" or "True" match the auto-detect check below.
      if (useDatabase != null)
        useDatabase = useDatabase.toLowerCase();

      // Defaults apply when unset: a 10000 timeout and automatic table creation on.
      timeout = p.getInt ("Timeout", 10000);
      autoTableCreation = p.getBoolean ("AutoTableCreation", true);

      if (Engine.isStartupTracing()) {
        String lineSep = System.getProperty ("line.separator");
        if (null == lineSep)
          lineSep = "\n";
        StringBuffer buf = new StringBuffer ("Using database " + useDatabase + lineSep);
        buf.append ("   configuration = " + configuration + lineSep);
        buf.append ("   timeout = " + timeout);
        startupTracer.debug (buf.toString());
      }

      // The pool must exist before the connection probe and the database type lookup below, since
      // both go through this connection key.
      JDBCPoolManager.createConnectionPool (connectionKey, repoAgent);

      // figure out if we're XA or not
      JDBCConnectionEntry ce = null;
      try {
        // The connection is borrowed only to probe for XA support, and finally returns it to the
        // pool once the check is done.
        ce = getConnection (true);
        if (ce.getXAResource() == null )
          isXA = false;
        else
          isXA = true;
        
      } finally {
        releaseConnection (ce);
      }

      // if we're supposed to figure out what kind of db we're using, do it 
      if ("true".equals(useDatabase)) {
        useDatabase = JDBCPoolManager.databaseToUse (connectionKey);
        // A type that cannot be detected aborts init instead of leaving useDatabase set to "true".
        if (useDatabase == null)
          throw new Exception ("can not determine database type, please specify type in Engine.UseDatabase property");
        else if (Engine.isStartupTracing()) {
          startupTracer.debug ("database type = " + useDatabase);
        }
      }
    } else {
      throw new EngineSupportException(TraceMessageBW.build("BWENGINE-100009", null));
    }
  }

}
