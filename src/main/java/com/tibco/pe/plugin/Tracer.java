package com.tibco.pe.plugin;

/**
 * Interface for trace writers.
 */
public interface Tracer {

	/**
	 * @return true if tracing is enabled
	 */
	public boolean isTracing();

	/**
	 * Traces the given text.
	 *
	 * @param msg The text to be traced
	 */
	public void trace(String msg);

	/**
	 * Traces the given trace message.
	 *
	 * @param msg The trace msg to be logged
	 */
	public void trace(TraceMessageBW msg);
}
