/*
 * Builds and configures JDBC XADataSource and DataSource objects by reflection from a class name,
 * a JDBC URL, a user and a password. createXADataSource and createDataSource compare the class
 * name with exact, case-sensitive equals against the constants below and hand off to one helper
 * per case, with a generic helper as the last resort; findDSClassName gives the DataSource class
 * name that the non-XA path uses for a driver name. Every helper instantiates a class with
 * newInstance and calls its setters through Method.invoke, setUser and setPassword first, then
 * either a URL setter or host, port and named properties parsed out of the URL. The methods share
 * no state; each is static and works from its arguments, the constants and, for createGenericDS, a
 * plugin property.
 */
package com.tibco.pe.core;

import com.tibco.pe.plugin.PluginProperties;

import java.lang.reflect.Method;
import java.util.StringTokenizer;

import javax.sql.DataSource;
import javax.sql.XADataSource;

/**
 * Internal helper class for creating instances of XADataSource and DataSource.
 */
public class JDBCDataSourceCreator {
	
	/**
	 * XA class names that createXADataSource compares dsClass against; because every XA helper
	 * loads dsClass itself, the matching constant is also the class that gets instantiated.
	 * SQL_SERVER_DATASOURCE is also tested by createDataSource and findDSClassName, where it
	 * yields null.
	 */
	public static final String SQL_SERVER_DATASOURCE = "com.microsoft.sqlserver.jdbc.SQLServerXADataSource";
	public static final String ORACLE_DATASOURCE = "oracle.jdbc.xa.client.OracleXADataSource";
	public static final String SYBASE_DATASOURCE = "com.sybase.jdbc2.jdbc.SybXADataSource";
	public static final String DB2_DATASOURCE = "com.ibm.db2.jcc.DB2XADataSource";
	public static final String DB2_2_DATASOURCE = "COM.ibm.db2.jdbc.DB2XADataSource";
	public static final String TI_SQL_SERVER_DATASOURCE = "tibcosoftwareinc.jdbcx.sqlserver.SQLServerDataSource"; 
	public static final String TI_ORACLE_DATASOURCE = "tibcosoftwareinc.jdbcx.oracle.OracleDataSource";
	public static final String TI_SYBASE_DATASOURCE = "tibcosoftwareinc.jdbcx.sybase.SybaseDataSource";
	public static final String TI_DB2_DATASOURCE = "tibcosoftwareinc.jdbcx.db2.DB2DataSource";
	public static final String TIMES_TEN_DATASOURCE= "com.timesten.jdbc.xa.TimesTenXADataSource";
	public static final String MYSQL_XADATASOURCE = "com.mysql.jdbc.jdbc2.optional.MysqlXADataSource";
	
	/**
	 * Driver class names used only as lookup keys by createDataSource and findDSClassName; nothing
	 * here instantiates them, and each maps to a class from the block below or to one of the TI_
	 * data source constants.
	 */
	public static final String TI_ORACLE_DRIVER = "tibcosoftwareinc.jdbc.oracle.OracleDriver";
	public static final String TI_SQLSERVER_DRIVER = "tibcosoftwareinc.jdbc.sqlserver.SQLServerDriver";
	public static final String TI_DB2_DRIVER = "tibcosoftwareinc.jdbc.db2.DB2Driver";
	public static final String TI_SYBASE_DRIVER = "tibcosoftwareinc.jdbc.sybase.SybaseDriver";
	public static final String ORACLE_DRIVER = "oracle.jdbc.driver.OracleDriver";
	public static final String DB2_DRIVER = "com.ibm.db2.jcc.DB2Driver";
	public static final String SYBASE_DRIVER = "com.sybase.jdbc2.jdbc.SybDriver";
	public static final String TIMES_TEN_DRIVER = "com.timesten.jdbc.TimesTenDriver";
	
	/**
	 * DataSource classes that the non-XA helpers instantiate directly, whatever dsClass they are
	 * given; createDB2DS picks DB2_TYPE2 or DB2_TYPE4 by whether the URL contains '//'.
	 */
	public static final String TIMES_TEN_DS= "com.timesten.jdbc.TimesTenDataSource";
	public static final String ORACLE_DS = "oracle.jdbc.pool.OracleDataSource";
	public static final String SYBASE_DS = "com.sybase.jdbc2.jdbc.SybDataSource";
	public static final String DB2_TYPE2 = "com.ibm.db2.jcc.DB2DataSource";
	public static final String DB2_TYPE4 = "com.ibm.db2.jcc.DB2SimpleDataSource";
	// An array containing class names 
	public static final String[] xaDataSourceClasses = new String[] {
		SQL_SERVER_DATASOURCE,
		ORACLE_DATASOURCE,
		SYBASE_DATASOURCE,
		TI_SQL_SERVER_DATASOURCE, 
		TI_ORACLE_DATASOURCE,
		TI_SYBASE_DATASOURCE
	};
	/**
	 * Routes on dsClass with exact, case-sensitive String.equals, so a name that differs only in
	 * case or has surrounding spaces goes to createGenericDataSource, and a null dsClass throws
	 * NullPointerException at the first comparison. Each branch passes the same four arguments on,
	 * and the helper loads dsClass itself, so the returned object is an instance of exactly that
	 * class. Reflection, parsing and cast failures from the helper propagate as the declared
	 * Exception.
	 */
	public static XADataSource createXADataSource(String dsClass, String url, String user, String password) throws Exception {
		if (dsClass.equals(SQL_SERVER_DATASOURCE))
			return createSQLServerDataSource(dsClass, url, user, password);
		else if (dsClass.equals(ORACLE_DATASOURCE))
			return createOracleDataSource(dsClass, url, user, password);
		else if (dsClass.equals(SYBASE_DATASOURCE))
			return createSybaseDataSource(dsClass, url, user, password);
		else if (dsClass.equals(DB2_DATASOURCE)) 
			return createDB2DataSource(dsClass, url, user, password);
		else if (dsClass.equals(DB2_2_DATASOURCE)) 
			return createDB22DataSource(dsClass, url, user, password);
		else if (dsClass.equals(TI_SQL_SERVER_DATASOURCE)) 
			return createTibcoSQLServerDataSource(dsClass, url, user, password);
		else if (dsClass.equals(TI_ORACLE_DATASOURCE))
			return createTibcoOracleDataSource(dsClass, url, user, password);
		else if (dsClass.equals(TI_SYBASE_DATASOURCE)) 
			return createTibcoSybaseDataSource(dsClass, url, user, password);
		else if (dsClass.equals(TI_DB2_DATASOURCE)) 
			return createTibcoDB2DataSource(dsClass, url, user, password);
		else if(dsClass.equals(TIMES_TEN_DATASOURCE))
			return createTimesTenDataSource(dsClass, url, user, password);
		else if(dsClass.equals(MYSQL_XADATASOURCE))
			return createMySQLXADataSource(dsClass, url, user, password); 
		else
			return createGenericDataSource(dsClass, url, user, password);
	}

	static XADataSource createSQLServerDataSource(String dsClass, String url, String user, String password) 
	throws Exception {
		String host_port = url.substring(url.indexOf("//") + 2, url.indexOf(";"));
		String host = host_port.substring(0, host_port.indexOf(":"));
		int port = Integer.parseInt(host_port.substring(host_port.indexOf(":") + 1, host_port.length()));	
		
		// newInstance needs a public no-argument constructor and passes on whatever that
		// constructor throws; the cast throws ClassCastException when the loaded class does not
		// implement XADataSource.
		XADataSource ds = (XADataSource) Class.forName(dsClass).newInstance();
		Class c = ds.getClass();
		// Class.forName("java.lang.String") yields String.class; these one-element arrays are the
		// parameter lists getMethod matches exactly, so each setter must be public and take a
		// single String or a primitive int, not an Integer.
		Class[] stringParam = new Class[1]; stringParam[0] = Class.forName("java.lang.String");
		Class[] intParam = { int.class };
		
		Method setUserMethod;
		Method setPasswordMethod;
		Method setServerNameMethod;
		Method setPortNumberMethod;
		Method setDatabaseNameMethod;
		Method setSelectMethod;
		
		// The argument arrays are reused for every call: a String[] is an Object[], so invoke
		// takes it as the argument list directly, and the element is read during the call, so
		// overwriting stringInput[0] afterwards does not touch earlier setters. invoke unboxes the
		// Integer in intInput for the int parameter.
		String [] stringInput = new String[1];
		Integer [] intInput = new Integer[1];
			
		stringInput[0] = user;
		setUserMethod = c.getMethod("setUser", stringParam);
		setUserMethod.invoke(ds, stringInput);
		
		stringInput[0] = password;
		setPasswordMethod = c.getMethod("setPassword", stringParam);
		setPasswordMethod.invoke(ds, stringInput);
		
		stringInput[0] = host;
		setServerNameMethod = c.getMethod("setServerName", stringParam);
		setServerNameMethod.invoke(ds, stringInput);
		
		intInput[0] = new Integer(port);
		setPortNumberMethod = c.getMethod("setPortNumber", intParam);
		setPortNumberMethod.invoke(ds, intInput);
		
		// Both setters are looked up before the loop, so the class must have setDatabaseName and
		// setSelectMethod even when the URL names neither property; otherwise getMethod throws
		// NoSuchMethodException.
		setDatabaseNameMethod = c.getMethod("setDatabaseName", stringParam);
		setSelectMethod = c.getMethod("setSelectMethod", stringParam);
		
		// The first token, everything before the first ';', was already parsed for host and port
		// and is skipped. StringTokenizer drops empty tokens, so ';;' adds nothing. Each later
		// token must contain '=', or substring(0, -1) throws; the name is the text before the
		// first '=' and the value all after it, so 'SelectMethod=a=b' gives 'a=b'. Names are
		// matched ignoring case, other names are ignored, and a repeated name calls its setter
		// again, so the last one wins.
		StringTokenizer tk = new StringTokenizer(url, ";");
		tk.nextToken(); // skip prefix
		while (tk.hasMoreTokens()) {
			String property = tk.nextToken();
			String name = property.substring(0, property.indexOf("="));
			String value = property.substring(property.indexOf("=") + 1, property.length());
			
			if (name.equalsIgnoreCase("DatabaseName")) {
				stringInput[0] = value;
				setDatabaseNameMethod.invoke(ds, stringInput);
			}
			else if (name.equalsIgnoreCase("SelectMethod")) {
				stringInput[0] = value;
				setSelectMethod.invoke(ds, stringInput);
			}
		}
		return ds;
	}
		
	/**
	 * Hands the whole URL unchanged to setURL and parses nothing, so any URL form the loaded class
	 * accepts works; getMethod is case-sensitive, so the class must expose setURL, not setUrl.
	 */
	static XADataSource createOracleDataSource(String dsClass, String url, String user, String password) 
	throws Exception {
		XADataSource ds = (XADataSource) Class.forName(dsClass).newInstance();
		Class c = ds.getClass();
		Class[] stringParam = new Class[1]; stringParam[0] = Class.forName("java.lang.String");
		
		Method setUserMethod;
		Method setPasswordMethod;
		Method setUrlMethod;
			
		String [] stringInput = new String[1];
		
		stringInput[0] = user;
		setUserMethod = c.getMethod("setUser", stringParam);
		setUserMethod.invoke(ds, stringInput);
		
		stringInput[0] = password;
		setPasswordMethod = c.getMethod("setPassword", stringParam);
		setPasswordMethod.invoke(ds, stringInput);
		
		stringInput[0] = url;
		setUrlMethod = c.getMethod("setURL", stringParam);
		setUrlMethod.invoke(ds, stringInput);
		
		return ds;
	}
	
	/**
	 * Reads a URL with no ';' properties and sets host, port and database separately, in contrast
	 * to the TI_ helpers, which read host and port from between '//' and ';'.
	 */
	static XADataSource createSybaseDataSource(String dsClass, String url, String user, String password) 
	throws Exception { 
		XADataSource ds = (XADataSource) Class.forName(dsClass).newInstance();
		Class c = ds.getClass();
		Class[] stringParam = new Class[1]; stringParam[0] = Class.forName("java.lang.String");
		Class[] intParam = { int.class };
		
		Method setUserMethod;
		Method setPasswordMethod;
		Method setServerNameMethod;
		Method setPortNumberMethod;
		Method setDatabaseNameMethod;
			
		String [] stringInput = new String[1];
		Integer [] intInput = new Integer[1];
		
		stringInput[0] = user;
		setUserMethod = c.getMethod("setUser", stringParam);
		setUserMethod.invoke(ds, stringInput);
		
		stringInput[0] = password;
		setPasswordMethod = c.getMethod("setPassword", stringParam);
		setPasswordMethod.invoke(ds, stringInput);
		
		//URL of the format JDBC:sybase:Tds:hostname:port/dbname
		// "Tds:" is matched case-sensitively. For "JDBC:sybase:Tds:host1:5000/db" the host is
		// "host1", the port 5000 and the database "db". The last ":" must come before the last
		// "/", so a ":" in the database part moves the split.
		String hostname = url.substring(url.indexOf("Tds:")+4, url.lastIndexOf(":"));
		stringInput[0] = hostname;
		setServerNameMethod = c.getMethod("setServerName", stringParam);
		setServerNameMethod.invoke(ds, stringInput);
		
		// The port text ends at the last '/', so a URL with no '/' makes lastIndexOf return -1 and
		// substring throw; by then setServerName has already run on an object that is never
		// returned.
		int port = Integer.parseInt(url.substring(url.lastIndexOf(":")+1,url.lastIndexOf("/")));
		intInput[0] = new Integer(port);
		setPortNumberMethod = c.getMethod("setPortNumber", intParam);
		setPortNumberMethod.invoke(ds, intInput);
		
		// Everything after the last '/' becomes the database name, including any ';' or '?' text
		// that follows it.
		String dbName = url.substring(url.lastIndexOf("/")+1);
		stringInput[0] = dbName;
		setDatabaseNameMethod = c.getMethod("setDatabaseName", stringParam);
		setDatabaseNameMethod.invoke(ds, stringInput);
		
		return ds;
	}
	
	static XADataSource createDB2DataSource(String dsClass, String url, String user, String password) 
	throws Exception {
		boolean type4 = url.indexOf("//") != -1;
		if (!type4) {
			// jdbc:db2:DBNAME - TYPE-2
			String dbName = url.substring(url.lastIndexOf(":")+1);
			XADataSource ds = (XADataSource) Class.forName(dsClass).newInstance();
			Class c = ds.getClass();
			Class[] stringParam = new Class[1]; stringParam[0] = Class.forName("java.lang.String");
			Class[] intParam = { int.class };
				
			Method setUserMethod;
			Method setPasswordMethod;
			Method setDriverTypeMethod;
			Method setDatabaseNameMethod;
				
			String [] stringInput = new String[1];
			Integer [] intInput = new Integer[1];
			
			stringInput[0] = user;
			setUserMethod = c.getMethod("setUser", stringParam);
			setUserMethod.invoke(ds, stringInput);
			
			stringInput[0] = password;
			setPasswordMethod = c.getMethod("setPassword", stringParam);
			setPasswordMethod.invoke(ds, stringInput);
			
			// setDriverType gets 2 in this branch and 4 in the '//' branch; the value is boxed
			// into intInput and unboxed again by invoke.
			intInput[0] = new Integer(2);	
			setDriverTypeMethod = c.getMethod("setDriverType", intParam);
			setDriverTypeMethod.invoke(ds, intInput);

			stringInput[0] = dbName;
			setDatabaseNameMethod = c.getMethod("setDatabaseName", stringParam);
			setDatabaseNameMethod.invoke(ds, stringInput);
			
			return ds;
		}
		else {
			String host_port = url.substring(url.indexOf("//") + 2, url.lastIndexOf("/"));
			String host = host_port.substring(0, host_port.indexOf(":"));
			int port = Integer.parseInt(host_port.substring(host_port.indexOf(":") + 1, host_port.length()));		
			String dbName = url.substring(url.lastIndexOf("/")+1);
			
			XADataSource ds = (XADataSource) Class.forName(dsClass).newInstance();
			Class c = ds.getClass();
			Class[] stringParam = new Class[1]; stringParam[0] = Class.forName("java.lang.String");
			Class[] intParam = { int.class };
				
			Method setUserMethod;
			Method setPasswordMethod;
			Method setServerNameMethod;
			Method setPortNumberMethod;
			Method setDriverTypeMethod;
			Method setDatabaseNameMethod;
				
			String [] stringInput = new String[1];
			Integer [] intInput = new Integer[1];
				
			stringInput[0] = user;
			setUserMethod = c.getMethod("setUser", stringParam);
			setUserMethod.invoke(ds, stringInput);
			
			stringInput[0] = password;
			setPasswordMethod = c.getMethod("setPassword", stringParam);
			setPasswordMethod.invoke(ds, stringInput);
			
			stringInput[0] = host;
			setServerNameMethod = c.getMethod("setServerName", stringParam);
			setServerNameMethod.invoke(ds, stringInput);
			
			intInput[0] = new Integer(port);
			setPortNumberMethod = c.getMethod("setPortNumber", intParam);
			setPortNumberMethod.invoke(ds, intInput);
			
			intInput[0] = new Integer(4);	
			setDriverTypeMethod = c.getMethod("setDriverType", intParam);
			setDriverTypeMethod.invoke(ds, intInput);

			stringInput[0] = dbName;
			setDatabaseNameMethod = c.getMethod("setDatabaseName", stringParam);
			setDatabaseNameMethod.invoke(ds, stringInput);
			
			return ds;			
		}
	}
	/**
	 * Parses the same two URL forms as createDB2DataSource, with the same '//' test and
	 * substrings, but never calls setDriverType, so the loaded class needs only setUser,
	 * setPassword, setDatabaseName and, in the '//' form, setServerName and setPortNumber.
	 */
	static XADataSource createDB22DataSource(String dsClass, String url, String user, String password) 
	throws Exception {
		boolean type4 = url.indexOf("//") != -1;
		if (!type4) {
			// jdbc:db2:DBNAME - TYPE-2
			String dbName = url.substring(url.lastIndexOf(":")+1);
			XADataSource ds = (XADataSource) Class.forName(dsClass).newInstance();
			Class c = ds.getClass();
			Class[] stringParam = new Class[1]; stringParam[0] = Class.forName("java.lang.String");
				
			Method setUserMethod;
			Method setPasswordMethod;
			Method setDatabaseNameMethod;
				
			String [] stringInput = new String[1];
			
			stringInput[0] = user;
			setUserMethod = c.getMethod("setUser", stringParam);
			setUserMethod.invoke(ds, stringInput);
			
			stringInput[0] = password;
			setPasswordMethod = c.getMethod("setPassword", stringParam);
			setPasswordMethod.invoke(ds, stringInput);

			stringInput[0] = dbName;
			setDatabaseNameMethod = c.getMethod("setDatabaseName", stringParam);
			setDatabaseNameMethod.invoke(ds, stringInput);
			
			return ds;
		}
		else {
			// host_port must contain a ':'; a URL without an explicit port gives indexOf -1 and
			// substring(0, -1) throws.
			String host_port = url.substring(url.indexOf("//") + 2, url.lastIndexOf("/"));
			String host = host_port.substring(0, host_port.indexOf(":"));
			int port = Integer.parseInt(host_port.substring(host_port.indexOf(":") + 1, host_port.length()));		
			String dbName = url.substring(url.lastIndexOf("/")+1);
			
			XADataSource ds = (XADataSource) Class.forName(dsClass).newInstance();
			Class c = ds.getClass();
			Class[] stringParam = new Class[1]; stringParam[0] = Class.forName("java.lang.String");
			Class[] intParam = { int.class };
				
			Method setUserMethod;
			Method setPasswordMethod;
			Method setServerNameMethod;
			Method setPortNumberMethod;
			Method setDatabaseNameMethod;
				
			String [] stringInput = new String[1];
			Integer [] intInput = new Integer[1];
				
			stringInput[0] = user;
			setUserMethod = c.getMethod("setUser", stringParam);
			setUserMethod.invoke(ds, stringInput);
			
			stringInput[0] = password;
			setPasswordMethod = c.getMethod("setPassword", stringParam);
			setPasswordMethod.invoke(ds, stringInput);
			
			stringInput[0] = host;
			setServerNameMethod = c.getMethod("setServerName", stringParam);
			setServerNameMethod.invoke(ds, stringInput);
			
			intInput[0] = new Integer(port);
			setPortNumberMethod = c.getMethod("setPortNumber", intParam);
			setPortNumberMethod.invoke(ds, intInput);

			stringInput[0] = dbName;
			setDatabaseNameMethod = c.getMethod("setDatabaseName", stringParam);
			setDatabaseNameMethod.invoke(ds, stringInput);
			
			return ds;			
		}
	}

	/**
	 * Parses host and port like createSQLServerDataSource, but looks up setDatabaseName only when
	 * a DatabaseName token appears, so a class without that setter still works for URLs that do
	 * not use it. setSelectMethod, by contrast, is required, because it is called with a default
	 * before the loop.
	 */
	static XADataSource createTibcoSQLServerDataSource(String dsClass, String url, String user, String password) 
	throws Exception {
		String host_port = url.substring(url.indexOf("//") + 2, url.indexOf(";"));
		String host = host_port.substring(0, host_port.indexOf(":"));
		int port = Integer.parseInt(host_port.substring(host_port.indexOf(":") + 1, host_port.length()));	
		
		XADataSource ds = (XADataSource) Class.forName(dsClass).newInstance();
		Class c = ds.getClass();
		Class[] stringParam = new Class[1]; stringParam[0] = Class.forName("java.lang.String");
		Class[] intParam = { int.class };
		
		Method setUserMethod;
		Method setPasswordMethod;
		Method setServerNameMethod;
		Method setPortNumberMethod;
		Method setDatabaseNameMethod;
		Method setSelectMethod;
		
		String [] stringInput = new String[1];
		Integer [] intInput = new Integer[1];
			
		stringInput[0] = user;
		setUserMethod = c.getMethod("setUser", stringParam);
		setUserMethod.invoke(ds, stringInput);
		
		stringInput[0] = password;
		setPasswordMethod = c.getMethod("setPassword", stringParam);
		setPasswordMethod.invoke(ds, stringInput);
		
		stringInput[0] = host;
		setServerNameMethod = c.getMethod("setServerName", stringParam);
		setServerNameMethod.invoke(ds, stringInput);
		
		intInput[0] = new Integer(port);
		setPortNumberMethod = c.getMethod("setPortNumber", intParam);
		setPortNumberMethod.invoke(ds, intInput);

		// Set default SelectMethod as cursor
		stringInput[0] = "cursor";
		setSelectMethod = c.getMethod("setSelectMethod", stringParam);
		setSelectMethod.invoke(ds, stringInput);
		
		// Because the default was set first, a SelectMethod token overrides 'cursor': with
		// ';SelectMethod=direct' the final value is 'direct'. Setting the default after the loop
		// would discard the URL's choice.
		StringTokenizer tk = new StringTokenizer(url, ";");
		tk.nextToken(); // skip prefix
		while (tk.hasMoreTokens()) {
			String property = tk.nextToken();
			String name = property.substring(0, property.indexOf("="));
			String value = property.substring(property.indexOf("=") + 1, property.length());
			
			if (name.equalsIgnoreCase("DatabaseName")) {
				stringInput[0] = value;
				setDatabaseNameMethod = c.getMethod("setDatabaseName", stringParam);
				setDatabaseNameMethod.invoke(ds, stringInput);
			}
			else if (name.equalsIgnoreCase("SelectMethod")) {
				stringInput[0] = value;
				setSelectMethod.invoke(ds, stringInput);
			}
		}
				
		return ds;
	}
		
	/**
	 * Takes one of two routes. If the URL contains 'TNSNamesFile' (case-sensitive), it sets that
	 * file path and skips host, port and alternate servers; otherwise it cuts any
	 * AlternateServers=(...) segment out of the URL and then parses host and port. In both routes
	 * the final loop applies SID, ServiceName and TNSServerName tokens, reading the shortened URL
	 * in the second route.
	 */
	static XADataSource createTibcoOracleDataSource(String dsClass, String url, String user, String password) 
	throws Exception {
		XADataSource ds = (XADataSource) Class.forName(dsClass).newInstance();
		Class c = ds.getClass();
		Class[] stringParam = new Class[1]; stringParam[0] = Class.forName("java.lang.String");
		Class[] intParam = { int.class };

		Method setUserMethod;
		Method setPasswordMethod;
		Method setServerNameMethod;
		Method setPortNumberMethod;
		String [] stringInput = new String[1];
		Integer [] intInput = new Integer[1];
		
		stringInput[0] = user;
		setUserMethod = c.getMethod("setUser", stringParam);
		setUserMethod.invoke(ds, stringInput);
		
		stringInput[0] = password;
		setPasswordMethod = c.getMethod("setPassword", stringParam);
		setPasswordMethod.invoke(ds, stringInput);
		
		boolean tnsFileSpecified = false;
		int tnsFileIndex = url.indexOf("TNSNamesFile");
		if (tnsFileIndex != -1) {
			tnsFileSpecified = true;
			// The entry runs from 'TNSNamesFile' to the URL's first ';', so it must come before
			// every other ';'. For 'jdbc:x:TNSNamesFile=names.ora;TNSServerName=svc' the entry is
			// 'TNSNamesFile=names.ora' and the path 'names.ora'; had a ';' come earlier, the end
			// index would lie before the start and substring would throw.
			String tnsNamesFile = url.substring(tnsFileIndex, url.indexOf(";"));
			String tnsFilePath = tnsNamesFile.substring(tnsNamesFile.indexOf("=")+1);
			
			Method setTNSFileMethod;
			stringInput[0] = tnsFilePath;
			setTNSFileMethod = c.getMethod("setTNSNamesFile", stringParam);
			setTNSFileMethod.invoke(ds, stringInput);
		}
		
		if (!tnsFileSpecified) {		
			String host_port;
			String host;
			int port;
			String alturl ="", primaryurl="";
			Method setAlternateServersMethod;
			
			int nIndexAltSvr = url.indexOf("AlternateServers");
  
			if(nIndexAltSvr != -1) 
			{
				alturl = url.substring(nIndexAltSvr, url.indexOf(")")+1);
				if (url.length() > (url.indexOf(")")+1))	
					primaryurl = url.substring(0,nIndexAltSvr) + url.substring(url.indexOf(")")+2);
				else
					primaryurl = url.substring(0,nIndexAltSvr);
				// Reassigning url means the host/port parse below and the token loop after this
				// block both read the shortened URL.
				url = primaryurl;
			}	
			// Host and port come from between '//' and the first ';' of the shortened URL,
			// 'h1:1521' in the example, so a ';' must still follow host:port after the cut.
			host_port = url.substring(url.indexOf("//") + 2, url.indexOf(";"));
			host = host_port.substring(0, host_port.indexOf(":"));			
			port = Integer.parseInt(host_port.substring(host_port.indexOf(":") + 1, host_port.length()));
			
			stringInput[0] = host;
			setServerNameMethod = c.getMethod("setServerName", stringParam);
			setServerNameMethod.invoke(ds, stringInput);
		
			intInput[0] = new Integer(port);
			setPortNumberMethod = c.getMethod("setPortNumber", intParam);
			setPortNumberMethod.invoke(ds, intInput);
			
			if(nIndexAltSvr != -1) 
			{
				// Only the text inside the parentheses, 'h2:1521' in the example, goes to
				// setAlternateServers; setServerName and setPortNumber already hold the primary
				// host and port.
				stringInput[0] = alturl.substring(alturl.indexOf("(")+1, alturl.indexOf(")"));
				setAlternateServersMethod = c.getMethod("setAlternateServers", stringParam);
				setAlternateServersMethod.invoke(ds, stringInput);
			}
		}
		
		// Runs in both routes. The three names are tested with separate ifs, but a token's name
		// can equal only one of them; matching ignores case, and getMethod runs only for names
		// present, so the class needs setSID, setServiceName or setTNSServerName only when the URL
		// uses that property.
		StringTokenizer tk = new StringTokenizer(url, ";");
		tk.nextToken(); // skip prefix
		while (tk.hasMoreTokens()) 
		{
			String property = tk.nextToken();
			String name = property.substring(0, property.indexOf("="));
			String value = property.substring(property.indexOf("=") + 1, property.length());
			Method setSIDMethod;
			Method setServiceMethod;
			Method setTNSServerNameMethod;
			
			if (name.equalsIgnoreCase("SID")) 
			{
				stringInput[0] = value;
				setSIDMethod = c.getMethod("setSID", stringParam);
				setSIDMethod.invoke(ds, stringInput);
			}
			if (name.equalsIgnoreCase("ServiceName")) 
			{
				stringInput[0] = value;
				setServiceMethod = c.getMethod("setServiceName", stringParam);
				setServiceMethod.invoke(ds, stringInput);
			}
			if (name.equalsIgnoreCase("TNSServerName")) 
			{
				stringInput[0] = value;
				setTNSServerNameMethod = c.getMethod("setTNSServerName", stringParam);
				setTNSServerNameMethod.invoke(ds, stringInput);
			}
		}
		return ds;
	}

	/**
	 * Reads host and port from between '//' and the first ';', unlike the 'Tds:' form of
	 * createSybaseDataSource, then applies only DatabaseName tokens, matched ignoring case;
	 * setDatabaseName is looked up only when such a token appears.
	 */
	static XADataSource createTibcoSybaseDataSource(String dsClass, String url, String user, String password) 
	throws Exception {
		String host_port = url.substring(url.indexOf("//") + 2, url.indexOf(";"));
		String host = host_port.substring(0, host_port.indexOf(":"));
		int port = Integer.parseInt(host_port.substring(host_port.indexOf(":") + 1, host_port.length()));	
		
		XADataSource ds = (XADataSource) Class.forName(dsClass).newInstance();
		Class c = ds.getClass();
		Class[] stringParam = new Class[1]; stringParam[0] = Class.forName("java.lang.String");
		Class[] intParam = { int.class };
		
		Method setUserMethod;
		Method setPasswordMethod;
		Method setServerNameMethod;
		Method setPortNumberMethod;
		Method setDatabaseNameMethod;
			
		String [] stringInput = new String[1];
		Integer [] intInput = new Integer[1];
			
		stringInput[0] = user;
		setUserMethod = c.getMethod("setUser", stringParam);
		setUserMethod.invoke(ds, stringInput);
		
		stringInput[0] = password;
		setPasswordMethod = c.getMethod("setPassword", stringParam);
		setPasswordMethod.invoke(ds, stringInput);
		
		stringInput[0] = host;
		setServerNameMethod = c.getMethod("setServerName", stringParam);
		setServerNameMethod.invoke(ds, stringInput);
		
		intInput[0] = new Integer(port);
		setPortNumberMethod = c.getMethod("setPortNumber", intParam);
		setPortNumberMethod.invoke(ds, intInput);

		StringTokenizer tk = new StringTokenizer(url, ";");
		tk.nextToken(); // skip prefix
		while (tk.hasMoreTokens()) 
		{
			String property = tk.nextToken();
			String name = property.substring(0, property.indexOf("="));
			String value = property.substring(property.indexOf("=") + 1, property.length());
			
			if (name.equalsIgnoreCase("DatabaseName")) 
			{
				stringInput[0] = value;
				setDatabaseNameMethod = c.getMethod("setDatabaseName", stringParam);
				setDatabaseNameMethod.invoke(ds, stringInput);
			}
		}
		return ds;
	}
	
	static XADataSource createTibcoDB2DataSource(String dsClass, String url, String user, String password) 
	throws Exception {
		String host_port = url.substring(url.indexOf("//") + 2, url.indexOf(";"));
		String host = host_port.substring(0, host_port.indexOf(":"));
		int port = Integer.parseInt(host_port.substring(host_port.indexOf(":") + 1, host_port.length()));	
		
		XADataSource ds = (XADataSource) Class.forName(dsClass).newInstance();
		Class c = ds.getClass();
		Class[] stringParam = new Class[1]; stringParam[0] = Class.forName("java.lang.String");
		Class[] intParam = { int.class };
		
		Method setUserMethod;
		Method setPasswordMethod;
		Method setServerNameMethod;
		Method setPortNumberMethod;
		Method setDatabaseNameMethod;
		
		String [] stringInput = new String[1];
		Integer [] intInput = new Integer[1];
			
		stringInput[0] = user;
		setUserMethod = c.getMethod("setUser", stringParam);
		setUserMethod.invoke(ds, stringInput);
		
		stringInput[0] = password;
		setPasswordMethod = c.getMethod("setPassword", stringParam);
		setPasswordMethod.invoke(ds, stringInput);
		
		stringInput[0] = host;
		setServerNameMethod = c.getMethod("setServerName", stringParam);
		setServerNameMethod.invoke(ds, stringInput);
		
		intInput[0] = new Integer(port);
		setPortNumberMethod = c.getMethod("setPortNumber", intParam);
		setPortNumberMethod.invoke(ds, intInput);
		
		StringTokenizer tk = new StringTokenizer(url, ";");
		tk.nextToken(); // skip prefix
		while (tk.hasMoreTokens()) {
			String property = tk.nextToken();
			String name = property.substring(0, property.indexOf("="));
			String value = property.substring(property.indexOf("=") + 1, property.length());
			
			if (name.equalsIgnoreCase("DatabaseName")) {
				stringInput[0] = value;
				setDatabaseNameMethod = c.getMethod("setDatabaseName", stringParam);
				setDatabaseNameMethod.invoke(ds, stringInput);
			}
		}
		
		return ds;
	}
	/**
	 * Hands the unparsed URL to a setter named setUrl, with lowercase 'rl'; getMethod is
	 * case-sensitive, so this and the setURL used by createOracleDataSource are not
	 * interchangeable.
	 */
	static XADataSource createTimesTenDataSource(String dsClass, String url, String user, String password) throws Exception{
	
		XADataSource ds = (XADataSource) Class.forName(dsClass).newInstance();
		Class c = ds.getClass();
		Class[] stringParam = new Class[1]; stringParam[0] = Class.forName("java.lang.String");
		Method setUserMethod;
		Method setPasswordMethod;
		Method setURLMethod;
		String [] stringInput = new String[1];
		
		stringInput[0] = user;
		setUserMethod = c.getMethod("setUser", stringParam);
		setUserMethod.invoke(ds, stringInput);
		
		stringInput[0] = password;
		setPasswordMethod = c.getMethod("setPassword", stringParam);
		setPasswordMethod.invoke(ds, stringInput);
		
		stringInput[0] = url;
		setURLMethod = c.getMethod("setUrl", stringParam);
		setURLMethod.invoke(ds, stringInput);
		
		return ds;
	}
	/**
	 * Handles every class name createXADataSource does not recognise. setUser and setPassword lie
	 * outside the try, so a class missing either fails the whole call; only the URL step has a
	 * fallback.
	 */
	static XADataSource createGenericDataSource(String dsClass, String url, String user, String password) 
	throws Exception {	
		XADataSource ds = (XADataSource) Class.forName(dsClass).newInstance();
		Class c = ds.getClass();
		Class[] stringParam = new Class[1]; stringParam[0] = Class.forName("java.lang.String");
		
		Method setUserMethod;
		Method setPasswordMethod;
		Method setURLMethod;
		Method setServerNameMethod;
		Method setPortNumberMethod;
		String [] stringInput = new String[1];
		
		stringInput[0] = user;
		setUserMethod = c.getMethod("setUser", stringParam);
		setUserMethod.invoke(ds, stringInput);
		
		stringInput[0] = password;
		setPasswordMethod = c.getMethod("setPassword", stringParam);
		setPasswordMethod.invoke(ds, stringInput);
		
		// Any exception here, whether setURL (or setUrl) is absent or throws, is swallowed, and the
		// method falls back to parsing host, port and properties from the URL.
		try {
			// if URL is specified, no need to parse for more parameters
			stringInput[0] = url;
			try {
				setURLMethod = c.getMethod("setURL", stringParam);
			} catch (NoSuchMethodException nsm) {
				// some data sources (MariaDB's) name the setter setUrl
				setURLMethod = c.getMethod("setUrl", stringParam);
			}
			setURLMethod.invoke(ds, stringInput);
			
			// Returning here skips all parsing, so URL properties reach the object only through
			// the URL setter itself.
			return ds;
		}
		catch (Exception ex) {
			// probably URL setter not found
		}
		
		// Reached only after the URL step threw. Host and port are split between '//' and the
		// first ';', and from here on nothing is caught: a URL without ';' or ':' throws, and
		// setServerName and setPortNumber must both exist.
		String host_port = url.substring(url.indexOf("//") + 2, url.indexOf(";"));
		String host = host_port.substring(0, host_port.indexOf(":"));
		int port = Integer.parseInt(host_port.substring(host_port.indexOf(":") + 1, host_port.length()));	
		
		stringInput[0] = host;
		setServerNameMethod = c.getMethod("setServerName", stringParam);
		setServerNameMethod.invoke(ds, stringInput);
		
		Class[] intParam = new Class[1]; intParam[0] = int.class;
		Integer [] intInput = new Integer[1];	
		intInput[0] = new Integer(port);
		setPortNumberMethod = c.getMethod("setPortNumber", intParam);
		setPortNumberMethod.invoke(ds, intInput);
		
		// parse remaining parameters
		StringTokenizer tk = new StringTokenizer(url, ";");
		tk.nextToken(); // skip prefix
		while (tk.hasMoreTokens()) {
			String property = tk.nextToken();
			String name = property.substring(0, property.indexOf("="));
			String value = property.substring(property.indexOf("=") + 1, property.length());
			
			Method setXYZMethod; // Setter for property with name <name>
			// The setter name is 'set' plus the property name exactly as written, because
			// getMethod is case-sensitive: 'DatabaseName=sales' calls setDatabaseName("sales"),
			// while 'databasename=sales' looks for setdatabasename and throws
			// NoSuchMethodException. Each value is passed as a String, so a property whose setter
			// takes only an int is not found.
			setXYZMethod = c.getMethod("set" + name, stringParam);
			stringInput[0] = value;
			setXYZMethod.invoke(ds, stringInput);
		}	
		
		return ds;
	}
	
	/***********************************************************************************/
	/* Non X versions of DataSource implementation.                                    */
	/***********************************************************************************/
	
	public static DataSource createDataSource(String dsClass, String url, String user, String password) 
	throws Exception {
		// Keys mostly on driver class names: the ORACLE_DRIVER, SYBASE_DRIVER, DB2_DRIVER and TI_
		// branches test driver constants, while the TimesTen branch tests the XA name
		// TIMES_TEN_DATASOURCE. SQL_SERVER_DATASOURCE returns null without loading anything. The
		// helpers use dsClass only in trace messages, except createGenericDS, which also builds a
		// property key from it.
		if (dsClass.equals(SQL_SERVER_DATASOURCE))
			return null;
		else if (dsClass.equals(ORACLE_DRIVER))
			return createOracleDS(dsClass, url, user, password);
		else if (dsClass.equals(SYBASE_DRIVER))
			return createSybaseDS(dsClass, url, user, password);
		else if (dsClass.equals(DB2_DRIVER)) 
			return createDB2DS(dsClass, url, user, password);
		else if (dsClass.equals(TI_SQLSERVER_DRIVER))
			return createTibcoSQLServerDS(dsClass, url, user, password);
		else if (dsClass.equals(TI_ORACLE_DRIVER))
			return createTibcoOracleDS(dsClass, url, user, password);
		else if (dsClass.equals(TI_SYBASE_DRIVER))
			return createTibcoSybaseDS(dsClass, url, user, password);
		else if (dsClass.equals(TI_DB2_DRIVER)) 
			return createTibcoDB2DS(dsClass, url, user, password);
		else if(dsClass.equals(TIMES_TEN_DATASOURCE))
			return createTimesTenDS(dsClass, url, user, password);
		else	
			return createGenericDS(dsClass, url, user, password);
	}
	
	
	/**
	 * Simpler than createTibcoOracleDataSource: no TNSNamesFile or AlternateServers handling, host
	 * and port always from between '//' and the first ';', and only SID tokens applied. It loads
	 * TI_ORACLE_DATASOURCE and casts it to DataSource, so for this path that class must implement
	 * DataSource.
	 */
	static DataSource createTibcoOracleDS(String dsClass, String url, String user, String password) 
	throws Exception {
		String host_port = url.substring(url.indexOf("//") + 2, url.indexOf(";"));
		String host = host_port.substring(0, host_port.indexOf(":"));
		int port = Integer.parseInt(host_port.substring(host_port.indexOf(":") + 1, host_port.length()));	
		DataSource ds = (DataSource) Class.forName(TI_ORACLE_DATASOURCE).newInstance();

		Class c = ds.getClass();
		Class[] stringParam = new Class[1]; stringParam[0] = Class.forName("java.lang.String");
		Class[] intParam = { int.class };
		
		Method setUserMethod;
		Method setPasswordMethod;
		Method setServerNameMethod;
		Method setPortNumberMethod;
			
		String [] stringInput = new String[1];
		Integer [] intInput = new Integer[1];
		
		stringInput[0] = user;
		setUserMethod = c.getMethod("setUser", stringParam);
		setUserMethod.invoke(ds, stringInput);
		
		stringInput[0] = password;
		setPasswordMethod = c.getMethod("setPassword", stringParam);
		setPasswordMethod.invoke(ds, stringInput);
		
		stringInput[0] = host;
		setServerNameMethod = c.getMethod("setServerName", stringParam);
		setServerNameMethod.invoke(ds, stringInput);
		
		intInput[0] = new Integer(port);
		setPortNumberMethod = c.getMethod("setPortNumber", intParam);
		setPortNumberMethod.invoke(ds, intInput);
		
		StringTokenizer tk = new StringTokenizer(url, ";");
		tk.nextToken(); // skip prefix
		while (tk.hasMoreTokens()) 
		{
			String property = tk.nextToken();
			String name = property.substring(0, property.indexOf("="));
			String value = property.substring(property.indexOf("=") + 1, property.length());
			Method setSIDMethod;
			
			if (name.equalsIgnoreCase("SID")) 
			{
				stringInput[0] = value;
				setSIDMethod = c.getMethod("setSID", stringParam);
				setSIDMethod.invoke(ds, stringInput);
			}
		}

		return ds;
	}
	
	
	
	/**
	 * Follows createTibcoSQLServerDataSource on TI_SQL_SERVER_DATASOURCE: 'cursor' is set before
	 * the loop so a SelectMethod token overrides it, and setDatabaseName is looked up only for a
	 * DatabaseName token.
	 */
	static DataSource createTibcoSQLServerDS(String dsClass, String url, String user, String password) 
	throws Exception {
		String host_port = url.substring(url.indexOf("//") + 2, url.indexOf(";"));
		String host = host_port.substring(0, host_port.indexOf(":"));
		int port = Integer.parseInt(host_port.substring(host_port.indexOf(":") + 1, host_port.length()));	
		DataSource ds = (DataSource) Class.forName(TI_SQL_SERVER_DATASOURCE).newInstance();

		Class c = ds.getClass();
		Class[] stringParam = new Class[1]; stringParam[0] = Class.forName("java.lang.String");
		Class[] intParam = { int.class };
		
		Method setUserMethod;
		Method setPasswordMethod;
		Method setServerNameMethod;
		Method setPortNumberMethod;
		Method setDatabaseNameMethod;
		Method setSelectMethodMethod;
			
		String [] stringInput = new String[1];
		Integer [] intInput = new Integer[1];
		
		stringInput[0] = user;
		setUserMethod = c.getMethod("setUser", stringParam);
		setUserMethod.invoke(ds, stringInput);
		
		stringInput[0] = password;
		setPasswordMethod = c.getMethod("setPassword", stringParam);
		setPasswordMethod.invoke(ds, stringInput);
		
		stringInput[0] = host;
		setServerNameMethod = c.getMethod("setServerName", stringParam);
		setServerNameMethod.invoke(ds, stringInput);
		
		intInput[0] = new Integer(port);
		setPortNumberMethod = c.getMethod("setPortNumber", intParam);
		setPortNumberMethod.invoke(ds, intInput);

		// create sql server ds with default select method as cursor
		stringInput[0] = "cursor";
		setSelectMethodMethod = c.getMethod("setSelectMethod", stringParam);
		setSelectMethodMethod.invoke(ds, stringInput);
		
		StringTokenizer tk = new StringTokenizer(url, ";");
		tk.nextToken(); // skip prefix
		while (tk.hasMoreTokens()) 
		{
			String property = tk.nextToken();
			String name = property.substring(0, property.indexOf("="));
			String value = property.substring(property.indexOf("=") + 1, property.length());
			
			
			if (name.equalsIgnoreCase("DatabaseName")) 
			{
				stringInput[0] = value;
				setDatabaseNameMethod = c.getMethod("setDatabaseName", stringParam);
				setDatabaseNameMethod.invoke(ds, stringInput);
			}
			else if (name.equalsIgnoreCase("SelectMethod"))
			{

				stringInput[0] = value;
				setSelectMethodMethod.invoke(ds, stringInput);
			}
		}
		return ds;
	}

	
	
	/**
	 * Same steps as createTibcoSybaseDataSource, but always loads TI_SYBASE_DATASOURCE, whatever
	 * dsClass says.
	 */
	static DataSource createTibcoSybaseDS(String dsClass, String url, String user, String password) 
	throws Exception {
		String host_port = url.substring(url.indexOf("//") + 2, url.indexOf(";"));
		String host = host_port.substring(0, host_port.indexOf(":"));
		int port = Integer.parseInt(host_port.substring(host_port.indexOf(":") + 1, host_port.length()));	

		DataSource ds = (DataSource) Class.forName(TI_SYBASE_DATASOURCE).newInstance();
		Class c = ds.getClass();
		Class[] stringParam = new Class[1]; stringParam[0] = Class.forName("java.lang.String");
		Class[] intParam = { int.class };
		
		Method setUserMethod;
		Method setPasswordMethod;
		Method setServerNameMethod;
		Method setPortNumberMethod;
		Method setDatabaseNameMethod;
			
		String [] stringInput = new String[1];
		Integer [] intInput = new Integer[1];
		
		stringInput[0] = user;
		setUserMethod = c.getMethod("setUser", stringParam);
		setUserMethod.invoke(ds, stringInput);
		
		stringInput[0] = password;
		setPasswordMethod = c.getMethod("setPassword", stringParam);
		setPasswordMethod.invoke(ds, stringInput);
		
		stringInput[0] = host;
		setServerNameMethod = c.getMethod("setServerName", stringParam);
		setServerNameMethod.invoke(ds, stringInput);
		
		intInput[0] = new Integer(port);
		setPortNumberMethod = c.getMethod("setPortNumber", intParam);
		setPortNumberMethod.invoke(ds, intInput);

		StringTokenizer tk = new StringTokenizer(url, ";");
		tk.nextToken(); // skip prefix
		while (tk.hasMoreTokens()) 
		{
			String property = tk.nextToken();
			String name = property.substring(0, property.indexOf("="));
			String value = property.substring(property.indexOf("=") + 1, property.length());
			
			if (name.equalsIgnoreCase("DatabaseName")) 
			{
				stringInput[0] = value;
				setDatabaseNameMethod = c.getMethod("setDatabaseName", stringParam);
				setDatabaseNameMethod.invoke(ds, stringInput);
			}
		}
		return ds;
	}
	
	
	/**
	 * Differs from createTibcoDB2DataSource in two ways: a failing setPortNumber lookup or call is
	 * tolerated, and LocationName tokens are applied alongside DatabaseName, each matched ignoring
	 * case.
	 */
	static DataSource createTibcoDB2DS(String dsClass, String url, String user, String password) 
	throws Exception {
		String host_port = url.substring(url.indexOf("//") + 2, url.indexOf(";"));
		String host = host_port.substring(0, host_port.indexOf(":"));
		int port = Integer.parseInt(host_port.substring(host_port.indexOf(":") + 1, host_port.length()));	
		
		DataSource ds = (DataSource) Class.forName(TI_DB2_DATASOURCE).newInstance();
		Class c = ds.getClass();
		Class[] stringParam = new Class[1]; stringParam[0] = Class.forName("java.lang.String");
		Class[] intParam = { int.class };
		
		Method setUserMethod;
		Method setPasswordMethod;
		Method setServerNameMethod;
		Method setPortNumberMethod;
		Method setDatabaseNameMethod;
		Method setLocationNameMethod;
			
		String [] stringInput = new String[1];
		Integer [] intInput = new Integer[1];
		
		stringInput[0] = user;
		setUserMethod = c.getMethod("setUser", stringParam);
		setUserMethod.invoke(ds, stringInput);
		
		stringInput[0] = password;
		setPasswordMethod = c.getMethod("setPassword", stringParam);
		setPasswordMethod.invoke(ds, stringInput);
		
		stringInput[0] = host;
		setServerNameMethod = c.getMethod("setServerName", stringParam);
		setServerNameMethod.invoke(ds, stringInput);
		
		// Any exception from finding or calling setPortNumber is caught and the object is returned
		// without a port; the failure is printed only when Engine.isDebugTracing() returns true
		// and is otherwise silent.
		try {
			intInput[0] = new Integer(port);
			setPortNumberMethod = c.getMethod("setPortNumber", intParam);
			setPortNumberMethod.invoke(ds, intInput);
		}
		catch (Exception e) {
			if (Engine.isDebugTracing()) {
				System.out.println(" Method setPortNumber() failed for datasource " + dsClass);
				e.printStackTrace();
			}
		}
		
		StringTokenizer tk = new StringTokenizer(url, ";");
		tk.nextToken(); // skip prefix
		while (tk.hasMoreTokens()) 
		{
			String property = tk.nextToken();
			String name = property.substring(0, property.indexOf("="));
			String value = property.substring(property.indexOf("=") + 1, property.length());
			
			if (name.equalsIgnoreCase("DatabaseName"))
			{
				stringInput[0] = value;
				setDatabaseNameMethod = c.getMethod("setDatabaseName", stringParam);
				setDatabaseNameMethod.invoke(ds, stringInput);
			}
			if (name.equalsIgnoreCase("LocationName"))
			{
				stringInput[0] = value;
				setLocationNameMethod = c.getMethod("setLocationName", stringParam);
				setLocationNameMethod.invoke(ds, stringInput);
			}
		}
		return ds;
	}

	/**
	 * Loads ORACLE_DS regardless of dsClass and passes the URL unchanged to setURL; no part of the
	 * URL is parsed.
	 */
	static DataSource createOracleDS(String dsClass, String url, String user, String password) 
	throws Exception {
		DataSource ds = (DataSource) Class.forName(ORACLE_DS).newInstance();
		Class c = ds.getClass();
		Class[] stringParam = new Class[1]; stringParam[0] = Class.forName("java.lang.String");
		
		Method setUserMethod;
		Method setPasswordMethod;
		Method setUrlMethod;
			
		String [] stringInput = new String[1];
		
		stringInput[0] = user;
		setUserMethod = c.getMethod("setUser", stringParam);
		setUserMethod.invoke(ds, stringInput);
		
		stringInput[0] = password;
		setPasswordMethod = c.getMethod("setPassword", stringParam);
		setPasswordMethod.invoke(ds, stringInput);
		
		stringInput[0] = url;
		setUrlMethod = c.getMethod("setURL", stringParam);
		setUrlMethod.invoke(ds, stringInput);
		
		return ds;
	}
	
	
		/**
		 * Splits a 'Tds:' URL that has no ';' properties. For 'jdbc:x:Tds:h1:5000/db', dbName is
		 * 'db', host_port (from after the last 'Tds:' to the last '/') is 'h1:5000', the port text
		 * '5000' and the host 'h1'. Unlike createSybaseDataSource, host and port are split at the
		 * first ':' inside host_port, and the port is set before the database and server name.
		 */
		static DataSource createSybaseDS(String dsClass, String url, String user, String password) 
	throws Exception { 
		String dbName = url.substring(url.lastIndexOf("/") + 1);
		String host_port = url.substring(url.lastIndexOf("Tds:") + 4, url.lastIndexOf("/"));
		String portNo = host_port.substring(host_port.indexOf(":") + 1);
		String hostName = host_port.substring(0, host_port.indexOf(":"));

		DataSource ds = (DataSource) Class.forName(SYBASE_DS).newInstance();
		Class c = ds.getClass();
		Class[] stringParam = new Class[1]; stringParam[0] = Class.forName("java.lang.String");
		Class[] intParam = new Class[1]; intParam[0] = int.class;
		
		Method setUserMethod;
		Method setPasswordMethod;
		Method setServerNameMethod;
		Method setPortNumberMethod;
		Method setDatabaseNameMethod;
			
		Integer [] intInput = new Integer[1];
		String [] stringInput = new String[1];
		
		stringInput[0] = user;
		setUserMethod = c.getMethod("setUser", stringParam);
		setUserMethod.invoke(ds, stringInput);
		
		stringInput[0] = password;
		setPasswordMethod = c.getMethod("setPassword", stringParam);
		setPasswordMethod.invoke(ds, stringInput);
		
		// Integer.parseInt returns an int that autoboxes into intInput; a non-numeric port throws
		// NumberFormatException after user and password were already set.
		intInput[0] = Integer.parseInt(portNo);
		setPortNumberMethod = c.getMethod("setPortNumber", intParam);
		setPortNumberMethod.invoke(ds, intInput);
		
		stringInput[0] = dbName;
		setDatabaseNameMethod = c.getMethod("setDatabaseName", stringParam);
		setDatabaseNameMethod.invoke(ds, stringInput);
		
		stringInput[0] = hostName;
		setServerNameMethod = c.getMethod("setServerName", stringParam);
		setServerNameMethod.invoke(ds, stringInput);
			
		return ds;
	}
	
	

	/**
	 * Uses the same '//' test as createDB2DataSource, but also picks the class from it: DB2_TYPE2
	 * when '//' is absent and DB2_TYPE4 when present, so the DB2_TYPE4 answer of findDSClassName
	 * fits only the '//' form.
	 */
	static DataSource createDB2DS(String dsClass, String url, String user, String password) 
	throws Exception {
		boolean type4 = url.indexOf("//") != -1;
		if (!type4) {
			// jdbc:db2:DBNAME - TYPE-2
			String dbName = url.substring(url.lastIndexOf(":")+1);
			DataSource ds = (DataSource) Class.forName(DB2_TYPE2).newInstance();
			Class c = ds.getClass();
			Class[] stringParam = new Class[1]; stringParam[0] = Class.forName("java.lang.String");
			Class[] intParam = { int.class };
				
			Method setUserMethod;
			Method setPasswordMethod;
			Method setDriverTypeMethod;
			Method setDatabaseNameMethod;
				
			String [] stringInput = new String[1];
			Integer [] intInput = new Integer[1];
				
			stringInput[0] = user;
			setUserMethod = c.getMethod("setUser", stringParam);
			setUserMethod.invoke(ds, stringInput);
			
			stringInput[0] = password;
			setPasswordMethod = c.getMethod("setPassword", stringParam);
			setPasswordMethod.invoke(ds, stringInput);
			
			intInput[0] = new Integer(2); // driver-type = 2
			setDriverTypeMethod = c.getMethod("setDriverType", intParam);
			setDriverTypeMethod.invoke(ds, intInput);

			stringInput[0] = dbName;
			setDatabaseNameMethod = c.getMethod("setDatabaseName", stringParam);
			setDatabaseNameMethod.invoke(ds, stringInput);
			
			return ds;
		}
		else {
			// jdbc:db2://hostname:port/dbname
			String host_port = url.substring(url.indexOf("//") + 2, url.lastIndexOf("/"));
			String host = host_port.substring(0, host_port.indexOf(":"));
			int port = Integer.parseInt(host_port.substring(host_port.indexOf(":") + 1, host_port.length()));	
		
			String dbName = url.substring(url.lastIndexOf("/")+1);
			
			DataSource ds = (DataSource) Class.forName(DB2_TYPE4).newInstance();
			Class c = ds.getClass();
			Class[] stringParam = new Class[1]; stringParam[0] = Class.forName("java.lang.String");
			Class[] intParam = { int.class };
				
			Method setUserMethod;
			Method setPasswordMethod;
			Method setServerNameMethod;
			Method setPortNumberMethod;
			Method setDriverTypeMethod;
			Method setDatabaseNameMethod;
				
			String [] stringInput = new String[1];
			Integer [] intInput = new Integer[1];
				
			stringInput[0] = user;
			setUserMethod = c.getMethod("setUser", stringParam);
			setUserMethod.invoke(ds, stringInput);
			
			stringInput[0] = password;
			setPasswordMethod = c.getMethod("setPassword", stringParam);
			setPasswordMethod.invoke(ds, stringInput);
			
			stringInput[0] = host;
			setServerNameMethod = c.getMethod("setServerName", stringParam);
			setServerNameMethod.invoke(ds, stringInput);
			
			intInput[0] = new Integer(port);
			setPortNumberMethod = c.getMethod("setPortNumber", intParam);
			setPortNumberMethod.invoke(ds, intInput);
			
			// Passes 4 to setDriverType, against 2 in the other branch, reusing intInput after the
			// port call.
			intInput[0] = new Integer(4);
			setDriverTypeMethod = c.getMethod("setDriverType", intParam);
			setDriverTypeMethod.invoke(ds, intInput);

			stringInput[0] = dbName;
			setDatabaseNameMethod = c.getMethod("setDatabaseName", stringParam);
			setDatabaseNameMethod.invoke(ds, stringInput);
			
			return ds;			
		}
	}
	
	/**
	 * Loads TIMES_TEN_DS and, like createTimesTenDataSource, gives the unparsed URL to setUrl with
	 * lowercase 'rl'.
	 */
	static DataSource createTimesTenDS(String dsClass, String url, String user, String password) throws Exception{
		
		DataSource ds = (DataSource) Class.forName(TIMES_TEN_DS).newInstance();
		Class c = ds.getClass();
		Class[] stringParam = new Class[1]; stringParam[0] = Class.forName("java.lang.String");
		
		Method setUserMethod;
		Method setPasswordMethod;
	    Method setURLMethod;
		
		String [] stringInput = new String[1];
		
		stringInput[0] = user;
		setUserMethod = c.getMethod("setUser", stringParam);
		setUserMethod.invoke(ds, stringInput);
		
		stringInput[0] = password;
		setPasswordMethod = c.getMethod("setPassword", stringParam);
		setPasswordMethod.invoke(ds, stringInput);
		
		stringInput[0] = url;
		setURLMethod = c.getMethod("setUrl", stringParam);
		setURLMethod.invoke(ds, stringInput);	
		return ds;
	}
	
	/**
	 * The class loaded is not dsClass but the value of the plugin property
	 * 'bw.plugin.jdbc.customDSClass.' followed by dsClass; for dsClass 'a.B' the key is
	 * 'bw.plugin.jdbc.customDSClass.a.B'. Only setURL is tried, not setUrl, and if it fails the
	 * URL is parsed instead, with setServerName and each 'set'+name property setter still
	 * required.
	 */
	static DataSource createGenericDS(String dsClass, String url, String user, String password) 
	throws Exception {		
		String customClassPrefix = "bw.plugin.jdbc.customDSClass";
		customClassPrefix = customClassPrefix + "." + dsClass;
		String className = PluginProperties.getString(customClassPrefix);
		DataSource ds = (DataSource) Class.forName(className).newInstance();
		Class c = ds.getClass();
		Class[] stringParam = new Class[1]; stringParam[0] = Class.forName("java.lang.String");
		
		Method setUserMethod;
		Method setPasswordMethod;
		Method setURLMethod;
		Method setServerNameMethod;
		Method setPortNumberMethod;
		String [] stringInput = new String[1];
		
		stringInput[0] = user;
		setUserMethod = c.getMethod("setUser", stringParam);
		setUserMethod.invoke(ds, stringInput);
		
		stringInput[0] = password;
		setPasswordMethod = c.getMethod("setPassword", stringParam);
		setPasswordMethod.invoke(ds, stringInput);
		
		// Any exception in this block, a missing setURL or one it throws, leads to the parsing
		// below; with tracing off nothing is reported.
		try {
			// if URL is specified, no need to parse for more parameters
			stringInput[0] = url;
			setURLMethod = c.getMethod("setURL", stringParam);
			setURLMethod.invoke(ds, stringInput);
			
			return ds;
		}
		catch (Exception ex) {
			if (Engine.isDebugTracing()) {
				System.out.println(" Method setURL() not supported by " + dsClass);
				ex.printStackTrace();
			}
		}
		
		// Host and port are split between '//' and the first ';', as in the other parsers; a URL
		// without ';' or ':' throws here.
		String host_port = url.substring(url.indexOf("//") + 2, url.indexOf(";"));
		String host = host_port.substring(0, host_port.indexOf(":"));
		int port = Integer.parseInt(host_port.substring(host_port.indexOf(":") + 1, host_port.length()));	
		
		stringInput[0] = host;
		setServerNameMethod = c.getMethod("setServerName", stringParam);
		setServerNameMethod.invoke(ds, stringInput);
		
		Class[] intParam = new Class[1]; intParam[0] = int.class;
		Integer [] intInput = new Integer[1];	
		intInput[0] = new Integer(port);
		
		// A missing or failing setPortNumber is tolerated here, unlike in createGenericDataSource,
		// and the object is returned without a port.
		try {
			setPortNumberMethod = c.getMethod("setPortNumber", intParam);
			setPortNumberMethod.invoke(ds, intInput);
		}
		catch (Exception e) {
			if (Engine.isDebugTracing()) {
				System.out.println("Method setPortNumber() not supported by " + dsClass);
				e.printStackTrace();
			}
		}
		
		// parse remaining parameters
		StringTokenizer tk = new StringTokenizer(url, ";");
		tk.nextToken(); // skip prefix
		while (tk.hasMoreTokens()) {
			String property = tk.nextToken();
			String name = property.substring(0, property.indexOf("="));
			String value = property.substring(property.indexOf("=") + 1, property.length());
			
			Method setXYZMethod; // Setter for property with name <name>
			// As in createGenericDataSource, each token name becomes 'set'+name with its case kept
			// and a String argument; a missing setter propagates NoSuchMethodException.
			setXYZMethod = c.getMethod("set" + name, stringParam);
			stringInput[0] = value;
			setXYZMethod.invoke(ds, stringInput);
		}	
		
		return ds;
	}

	static XADataSource createMySQLXADataSource(String dsClass, String url, String user, String password) throws Exception{
	
		XADataSource ds = (XADataSource) Class.forName(dsClass).newInstance();
		Class c = ds.getClass();
		Class[] stringParam = new Class[1]; stringParam[0] = Class.forName("java.lang.String");
		Method setUserMethod;
		Method setPasswordMethod;
		String [] stringInput = new String[1];
		
		stringInput[0] = user;
		setUserMethod = c.getMethod("setUser", stringParam);
		setUserMethod.invoke(ds, stringInput);
		
		stringInput[0] = password;
		setPasswordMethod = c.getMethod("setPassword", stringParam);
		setPasswordMethod.invoke(ds, stringInput);
		
		Class[] intParam = { int.class }; 
		Integer [] intInput = new Integer[1];
			
		stringInput[0] = user;

		String hostName = url.substring(url.indexOf("//") + 2, url.lastIndexOf(":"));
		
		Method setServerNameMethod;
		stringInput[0] = hostName;
		setServerNameMethod = c.getMethod("setServerName", stringParam);
		setServerNameMethod.invoke(ds, stringInput);
		
		int port = Integer.parseInt(url.substring(url.lastIndexOf(":")+1,url.lastIndexOf("/")));
		Method setPortNumberMethod;
		intInput[0] = new Integer(port);
		setPortNumberMethod = c.getMethod("setPortNumber", intParam);
		setPortNumberMethod.invoke(ds, intInput);
		
		String dbName = url.substring(url.lastIndexOf("/")+1);
		Method setDatabaseNameMethod;
		stringInput[0] = dbName;
		setDatabaseNameMethod = c.getMethod("setDatabaseName", stringParam);
		setDatabaseNameMethod.invoke(ds, stringInput);

		return ds;
	}
/**
 * Find datasource name, based on driver name
 */
	public static String findDSClassName(String driverName) {
		// Follows the branches of createDataSource and returns the class each one instantiates:
		// ORACLE_DS, SYBASE_DS, the TI_ data source names and TIMES_TEN_DS. DB2_DRIVER always
		// gives DB2_TYPE4, while createDB2DS picks DB2_TYPE2 for a URL without '//'.
		// SQL_SERVER_DATASOURCE and every unrecognised name give null; nothing is loaded, and a
		// null driverName throws NullPointerException.
		if (driverName.equals(SQL_SERVER_DATASOURCE))
			return null;
		else if (driverName.equals(ORACLE_DRIVER))
			return ORACLE_DS;
		else if (driverName.equals(SYBASE_DRIVER))
			return SYBASE_DS;
		else if (driverName.equals(DB2_DRIVER)) 
			return DB2_TYPE4;
		else if (driverName.equals(TI_SQLSERVER_DRIVER))
			return TI_SQL_SERVER_DATASOURCE;
		else if (driverName.equals(TI_ORACLE_DRIVER))
			return TI_ORACLE_DATASOURCE;
		else if (driverName.equals(TI_SYBASE_DRIVER))
			return TI_SYBASE_DATASOURCE;
		else if (driverName.equals(TI_DB2_DRIVER)) 
			return TI_DB2_DATASOURCE;
		else if(driverName.equals(TIMES_TEN_DATASOURCE))
			return TIMES_TEN_DS;
		else	
			return null;
	}
}
