/*
 * Pool entry wrapping one JDBC connection, with its owner and keys, a growable slot-indexed cache
 * of prepared statements or other objects, an optional extra object, and an optional XA resource
 * and connection. close shuts down extra, the physical connection and the XA connection in that
 * order, while release hands the entry to JDBCPoolManager to abort.
 */
package com.tibco.pe.core;

import com.tibco.pe.plugin.ProcessResource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Vector;

import javax.sql.XAConnection;
import javax.transaction.xa.XAResource;

/**
 * For JDBC JPM
 */

public class JDBCConnectionEntry implements com.tibco.pe.plugin.ProcessResource {
    protected Object               owner;
    protected String               key;
    /**
     * Together with key and owner, forms the text returned by toString.
     */
    protected String               subKey;
    protected long                 lastUsed;
    protected Connection           connection;
    protected Vector               stCache;
    protected Object               extra;
    protected XAResource           xaResource;
    protected XAConnection         xaConnection;
    
    
    public void setXaConnection(XAConnection xaConnection) {
		this.xaConnection = xaConnection;
	}

	JDBCConnectionEntry(Object owner, String key, Connection aConnection, String subKey) {
        this.owner      = owner;
        this.key        = key;
        this.subKey     = subKey;
        this.connection = aConnection;
        stCache         = new Vector();
        // No XA resource until setXAResource is called.
        xaResource      = null;
    }

    public Connection getConnection() { return connection; }
    
    
    public PreparedStatement getCachedStatement(int cacheIndex) {
        return (PreparedStatement) getCachedObject(cacheIndex);
    }
    public synchronized void setCachedStatement(int cacheIndex,
                                                PreparedStatement st) {
        setCachedObject(cacheIndex, st);
    }

    /**
     * An index past the end or a negative one yields null instead of throwing; padded slots also
     * read as null.
     */
    public Object getCachedObject(int cacheIndex) {
        try {
            return stCache.get(cacheIndex);
        }
        catch (Exception e) {
            return null;
        }

    }
    public synchronized void setCachedObject(int cacheIndex,Object obj) {
        // Pads with null up to cacheIndex so set succeeds: with size 2 and index 4, nulls are
        // added at 2, 3 and 4 before slot 4 is replaced. A negative index fails in set and is only
        // printed.
        for (int i = stCache.size(); i <= cacheIndex; i++) {
            stCache.add(i, null);
        }
        try {
            stCache.set(cacheIndex,obj);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }

    void setXAResource(XAResource xaResource) {
        // Gives a JDBCXAResourceWrapper a back-reference to this entry before storing it.
        if (xaResource instanceof JDBCXAResourceWrapper)
            ((JDBCXAResourceWrapper)xaResource).setJdbcConnectionEntry(this);
        this.xaResource = xaResource;
    }

    public XAResource getXAResource() {
        return xaResource;
    }

    public void setExtra(Object value) { extra = value; }

    public Object getExtra() { return extra; }
    
    
     /**
     *  Safely closes JDBC Connection and 'extra' that can be ProcessResource
     */
    public void close() { 
        try{
          // extra is released before the connection closes, and a failure there is printed but
          // does not stop the connection from being closed.
          if( extra != null && extra instanceof ProcessResource )  {
               ProcessResource obj = (ProcessResource)extra;
               obj.release();
          }
        }
        catch(Exception e ){
            e.printStackTrace();
        }
        try {
            // xaConnection is closed whether or not the physical connection was still open. Every error
            // from closing is discarded.
            if( ! connection.isClosed() ) {
                connection.close();
               }
        }
        catch( Exception e) {}
        try {
            if(xaConnection != null){
            	xaConnection.close();
            }
        }
        catch( Exception e) {}
    }

    public String toString() {
        // Forms: key.subKey without an owner, key-owner without a subKey, otherwise
        // key.subKey-owner.
        if (null == owner) return key + "." + subKey;
        if (null == subKey) return key + "-" + owner;
        return key + "." + subKey + "-" + owner;
    }

    /**
     * Aborts this connection entry through the pool manager.
     */
    public void release() throws Exception {
         JDBCPoolManager.abortConnectionEntry( this );
    }    
}
