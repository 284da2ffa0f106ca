package com.tibco.pe.plugin;

/**
 * What the engine offers an activity at runtime: its process, the engine and tracing.
 */
public interface ActivityContext extends Tracer {
    /** Pool of separate threads an activity gets when it names none. */
    public static final String DEFAULT_THREAD_POOL_NAME = "SeparateThread";

    public String getProcessModelName();

    public String getDescription();

    public EngineContext getEngineContext();

    /** Prefix put before each trace record of this activity. */
    public String getTraceSource();

    public void trace(String traceRecord, ProcessContext pc);

    public void trace(TraceMessageBW traceMsg, ProcessContext pc);
}
