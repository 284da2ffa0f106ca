/*
 * Keeps a bounded set of JDBC connections, opened as the constructor fixes: by driver class and
 * URL (connectionTypes[0]), by JNDI lookup (connectionTypes[1]) or by XA data source class
 * (connectionTypes[2]). getConnectionEntry reuses a same-owner or free entry, evicts a free one
 * when full, or opens, unlocks and wraps a new connection in the shared connections Vector. Users
 * share a pool by count: addUser checks parameters and raises useCount, and destroy lowers it and
 * closes entries once it drops below one. XA pools give one pool-wide XAConnection and resource to
 * entries and, through availableTM, to the transaction manager.
 */
package com.tibco.pe.core;

import com.tibco.pe.plugin.ActivityException;
import com.tibco.pe.plugin.PluginProperties;
import com.tibco.pe.plugin.transaction.BWTransactionManager;
import com.tibco.pe.plugin.transaction.BWXARegistration;
import com.tibco.pe.plugin.transaction.TransactionResourceProvider;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;
import javax.sql.XAConnection;
import javax.sql.XADataSource;
import javax.transaction.xa.XAResource;

/**
 * Implements TransactionResourceProvider so that availableTM can be called back with a transaction
 * manager. The driver-and-XA constructor registers the pool for that callback when the pool is
 * built for an XA data source class with forTibcoTM set.
 */
public class JDBCPool implements TransactionResourceProvider {
    /**
     * Entries in the order they were added. The scans in findConnectionEntry,
     * removeIdleConnections and removeFreeConnections walk from the end, so the newest matching
     * entry is found first. Removing by index while counting down keeps the indices still to visit
     * valid. Compound steps lock this Vector itself, which is also the lock Vector's own methods
     * take.
     */
    private Vector<JDBCConnectionEntry> connections;
    /**
     * Upper bound on stored entries, checked only when no reusable entry exists. addUser can only
     * raise it; setMaxSize can set any value, and lowering it removes nothing at once.
     */
    private int maxSize;
    /**
     * Owner stored on an entry when the caller passes a null owner. A null owner on an entry means
     * the entry is free, so a handed-out entry gets this marker instead of null.
     */
    private static String singleUser;
    // -- test statement of this pool, if it differs from the default one
    private String testStatusStatement = null;
    /**
     * Driver class name, set only by the driver-and-XA constructor when connType is 1. It stays
     * null for XA-class pools, and addUser uses that null to decide whether to compare against
     * dsClass instead.
     */
    private String driver = null;
    private String location = null;
    private String user = null;
    private String password = null;
    private String poolName;
    /**
     * Counter handed out by getCacheIndex, starting at 0.
     */
    private int cacheIndex;
    /**
     * Number of users sharing this pool. It starts at 1 for the creator, addUser raises it and
     * destroy lowers it.
     */
    private int useCount;
    /**
     * Set once in the driver-and-XA constructor from needsMerantLock. It is true only when the
     * class name is one of the listed embedded drivers or data sources and the extension class can
     * be loaded.
     */
    private boolean needsMerantLock;
    private static String DD_LICENSCE_KEY;
    /**
     * Read from the bw.plugin.jdbc.connection.useDatasource property for driver pools. When it is
     * true, jdbcDataSource is created in the constructor, and getConnectionEntry opens connections
     * through it before it would fall back to DriverManager.
     */
    private boolean useDataSource;
    /**
     * Chooses how findConnectionEntry tests a matched entry. When true it reads the cheap
     * Connection.isClosed flag; when false it calls isClosed, which tries to create a statement.
     */
    private boolean checkClosed;
    private DataSource jdbcDataSource;
    /**
     * Local isolation codes read from the bw.plugin.transaction.xa.isolation property.
     * setTransactionIsolation maps 0 to 4 onto the JDBC Connection constants; -1, or any value
     * outside 0 to 4, leaves the driver's default isolation untouched.
     */
    private final int TX_ISOLATION_DEFAULT = -1;
    private final int TX_ISOLATION_TRANSACTION_NONE = 0;
    private final int TX_ISOLATION_TRANSACTION_READ_UNCOMMITTED = 1;
    private final int TX_ISOLATION_TRANSACTION_READ_COMMITTED = 2;
    private final int TX_ISOLATION_TRANSACTION_REPEATABLE_READ = 3;
    private final int TX_ISOLATION_TRANSACTION_SERIALIZABLE = 4;
    /**
     * Read once for each pool when the pool is built. The default -1 means no isolation level is
     * set on XA-class connections.
     */
    private int transaction_isolation_level = PluginProperties.getInt(
            "bw.plugin.transaction.xa.isolation", TX_ISOLATION_DEFAULT);
    /**
     * Map from a database type token such as "oracle" to the query used to test a connection. It
     * is static, so every pool shares it. The constructors put engine-property entries into it,
     * replacing defaults that have the same key.
     */
    static Hashtable testCxnStmts;
    /**
     * One of JDBCPoolManager.connectionTypes. Every dispatch in the class compares it with equals
     * against index 0, 1 or 2.
     */
    private String connectionType;
    private String contextFactory;
    private String providerUrl;
    private String dataSource;
    private String userName;
    private String userPassword;
    private int loginTimeout;
    /**
     * Object found by the JNDI lookup, or null when the lookup failed or was skipped.
     * getJndiJDBCConnection branches on whether it is an XADataSource or a plain DataSource.
     */
    private Object jndiDataSource;
    private String dsClass;
    // -- XA connection related objects
    private XADataSource xaDataSource;
    /**
     * Pool-wide XA connection used when forTibcoTM is false. For JNDI pools it is opened during
     * the lookup. For XA-class pools each new non-TM entry replaces it.
     */
    private XAConnection xaConnection;
    private XAResource xaResource;
    /**
     * Wrapper around xaResource that carries the key and connection parameters. It is set on
     * non-TM XA entries and passed to the transaction manager in availableTM.
     */
    private JDBCXAResourceWrapper jdbcXAResource;

    // -- Tibco XA connection related objects for BW transaction
    private XADataSource tibcoXaDataSource;
    /**
     * Separate XA connection used when forTibcoTM is true. It is created once and reused, and
     * entries for that path receive logical connections from it.
     */
    private XAConnection tibcoXaConnection;
    private XAResource tibcoXaResource;
    private Connection jtaConnection;

    /**
     * Engine property name whose positive value overrides the pool's own login timeout before
     * DriverManager.getConnection is called.
     */
    static String SET_LOGIN_TIMEOUT;

    static {
        // Static setup fills testCxnStmts with default test queries for four database type tokens.
        // The constructors may later overwrite these from engine properties.
        SET_LOGIN_TIMEOUT = "Config.JDBC.Connection.SetLoginTimeout";

        JDBCPool.singleUser = "singleUser";
        JDBCPool.testCxnStmts = new Hashtable();
        JDBCPool.DD_LICENSCE_KEY = "DATADIRECT_LICENSE_KEY_PLACEHOLDER";

        JDBCPool.testCxnStmts.put("sqlserver", "SELECT USER");
        JDBCPool.testCxnStmts.put("sybase", "SELECT USER");
        JDBCPool.testCxnStmts.put("oracle", "SELECT USER from DUAL");
        JDBCPool.testCxnStmts.put("db2", "SELECT USER from sysibm.sysdummy1");
    }

    public JDBCPool(final String poolName, final int maxSize,
            final String driver, final String location) throws Exception {
        // Driver pool (connType 1) with no user or password, so connections are opened with null
        // credentials.
        this(poolName, maxSize, driver, location, null, null, 1);
    }

    public JDBCPool(final String poolName, final int maxSize,
            final String jdbcDriverOrDsClass, final String location,
            final String user, final String password, final int connType)
            throws Exception {
        // Uses forTibcoTM false and loginTimeout 0; a zero timeout means the pool sets no login
        // timeout of its own.
        this(poolName, maxSize, jdbcDriverOrDsClass, location, user, password,
                connType, false, 0);
    }

    /**
     * connType 1 builds a driver pool; any other value builds an XA-class pool whose XA objects
     * are mostly created lazily in getConnectionEntry. forTibcoTM makes an XA-class pool open its
     * transaction-manager XA connection here.
     */
    public JDBCPool(final String poolName, final int maxSize,
            final String jdbcDriverOrDsClass, final String location,
            final String user, final String password, final int connType,
            boolean forTibcoTM, final int loginTimeout) throws Exception {
        this.connections = new Vector<JDBCConnectionEntry>();
        this.cacheIndex = 0;
        this.useCount = 1;
        this.needsMerantLock = false;
        this.useDataSource = false;
        this.checkClosed = true;
        this.jdbcDataSource = null;
        this.poolName = poolName;
        this.maxSize = maxSize;
        this.loginTimeout = loginTimeout;
        this.location = location;
        this.user = user;
        this.password = password;
        // connType 1 maps to connectionTypes[0], not connectionTypes[1], which is kept for the
        // JNDI constructor.
        if (connType == 1) {
            this.connectionType = JDBCPoolManager.connectionTypes[0];
            this.driver = jdbcDriverOrDsClass;
            // preload the driver
            try {
                // Loading the class lets a JDBC driver register itself with DriverManager. A load
                // failure is ignored, so a missing driver only shows up later at
                // DriverManager.getConnection.
                Class.forName(trimDriverString(jdbcDriverOrDsClass));
            } catch (Exception e) {

            }

            try {
                // Check if Use DataSource Connection option is chosen
                this.useDataSource = PluginProperties.getBoolean(
                        "bw.plugin.jdbc.connection.useDatasource", false);
                this.checkClosed = PluginProperties.getBoolean(
                        "bw.plugin.jdbc.checkClosed", true);
                // When the property is on, a failure to create the DataSource is rethrown, so the
                // constructor fails and no pool is made.
                if (this.useDataSource) {
                    try {
                        // Create Connection Pool using the DataSource Type
                        this.jdbcDataSource = JDBCDataSourceCreator
                                .createDataSource(this.driver, this.location,
                                        this.user, this.password);
                    } catch (Exception e) {
                        if (Engine.isDebugTracing()) {
                            System.out
                                    .println("Use DataSource is TRUE. DataSource Connection creation failed.");
                            e.printStackTrace();
                        }
                        // The Connection Creation Failed using the
                        // DataSource Type, rethrow the error
                        throw e;
                    }
                }
            } catch (Exception ex) {
                throw ex;
            }
        } else {
            this.connectionType = JDBCPoolManager.connectionTypes[2];
            this.dsClass = jdbcDriverOrDsClass;
            // We will intialize XADataSource in GetConnectionEntry
        }
        // The class name passed in is checked whichever connection type was chosen, so a driver
        // name or a data source class name can both enable this flag.
        this.needsMerantLock = needsMerantLock(jdbcDriverOrDsClass);
        // -- build the test statement hashtable
        final Properties props = Engine.props.getBranch(
                "Engine.Database.TestStatement").getDefaults();
        // Copies each non-null property from the Engine.Database.TestStatement branch into the
        // static shared map. A pool built later therefore also sees statements added by earlier
        // pools, and a key such as "oracle" replaces the built-in query.
        final Enumeration e = props.keys();
        while (e.hasMoreElements()) {
            final String name = (String) e.nextElement();
            if (name != null) {
                final String testStatement = props.getProperty(name);
                if (testStatement != null) {
                    JDBCPool.testCxnStmts.put(name, testStatement);
                }
            }
        }
        // Driver pools also attempt a JNDI lookup using the JNDI fields, which this constructor
        // does not assign. Any exception is swallowed, so jndiDataSource stays null.
        if (connType == 1) {
            try {
                this.jndiDataSource = this.getJndiDataSource(forTibcoTM,
                        poolName);
            } catch (final Exception e2) {
            }
        } else {
            try {
                // Registration happens before the XA connection is opened. If creating the
                // connection fails, the exception is ignored and tibcoXaConnection stays null,
                // which makes getConnectionEntry create it on first use with forTibcoTM.
                if (forTibcoTM) {
                    // - Register this resource to Transaction Manager object
                    Engine.getEngineContext()
                            .registerAsTransactionResourceProvider(this);

                    this.tibcoXaDataSource = JDBCDataSourceCreator
                            .createXADataSource(this.dsClass,
                                    this.location,
                                    this.user,
                                    this.password);
                    this.tibcoXaConnection = this.tibcoXaDataSource
                            .getXAConnection();
                    this.tibcoXaResource = this.tibcoXaConnection.getXAResource();

                }
            } catch (final Exception ex) {
            }
        }
    }

    /**
     * JNDI pool (connectionTypes[1]), in which driver, location, user, password and dsClass stay
     * null. A failed lookup is thrown to the caller, so no pool is made.
     */
    public JDBCPool(final String poolName, final int maxSize,
            final String contextFactory, final String providerUrl,
            final String dataSource, final String userName,
            final String userPassword) throws Exception {
        this.connections = new Vector<JDBCConnectionEntry>();
        this.cacheIndex = 0;
        this.useCount = 1;
        this.needsMerantLock = false;
        this.useDataSource = false;
        this.checkClosed = true;
        this.jdbcDataSource = null;
        this.connectionType = JDBCPoolManager.connectionTypes[1];
        this.poolName = poolName;
        this.maxSize = maxSize;
        this.contextFactory = contextFactory;
        this.providerUrl = providerUrl;
        this.dataSource = dataSource;
        this.userName = userName;
        this.userPassword = userPassword;
        // -- build the test statement hashtable
        final Properties props = Engine.props.getBranch(
                "Engine.Database.TestStatement").getDefaults();
        final Enumeration e = props.keys();
        while (e.hasMoreElements()) {
            final String name = (String) e.nextElement();
            if (name != null) {
                final String testStatement = props.getProperty(name);
                if (testStatement != null) {
                    JDBCPool.testCxnStmts.put(name, testStatement);
                }
            }
        }
        // poolName becomes the key passed to JDBCXAResourceWrapper when the lookup returns an
        // XADataSource.
        this.jndiDataSource = this.getJndiDataSource(poolName);
    }

    /**
     * Lookup with forTibcoTM false, so no separate transaction-manager XA connection is opened.
     */
    private Object getJndiDataSource(final String key) throws Exception {
        return this.getJndiDataSource(this.contextFactory, this.providerUrl,
                this.dataSource, this.userName, this.userPassword, false,
                key);
    }

    private Object getJndiDataSource(final boolean forTibcoTM,
            final String key) throws Exception {
        return this.getJndiDataSource(this.contextFactory, this.providerUrl,
                this.dataSource, this.userName, this.userPassword, forTibcoTM,
                key);
    }

    /**
     * Builds the standard JNDI environment keys, creates an InitialContext, looks up dataSource
     * and returns it, possibly null. An XADataSource result at once opens the pool-wide XA
     * connection and resource and wraps them with key. A plain DataSource is only stored by the
     * caller, and its connections are opened later.
     */
    private Object getJndiDataSource(final String contextFactory,
            final String providerUrl, final String dataSource,
            final String userName, final String userPassword,
            boolean forTibcoTM, final String key) throws Exception {
        Context ctx = null;
        try {
            try {
                final Hashtable ht = new Hashtable();
                ht.put("java.naming.factory.initial", contextFactory);
                ht.put("java.naming.provider.url", providerUrl);
                // Credentials are added only with a non-empty user, and the password only when it
                // is also non-empty. For example, user "" with password "p" sends neither
                // principal nor credentials.
                if (userName != null && userName.length() > 0) {
                    ht.put("java.naming.security.principal", userName);
                    if (userPassword != null && userPassword.length() > 0) {
                        ht.put("java.naming.security.credentials", userPassword);
                    }
                }
                // Create the initial context
                ctx = new InitialContext(ht);
                // Look up the data source
                final Object ds = ctx.lookup(dataSource);
                if (ds != null) {
                    if (ds instanceof XADataSource) {
                        this.xaDataSource = (XADataSource) ds;
                        this.xaConnection = this.xaDataSource.getXAConnection();
                        this.xaResource = this.xaConnection.getXAResource();
                        this.jdbcXAResource = new JDBCXAResourceWrapper(
                                this.xaResource, key, contextFactory,
                                providerUrl, dataSource, userName, userPassword);
                        // With forTibcoTM, a second XA connection is built from dsClass, location,
                        // user and password through JDBCDataSourceCreator instead of from the
                        // looked-up object.
                        if (forTibcoTM) {
                            this.tibcoXaDataSource = JDBCDataSourceCreator
                                    .createXADataSource(this.dsClass,
                                            this.location,
                                            this.user,
                                            this.password);
                            this.tibcoXaConnection = this.tibcoXaDataSource
                                    .getXAConnection();
                            this.tibcoXaResource = this.tibcoXaConnection.getXAResource();

                        }
                    } else if (ds instanceof DataSource) {
                        // We will intialize data source in GetConnectionEntry
                        // if needed
                    }
                }
                return ds;
            } catch (final Exception ex) {
                throw ex;
            }
            // CHECKSTYLE:OFF
        } catch (final Throwable e) {
            throw e;
        } finally {
            // The context is closed whether the lookup succeeded or failed. Errors while closing
            // are ignored so that they do not replace the result or the original exception.
            if (ctx != null) {
                try {
                    ctx.close();
                } catch (final Exception e) {
                }
            }
        }
        // CHECKSTYLE:ON
    }

    /**
     * Lowers useCount and closes resources only when the count falls below one. For example, with
     * two users the first call goes from 2 to 1 and returns false, and the second goes from 1 to
     * 0, closes every entry and the transaction-manager XA connection, and returns true. Closed
     * entries are not removed from the Vector. The pool-wide xaConnection is closed here only when
     * the JNDI object is an XADataSource.
     */
    protected boolean destroy() {
        --this.useCount;
        if (this.useCount < 1) {
            final Enumeration e = this.connections.elements();
            while (e.hasMoreElements()) {
                final JDBCConnectionEntry ce = (JDBCConnectionEntry) e
                        .nextElement();
                ce.close();
            }
            closeXaConnection(this.tibcoXaConnection);
            this.tibcoXaConnection = null;
            if (this.jndiDataSource instanceof XADataSource) {
                closeXaConnection(this.xaConnection);
                this.xaConnection = null;
            }
            return true;
        }
        return false;
    }

    /**
     * Accepts null, and ignores errors from close so that destroy can go on releasing the rest.
     */
    private static void closeXaConnection(final XAConnection xaConn) {
        if (xaConn != null) {
            try {
                xaConn.close();
            } catch (final Exception e) {
            }
        }
    }

    /**
     * For XA-class pools, where driver is null, the name is matched against dsClass; otherwise it
     * is matched against driver. The location must also match. On a match maxSize becomes the
     * larger of the two and useCount rises: a pool of 5 asked for 8 becomes 8, and asked for 3
     * stays 8. A mismatch throws and leaves the count unchanged. Credentials are not compared.
     */
    public void addUser(final int maxSize, final String driver,
            final String location) throws Exception {
        if (this.driver == null) {
            if (this.dsClass.equals(driver)
                    && this.location.equals(location)) {
                // -- same as the dsclass and location
                if (this.maxSize < maxSize) {
                    this.maxSize = maxSize;
                }
                ++this.useCount;
            } else {
                throw new Exception(
                        "conflicting JDBC pool parameters for "
                                + this.poolName
                                + ": driver="
                                + this.driver
                                + ", location="
                                + this.location
                                + " does not match driver="
                                + driver
                                + ", location="
                                + location);
            }
        } else {
            if (this.driver.equals(driver)
                    && this.location.equals(location)) {
                if (this.maxSize < maxSize) {
                    this.maxSize = maxSize;
                }
                ++this.useCount;
            } else {
                throw new Exception(
                        "conflicting JDBC pool parameters for "
                                + this.poolName
                                + ": driver="
                                + this.driver
                                + ", location="
                                + this.location
                                + " does not match driver="
                                + driver
                                + ", location="
                                + location);
            }
        }
    }

    /**
     * A JNDI user matches when the context factory, provider URL and data source name all equal
     * the pool's. The credentials are ignored, and maxSize and useCount change as in the driver
     * variant.
     */
    public void addUser(final int maxSize, final String contextFactory,
            final String providerUrl, final String dataSource,
            final String userName, final String userPassword) throws Exception {
        if (this.contextFactory.equals(contextFactory)
                && this.providerUrl.equals(providerUrl)
                && this.dataSource.equals(dataSource)) {
            // user, password not used
            if (this.maxSize < maxSize) {
                this.maxSize = maxSize;
            }
            ++this.useCount;
        } else {
            throw new Exception(
                    "conflicting JDBC pool parameters for "
                            + this.poolName
                            + ": contextFactory="
                            + this.contextFactory
                            + ", providerUrl="
                            + this.providerUrl
                            + ", dataSource="
                            + this.dataSource
                            + " does not match "
                            + "conextFactory="
                            + contextFactory
                            + ", providerUrl="
                            + providerUrl
                            + ", dataSource=" + dataSource);
        }
    }

    /**
     * Detects the database type from the first stored entry's connection. It returns null when the
     * pool has no entries or that entry is null.
     */
    public String databaseToUse() throws Exception {
        String dbInUse = null;
        JDBCConnectionEntry ce = null;
        if (this.connections.size() > 0) {
            ce = this.connections.get(0);
            if (ce != null) {
                dbInUse = this.databaseToUse(ce.getConnection());
            }
        }
        return dbInUse;
    }

    /**
     * Maps a connection to one of the type tokens used as keys of testCxnStmts. It lower-cases a
     * product or class name and tests substrings in a fixed order, so the first match wins: a name
     * containing both "oracle" and "db2" yields "oracle".
     */
    public String databaseToUse(final Connection conn) throws Exception {
        if (this.connectionType.equals(JDBCPoolManager.connectionTypes[0])) {
            String productName = null;
            String type = null;

            // These two Sybase driver classes are read through the driver name in the metadata
            // rather than the product name.
            if ((this.driver.equals("tibcosoftwareinc.jdbc.sybase.SybaseDriver"))
                    || (this.driver
                            .equals("com.sybase.jdbc2.jdbc.SybDriver"))) {
                productName = conn.getMetaData().getDriverName();

            } else {
                productName = conn.getMetaData().getDatabaseProductName();

            }
            // make the product name lower case
            if (productName != null) {
                type = productName.toLowerCase();
                if (type.indexOf("oracle") > -1) {
                    return "oracle";
                } else if (type.indexOf("microsoft sql server") > -1) {
                    return "sqlserver";
                } else if ((type.indexOf("sybase") > -1)
                        || (this.driver.indexOf("sybase") > -1)) {
                    // For driver pools the driver class name containing "sybase" is enough, even
                    // when the product name does not contain it.
                    return "sybase";
                } else if (type.indexOf("db2") > -1) {
                    return "db2";
                } else if (type.indexOf("timesten") > -1) {
                    return "timesten";
                } else if (type.indexOf("mysql") > -1 || type.indexOf("mariadb") > -1) {
                    // MariaDB's driver names its server "MariaDB"; it speaks the mysql dialect.
                    return "mysql";
                }
            }
        } else if (this.connectionType
                .equals(JDBCPoolManager.connectionTypes[1])) {
            // JNDI pools have no driver name, so only the product name is used. The exact names
            // "sql server" and "adaptive server enterprise" map to "sybase"; a name containing
            // "microsoft sql server" has already returned "sqlserver" above.
            String productName = null;
            String type = null;
            productName = conn.getMetaData().getDatabaseProductName();

            // make the product name lower case
            if (productName != null) {
                type = productName.toLowerCase();
                if (type.indexOf("oracle") > -1) {
                    return "oracle";
                } else if (type.indexOf("microsoft sql server") > -1) {
                    return "sqlserver";
                } else if (type.indexOf("sybase") > -1) {
                    return "sybase";
                } else if (type.indexOf("db2") > -1) {
                    return "db2";
                } else if (type.indexOf("timesten") > -1) {
                    return "timesten";
                } else if ((type.equals("sql server"))
                        || (type.equals("adaptive server enterprise"))) {
                    return "sybase";
                }
            }
        } else {
            // XA-class pools decide from the dsClass name and do not look at conn. Here
            // "sqlserver" is matched as one word, as it appears in class names.
            String productName = null;
            String type = null;
            productName = this.dsClass;
            // make the product name lower case
            if (productName != null) {
                type = productName.toLowerCase();
                if (type.indexOf("oracle") > -1) {
                    return "oracle";
                } else if (type.indexOf("sqlserver") > -1) {
                    return "sqlserver";
                } else if (type.indexOf("sybase") > -1) {
                    return "sybase";
                } else if (type.indexOf("db2") > -1) {
                    return "db2";
                } else if (type.indexOf("timesten") > -1) {
                    return "timesten";
                }
            }
        }
        // Null means the type is unknown, and determineTestStmt then tries every stored test query
        // on the connection.
        return null;
    }

    /**
     * Registers under poolName the current non-TM XA wrapper, data source and connection. For
     * XA-class pools these fields are set only after a non-TM entry has been created, so they can
     * still be null here. Registration errors are ignored.
     */
    @Override
    public void availableTM(final BWTransactionManager bwTransManager) {
        final BWXARegistration registration = new BWXARegistration(
                this.poolName, this.jdbcXAResource, this.xaDataSource,
                this.xaConnection);
        // -- Register this resource with Tibco Transaction Manager
        try {
            bwTransManager.registerResource(registration);
        } catch (final Exception ex) {
        }
    }

    public static String trimDriverString(final String str) {
        // Oracle driver strings may carry a version after a space
        // (e.g. "oracle.jdbc.driver.OracleDriver 10.1.0.2.0"), which keeps
        // the class from loading; cut everything from the first space.
        int index = -1;
        // Null and empty strings, and names without a space, come back unchanged. A name with a
        // space is cut only when it starts with one of the two listed driver prefixes; any other
        // name keeps its space.
        if ((str != null) && (!str.equals(""))) {
            if ((index = str.indexOf(" ")) != -1) {
                if ((str.startsWith("oracle.jdbc.driver.OracleDriver"))
                        || (str.startsWith("tibcosoftwareinc.jdbc.oracle.OracleDriver"))) {
                    return str.substring(0, index);
                }
                return str;
            }
        }
        return str;
    }

    /**
     * Same as the full variant with forTibcoTM false.
     */
    public JDBCConnectionEntry getConnectionEntry(final Object owner,
            final String user, final String password, final String key)
            throws Exception {
        return this.getConnectionEntry(owner, user, password, false, key);
    }

    // for tibco transaction
    public JDBCConnectionEntry getConnectionEntry(Object owner,
            final String user, final String password, boolean forTibcoTM,
            final String key) throws Exception {

        Connection connection = null;

        synchronized (this.connections) {
            // look for a free connection
            JDBCConnectionEntry ce = this.findConnectionEntry(owner, user);
            if ((ce == null) && (owner != null)) {
                ce = this.findConnectionEntry(null, user);
            }
            if (owner == null) {
                owner = JDBCPool.singleUser;
            }
            // Example: with maxSize 2 and both entries held, this returns null. If one of the two
            // is free, even for another user, that entry is closed and removed and a new
            // connection is opened in its place.
            if ((ce == null) && (this.connections.size() >= this.maxSize)) {
                // no available connections
                // so try to remove some free connections
                ce = this.findConnectionEntry(null, null);
                if (ce == null) {
                    return null;
                }
                this.removeConnectionEntry(ce);
                ce = null;
            }
            if (ce == null) {
                if (this.connectionType
                        .equals(JDBCPoolManager.connectionTypes[0])) {

                    // check if the we can get the connection using the
                    // DataSource Object that is created
                    if (this.jdbcDataSource != null) {
                        // A failure of the created DataSource is rethrown rather than falling back
                        // to DriverManager.
                        try {
                            connection = this.jdbcDataSource.getConnection();
                        } catch (Exception e) {
                            if (Engine.isDebugTracing()) {
                                System.out
                                        .println("Connection creation using DataSource failed for driver "
                                                + this.driver);
                                e.printStackTrace();
                            }
                            throw e;
                        }

                    }
                    if (connection == null) {
                        // The engine-wide property wins over the pool's loginTimeout.
                        // DriverManager.setLoginTimeout is a JVM-wide static setting, so the value
                        // set here also applies to other DriverManager logins in the process. With
                        // neither value above zero, nothing is set.
                        int lloginTimeout = 0;
                        try {
                            lloginTimeout = Engine.props.getInt(
                                    JDBCPool.SET_LOGIN_TIMEOUT, 0);
                        } catch (final Exception exLogTimeOut) {
                        }
                        if (lloginTimeout > 0) {
                            // Driver level timeout
                            DriverManager.setLoginTimeout(lloginTimeout);
                        } else if (this.loginTimeout > 0) {
                            DriverManager.setLoginTimeout(this.loginTimeout);
                        }
                        // The credentials here are the method's arguments, which for the
                        // getConnectionEntry(owner, forTibcoTM, key) path are the pool's stored
                        // user and password.
                        connection = DriverManager.getConnection(this.location,
                                user, password);
                    }
                } else if (this.connectionType
                        .equals(JDBCPoolManager.connectionTypes[2])) {
                    // The transaction-manager path reuses one XA connection for the pool and opens
                    // a logical connection from it. The XA connection is created here if the
                    // constructor did not manage to.
                    if (forTibcoTM) {
                        if (this.tibcoXaConnection == null) {

                            this.tibcoXaDataSource = JDBCDataSourceCreator
                                    .createXADataSource(this.dsClass,
                                            this.location,
                                            this.user,
                                            this.password);
                            this.tibcoXaConnection = this.tibcoXaDataSource
                                    .getXAConnection();
                            this.tibcoXaResource = this.tibcoXaConnection.getXAResource();

                        }
                        connection = this.tibcoXaConnection.getConnection();
                    } else {
                        // Initialize these objects only when required
                        this.xaDataSource = JDBCDataSourceCreator
                                .createXADataSource(this.dsClass, this.location,
                                        this.user,
                                        this.password);
                        this.xaConnection = this.xaDataSource.getXAConnection();
                        this.xaResource = this.xaConnection.getXAResource();
                        // Each new non-TM entry replaces the pool-wide XA data source, connection
                        // and wrapper. Entries made earlier keep the XAConnection and resource
                        // they were given through setXaConnection and setXAResource.
                        this.jdbcXAResource = new JDBCXAResourceWrapper(
                                this.xaResource, key, this.dsClass,
                                this.location, user, password);
                        connection = this.xaConnection.getConnection();
                    }
                }
                // Unlocking, test-statement detection and entry setup share one try, so a failure
                // in any of them closes the new connection and rethrows instead of keeping a
                // half-prepared connection.
                try {
                // Driver pools pass their driver name and XA-class pools their dsClass, since
                // merantUnlock decides by class name.
                if ((this.driver != null) && (!this.driver.equals(""))) {
                    merantUnlock(connection, this.driver);
                } else {
                    merantUnlock(connection, this.dsClass);
                }
                // The test statement is worked out only once for each pool. A null result leaves
                // it null, so detection runs again for the next new connection.
                if (this.testStatusStatement == null) {
                    if (this.connectionType
                            .equals(JDBCPoolManager.connectionTypes[0])) {
                        this.testStatusStatement = this
                                .determineTestStmt(connection);
                    } else if (this.connectionType
                            .equals(JDBCPoolManager.connectionTypes[2])) {
                        // For XA-class pools detection opens a separate short-lived DriverManager
                        // connection with the pool's credentials, rather than using the new XA
                        // connection.
                        this.testStatusStatement = this.determineTestStmt(
                                this.dsClass, this.location, this.user,
                                this.password);
                    }
                }

                ce = new JDBCConnectionEntry(owner, this.poolName, connection, user);

                if (this.connectionType
                        .equals(JDBCPoolManager.connectionTypes[2])) {
                    // Isolation is applied only to XA-class connections, using the level read from
                    // the property when the pool was built.
                    setTransactionIsolation(connection);

                    if (forTibcoTM) {
                        ce.setXAResource(this.tibcoXaResource);
                        ce.setXaConnection(this.tibcoXaConnection);
                    } else {
                        ce.setXAResource(this.jdbcXAResource);
                        ce.setXaConnection(this.xaConnection);
                    }

                }
                } catch (final Exception ex) {
                    try {
                        connection.close();
                    } catch (final Exception closeEx) {
                    }
                    throw ex;
                }
                // The entry is stored only after it has been fully prepared. A reused entry in the
                // else branch just takes the new owner, and no connection is opened for it.
                this.addConnectionEntry(ce);
            } else {
                // we found an available connection
                ce.owner = owner;
            }
            return ce;
        }
    }

    /**
     * Example: a property value of 2 sets TRANSACTION_READ_COMMITTED. The default -1 and any value
     * outside 0 to 4 fall to the default case and leave the isolation unchanged.
     */
    private void setTransactionIsolation(final Connection conn)
            throws Exception {
        switch (this.transaction_isolation_level) {
        case TX_ISOLATION_TRANSACTION_NONE:
            conn.setTransactionIsolation(Connection.TRANSACTION_NONE);
            break;

        case TX_ISOLATION_TRANSACTION_READ_UNCOMMITTED:
            conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
            break;

        case TX_ISOLATION_TRANSACTION_READ_COMMITTED:
            conn.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
            break;

        case TX_ISOLATION_TRANSACTION_REPEATABLE_READ:
            conn.setTransactionIsolation(Connection.TRANSACTION_REPEATABLE_READ);
            break;

        case TX_ISOLATION_TRANSACTION_SERIALIZABLE:
            conn.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);

            break;

        default:
            break;
        }
    }

    /**
     * Uses forTibcoTM false and a null key for the XA wrapper.
     */
    public JDBCConnectionEntry getConnectionEntry(final Object owner)
            throws Exception {
        return this.getConnectionEntry(owner, false, null);
    }

    /**
     * Returns the resource from the latest JNDI lookup or non-TM XA creation, or null before
     * either has happened.
     */
    public XAResource getXaResource() {
        return this.xaResource;
    }

    /**
     * Driver and XA-class pools go to the main variant with the pool's stored credentials. JNDI
     * pools run their own search and create loop, in which entries are matched by a subKey built
     * from the JNDI parameters instead of a user name.
     */
    public JDBCConnectionEntry getConnectionEntry(Object owner,
            boolean forTibcoTM, final String key) throws Exception {
        if (this.connectionType.equals(JDBCPoolManager.connectionTypes[0])) {
            return this.getConnectionEntry(owner, this.user, this.password,
                    forTibcoTM, key);
        } else if (this.connectionType
                .equals(JDBCPoolManager.connectionTypes[1])) {
            // Example: factory "F", URL "U" and data source "D" give the subKey "F^^U^^D", so all
            // entries of one JNDI pool share one subKey.
            final String subKey = this.contextFactory + "^^" + this.providerUrl
                    + "^^" + this.dataSource;
            Connection connection = null;
            synchronized (this.connections) {
                // force one which is available, could be nicer
                JDBCConnectionEntry ce = this
                        .findConnectionEntry(owner, subKey);
                if ((ce == null) && (owner != null)) {
                    ce = this.findConnectionEntry(null, subKey);
                }
                if (owner == null) {
                    owner = JDBCPool.singleUser;
                }
                if ((ce == null) && (this.connections.size() >= this.maxSize)) {
                    // no available connections
                    // so try to remove some free connections
                    ce = this.findConnectionEntry(null, null);
                    if (ce == null) {
                        return null;
                    }
                    this.removeConnectionEntry(ce);
                    ce = null;
                }
                if (ce == null) {
                    connection = this.getJndiJDBCConnection(forTibcoTM,
                            key);
                    if ((this.driver != null) && (!this.driver.equals(""))) {
                        merantUnlock(connection, this.driver);
                    } else if ((this.dsClass != null)
                            && (!this.dsClass.equals(""))) {
                        merantUnlock(connection, this.dsClass);
                    }
                    // Only plain DataSource lookups get a test statement. For XA lookups it stays
                    // null, because detection would need a physical connection opened outside the
                    // XA connection.
                    if (this.testStatusStatement == null) {
                        if ((this.jndiDataSource != null)
                                && (!(this.jndiDataSource instanceof XADataSource))
                                && (this.jndiDataSource instanceof DataSource)) {
                            this.testStatusStatement = this
                                    .determineTestStmt(connection);
                        }
                    }
                    ce = new JDBCConnectionEntry(owner, this.poolName, connection,
                            subKey);
                    // JNDI XA entries receive only the XA resource; unlike XA-class entries, no
                    // XAConnection is set on them.
                    if ((this.jndiDataSource != null)
                            && (this.jndiDataSource instanceof XADataSource)) {
                        if (forTibcoTM) {
                            ce.setXAResource(this.tibcoXaResource);
                        } else {
                            ce.setXAResource(this.jdbcXAResource);
                        }
                    }
                    this.addConnectionEntry(ce);
                } else {
                    // we found an available connection
                    ce.owner = owner;
                }
                return ce;
            }
        } else {
            return this.getConnectionEntry(owner, this.user, this.password,
                    forTibcoTM, key);
        }
    }

    /**
     * For an XADataSource it either opens a logical connection from the transaction-manager XA
     * connection, which is created from the looked-up object on first use, or from the pool-wide
     * XA connection. For a plain DataSource it asks that data source directly.
     */
    private Connection getJndiJDBCConnection(final boolean forTibcoTM,
            String key) throws Exception {
        Connection connection = null;
        // Returns null when the constructor's JNDI lookup found nothing.
        if (this.jndiDataSource == null) {
            return null;
        }

        if (this.jndiDataSource instanceof XADataSource) {
            if (forTibcoTM) {
                if (this.tibcoXaConnection == null) {

                    this.tibcoXaDataSource = (XADataSource) this.jndiDataSource;
                    this.tibcoXaConnection = this.tibcoXaDataSource
                            .getXAConnection();
                    this.tibcoXaResource = this.tibcoXaConnection.getXAResource();

                }
                connection = this.tibcoXaConnection.getConnection();
            } else {
                // If the pool-wide XA connection fails, including when destroy has set it to null,
                // a new XA connection, resource and wrapper are built from the stored XA data
                // source and used instead.
                try {
                    connection = this.xaConnection.getConnection();// throws
                                                                   // exception
                                                                   // in case of
                                                                   // problem
                } catch (final Exception ex) {
                    // The XA connection may have been closed in between or
                    // timed out; create new objects
                    this.xaConnection = this.xaDataSource.getXAConnection();
                    this.xaResource = this.xaConnection.getXAResource();
                    this.jdbcXAResource = new JDBCXAResourceWrapper(
                            this.xaResource, key, this.contextFactory,
                            this.providerUrl, this.dataSource, this.userName,
                            this.userPassword);
                    connection = this.xaConnection.getConnection();
                }
            }
        } else if (this.jndiDataSource instanceof DataSource) {
            connection = ((DataSource) this.jndiDataSource).getConnection();
        }
        return connection;
    }

    /**
     * A null entry is ignored. The entry is removed from the Vector in the finally block even when
     * closing it throws, so a broken entry cannot stay in the pool.
     */
    public void removeConnectionEntry(final JDBCConnectionEntry ce)
            throws Exception {
        if (ce == null) {
            return;
        }
        synchronized (this.connections) {
            try {
                ce.close();
                // CHECKSTYLE:OFF
            } catch (final Exception e) {
            }
            // CHECKSTYLE:ON
            finally {
                this.connections.remove(ce);
            }
        }
    }

    /**
     * Returns the current value and then increments it: the first call returns 0 and the next 1.
     * It locks the pool object, not the connections Vector.
     */
    public synchronized int getCacheIndex() {
        return this.cacheIndex++;
    }

    public String getTestStatusStatement() {
        return this.testStatusStatement;
    }

    public void setTestStatusStatement(final String testStatusStatement) {
        this.testStatusStatement = testStatusStatement;
    }

    /**
     * Read by getConnectionEntry under the Vector's lock; setMaxSize writes it without that lock.
     */
    public int getMaxSize() {
        return this.maxSize;
    }

    public void setMaxSize(final int maxSize) {
        this.maxSize = maxSize;
    }

    /**
     * A null owner matches only free entries, and a non-null owner matches entries whose owner is
     * equal to it. A null user matches any subKey. For example, (null, null) returns the newest
     * free entry of any user. A matched entry that proves closed is removed and closed, and the
     * scan goes on, so the method returns only an entry that passed the check, or null.
     */
    public JDBCConnectionEntry findConnectionEntry(final Object owner,
            final String user) throws Exception {
        synchronized (this.connections) {
            for (int i = this.connections.size() - 1; i >= 0; --i) {
                final JDBCConnectionEntry ce = this.connections.get(i);
                if (ce != null) {
                    boolean found = false;
                    final Object currentOwner = ce.owner;
                    if (currentOwner == null) {
                        if ((owner == null)
                                && ((user == null) || (user.equals(ce.subKey)))) {
                            found = true;
                        }
                    } else if (currentOwner.equals(owner)
                            && ((user == null) || (user.equals(ce.subKey)))) {
                        found = true;
                    }
                    if (found) {
                        // Starting at true means an exception during the check leaves the entry
                        // counted as closed, so it is dropped.
                        boolean closed = true;
                        try {
                            // not bad, we got a connection
                            if (this.checkClosed) {
                                // checking the closed flag is much cheaper
                                // than using the connection to get an error
                                closed = ce.connection.isClosed();
                            } else {
                                // sometimes flags cannot be trusted
                                closed = isClosed(ce.connection);
                            }
                        } catch (final Exception e) {
                            // check resulted in an exception, closed stays
                            // true so the connection is removed below
                        } finally {
                            // The continue inside finally moves on to the next older entry after a
                            // closed one has been removed.
                            if (closed) {
                                // test failed or connection is really closed
                                this.connections.remove(i);
                                ce.close();
                                continue;
                            }
                        }
                        // -- return the cached connection
                        return ce;
                    }
                }
            }
            return null;
        }
    }

    /**
     * Appends one line for each entry. Free entries also show their idle time in whole minutes
     * through integer division: 150000 ms idle prints 2 minutes.
     */
    public void traceConnections(final StringBuffer buf) {
        final String newline = System.getProperty("line.separator");
        final long now = System.currentTimeMillis();
        synchronized (this.connections) {
            final Enumeration e2 = this.connections.elements();
            while (e2.hasMoreElements()) {
                final JDBCConnectionEntry ce = (JDBCConnectionEntry) e2
                        .nextElement();
                if (ce.owner == null) {
                    final long idleTime = now - ce.lastUsed;
                    buf.append("    " + ce + ", idle time = " + idleTime
                            / (60 * 1000) + " minutes");
                    buf.append(newline);
                } else {
                    buf.append("    " + ce);
                    buf.append(newline);
                }
            }
        }
    }

    /**
     * Adds one JDBCConnectionMetricData for each entry. Free entries report their idle time in
     * milliseconds, and held entries report their owner's string form instead.
     */
    public void traceConnections(final List metrics) {
        final long now = System.currentTimeMillis();
        synchronized (this.connections) {
            final Enumeration e2 = this.connections.elements();
            while (e2.hasMoreElements()) {
                final JDBCConnectionEntry ce = (JDBCConnectionEntry) e2
                        .nextElement();
                final JDBCConnectionMetricData data = new JDBCConnectionMetricData();
                if (ce.owner == null) {
                    final long idleTime = now - ce.lastUsed;
                    data.setIdleTime(idleTime);
                } else {
                    data.setOwner(ce.owner.toString());
                }
                data.setKey(ce.key);
                data.setSubkey(ce.subKey);
                metrics.add(data);
            }
        }
    }

    /**
     * Removes free entries idle for strictly longer than idleLimit milliseconds, and never touches
     * held ones. Example: with a limit of 60000, an entry last used 90000 ms ago is removed, and
     * one at exactly 60000 stays. An error on one entry is ignored and the scan goes on.
     */
    protected void removeIdleConnections(final long idleLimit) {
        final long now = System.currentTimeMillis();
        synchronized (this.connections) {
            for (int i = this.connections.size() - 1; i >= 0; --i) {
                final JDBCConnectionEntry ce = this.connections.get(i);
                try {
                    if ((ce.owner == null) && (now - ce.lastUsed > idleLimit)) {
                        this.connections.remove(i);
                        ce.close();
                    }
                    // CHECKSTYLE:OFF
                } catch (final Exception e) {
                }
                // CHECKSTYLE:ON
            }
        }
    }

    /**
     * Removes and closes every entry without an owner, whatever its idle time. Each entry is
     * removed before it is closed, so an entry whose close throws is still gone.
     */
    protected void removeFreeConnections() {
        synchronized (this.connections) {
            for (int i = this.connections.size() - 1; i >= 0; --i) {
                final JDBCConnectionEntry ce = this.connections.get(i);
                try {
                    if (ce.owner == null) {
                        this.connections.remove(i);
                        ce.close();
                    }
                    // CHECKSTYLE:OFF
                } catch (final Exception e) {
                }
                // CHECKSTYLE:ON
            }
        }
    }

    /**
     * Counts held and free entries together.
     */
    public int getConnectionPoolSize() {
        return this.connections.size();
    }

    private void addConnectionEntry(final JDBCConnectionEntry ce) {
        synchronized (this.connections) {
            this.connections.add(ce);
        }
    }

    /**
     * Returns true only for the eight listed driver and data source class names, and only when the
     * extension connection class can be loaded. If that class is missing, the problem is reported
     * to the engine context and false is returned instead of throwing.
     */
    private boolean needsMerantLock(final String jdbcDriver) {
        if (jdbcDriver.equals("tibcosoftwareinc.jdbc.sqlserver.SQLServerDriver")
                || jdbcDriver
                        .equals("tibcosoftwareinc.jdbc.oracle.OracleDriver")
                || jdbcDriver
                        .equals("tibcosoftwareinc.jdbc.sybase.SybaseDriver")
                || jdbcDriver.equals("tibcosoftwareinc.jdbc.db2.DB2Driver")
                || jdbcDriver.equals("tibcosoftwareinc.jdbcx.sqlserver.SQLServerDataSource")
                || jdbcDriver.equals("tibcosoftwareinc.jdbcx.oracle.OracleDataSource")
                || jdbcDriver.equals("tibcosoftwareinc.jdbcx.sybase.SybaseDataSource")
                || jdbcDriver.equals("tibcosoftwareinc.jdbcx.db2.DB2DataSource")) {
            try {
                Class.forName("com.merant.datadirect.jdbc.extensions.ExtEmbeddedConnection");
            } catch (final ClassNotFoundException ce) {
                Engine.getEngineContext().handleException(
                        "Missing access to Merant JAR file", ce);
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * For the same eight class names it requires the extension connection class, throwing if it
     * cannot be loaded, and calls unlock on the connection by reflection with DD_LICENSCE_KEY. A
     * null or empty name, an unlisted name, or a connection that is not an instance of that class
     * is left as it is. Reflection errors propagate to the caller.
     */
    public static void merantUnlock(final Connection conn, final String driver)
            throws ActivityException, Exception
    {

        // only the embedded DataDirect drivers and data sources need unlocking
        if ((driver != null) && (!driver.isEmpty())
                && ((driver.equals("tibcosoftwareinc.jdbc.sqlserver.SQLServerDriver"))
                        || (driver.equals("tibcosoftwareinc.jdbc.oracle.OracleDriver"))
                        || (driver.equals("tibcosoftwareinc.jdbc.sybase.SybaseDriver"))
                        || (driver.equals("tibcosoftwareinc.jdbc.db2.DB2Driver"))
                        || (driver.equals("tibcosoftwareinc.jdbcx.sqlserver.SQLServerDataSource"))
                        || (driver.equals("tibcosoftwareinc.jdbcx.oracle.OracleDataSource"))
                        || (driver.equals("tibcosoftwareinc.jdbcx.sybase.SybaseDataSource")) || (driver.equals("tibcosoftwareinc.jdbcx.db2.DB2DataSource")))) {

            Class classdecl = null;

            try {
                classdecl = Class
                        .forName("com.merant.datadirect.jdbc.extensions.ExtEmbeddedConnection");
            } catch (ClassNotFoundException ce) {
                throw new Exception("Cannot find TIbase.jar in the classpath");
            }

            if (classdecl.isInstance(conn)) {
                final Object connection = classdecl.cast(conn);
                Method unlockmethod = null;
                unlockmethod = classdecl.getMethod("unlock", String.class);

                unlockmethod.invoke(connection, JDBCPool.DD_LICENSCE_KEY);
            }
        }
    }

    private String determineTestStmt(final String ds, final String loc,
            final String usr, final String passwd) throws Exception {
        String jdbcDriver;

        // Maps the listed XA or data source class names to a plain driver class. Any other name
        // returns null without opening a connection.
        if (ds.equals("com.microsoft.sqlserver.jdbc.SQLServerXADataSource")) {
            jdbcDriver = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
        } else if (ds.equals("oracle.jdbc.xa.client.OracleXADataSource")) {
            jdbcDriver = "oracle.jdbc.driver.OracleDriver";
        } else if (ds.equals("com.sybase.jdbc2.jdbc.SybXADataSource")) {
            jdbcDriver = "com.sybase.jdbc2.jdbc.SybDriver";
        } else if (ds.equals("tibcosoftwareinc.jdbcx.sqlserver.SQLServerDataSource")) {
            jdbcDriver = "tibcosoftwareinc.jdbc.sqlserver.SQLServerDriver";
        } else if (ds.equals("tibcosoftwareinc.jdbcx.oracle.OracleDataSource")) {
            jdbcDriver = "tibcosoftwareinc.jdbc.oracle.OracleDriver";
        } else if (ds.equals("tibcosoftwareinc.jdbcx.sybase.SybaseDataSource")) {
            jdbcDriver = "tibcosoftwareinc.jdbc.sybase.SybaseDriver";
        } else if (ds.equals("tibcosoftwareinc.jdbcx.db2.DB2DataSource")) {
            jdbcDriver = "tibcosoftwareinc.jdbc.db2.DB2Driver";
        } else {
            return null;
        }

        try {
            Class.forName(trimDriverString(jdbcDriver));
        } catch (final Exception ex) {
        }

        // The connection uses location as a DriverManager URL and is closed in the finally block
        // below once detection has finished.
        final Connection conn = DriverManager.getConnection(loc, usr, passwd);
        merantUnlock(conn, jdbcDriver);

        try {
            return this.determineTestStmt(conn);
        } finally {
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (final Exception ex) {
            }
        }
    }

    private String determineTestStmt(final Connection conn) throws Exception {
        // A null connection, which getJndiJDBCConnection can return, yields no statement.
        if (conn == null) {
            return null;
        }

        String dbname = null;
        String stmt = null;

        // try getting the product name from metadata
        if ((dbname = this.databaseToUse(conn)) != null) {

            // The lookup can give null for a detected type that has no statement: "timesten" and
            // "mysql" have no built-in entry unless engine properties add one.
            stmt = (String) JDBCPool.testCxnStmts.get(dbname);
            return stmt;
        } else {
            // shoot in the dark, let's try them all
            final Statement st = conn.createStatement();
            // Tries each stored query in the Hashtable's unspecified order and returns the first
            // that executes. A failed query leaves the statement open so that the next query
            // reuses it, and it is closed after a success or once every query has failed.
            final Enumeration allStmts = JDBCPool.testCxnStmts.elements();
            while (allStmts.hasMoreElements()) {
                stmt = (String) allStmts.nextElement();
                try {
                    st.executeQuery(stmt);
                    st.close();
                    return stmt;
                } catch (final SQLException se) {
                }
            }
            st.close();
            return null;
        }
    }

    // utility connection test
    public static boolean isClosed(final Connection conn) throws Exception {
        // Opens and closes a statement as a trial. An SQLException means closed, while other
        // exceptions reach the caller, which findConnectionEntry also treats as closed.
        try {
            // a closed connection fails to create a statement
            conn.createStatement().close();

        } catch (final SQLException se) {
            return true;
        }
        return false;
    }
}
