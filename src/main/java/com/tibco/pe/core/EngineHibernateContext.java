/*
 * Exposes the processed data, pipeline stage and identifiers of a hibernated activity, and lets
 * callers replace that data.
 */
package com.tibco.pe.core;

public interface EngineHibernateContext {
	
	byte WHERE_BEFORE = 1;
	byte WHERE_AFTER_RETURNING = 2;
	byte WHERE_AFTER_THROWING = 3;
	byte WHERE_AFTER = 4;
	
	Object getProcessedData();
	byte getLastExecutedPipeline();
	String getHibernateAdviceId();
	String getHibernatedActivityURI();		
	void changeProcessedData(Object newData);
	
}
