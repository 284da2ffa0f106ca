/*
 * Keeps a table of engine names so that each engine can claim a unique name derived from its host.
 * init sets the table name from the properties and creates the table when a probe query fails.
 * newName reads the current list, picks the first unused variant of the host and inserts it, while
 * remove, list and cleanup delete one name, read all of them or delete all of them. Each call
 * takes a pooled connection and releases it in a finally block, with no retry.
 */
package com.tibco.pe.dm;

import com.tibco.pe.core.JDBCConnectionEntry;
import com.tibco.pe.util.EngineProperties;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

/**
 * Database implementation of a name data manager.
 *
 * The table is called "engines" but you can change the
 * name using the "Table" property.
 */
public class DBNameDataManager implements NameDataManager {
    
    String table;
    
    /**
     * Bound on the candidates in newName: the plain host name, then suffixes "-2" through "-99".
     */
    static final int MAX_ATTEMPTS = 100;
    
    public void init(EngineProperties properties) throws Exception {
        table = properties.getProperty("Table");
        if (null == table) table = "engines";
        
        String createSql = properties.getProperty("CreateStatement");
        // The default column is unique, so the database itself rejects a second insert of the same
        // name.
        if (null == createSql)
            createSql = "CREATE TABLE " + table + " (engine_name VARCHAR(50) unique)";

        JDBCConnectionEntry ce = DBConnectionPool.getConnection(true);
        Connection db = ce.getConnection();
        try {
            Statement st = db.createStatement();
            
            // See if the needed table exists already.
            boolean tableExists = true;
            try {
                // Any SQLException here is taken to mean the table is missing.
                ResultSet rs = st.executeQuery("SELECT * FROM " + table + " WHERE engine_name = ''");
                rs.close();
            } catch (SQLException sqle) {
                tableExists = false;
            }
            st.close();
            
            if (!tableExists) {
                // The table may not exist.  Attempt to create it.
                st = db.createStatement();
                try {
                    st.executeUpdate(createSql);
                } finally {
                    st.close();
                }
            }
        } finally {
            DBConnectionPool.releaseConnection(ce);
        }
    }

    /**
     * @see com.tibco.pe.dm.NameDataManager#newName
     */
    public String newName(String host) throws Exception {
        String name = host;
        // Names are read once before the loop, so a name inserted by another engine after this
        // read is not seen by the comparison below; with the default unique column the insert then
        // fails and the exception propagates.
        String[] names = list();
        int i = 1;
        // Example: with "HostA" and "hosta-2" stored and host "hosta", pass 1 tries "hosta" and
        // pass 2 tries "hosta-2", and both match when case is ignored, so pass 3 inserts and
        // returns "hosta-3".
        find: for (i = 1; i < MAX_ATTEMPTS; i++) {
            if (1 == i)
                name = host;
            else
                name = host + "-" + i;
            for (int j = names.length - 1; 0 <= j; j--)
                if (name.equalsIgnoreCase(names[j]))
                    continue find;
            JDBCConnectionEntry ce = DBConnectionPool.getConnection(true);
            Connection db = ce.getConnection();
            try {
                PreparedStatement st = db.prepareStatement("INSERT INTO " + table + " (engine_name) VALUES (?)");
                try {
                    st.setString(1, String.valueOf(name));
                    st.executeUpdate();
                } finally {
                    st.close();
                }
            } finally {
                DBConnectionPool.releaseConnection(ce);
            }
            // Leaves the loop after the first successful insert; a failed insert throws instead.
            break;
        }
        return name;
    }

    /**
     * @see com.tibco.pe.dm.NameDataManager#remove
     */
    public void remove(String host) throws Exception {
        JDBCConnectionEntry ce = DBConnectionPool.getConnection(true);
        Connection db = ce.getConnection();
        try {
            PreparedStatement st = db.prepareStatement("DELETE FROM " + table + " WHERE engine_name = ?");
            try {
                // String.valueOf sends "null" for a null host, which matches only a name stored as
                // "null".
                st.setString(1, String.valueOf(host));
                st.executeUpdate();
            } finally {
                st.close();
            }
        } finally {
            DBConnectionPool.releaseConnection(ce);
        }        
    }

    /**
     * @see com.tibco.pe.dm.NameDataManager#list
     */
    public String[] list() throws Exception {
        JDBCConnectionEntry ce = DBConnectionPool.getConnection(true);
        Connection db = ce.getConnection();
        Vector v = new Vector();
        try {
            Statement st = db.createStatement();
            try {
                ResultSet rs = st.executeQuery("SELECT engine_name FROM " + table);
                if (null != rs) {
                    while (rs.next())
                        v.addElement(rs.getString(1));
                    rs.close();
                }
            } finally {
                st.close();
            }
        } finally {
            DBConnectionPool.releaseConnection(ce);
        }
        // Unlike the item manager, an empty table gives an empty array here, not null.
        int cnt = v.size();
        String[] sa = new String[cnt];
        v.copyInto(sa);
        return sa;
    }

    /**
     * @see com.tibco.pe.dm.NameDataManager#cleanup
     */
    public void cleanup() throws Exception {
        JDBCConnectionEntry ce = DBConnectionPool.getConnection(true);
        Connection db = ce.getConnection();
        try {
            Statement st = db.createStatement();
            try {
                st.executeUpdate("DELETE FROM " + table);
            } finally {
                st.close();
            }
        } finally {
            DBConnectionPool.releaseConnection(ce);
        }        
    }
}
