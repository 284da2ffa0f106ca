package com.tibco.pe.core;

import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.schema.SmElement;

/**
 * Contract for dispatching process errors to OnErrorEventSource instances registered by key.
 */
public interface ProcessErrorHandlerIF {

	/**
	 * Describes the data that each error event carries.
	 */
	public SmElement buildOutputClass();
	
	/**
	 * Derives the registration key from an event source's configuration.
	 */
	public String buildkeyFromConfig(XiNode configParms);
	
	/**
	 * Registry the error executor
	 * @param key
	 * @param eventSource
	 */
	public void registerErrorExecutor(String key, OnErrorEventSource eventSource);

	/**
	 * UnRegistry the error executor
	 * @param key
	 */
	public void unRegisterErrorExecutor(String key);

	/**
	 * Put the Error dispatcher to this class.
	 * 
	 * @param msg
	 * @param errorCode
	 * @param exception
     */
	void onError(Object msg, String errorCode, Throwable exception);
	
}
