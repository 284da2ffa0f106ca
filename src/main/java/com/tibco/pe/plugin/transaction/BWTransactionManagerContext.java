/*
 * Gives a transaction manager its name, engine context and trace output; BWTransactionManager.init
 * takes the name from it and keeps it as context.
 */
package com.tibco.pe.plugin.transaction;

import com.tibco.pe.plugin.EngineContext;
import com.tibco.pe.plugin.ProcessContext;
import com.tibco.pe.plugin.TraceMessageBW;

public interface BWTransactionManagerContext {

	public String getName();

	public EngineContext getEngineContext();

	public boolean isTracing();

	public void trace(String s);

	public void trace(TraceMessageBW ms);

	public void trace(String s, ProcessContext envt);

	public void trace(TraceMessageBW ms, ProcessContext envt);

	public String getTraceSource();

}
