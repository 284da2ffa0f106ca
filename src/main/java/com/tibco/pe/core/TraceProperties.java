/*
 * Engine properties that also toggle tracing per task or job creator: switching it on assigns the
 * pool's shared debug or job-creator tracer, and switching it off clears it.
 */
package com.tibco.pe.core;

import com.tibco.pe.util.EngineProperties;

import java.util.Properties;

public class TraceProperties extends EngineProperties implements WildcardMatchable {
	JobPool _pool;
	
	public TraceProperties(Properties props, JobPool jobPool) {
		super(props);
		_pool = jobPool;
	}

	public void taskAction(Task t, boolean is_on) {
		if(is_on) {
			t.setTracer(_pool.debugTracer);
		} else {
			t.setTracer(null);
		}
	}

	public void jobCreatorAction(JobCreator jc, boolean is_on) {
		if(is_on) {
			jc.tracer = _pool.jcTracer;
		} else {
			jc.tracer = null;
		}
	}
	
}
