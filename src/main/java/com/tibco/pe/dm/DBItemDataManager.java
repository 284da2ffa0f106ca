/*
 * Stores, in one database table, which group each item belongs to, with every row tagged by a
 * process version so that the per-item calls only read or change rows of the current version. init
 * must run first: it sets the version and table name, and it either creates the table when a probe
 * query fails or empties it when asked to clean. The per-item calls share one pattern. Each takes
 * a pooled connection and runs a prepared statement; on a bad-connection error it closes that
 * connection and tries again with a new one, otherwise it releases the connection to the pool. A
 * null group is stored as the NULL_GROUP marker string.
 */
package com.tibco.pe.dm;

import com.tibco.pe.core.JDBCConnectionEntry;
import com.tibco.pe.core.JDBCPoolManager;
import com.tibco.pe.util.EngineProperties;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

/**
 * Database implementation of the item data manager.
 * The table is created if it does not exist yet.  It is called "items"
 * unless a "Table" property names another one; a "CreateStatement"
 * property replaces the default create statement.
 */
public class DBItemDataManager implements ItemDataManager {

    /**
     * Marker written to the NOT NULL grup column in place of a null group; getGroup hands it back
     * as this string rather than turning it back into null.
     */
    final static String NULL_GROUP = "_null";
    
    /**
     * Set by init from the "Table" property and concatenated into every statement, so init must
     * run before any other call.
     */
    String table;
    
    /**
     * Current process version; getGroup, setGroup, changeGroup and both allItems filter on it,
     * while deleteAll, deleteVersion and the clean step in init do not.
     */
    long version;
    
    public void init(String category, EngineProperties properties, long version, boolean clean) throws Exception {
        
        this.version = version;
        
        table = properties.getProperty("Table");
        if (null == table) table = "items";

        String createSql = properties.getProperty("CreateStatement");
        if (null == createSql)
            createSql = "CREATE TABLE " + table + 
                        " (version INTEGER NOT NULL, grup VARCHAR(50) NOT NULL, item VARCHAR(200) NOT NULL)";
            
        JDBCConnectionEntry ce = DBConnectionPool.getConnection(true);
        Connection db = ce.getConnection();
        try {
            Statement st = db.createStatement();
            
            // See if the needed table exists already.
            boolean tableExists = true;
            // Any SQLException from this probe counts as "table missing", whatever its cause; the
            // result set is never read.
            try {
                st.executeQuery("SELECT item FROM " + table + " WHERE grup = ''");
            } catch (SQLException sqle) {
                tableExists = false;
            }
            st.close();
            
            if (!tableExists) {
                // The table may not exist.  Attempt to create it.
                st = db.createStatement();
                try {
                    // If creation fails the exception propagates, after the statement is closed
                    // and the connection released by the finally blocks.
                    st.executeUpdate(createSql);
                } finally {
                    st.close();
                }
            } else if (clean) {
                // Clean runs only when the table already existed, and it removes rows of every
                // version, not just the one passed in.
                st = db.createStatement();
                try {
                    st.executeUpdate("DELETE FROM " + table);
                } finally {
                    st.close();
                }
            }
        } finally {
            DBConnectionPool.releaseConnection(ce);
        }

    }
    
    public void setGroup(String item, String group) throws Exception {

        // If group provided is null use the null group string in its place
        if (null == group)
            group = DBItemDataManager.NULL_GROUP;
            
        JDBCConnectionEntry ce = null;
        Connection db = null;
        boolean retry = true;
        // Because of the post-decrement the loop body runs at most 50 times: on the 50th pass
        // retryLimit drops from 1 to 0, so the retryLimit > 0 test in the catch fails and the last
        // bad-connection error is thrown instead of retried.
        int retryLimit = 50;
        while (retry && (retryLimit-- > 0)) {
            retry = false;
            try {
                ce = DBConnectionPool.getConnection(true);
                db = ce.getConnection();
                // Upsert: update the row for this item and version first, and insert only if
                // nothing matched. A failure while preparing this statement is not retried; it
                // propagates and the finally releases the connection.
                PreparedStatement st = db.prepareStatement("UPDATE " + table + " SET grup = ?" +
                                        " WHERE version = " + version + " AND item = ?");
                int rows = 0;
                try {
                    st.setString(1, group);
                    // String.valueOf turns a null item into the text "null", so a null item is
                    // stored under that key.
                    st.setString(2, String.valueOf(item));
                    rows = st.executeUpdate();
                                    
                } catch (SQLException sqle) {
                    // Other failures are thrown.
                    if (JDBCPoolManager.isBadConnection(sqle) && (retryLimit > 0))
                        retry = true;
                    else
                        throw sqle;
                } finally {
                    st.close();
                }
                // rows stays 0 after a connection fault; the retry then skips the insert.
                if (!retry && 0 == rows) {
                    // No rows were updated, insert one.
                    try {
                        // Reached only when the update ran without error and matched no row, for
                        // example for an item never stored under the current version.
                        st = db.prepareStatement("INSERT INTO " + table + " (version, grup, item) VALUES ( " + version +
                                                ", ?, ? )");
                        st.setString(1, group);
                        st.setString(2, String.valueOf(item));
                        st.executeUpdate();
                    } catch (SQLException sqle2) {
                        if (JDBCPoolManager.isBadConnection(sqle2) && (retryLimit > 0))
                            retry = true;
                        else
                            throw sqle2;
                    } finally {
                        st.close();
                    }
                }
            } finally {
                // A connection that raised a bad-connection error is closed rather than returned
                // to the pool, so the next pass gets a different one.
                if (retry) {
                    DBConnectionPool.closeConnection(ce);
                } else {
                    DBConnectionPool.releaseConnection(ce);
                }
            }
        }
    }

    public String getGroup(String item) throws Exception {
        
        // Stays null when the item has no row in the current version.
        String group = null;
        
        JDBCConnectionEntry ce = null;
        Connection db = null;
        boolean retry = true;
        int retryLimit = 50;
        while (retry && (retryLimit-- > 0)) {
            retry = false;
            try {
                ce = DBConnectionPool.getConnection(true);
                db = ce.getConnection();
                PreparedStatement st = db.prepareStatement("SELECT grup FROM " + table +
                                                    " WHERE item = ?" +
                                                    " AND version = " + version);
                try {
                    st.setString(1, String.valueOf(item));
                    ResultSet rs = st.executeQuery();
                    if (null != rs) {
                        // Only the first matching row is read.
                        if (rs.next())
                            group = rs.getString(1);
                        rs.close();
                    }
                } catch (SQLException sqle) {
                    if (JDBCPoolManager.isBadConnection(sqle) && (retryLimit > 0))
                        retry = true;
                    else
                        throw sqle;
                } finally {
                    st.close();
                }
            } finally {
                if (retry) {
                    DBConnectionPool.closeConnection(ce);
                } else {
                    DBConnectionPool.releaseConnection(ce);
                }
            }
        }
        return group;
    }

    /**
     * Compare-and-set: moves the item only if its row still holds oldGroup. A null oldGroup is
     * matched as NULL_GROUP. Returns false when no row matched or when the update failed for a
     * reason other than a bad connection; that failure is not thrown.
     */
    public boolean changeGroup(String item, String oldGroup, String group) throws Exception {

        // If group provided is null use the null group string in its place
        if (null == group)
            group = DBItemDataManager.NULL_GROUP;
        if (null == oldGroup)
            oldGroup = DBItemDataManager.NULL_GROUP;
            
        JDBCConnectionEntry ce = null;
        Connection db = null;
        boolean retry = true;
        boolean result = false;
        int retryLimit = 50;
        while (retry && (retryLimit-- > 0)) {
            retry = false;
            try {
                ce = DBConnectionPool.getConnection(true);
                db = ce.getConnection();
                // Example: for an item in group "a", changeGroup(item, "a", "b") updates one row
                // and returns true; repeating the same call matches no row and returns false.
                PreparedStatement st = db.prepareStatement("UPDATE " + table + " SET grup = ?" +
                                            " WHERE grup = ?" +
                                            " AND version = " + version + " AND item = ?");
                int rows;
                try {
                    st.setString(1, group);
                    st.setString(2, String.valueOf(oldGroup));
                    st.setString(3, String.valueOf(item));
                    rows = st.executeUpdate();
                    if (rows > 0)
                        result = true;
                } catch (SQLException sqle) {
                    if (JDBCPoolManager.isBadConnection(sqle) && (retryLimit > 0))
                        retry = true;
                    else
                        result = false;
                } finally {
                    st.close();
                }
            } finally {
                if (retry) {
                    DBConnectionPool.closeConnection(ce);
                } else {
                    DBConnectionPool.releaseConnection(ce);
                }
            }
        }
        return result;
    }

    public String[] allItems(String group) throws Exception {

        if (null == group)
            group = DBItemDataManager.NULL_GROUP;

        JDBCConnectionEntry ce = null;
        Connection db = null;
        Vector v = null;
        boolean retry = true;
        int retryLimit = 50;
        while (retry && (retryLimit-- > 0)) {
            retry = false;
            try {
                ce = DBConnectionPool.getConnection(true);
                db = ce.getConnection();
                // Made afresh on every pass, so rows gathered before a connection failure are
                // dropped rather than listed twice.
                v = new Vector();
                PreparedStatement st = db.prepareStatement("SELECT item FROM " + table + " WHERE grup = ?" +
                                                    " AND version = " + version);
                try {
                    st.setString(1, String.valueOf(group));
                    ResultSet rs = st.executeQuery();
                    if (null != rs) {
                        while (rs.next())
                            v.addElement(rs.getString(1));
                        rs.close();
                    }
                } finally {
                    st.close();
                }
            } catch (SQLException sqle) {
                if (JDBCPoolManager.isBadConnection(sqle) && (retryLimit > 0))
                    retry = true;
                else
                    throw sqle;
            } finally {
                if (retry) {
                    DBConnectionPool.closeConnection(ce);
                } else {
                    DBConnectionPool.releaseConnection(ce);
                }
            }
        }
        
        // Returns null, not an empty array, when no item is in the group.
        int cnt = v.size();
        if (0 >= cnt)
            return null;
        String[] items = new String[cnt];
        v.copyInto(items);
        return items;
    }

    /**
     * Lists the items of every group for the current version, using the same retry loop; it also
     * returns null when there are none.
     */
    public String[] allItems() throws Exception {

        JDBCConnectionEntry ce = null;
        Connection db = null;
        Vector v = null;
        boolean retry = true;
        int retryLimit = 50;
        while (retry && (retryLimit-- > 0)) {
            retry = false;
            try {
                ce = DBConnectionPool.getConnection(true);
                db = ce.getConnection();
                v = new Vector();
                Statement st = db.createStatement();
                try {
                    // The version is a long placed in the SQL as a literal, so this statement
                    // needs no parameters.
                    ResultSet rs = st.executeQuery("SELECT item FROM " + table + " WHERE version = " + version);
                    if (null != rs) {
                        while (rs.next())
                            v.addElement(rs.getString(1));
                        rs.close();
                    }
                } catch (SQLException sqle) {
                    if (JDBCPoolManager.isBadConnection(sqle) && (retryLimit > 0))
                        retry = true;
                    else
                        throw sqle;
                } finally {
                    st.close();
                }
            } finally {
                if (retry) {
                    DBConnectionPool.closeConnection(ce);
                } else {
                    DBConnectionPool.releaseConnection(ce);
                }
            }
        }

        int cnt = v.size();
        if (0 >= cnt)
            return null;
        String[] items = new String[cnt];
        v.copyInto(items);
        return items;
    }

    /**
     * Change the current process version
     * @param version the new version to become active
     * @exception java.lang.Exception if something goes wrong
     */
    public void setVersion(long version) throws Exception {
        // Only changes which rows later calls see; no stored rows are rewritten or deleted.
        this.version = version;
    }

    /**
     * @return the current process version
     */
    public long getVersion() {
        return version;
    }

    /**
     * Removes all items stored for the given process version.
     * @param version version to clean up
     * @exception java.lang.Exception if something goes wrong
     */
    public void deleteVersion(long version) throws Exception {
        // Filters on the argument, not on the current version field, and runs once with no
        // bad-connection retry.
        JDBCConnectionEntry ce = DBConnectionPool.getConnection(true);
        Connection db = ce.getConnection();
        try {
            Statement st = db.createStatement();
            try {
                st.executeUpdate("DELETE FROM " + table + " WHERE version = " + version);
            } finally {
                st.close();
            }
        } finally {
            DBConnectionPool.releaseConnection(ce);
        }        
    }

    /**
     * Remove all items in the table
     * @exception java.lang.Exception if something goes wrong
     */
    public void deleteAll() throws Exception {
        JDBCConnectionEntry ce = DBConnectionPool.getConnection(true);
        Connection db = ce.getConnection();
        try {
            Statement st = db.createStatement();
            try {
                // Removes rows of every version, with no retry.
                st.executeUpdate("DELETE FROM " + table);
            } finally {
                st.close();
            }
        } finally {
            DBConnectionPool.releaseConnection(ce);
        }        
    }
}
