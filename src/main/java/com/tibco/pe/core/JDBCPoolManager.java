/*
 * Keeps a process-wide registry of named JDBC connection pools, keyed by shared-resource name,
 * along with the helpers callers use to borrow, release, abort and test connection entries. A pool
 * is built either from explicit arguments or from a repository config node. Global variables in
 * that node are resolved, and its connection type selects plain JDBC, JNDI data source or XA data
 * source settings. Creating a pool under a key that already exists adds a user to that pool
 * instead of replacing it. The first creation while idleTimeout is positive starts a once-a-minute
 * IdleChecker reminder. Pool creation, deleteConnectionPool and databaseToUse synchronize on the
 * pools table, while lookups, tracing and idle removal read it without that lock.
 */
package com.tibco.pe.core;

import com.tibco.bw.store.RepoAgent;
import com.tibco.objectrepo.object.ObjectProvider;
import com.tibco.pe.plugin.GlobalVariablesUtils;
import com.tibco.pe.plugin.PluginProperties;
import com.tibco.pe.plugin.TraceMessageBW;
import com.tibco.pe.util.Reminder;
import com.tibco.security.ObfuscationEngine;
import com.tibco.share.util.Trace;
import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.datamodel.helpers.XiChild;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import javax.naming.Context;
import javax.transaction.xa.XAResource;

public class JDBCPoolManager {

	/**
	 * Idle timeout in minutes, public so it can be changed before the first pool is created; a
	 * value of zero or less stops the idle reminder from being started.
	 */
	public static long idleTimeout = 5;
	/**
	 * Idle limit in milliseconds derived from idleTimeout: with the default of 5 it is 5 * 60 *
	 * 1000 = 300000 ms. It is recomputed when the reminder is first created, so a changed
	 * idleTimeout takes effect then.
	 */
	private static long
		idleLimit = idleTimeout * 60 * 1000;
	static String IDLE_TIMEOUT = "bw.engine.dbConnection.idleTimeout";

	/**
	 * Maps a pool key (the shared-resource name) to its JDBCPool; also the lock object for
	 * creating and deleting pools.
	 */
	private static Hashtable pools = new Hashtable();

	private static Reminder rem = null;

	static final String PARAM_URL = "location";
	static final String PARAM_MAX_CONNECTIONS = "maxConnections";
	static final String PARAM_LOGIN_TIMEOUT = "loginTimeout";
	static final String PARAM_DRIVER = "driver";
	static final String PARAM_USERNAME = "user";
	static final String PARAM_PASSWORD = "password";
	static final String XA_DS_CLASS = "xaDsClass";
	static final String CONNECTION_TYPE = "connectionType";
	static final String DATASOURCE_NAME = "jndiDataSourceName";
	static final String USE_JDBC_CONFIG = "JDBC";
	static final String USE_JNDI_CONFIG = "JNDI";
	static final String USE_XA_CONFIG = "XA";
    // Used for datasource JDBC connection using JNDI
	static final String FLD_PROVIDER_URL = "ProviderUrl";
	static final String FLD_INITIAL_CONTEXT_FACTORY = "ContextFactory";
	static final String FLD_SECURITY_PRINCIPAL = "SecurityPrincipal";
	static final String FLD_SECURITY_CREDENTIALS = "SecurityCredentials";
	static final String FLD_VALIDATE_JNDI_SECURITY_CONTEXT = "ValidateJndiSecurityContext";
	static final String FLD_OPTIONAL_JNDI_PROPS ="OptionalJNDIProperties";
	static final String FLD_JNDI_PROPS_NAME_COL ="JNDIPropNameCol";
	static final ExpandedName FLD_JNDI_PROPS_NAME_COL_EXP_NAME = ExpandedName.makeName(FLD_JNDI_PROPS_NAME_COL);
	static final String FLD_JNDI_PROPS_TYPE_COL ="JNDIPropTypeCol";
	static final ExpandedName FLD_JNDI_PROPS_TYPE_COL_EXP_NAME = ExpandedName.makeName(FLD_JNDI_PROPS_TYPE_COL);
	static final String FLD_JNDI_PROPS_VALUE_COL ="JNDIPropValueCol";
	static final ExpandedName FLD_JNDI_PROPS_VALUE_COL_EXP_NAME = ExpandedName.makeName(FLD_JNDI_PROPS_VALUE_COL);
    // Used for datasource JDBC connection using Shared JNDI resource
	static final String FLD_USE_PREDEFINED_JNDI_CONFIG = "UseSharedJndiConfig";
	static final String FLD_JNDI_CONFIGURATION = "JndiSharedConfiguration";
	static final String FLD_CONFIG_PROVIDER_URL = "ProviderUrl";
	static final String FLD_CONFIG_CONTEXT_FACTORY = "ContextFactory";
	static final String FLD_CONFIG_USER_NAME = "UserName";
	static final String FLD_CONFIG_USER_PASSWORD = "UserPassword";
	static final String FLD_USERTRANSACTION_NAME = "UserTransactionName";
	static final String FLD_TRANSACTION_TIMEOUT = "TransactionTimeout";
	static final String FLD_CONFIG_CONNECTION_RETRY = "ConnectionRetry";
	static final String FLD_CONFIG_TRANSACTIONMANAGER_JAVA_CLASS = "TMClass";

	/**
	 * Order matters: index 0 (JDBC) is the default when no type is configured, index 1 selects the
	 * JNDI branch, and any other value takes the XA branch in the repository-driven
	 * createConnectionPool.
	 */
	public static final String[] connectionTypes =
		       new String[] {USE_JDBC_CONFIG, USE_JNDI_CONFIG, USE_XA_CONFIG};

	/**
	 * Cache from encrypted password text to its decrypted form, so each distinct value is
	 * decrypted at most once when decryption succeeds.
	 */
	private static Hashtable dePasswordTable = new Hashtable();
	/**
	 * Returns null for null input, the cached value on a hit, or the freshly decrypted text, which
	 * is then cached. If decryption throws, the input is returned unchanged and treated as plain
	 * text; such failures are not cached, so they are retried on each call.
	 */
	private static String decryptPassword(String encryptPassword)
	throws Exception {

		if(encryptPassword == null )
			return encryptPassword;

		String decryptPW = (String)dePasswordTable.get(encryptPassword);

		if(decryptPW != null)
			return decryptPW;

		try {
			char[] pwdChars = ObfuscationEngine.decrypt(encryptPassword);
			decryptPW = new String(pwdChars);
			dePasswordTable.put(encryptPassword, decryptPW);
			return decryptPW;
		} catch (Exception ex) {
			return encryptPassword;
		}
	}
	
	/**
	 * Only an Oracle driver string that contains a space is cut at its first space, so
	 * "oracle.jdbc.driver.OracleDriver (thin)" becomes "oracle.jdbc.driver.OracleDriver". Null,
	 * empty, space-free and non-Oracle strings come back as given.
	 */
	static String trimDriverString(String driverString) {
		int index=-1;
		if(driverString!=null&&!driverString.equals("")&&(index=driverString.indexOf(" "))!=-1){
			if(driverString.startsWith("oracle.jdbc.driver.OracleDriver"))
				return driverString.substring(0, index);
			else 
				return driverString;
		}else{
			return driverString;
		}
	}

	/**
	 * Returns null when no pool is registered under the key; otherwise it delegates to that pool
	 * while holding the registry lock.
	 */
	public static String databaseToUse(String key) throws Exception {

		synchronized (pools) {

			JDBCPool pool = (JDBCPool) pools.get(key);

			if (pool == null) 
				return null;

			return pool.databaseToUse();

		}
	}

	/**
	 * Loads the referenced shared JNDI resource from the repository and resolves its global
	 * variables. It then takes its "config" child, resolves that child again, and copies the
	 * settings into a new EngJNDISharedConfigurationInfo. Context factory and provider URL are
	 * required and raise an exception when missing or empty; security principal and credentials
	 * are optional and only stored when non-empty.
	 */
	static EngJNDISharedConfigurationInfo getJNDIConfigurationFromSharedResource(
			RepoAgent repoAgent, String jndiSharedConfigRef
			) throws Exception {

		EngJNDISharedConfigurationInfo
			configInfo = null;
		XiNode
			sharedNode = null,
			sharedConfigNode = null;

		ObjectProvider objectProvider = null;

		// A null reference fails at once, so the message text ends with "null".
		if (jndiSharedConfigRef == null) {
			throw new Exception("JNDI shared config reference not found: "+jndiSharedConfigRef);
		}

		try {

			objectProvider = repoAgent.getObjectProvider();

			String repoURI = repoAgent.getRepoURI(jndiSharedConfigRef);
	
			sharedNode = (XiNode) objectProvider.getObject(repoURI, XiNode.class, false);

			String projectId = objectProvider.getProjectId(repoAgent.getVFileFactory());
	
			sharedNode = GlobalVariablesUtils.resolveGlobalVariables(sharedNode,objectProvider,projectId);

		} catch (Exception exp) {
			// Repository and variable-resolution failures, including Errors caught as Throwable,
			// are all rewrapped as a plain Exception naming the reference.
			throw new Exception ("JNDI shared config reference ["+jndiSharedConfigRef+"] exception: "+exp.toString());
		} catch (Throwable exp) {
			throw new Exception ("JNDI shared config reference ["+jndiSharedConfigRef+"] exception: "+exp.toString());
		}

		if( sharedNode == null ) {
			throw new Exception("JNDI shared config reference not found in repo: "+jndiSharedConfigRef);
		}

		sharedConfigNode = XiChild.getChild(sharedNode,ExpandedName.makeName("config"));

		if (sharedConfigNode == null) {
			throw new Exception("JNDI shared config reference config tab info not found in repo: "+jndiSharedConfigRef);
		}

		String projectId = objectProvider.getProjectId(repoAgent.getVFileFactory());

		sharedConfigNode = GlobalVariablesUtils.resolveGlobalVariables(sharedConfigNode,objectProvider,projectId);

		configInfo = new EngJNDISharedConfigurationInfo();

		configInfo.jndiSharedConfigReference = jndiSharedConfigRef;

		String value = null;

		// get context factory
		value = XiChild.getString(sharedConfigNode,ExpandedName.makeName(FLD_CONFIG_CONTEXT_FACTORY));
		if( value == null || value.length() <= 0 ) {
			throw new Exception("JNDI shared config reference ["+jndiSharedConfigRef+" ]: invalid "+"context factory");
		}
		configInfo.putJNDIProperty(Context.INITIAL_CONTEXT_FACTORY,value);
		value= null;

		// get provider url
		value = XiChild.getString(sharedConfigNode,ExpandedName.makeName(FLD_CONFIG_PROVIDER_URL));
		if( value == null || value.length() <= 0 ) {
			throw new Exception("JNDI shared config reference ["+jndiSharedConfigRef+" ]: invalid "+"provider url");
		}
		configInfo.putJNDIProperty(Context.PROVIDER_URL,value);
		value= null;

		// get security principal
		value = XiChild.getString(sharedConfigNode,ExpandedName.makeName(FLD_SECURITY_PRINCIPAL));
		if( value != null && value.length() > 0 ) {
			configInfo.putJNDIProperty(Context.SECURITY_PRINCIPAL,value);
		}
		value= null;

		// get security credential
		value = XiChild.getString(sharedConfigNode,ExpandedName.makeName(FLD_SECURITY_CREDENTIALS));
		if( value != null && value.length() > 0 ) {
			try {	
				// Credentials are decrypted when possible; if decryption throws, the stored text
				// is used as the password as it is.
				char[] decryptedPwd = ObfuscationEngine.decrypt(value);
				value = new String(decryptedPwd);
			} catch (Exception exp) {
				// not encrypted
			}
			configInfo.putJNDIProperty(Context.SECURITY_CREDENTIALS,value);
		}
		value= null;

		value = XiChild.getString(sharedConfigNode,ExpandedName.makeName(FLD_VALIDATE_JNDI_SECURITY_CONTEXT));
		// Boolean(String) yields true only for "true" in any case, so a missing or other value
		// leaves validation off.
		Boolean boolValue = new Boolean(value);
		configInfo.validateJndiSecurityContext = boolValue;

		return configInfo;
	}

	/**
	 * Shortest form: no user or password, code 1 and a login timeout of 0, routed through the full
	 * overload with forTibcoTM false.
	 */
	public static void createConnectionPool(String key, int maxSize,
			String driver, String location) throws Exception {

		createConnectionPool(key, maxSize,
				        driver, location, null, null,1,0);
	}

	public static void createConnectionPool(String key, int maxSize,
           String jdbcDriverOrDsClass,
           String location, String user, String password, int code,
            int timeout) throws Exception {
	     JDBCPoolManager.createConnectionPool(key, maxSize, jdbcDriverOrDsClass,
                 location, user, password, code, false, timeout);   
	}

	public static void createConnectionPool(String key, int maxSize,
									String jdbcDriverOrDsClass,
									String location, String user, String password, int code,
                                    boolean forTibcoTM, int timeout) throws Exception {
		
		     //Append selectmethod=cursor param for the MSSQL driver
		    boolean enforceSelectMethodCursor = PluginProperties.getBoolean("bw.plugin.jdbc.mssqlEnforceSelectmethodToCursor",true);
		    // When the MSSQL enforcement property is true (its default), the named SQL Server
		    // driver gets ";selectmethod=cursor" appended to its URL. The parameter is only added
		    // if the URL does not already contain it, compared case-insensitively, so
		    // "jdbc:x;DatabaseName=db" becomes "jdbc:x;DatabaseName=db;selectmethod=cursor".
		    if(enforceSelectMethodCursor && jdbcDriverOrDsClass.equals("tibcosoftwareinc.jdbc.sqlserver.SQLServerDriver")){
			    if(location.toLowerCase().indexOf("selectmethod=cursor")==-1){
			    	location = location+";selectmethod=cursor";
			    }	 						
			}

		synchronized (pools) {

			JDBCPool pool = (JDBCPool) pools.get(key);

			// A new key gets a fresh JDBCPool with every argument. For an existing key only
			// maxSize, driver and location reach addUser, so user, password, code, forTibcoTM and
			// timeout are ignored on that path.
			if (pool == null) {

				pools.put(
					key,
					new JDBCPool(
						key,
						maxSize,
						jdbcDriverOrDsClass,
						location,
						user,
						password ,
						code,
                        forTibcoTM,
                        timeout)
				);

			} else {
				pool.addUser(maxSize, jdbcDriverOrDsClass, location);
			}

			// The idle reminder is created once for the process: it is first due one minute from
			// now, repeats every 60000 ms up to Integer.MAX_VALUE times on JobPool.reminderQ, and
			// idleLimit is refreshed from idleTimeout at that moment.
			if ((rem == null) && (idleTimeout > 0)) {
				idleLimit = idleTimeout * 60 * 1000;
				rem =
					new Reminder(
						System.currentTimeMillis() + ((long) 60 * 1000),
						(long) 60 * 1000,
						Integer.MAX_VALUE,
						new IdleChecker(),
						JobPool.reminderQ);
				rem.setKey("IdleChecker");
			}
		}

	}

	public static void createConnectionPool(String key, RepoAgent agent) throws Exception {
		createConnectionPool(key,agent,false);
	}
	/**
	 * Reads the shared resource named by the key, resolves its global variables and dispatches on
	 * connectionType to one of the argument-based overloads. maxConnections defaults to 10 and
	 * loginTimeout to 0 when absent.
	 */
	public static void createConnectionPool(String key, RepoAgent agent, boolean forTibcoTM) throws Exception {

		XiNode sharedConfig = null;
	    
		try {
			ObjectProvider op = agent.getObjectProvider();
			String repoURI = agent.getRepoURI(key);
			sharedConfig = (XiNode) op.getObject(repoURI, XiNode.class, false);
			sharedConfig = XiChild.getChild(sharedConfig,ExpandedName.makeName("config"));
		} catch (Exception ex) {
			// Any repository failure while loading the resource or its "config" child is reported
			// as BWENGINE-100009; a missing config node is reported separately as BWENGINE-100008.
			throw new EngineSupportException(TraceMessageBW.build("BWENGINE-100009",key), null, ex);
		}

		if(sharedConfig == null) {
			throw new EngineSupportException(TraceMessageBW.build("BWENGINE-100008",key));
		}

		// resolve global variables
		ObjectProvider op = agent.getObjectProvider();
		String projectId = op.getProjectId(agent.getVFileFactory());

		sharedConfig = GlobalVariablesUtils.resolveGlobalVariables(sharedConfig,op,projectId);

		// other common parameters
		int maxConn = XiChild.getInt(sharedConfig,ExpandedName.makeName(null, PARAM_MAX_CONNECTIONS),10);

		int loginTimeout = XiChild.getInt(sharedConfig,ExpandedName.makeName(null, PARAM_LOGIN_TIMEOUT),0);

		// jdbc connection parameters
		String location = null;
		String user = null;
		String password = null;
		String jdbcDriver = null;

		// jndi connection parameters
		String connectionType = null;
		String contextFactory = null;
		String providerUrl = null;
		String userName = null;
		String userPassword = null;
		String dataSource = null;
		
		//Xa datasource 
		String dsClass = null;

		connectionType = XiChild.getString(sharedConfig,ExpandedName.makeName(null, CONNECTION_TYPE),null);
		if( connectionType == null || connectionType.equals("")) {
			connectionType=connectionTypes[0];
		}

		if( connectionType.equals(connectionTypes[0]) ) {

			location = XiChild.getString(sharedConfig,ExpandedName.makeName(null, PARAM_URL),null);
			user = XiChild.getString(sharedConfig,ExpandedName.makeName(null, PARAM_USERNAME),null);
			password = XiChild.getString(sharedConfig,ExpandedName.makeName(null, PARAM_PASSWORD),null);
			// Pool code 1 marks a plain JDBC driver pool, and the configured loginTimeout is
			// passed through.
			password = decryptPassword(password);
			jdbcDriver = XiChild.getString(sharedConfig,ExpandedName.makeName(null, PARAM_DRIVER),null);
			jdbcDriver = trimDriverString(jdbcDriver);

			JDBCPoolManager.createConnectionPool(key,maxConn,jdbcDriver,location,user,password,1,loginTimeout);

		} else if (connectionType.equals(connectionTypes[1])) {
			String useJndiFieldVal = XiChild.getString(sharedConfig,ExpandedName.makeName(null, FLD_USE_PREDEFINED_JNDI_CONFIG),null);
			boolean useJndiConfig = false;

			// Only the text "true", in any case, selects the shared JNDI configuration; anything
			// else reads the inline JNDI fields instead.
			if( useJndiFieldVal != null && useJndiFieldVal.equalsIgnoreCase("true")) {
				useJndiConfig = true;
			}

			EngJNDISharedConfigurationInfo jndiConfigInfo = null;
			contextFactory = null;
			providerUrl = null;
			userName = null;
			userPassword = null;

			if (useJndiConfig) {
				String jndiConfigVal = XiChild.getString(sharedConfig,ExpandedName.makeName(null,FLD_JNDI_CONFIGURATION),null);

				try {
					// If the shared configuration cannot be loaded, the exception is swallowed and
					// contextFactory, providerUrl, userName and userPassword all stay null for the
					// pool.
					jndiConfigInfo = getJNDIConfigurationFromSharedResource(agent,jndiConfigVal);
				} catch (Exception ex) {
					// probably the config can't be found
				}

				if (jndiConfigInfo != null) {
					contextFactory = jndiConfigInfo.getInitialContextFactory();
					providerUrl    = jndiConfigInfo.getProviderUrl();
					userName       = jndiConfigInfo.getSecurityPrincipal();
					// Credentials from the shared configuration are already decrypted there, so
					// only the inline password below goes through decryptPassword.
					userPassword   = jndiConfigInfo.getSecurityCredentials();
				}

			} else {
				contextFactory = XiChild.getString(sharedConfig,ExpandedName.makeName(null,FLD_CONFIG_CONTEXT_FACTORY),null);
				providerUrl    = XiChild.getString(sharedConfig,ExpandedName.makeName(null,FLD_CONFIG_PROVIDER_URL),null);
				userName       = XiChild.getString(sharedConfig,ExpandedName.makeName(null,FLD_CONFIG_USER_NAME),null);
				userPassword   = XiChild.getString(sharedConfig,ExpandedName.makeName(null,FLD_CONFIG_USER_PASSWORD),null);
				userPassword = decryptPassword(userPassword);
			}

			dataSource = XiChild.getString(sharedConfig,ExpandedName.makeName(null, DATASOURCE_NAME),null);

			createConnectionPool(key,maxConn,contextFactory,providerUrl,dataSource,userName,userPassword);
		} else {
			// Every type other than JDBC and JNDI ends here: the XA data source class replaces the
			// driver, pool code 2 is used, forTibcoTM is passed on and the login timeout is fixed
			// at 0.
			location = XiChild.getString(sharedConfig,ExpandedName.makeName(null, PARAM_URL),null);
			user = XiChild.getString(sharedConfig,ExpandedName.makeName(null, PARAM_USERNAME),null);
			password = XiChild.getString(sharedConfig,ExpandedName.makeName(null, PARAM_PASSWORD),null);
			password = decryptPassword(password);
			//XA datasource
			dsClass	= XiChild.getString(sharedConfig,ExpandedName.makeName(null, XA_DS_CLASS),null);
			
			createConnectionPool(key,maxConn,dsClass,location,user,password,2,forTibcoTM,0);
		}

	}

	/**
	 * JNDI data source variant: the same registry rules apply, with a new pool for an unknown key
	 * and addUser with all JNDI settings for an existing one, plus the same one-time idle reminder
	 * setup.
	 */
	public static void createConnectionPool(
			String key,
			int maxSize,
			String contextFactory,
			String providerUrl,
			String dataSource,
			String userName,
	        String userPassword) throws Exception {

		synchronized (pools) {

			JDBCPool pool = (JDBCPool) pools.get(key);

			if (pool == null) {

				pools.put(
					key,
					new JDBCPool(
						key,
						maxSize,
						contextFactory,
						providerUrl,
						dataSource,
						userName,
						userPassword));

			} else {
				pool.addUser(maxSize, contextFactory,providerUrl,dataSource,userName,userPassword);
			}

			if ((rem == null) && (idleTimeout > 0)) {
				idleLimit = idleTimeout * 60 * 1000;
				rem =
					new Reminder(
						System.currentTimeMillis() + ((long) 60 * 1000),
						(long) 60 * 1000,
						Integer.MAX_VALUE,
						new IdleChecker(),
						JobPool.reminderQ);
				rem.setKey("IdleChecker");
			}
		}
	}

	/**
	 * Asks every pool to shut down, then cancels and clears the reminder so a later pool creation
	 * starts a new one. The final clear also drops pools whose destroy returned false and were
	 * therefore not removed by deleteConnectionPool.
	 */
	static void destroy() {

		Enumeration e = pools.keys();

		while (e.hasMoreElements()) {
			deleteConnectionPool((String)e.nextElement());
		}

		if (rem != null) { rem.cancel(); }
		rem = null;

		pools.clear();
	}

	/**
	 * A null key is ignored. The entry is removed from the registry only when the pool's destroy
	 * returns true; otherwise the pool stays registered under its key.
	 */
	public static void deleteConnectionPool(String key) {

		if (key == null) {
			return;
		}
		boolean finishDestroy;

		synchronized (pools) {
			JDBCPool pool = (JDBCPool) pools.get(key);

			if (pool != null) {
				finishDestroy = pool.destroy();

				if(finishDestroy) { 
					pools.remove(key);				
				}
			}
		}

	}

	/**
	 * Returns a connection entry from the named pool for the given owner.
	 *
	 * @param owner  -  the owner of the connection
	 * @param key  -  the name of the connection pool (the JDBC Shared Resource that created the pool)
	 * @param user
	 * @param password
	 *
	 * @return the JDBCConnectionEntry, or null if key is null
	 *
	 * @exception Exception - if there is no connection pool with the given name
	 */
	public static JDBCConnectionEntry getConnectionEntry(Object owner,
			String key, String user, String password) throws Exception {

		if (key != null) {

			JDBCPool pool = (JDBCPool) pools.get(key);

			if (pool != null) {

				return pool.getConnectionEntry(owner, user, password, key);

			} else {
				throw new Exception("no connection pool for " + key);
			}
		}

		return null;

	}

	/**
	 * Returns a connection entry from the named pool for the given owner.
	 *
	 * @param owner  -  the owner of the connection
	 * @param key  -  the name of the connection pool (the JDBC Shared Resource that created the pool)
	 *
	 * @return the JDBCConnectionEntry, or null if key is null
	 *
	 * @exception Exception - if there is no connection pool with the given name
	 */
	public static JDBCConnectionEntry getConnectionEntry(Object owner,
			String key) throws Exception{
		// Delegates with forTibcoTM false.
		return getConnectionEntry(owner,key,false);	
	}
	
	
	/**
	 * Same contract as the user and password form: a null key gives null and an unknown key
	 * throws, but the pool is told whether the caller is the TIBCO transaction manager instead of
	 * being given credentials.
	 */
	public static JDBCConnectionEntry getConnectionEntry(Object owner,
	        String key, boolean forTibcoTM) throws Exception{

		if (key != null) {

			JDBCPool pool = (JDBCPool) pools.get(key);

			if (pool != null) {

				return pool.getConnectionEntry(owner, forTibcoTM, key);

			} else {
				throw new Exception("no connection pool for " + key);
			}
		}

		return null;
	}
	/**
	 * Returns the XAResource of the named pool.
	 *
	 * @param key  -  the name of the connection pool (the JDBC Shared Resource that created the pool)
	 *
	 * @return the XAResource, or null if there is no pool with the given name
	 */
	public static XAResource getXaResource(String key) {
		
		if (key != null) {
			JDBCPool pool = (JDBCPool) pools.get(key);
			if (pool != null) {
				return pool.getXaResource();
			} 
		}
		return null;
	}	

	/**
	 * Marks the entry as released by stamping lastUsed with the current time and clearing its
	 * owner; no pool method is called, and a null entry is ignored.
	 */
	public static void releaseConnectionEntry(JDBCConnectionEntry ce)
		throws Exception {

		if (ce != null) {

			ce.lastUsed = System.currentTimeMillis();
			ce.owner = null;

		}
	}

	/**
	 * Looks up the entry's pool through its key and lets the pool drop the entry; an entry whose
	 * pool is gone is left alone.
	 */
	public static void removeConnectionEntry(JDBCConnectionEntry ce)
		throws Exception {

		if (ce != null) {

			JDBCPool pool = (JDBCPool) pools.get(ce.key);

			if (pool != null) {
				pool.removeConnectionEntry(ce);
			}
		}
	}
	
	/**
	 * For an open connection, it first tries to roll back and then release the entry. If either
	 * step throws, the exception is swallowed and the finally block removes the entry from its
	 * pool instead. A connection that is already closed is removed directly.
	 */
	public static void abortConnectionEntry(JDBCConnectionEntry ce)
		throws Exception {

		if (ce == null) { return; }

		if (!ce.connection.isClosed()) {

			boolean released = false;
			try {

				ce.connection.rollback();
				releaseConnectionEntry(ce);
				released = true;

			} catch (Exception rollbackEx) {
				// entry is removed below
			} finally {
				if (!released) {
					removeConnectionEntry(ce);
				}
			}

		} else {

			removeConnectionEntry(ce);
		}
	}

	/**
	 * Returns 0 when the key is null or no pool is registered under it.
	 */
	public static int getCacheIndex(String key) {

		if (key != null) {

			JDBCPool pool = (JDBCPool) pools.get(key);

			if (pool != null) {
				return pool.getCacheIndex();
			}
		}

		return 0;

	}

	/**
	 * Only an SQLException whose SQLState is 08S01 or 08003, both connection-exception states,
	 * counts as a broken connection here; any other exception returns false.
	 */
	public static boolean isBadConnection(Exception e) {
		String sqlState = null;
		if ( e instanceof SQLException) {
			sqlState = ((SQLException)e).getSQLState();
			if( "08S01".equals(sqlState) || "08003".equals(sqlState)){
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks in stages, and every stage that finds a fault clears the pool's free connections
	 * before returning true. First it checks the caller's exception for the same two SQLStates.
	 * Next it checks whether a statement can be created. Last, if the pool has a test statement,
	 * it runs that query. Returns false when no entry is given, when the test query succeeds, or
	 * when the pool defines no test statement.
	 */
	public static boolean isBadConnection(Exception inEx, JDBCConnectionEntry ce) throws Exception {
		if (ce == null) {
			return false;
		}
		Statement st = null;
		JDBCPool pool = (JDBCPool)pools.get(ce.key);
		if(inEx!=null && inEx instanceof SQLException){
			String sqlState = ((SQLException)inEx).getSQLState();
			if( "08S01".equals(sqlState) || "08003".equals(sqlState) ){
				pool.removeFreeConnections();
				return true;
			}
		}
		try{
			st = ce.getConnection().createStatement();
		}catch(SQLException se){
			pool.removeFreeConnections();
			return true;
		}

		String testStatusStmt = pool.getTestStatusStatement();
		if(testStatusStmt!=null){
			try{
				st.executeQuery(testStatusStmt);
				return false;
			}catch(SQLException se){
				pool.removeFreeConnections();
				return true;
			}finally{
				// The statement is closed whether the test query succeeds or fails.
				st.close();
			}
		}else{
			st.close();
			return false;
		}
	}

	public static void traceConnections(Trace tracer) {
		// Builds the whole trace text first and prints it in one call through the tracer's output
		// stream.
		tracer.out.print(new String(traceConnections()));
	}

	public static StringBuffer traceConnections() {

		StringBuffer buf = new StringBuffer();

		traceConnections(buf);

		return buf;
	}

	/**
	 * Hands the same metrics list to every registered pool so each can add its own entries.
	 */
	public static void traceConnections(List metrics) {

		Enumeration e = pools.elements();
		while (e.hasMoreElements()) {
			JDBCPool pool = (JDBCPool)e.nextElement();
			pool.traceConnections(metrics);
		}

	}

	/**
	 * Wraps each pool's output between "Connections {" and "}" lines, using the platform line
	 * separator.
	 */
	public static void traceConnections(StringBuffer buf) {

		String newline = System.getProperty("line.separator");

		buf.append("Connections {"); buf.append(newline);

		Enumeration e = pools.elements();
		while (e.hasMoreElements()) {
			JDBCPool pool = (JDBCPool)e.nextElement();
			pool.traceConnections(buf);
		}

		buf.append("}"); buf.append(newline);

	}

	/**
	 * Gives every registered pool the current idleLimit in milliseconds, for example 300000 with
	 * the default 5-minute timeout.
	 */
	protected static void removeIdleConnections() {

		Enumeration e = pools.elements();
		while (e.hasMoreElements()) {
			JDBCPool pool = (JDBCPool)e.nextElement();
			pool.removeIdleConnections(idleLimit);
		}

	}

	/**
	 * Returns 0 for a null key or an unregistered pool, so callers cannot tell a missing pool from
	 * an empty one.
	 */
	public static int getConnectionPoolSize(String key) {

		if (key != null) {

			JDBCPool pool = (JDBCPool) pools.get(key);

			if (pool != null) {
				return pool.getConnectionPoolSize();
			}
		}

		return 0;

	}

	/**
	 * Returns null both for a null key and for a key with no registered pool.
	 */
	public static JDBCPool getConnectionPool(String key) {

		if (key != null) {

			JDBCPool pool = (JDBCPool) pools.get(key);

			if (pool != null) {
				return pool;
			}

		}

		return null;

	}

}
