/*
 * Builds and holds the XA resource for a JDBC connection, by one of two paths chosen by the
 * constructor used: an XA data source class created directly from a URL and credentials (type 1),
 * or a data source looked up over JNDI (type 2). getNewXAResource uses the stored settings to open
 * a fresh XA connection and return its resource, or null on any failure. When the transaction type
 * is 5 and the lock property is on, commit, rollback and a read-only prepare hand the connection
 * entry set through setJdbcConnectionEntry back to JDBCPoolManager. So setTransType and
 * setJdbcConnectionEntry must be called before the transaction ends.
 */
package com.tibco.pe.core;

import com.tibco.pe.plugin.PluginProperties;
import com.tibco.pe.plugin.transaction.BWXAResource;

import java.sql.Connection;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.XAConnection;
import javax.sql.XADataSource;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

public class JDBCXAResourceWrapper extends BWXAResource {

	private String jdbcSharedConfigName = null; 
    /**
     * 1 selects the direct data source class path and 2 the JNDI path; the no-arg constructor
     * leaves 0, which getNewXAResource and toString both treat like the JNDI branch.
     */
    private int		type; 		// data source or driver
    private String  dsClass;	// data source class
    private String  location;
    private String  user;
    private String  password;
    /**
     * Only the value 5 is acted on: with the lock property also on, it makes commit, rollback and
     * a read-only prepare release jdbcConnectionEntry.
     */
    private int transType;
    
    /**
     * Read once per instance from the plugin property, default false, and checked together with
     * transType before each pool release below.
     */
    protected boolean lockConnectionWithXATransaction = PluginProperties.getBoolean("bw.plugin.transaction.xa.lock.connection", false);
    
    // jndi related
    private String  contextFactory;
    private String  providerUrl;
    private String  dataSource;
    private String  userName;
    private String	userPassword;
    
    private JDBCConnectionEntry jdbcConnectionEntry;
    
	public JDBCXAResourceWrapper() 
	{
	}	
	
	// this is used for JNDI XA resource
	public JDBCXAResourceWrapper(XAResource xaResource, String sharedName,
									String ctxFactory, String provUrl, 
									String dataSrc, String usr, String pwd)
	{
		super(xaResource);
		this.xaResource = xaResource;
		this.jdbcSharedConfigName = sharedName;
		this.type = 2; // JNDI
		this.contextFactory = ctxFactory;
		this.providerUrl = provUrl;
		this.dataSource = dataSrc;
		this.userName = usr;
		this.userPassword = pwd;
	}
	
	// this is used for non JNDI XA resource
	public JDBCXAResourceWrapper(XAResource xaResource, String sharedName,
			String xaDSClass, String url, String usr, String pwd)
	{
		super(xaResource);
		this.xaResource = xaResource;
		this.jdbcSharedConfigName = sharedName;
		this.type = 1; // direct data source class
		this.dsClass = xaDSClass;
		this.location = url;
		this.user = usr;
		this.password = pwd;
	}
	
	public void setTransType(int transType)
	{
		this.transType = transType;
	}
	public String getJdbcSharedConfigName() {
		return jdbcSharedConfigName;
	}
	
	public void setJdbcConnectionEntry(JDBCConnectionEntry jdbcConnectionEntry){
		this.jdbcConnectionEntry = jdbcConnectionEntry;
	}
	
    @Override
    protected XAResource getNewXAResource()
    {
    	if (m_trace)
    		trace(buildTraceMsg(Thread.currentThread(), getClass().getName(), "getNewXAResource", null));
        
        // Every exception on the way is swallowed, so a data source that cannot be created or
        // found, or an XA connection that cannot be opened, shows up only as a null return.
        XADataSource xaDataSource = null;
		if (type == 1)
		{
			try {
				xaDataSource = JDBCDataSourceCreator.createXADataSource(dsClass, location, user, password);
			} catch (Exception ex) {
			}
		}
		else
		{			
			Context ctx = null;
			try {
				Hashtable ht = new Hashtable();
				ht.put(Context.INITIAL_CONTEXT_FACTORY, contextFactory);
				ht.put(Context.PROVIDER_URL, providerUrl);
				
				// Principal and credentials go into the environment only when the user name is
				// non-empty, and the password only together with it; with an empty user name
				// neither is set.
				if(userName != null && userName.length()>0)
				{
					ht.put(Context.SECURITY_PRINCIPAL, userName);
					if(userPassword!=null && userPassword.length()>0)
					{
						ht.put(Context.SECURITY_CREDENTIALS, userPassword);
				    }
			    }
				
				ctx = new InitialContext(ht);
				Object ds = ctx.lookup(dataSource);
				// A lookup result that is not an XADataSource leaves xaDataSource null, so the
				// method returns null further down.
				if (ds != null && ds instanceof XADataSource)
				{
					xaDataSource = (XADataSource) ds;
				}													
			} catch (Exception ex)
			{
			}	
			finally
			{
				// The context is closed on every path, including failed lookups, and errors from
				// close are ignored.
				if (ctx != null)
				{
					try {
						ctx.close();
					} catch (Exception ex) {
					}
				}
			}
		}
		XAConnection xaConnection = null;
		try
		{
		    if ( xaDataSource == null )
            {
                return null;
            }
            
    		xaConnection = xaDataSource.getXAConnection();
            XAResource resource = xaConnection.getXAResource();
            // A plain Connection is taken from the XA connection and passed with dsClass to
            // JDBCPool.merantUnlock before the resource is returned; on the JNDI path dsClass is
            // null.
            Connection conn = xaConnection.getConnection();
            JDBCPool.merantUnlock(conn, dsClass);
            return resource;	
		}
		catch (Exception ex)
		{
        	// we omit the exception and return null
        	if (xaConnection != null)
        	{
        		try {
        			xaConnection.close();
        		} catch (Exception e) {
        		}
        	}
        	return null;
		}
    }
	
	@Override
	public String toString() {
		
		// Falls back to a newline when the line.separator property is unset.
		String lineSep = System.getProperty("line.separator");
        if (null == lineSep) {
            lineSep = "\n";
        }        
		StringBuffer buf = new StringBuffer();
		
		if (type == 1)		
		{
			// Null settings are skipped and passwords are never appended on either branch.
			buf.append("   JDBC XA Resource Details = ").append(lineSep);
			if (dsClass != null)
				buf.append("   Data Source Class = ").append(dsClass).append(lineSep);
			if (location != null)
				buf.append("   Location = ").append(location).append(lineSep);
			if (user != null)
				buf.append("   User Name = ").append(user).append(lineSep);
		}
		else
		{
			buf.append("   JNDI XA Resource Details = ").append(lineSep);
			if (contextFactory != null)
				buf.append("   Context Factory = ").append(contextFactory).append(lineSep);
			if (providerUrl != null)
				buf.append("   Provider URL = ").append(providerUrl).append(lineSep);
			if (dataSource != null)
				buf.append("   Data Source = ").append(dataSource).append(lineSep);
			if (userName != null)
				buf.append("   User Name = ").append(userName).append(lineSep);
		}
		
		return new String(buf);
	}
	@Override
	public void commit(Xid xid, boolean onePhase) throws XAException {
		super.commit(xid, onePhase);
		// The entry is released only after super.commit returns normally; if it throws XAException
		// the release is skipped, and a failed release is only printed.
		if((transType==5) && lockConnectionWithXATransaction){
			try {
				JDBCPoolManager.releaseConnectionEntry(jdbcConnectionEntry);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	public int prepare(Xid xid) throws XAException {
		int returnVal = super.prepare(xid);
		// A read-only vote ends this branch at prepare with no commit or rollback to follow, so
		// the entry is released here; any other vote leaves the release to commit or rollback.
		if(transType==5 && lockConnectionWithXATransaction && returnVal == XAResource.XA_RDONLY){
			try {
				JDBCPoolManager.releaseConnectionEntry(jdbcConnectionEntry);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return returnVal;
	}
	@Override
	public void rollback(Xid xid) throws XAException {
		super.rollback(xid);
		// As in commit, release runs only after super.rollback returns without throwing.
		if((transType==5) && lockConnectionWithXATransaction){
			try {
				JDBCPoolManager.releaseConnectionEntry(jdbcConnectionEntry);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}	
}
