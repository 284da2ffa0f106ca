/*
 * A single-constant enum that serves as a shared registry of OnErrorEventSource instances. The
 * errorDataBuilder is chosen by the constant's name. onError builds one output node with it and
 * passes that same node to every registered source.
 */
package com.tibco.pe.core;

import com.tibco.bw.service.ErrorDataBuilder;
import com.tibco.bw.service.impl.DefaultErrorDataBuilder;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.schema.SmElement;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public enum ProcessErrorHandler implements ProcessErrorHandlerIF {
	ServiceResource;
	/**
	 * This map is shared process-wide through the single constant; registering a key that already
	 * exists replaces its earlier source.
	 */
	protected HashMap<String, OnErrorEventSource> errorHandlerRegistry = new HashMap<String, OnErrorEventSource>();
	protected ErrorDataBuilder errorDataBuilder = DefaultErrorDataBuilder.getErrorDataBuilder(name());
	
	public SmElement buildOutputClass(){
		return errorDataBuilder.buildOutputClass();
	}
	
	public String buildkeyFromConfig(XiNode configParms){
		return errorDataBuilder.buildkeyFromConfig( configParms );
	}
	
	public void onError(Object msg, String errorCode, Throwable exception) {
		String key = null;
		XiNode outPutData = null;
		try {
			// If building fails, the stack trace is printed and null output is still sent to every
			// registered source.
			outPutData = errorDataBuilder.createOutputData(msg, errorCode, exception);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Set<String> keySet = errorHandlerRegistry.keySet();
		for(Iterator<String> itr = keySet.iterator(); itr.hasNext();){
			key = itr.next();
			errorHandlerRegistry.get(key).onEvent(outPutData);
		}
	}

	public void registerErrorExecutor(String key, OnErrorEventSource eventSource) {
		errorHandlerRegistry.put(key, eventSource);
	}

	private OnErrorEventSource getErrorExecutor(String key) {
		return errorHandlerRegistry.get(key);
	}
	
	public void unRegisterErrorExecutor(String key) {
	}
}
