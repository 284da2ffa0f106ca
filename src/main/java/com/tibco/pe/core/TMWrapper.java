/*
 * Wraps a named BWTransactionManager and adds itself to Engine.pool.tmManagers as soon as it is
 * built. init and term are reference-counted, so the wrapped manager is initialized only by the
 * first init, and it is terminated and unregistered only when the count drops back to zero.
 * Transaction calls pass straight through. As a BWTransactionManagerContext it supplies the name,
 * the engine context and tracing whose messages carry the wrapped class and name. The count and
 * the provider notifications are guarded by the lock on Engine.pool.resourceProviders.
 */
package com.tibco.pe.core;

import com.tibco.bw.store.RepoAgent;
import com.tibco.pe.plugin.ActivityException;
import com.tibco.pe.plugin.EngineContext;
import com.tibco.pe.plugin.ProcessContext;
import com.tibco.pe.plugin.TraceMessageBW;
import com.tibco.pe.plugin.transaction.BWTransaction;
import com.tibco.pe.plugin.transaction.BWTransactionManager;
import com.tibco.pe.plugin.transaction.BWTransactionManagerContext;
import com.tibco.pe.plugin.transaction.BWXARegistration;
import com.tibco.pe.plugin.transaction.TransactionResourceProvider;
import com.tibco.share.util.Trace;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.schema.SmParticleTerm;

import java.util.Iterator;

public class TMWrapper extends BWTransactionManager implements BWTransactionManagerContext {

	private String name;
	/**
	 * Successful init calls minus term calls; it is raised only after tm.init returns normally.
	 */
	private int useCount = 0;
	private BWTransactionManager tm = null;
	/**
	 * True only while tm.init runs, so that isTracing follows the engine's startup tracing during
	 * initialization.
	 */
	private boolean callInitMethod = false;
	private String traceSource;
	Trace tracer = null;
	EngineContext engine = null;
	
	/**
	 * Registration happens here, before init, so the wrapper is listed even if it is never
	 * initialized; tm must be non-null because traceSource reads its class name.
	 */
	public TMWrapper(String name, BWTransactionManager tm, EngineContext ec) {
		this.name = name;
		this.tm = tm;
		this.engine = ec;
		Engine.pool.tmManagers.put(name, this);
		traceSource = "from " + getClassName() + " for " + name + ": ";
		tracer = WorkflowUtils.getStartupTracer();
	}

	public String getClassName() {
		return tm.getClass().getName();
	}
	
	/**
	 * If tm.init throws, the finally block clears the flag, the exception propagates and useCount
	 * is unchanged, so the next init tries again. Providers hear of the manager only after a
	 * successful init.
	 */
	public void init(BWTransactionManagerContext ctx, XiNode configParameters, RepoAgent repositoryAgent)
		throws ActivityException {
		
		synchronized(Engine.pool.resourceProviders) {
			if(useCount == 0) {
				callInitMethod = true;
				try {
					tm.init(ctx, configParameters, repositoryAgent);
				} finally {
					callInitMethod = false;
				}
				Iterator names = Engine.pool.resourceProviders.iterator();
				while(names.hasNext()) {
					TransactionResourceProvider tmp = (TransactionResourceProvider) names.next(); 
					tmp.availableTM(tm);
				}
			}
			useCount++;
		}
	}

	/**
	 * Announces the wrapped manager to every provider currently known, whatever useCount is.
	 */
	public void registerTransactionResourceProviders() {
		synchronized(Engine.pool.resourceProviders) {
			Iterator names = Engine.pool.resourceProviders.iterator();
			while(names.hasNext()) {
				TransactionResourceProvider tmp = (TransactionResourceProvider) names.next(); 
				tmp.availableTM(tm);
			}
		}
	}
	
	/**
	 * At zero the wrapped manager is terminated and the name leaves tmManagers, so a later lookup
	 * by that name finds nothing.
	 */
	public void term() {
		synchronized(Engine.pool.resourceProviders) {
			useCount--;
			if(useCount == 0) {
				tm.term();
				Engine.pool.tmManagers.remove(name);
			}
		}
	}

	public boolean isInUse() {
		return useCount > 0;
	}
	
	public void begin(ProcessContext pc) throws ActivityException {
		tm.begin(pc);
	}

	public BWTransaction getTransaction(ProcessContext pc) throws ActivityException {
		return tm.getTransaction(pc);
	}

	public int getStatus(ProcessContext pc) throws ActivityException {
		return tm.getStatus(pc);
	}

	public SmParticleTerm[] getErrorTerms(String namespaceUri, XiNode configParameters, RepoAgent repositoryAgent)
		throws ActivityException {
		return tm.getErrorTerms(namespaceUri, configParameters, repositoryAgent);
	}
	
	public void registerResource(BWXARegistration registration) throws ActivityException {
		tm.registerResource(registration);
	}
	
	public void resume(Object transactionObject) throws ActivityException {
		tm.resume(transactionObject);
	}
	
	public void setTransactionTimeout(ProcessContext pc, int seconds) throws ActivityException {
		tm.setTransactionTimeout(pc, seconds);
	}
	
	public Object suspend() throws ActivityException {
		return tm.suspend();
	}

	public String getName() {
		return name;
	}

	public EngineContext getEngineContext() {
		return engine;
	}

	/**
	 * During tm.init the engine-wide startup flag decides; otherwise the startup tracer's state
	 * does.
	 */
	public boolean isTracing() {
		if(callInitMethod) {
			return Engine.isStartupTracing();
		}
		return null != tracer && tracer.state;
	}
	
	/**
	 * If the tracer throws, the text goes to standard output instead.
	 */
	public void trace(String s) {
		if(!isTracing()) return;
		try {
			tracer.debugActivity(traceSource + s);
		} catch (Exception e) {
			System.out.println(traceSource + s);
		}
	}
	
	/**
	 * Changes the caller's message in place: its text is prefixed and its component and class are
	 * set. It is emitted only if the trace object found for its role exists and is on; the local
	 * tracer hides the field.
	 */
	public void trace(TraceMessageBW traceMessage) {
		traceMessage.setMsgText(traceSource + traceMessage.getMsgText());
		traceMessage.setComponentName(name);
		traceMessage.setClassName(getClassName());
		Trace tracer = Trace.lookupTraceObject(traceMessage.getMsgRole());
		
		if (tracer != null && tracer.isOn()) {
			tracer.trace(traceMessage);
		}
	}

	public void trace(String s, ProcessContext pc) {
		trace(pc.toString() + ": " + s);
	}
	
	/**
	 * pc is cast to Job to read customId, so a ProcessContext that is not a Job raises
	 * ClassCastException here.
	 */
	public void trace(TraceMessageBW traceMessage, ProcessContext pc) {
		traceMessage.setMsgText(pc.toString() + ": " + traceMessage.getMsgText());
		traceMessage.setComponentName(name);
		traceMessage.setClassName(getClassName());
		traceMessage.setJobId(pc.getId());
		traceMessage.setCustomId(((Job)pc).customId);
        Trace tracer = Trace.lookupTraceObject(traceMessage.getMsgRole());
        
        if (tracer != null && tracer.isOn()) {
        	tracer.trace(traceMessage, pc.getTrackingInfo());
        }

	}

	public String getTraceSource() {
		return traceSource;
	}
}
