/*
 * Holds one named XAResource with a type code: the first constructor fixes the type to JDBC_TYPE
 * and stores a data source and connection, while the others take the caller's type and optional
 * connection info.
 */
package com.tibco.pe.plugin.transaction;

import javax.transaction.xa.XAResource;

/**
 * This is the base class for XA registration.
 *
 */
public class BWXARegistration
{
	public static int JMS_TYPE = 1;

	public static int JDBC_TYPE = 2;

	public static int OTHER_TYPE = 3;

	String name;

	XAResource xaRes;

	Object dbConnection = null;

	Object dbDataSource = null;

	Object connectionInfo = null;

	int type;

	public BWXARegistration(String name, XAResource xares, Object ds, Object con)
	{
		super();
		this.type = JDBC_TYPE;
		this.name = name;
		this.xaRes = xares;
		dbConnection = con;
		dbDataSource = ds;
	}

	/**
	 * With this constructor the connection info, connection and data source all stay null.
	 */
	public BWXARegistration(String regName,XAResource xares,int type)
	{
		super();
		this.name = regName;
		this.xaRes = xares;
		this.type = type;
	}

	public BWXARegistration(String regName,XAResource xares,Object connectionInfo,int type)
	{
		super();
		this.name = regName;
		this.xaRes = xares;
		this.connectionInfo = connectionInfo;
		this.type = type;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * getType
	 * @return the registration type
	 */
	public int getType() {
		return type;
	}

	/**
	 * getConnectionInfo
	 * @return the connection info
	 */
	public Object getConnectionInfo() {
		return connectionInfo;
	}

	public XAResource getXares()
	{
		return xaRes;
	}


	/**
	 * Only the data-source constructor sets this, so it returns null otherwise.
	 */
	public Object getXaConnection() {
		return dbConnection;
	}

	public Object getXaDataSource() {
		return dbDataSource;
	}


}
