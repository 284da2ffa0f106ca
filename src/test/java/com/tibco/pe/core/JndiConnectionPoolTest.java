package com.tibco.pe.core;

import static org.junit.Assert.fail;

import com.tibco.pe.util.EngineProperties;

import javax.naming.NamingException;

import org.junit.Test;

/** A connection pool on a JNDI data source: a lookup that fails reaches the caller. */
public class JndiConnectionPoolTest {

	@Test
	public void failedLookupIsThrownToTheCaller() throws Exception {
		if (Engine.props == null) {
			Engine.props = new EngineProperties();
		}
		JDBCPoolManager.idleTimeout = 0; // no idle checker: it runs on the engine's reminder queue
		try {
			JDBCPoolManager.createConnectionPool("jndi-orders", 1, "no.such.ContextFactory", "tcp://127.0.0.1:1", "jdbc/orders", null, null);
			fail("the lookup cannot succeed");
		} catch (NamingException expected) {
		}
	}
}
