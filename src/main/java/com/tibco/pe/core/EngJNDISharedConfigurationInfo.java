/*
 * Holds shared JNDI connection settings in one Hashtable, with getters that read the standard
 * javax.naming.Context keys, plus a reference string and a validation flag that same-package code
 * sets directly.
 */
package com.tibco.pe.core;

import java.util.Hashtable;

class EngJNDISharedConfigurationInfo 
{
	  Hashtable jndiProp = new Hashtable();
	  String jndiSharedConfigReference=null;
	  boolean validateJndiSecurityContext= false;
	  
	  /**
	   * Hashtable rejects a null key or value with NullPointerException, so absent settings have
	   * to be skipped rather than stored as null.
	   */
	  void putJNDIProperty(Object key, Object value) {
		    jndiProp.put(key, value);
	  }
	  
	  
	  void putOptionalJNDIProperty(Object key, Object value) {
		    jndiProp.put(key, value);
	  }
	  
	  public Object getJNDIProperty(Object key) {
		    return jndiProp.get(key);
	  }
	  
	  /**
	   * Returns the live table, not a copy, so changes made through it show up in every getter.
	   */
	  public Hashtable getJNDIEnvironment() {
		    return jndiProp;
	  }

	  public String getInitialContextFactory() {
		    return (String)(jndiProp.get(javax.naming.Context.INITIAL_CONTEXT_FACTORY));
	  }

	  public String getProviderUrl() {
		    return (String)(jndiProp.get(javax.naming.Context.PROVIDER_URL));
	  }
	  
	  public String getSecurityPrincipal() {
		    return (String)(jndiProp.get(javax.naming.Context.SECURITY_PRINCIPAL));
	  }

	  public String getSecurityCredentials() {
		    return (String)(jndiProp.get(javax.naming.Context.SECURITY_CREDENTIALS));
	  }

	  public boolean getValidateJndiSecurityContext() {
		    return validateJndiSecurityContext;
	  }
	  
	  public String getJndiSharedConfigReference() {
		    return jndiSharedConfigReference;
	  }
	

}
