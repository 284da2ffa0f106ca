/*
 * Base for starters that build jobs and add them to a JobPool while counting created and running
 * jobs. Both createJob variants build a Job, count it, file the event context under the start
 * task's name and, when asked, raise the running count and add the job to the pool. The running
 * count is guarded by jobQueueSync. Reaching the flow limit moves an ACTIVE starter to
 * FLOW_CONTROLLED, and dropping to half the limit moves it back. setState notifies the pool's
 * StarterJobPoolListener entries only when the state really changes. init must run before jobs are
 * created, since it sets the pool and reads the flow limit.
 */
package com.tibco.pe.core;

import com.tibco.bw.store.RepoAgent;
import com.tibco.pe.plugin.EventContext;
import com.tibco.pe.plugin.TraceMessageBW;
import com.tibco.share.util.NamedObject;
import com.tibco.share.util.Trace;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.nsutils.NamespaceImporter;
import com.tibco.xml.schema.SmParticleTerm;
import com.tibco.xml.xdata.bind.XPathRunner;
import com.tibco.xml.xdata.xpath.ExprContext;
import com.tibco.xml.xdata.xpath.FunctionResolver;
import com.tibco.xml.xdata.xpath.VariableDefinitionList;
import com.tibco.xml.xdata.xpath.type.XTypeFactory;

import java.util.ArrayList;
import java.util.HashMap;

public class JobCreator extends NamedObject
{
	public static final int INACTIVE = 0;
	public static final int ACTIVE = 1;
	public static final int FLOW_CONTROLLED = 2;

	protected JobPool pool;
	protected int state = INACTIVE;
	protected int jobsCreated;
	protected int jobsCompleted;
	protected long startTime;
	protected long jobProcTime = 0;
	protected boolean activeEverywhere = false;
	/**
	 * jobsRunning is read and changed only inside blocks synchronized on jobQueueSync.
	 */
	protected int jobsRunning;
	/**
	 * Flow limit read by setStarterCutoff; a value of 0 or less turns flow control off, because
	 * both checks require starterCutoff > 0.
	 */
	protected int starterCutoff;
	protected Object jobQueueSync;
	protected String dupSlot;
	protected boolean checkpointedStart = false;
	protected boolean autoConfirm = false;
	protected boolean wantsOutputValidated = true;
	protected XPathRunner sequenceKeyRunner = null;
	protected XPathRunner customIdRunner = null;
	
	protected Trace tracer;
	protected String traceSource = null;
	private String group;

	public JobCreator() {
		startTime = System.currentTimeMillis();
		jobsCreated = jobsCompleted = jobsRunning = 0;
		jobQueueSync = new Object();
	}

	public void init(JobPool pool, String name, XiNode p) {
		this.pool = pool;
		// The name must be set before setStarterCutoff, because the property keys it looks up are
		// built from getName(); p is not used.
		setName(name);
		
		setStarterCutoff();
		
	}
	public void setSequenceKey(String expression, SmParticleTerm processInput, Workflow wf, RepoAgent repoAgent){
		// A null or empty expression leaves sequenceKeyRunner null. Otherwise the expression is
		// compiled against the process input type with no variables, the repository's functions
		// and the workflow's namespace mapper.
		if (expression == null || expression.length() <= 0) return;
		FunctionResolver functions = repoAgent.getFunctionResolver();
		NamespaceImporter nm = wf.getNamespaceMapper();
		ExprContext exprContext = new ExprContext(
				VariableDefinitionList.EMPTY_LIST, 
				XTypeFactory.create(processInput), 
				functions).createWithNamespaceMapper(nm);
		sequenceKeyRunner = new XPathRunner(exprContext, expression);
	}
	
	public void setCustomId(String expression, SmParticleTerm processInput, Workflow wf, RepoAgent repoAgent){
		// Built the same way as the sequence key runner; the generic createJob copies it onto each
		// job.
		if (expression == null || expression.length() <= 0) return;
		FunctionResolver functions = repoAgent.getFunctionResolver();
		NamespaceImporter nm = wf.getNamespaceMapper();
		ExprContext exprContext = new ExprContext(
				VariableDefinitionList.EMPTY_LIST, 
				XTypeFactory.create(processInput), 
				functions).createWithNamespaceMapper(nm);
		customIdRunner = new XPathRunner(exprContext, expression);
	}
	public int getCreated() { return jobsCreated; }
	public int getCompleted() { return jobsCompleted; }


	public int getJobsRunning() { 
		synchronized(jobQueueSync) {
			return jobsRunning;
		} 
	}
	public int getFlowLimit() { return starterCutoff; }

	public int incrementJobCnt() {
		synchronized(jobQueueSync) {
		    jobsRunning++;
		    // reaching the flow limit puts an active starter under flow control
		    if (starterCutoff > 0 && jobsRunning >= starterCutoff) {
			    if(state == ACTIVE) setState(FLOW_CONTROLLED);
		    }
		    return jobsRunning;
		}
	}
	
	public void decrementJobCnt() {
		int jobCnt = 0;
		synchronized (jobQueueSync) {
		    // The count never goes below 0, and jobCnt stays 0 when nothing was running.
		    if (jobsRunning > 0) {
			   jobCnt = --jobsRunning;
		    }
		    // resume once the running jobs drop to half the flow limit
		    if (starterCutoff > 0 && state == FLOW_CONTROLLED) {
				// Integer halving: a limit of 10 resumes at 5 running jobs, and a limit of 1
				// resumes only at 0.
				if (jobsRunning <= starterCutoff / 2) setState(ACTIVE);
		    }
		}
		
		// Tracing happens after the lock is released, using the value captured inside it.
		if (isTracing())
			trace("decrementJobCnt: jobCnt = " + jobCnt);
	}


	public void setWantsOutputValidated(boolean wantsOutputValidated) {
		if (JobPool.isTraceValidation()) {
			Engine.DEBUG_TRACER.debug(traceSource + "data validation " + wantsOutputValidated);
		}
		this.wantsOutputValidated = wantsOutputValidated;
	}

	/**
	 * Empty; for subclasses to override.
	 */
	protected void processLoadedJob(Job job) throws Exception {
	}

	/**
	 * Creates a new job from a previously filled JobData object.
	 */
	protected final Job createJob(JobData jobData, Workflow workflow, EventContext eventContext, boolean addToPool) throws Exception {
		// assign an attribute set to the job first, before copying in
		// JobData.
		Job job = new Job(jobData.name, workflow, jobData.attributes, jobData.restartContext);
		// copy in all the stuff from starting JobData into the Job.
		jobData.fillJob(job, pool);
		// Counts the job after jobData.fillJob has run; unlike the generic variant, this one does
		// not assign an id or name or copy this starter's runners itself.
		jobsCreated++;
			
		if (eventContext != null) {
			job.eventContext = new HashMap<>();
			job.eventContext.put(workflow.getStartTask().getName(), eventContext);
		}
		
		if (addToPool) {
			// The running count is raised before the pool gets the job, so flow control already
			// counts it.
			int jobCnt = incrementJobCnt();
			pool.addJob(job, getName(), true);

			if (isTracing())
				trace("added job " + job.getName() + " to job pool: jobCnt = " + jobCnt);
		}
		
		return job;
	}

	/**
	 * Generic createJob method for subclasses that do not use JobData objects.
	 */
	protected Job createJob(Workflow workflow, XiNode inputData, EventContext eventContext, boolean addToPool) {
		// The job takes this starter's name field as its first argument.
		Job job = new Job(name, workflow);
		// An id must be assigned before the name is built from it, for example id 17 gives
		// "Job-17".
		pool.assignJobId(job);
		job.setName("Job-" + job.getId());
		jobsCreated++;
		job.startData = inputData;
		job.wantsInputValidated = wantsOutputValidated; // the starter's output is the job's input
		job.sequencingRunner = sequenceKeyRunner;
		job.customeIdRunner = customIdRunner;
		
		if (eventContext != null) {
			job.eventContext = new HashMap<>();
			job.eventContext.put(workflow.getStartTask().getName(), eventContext);
		}

		if (addToPool) {
			int jobCnt = incrementJobCnt();
			pool.addJob(job, getName(), true);

	    	if (isTracing())
				trace("added job " + job.getName() + " to job pool: jobCnt = " + jobCnt);
		}
		return job;
	}

	protected void destroy() {
	}

	public void setState(int s) { setState(s, null); } // if there are no exceptions

	public void setState(int s, ArrayList exceptions) {
		// Listeners are notified after the field changes, so the StarterEvent they get carries the
		// new state. Any unknown s is stored as INACTIVE.
		int old = state;
		switch (s) {
		case ACTIVE:
		    state = ACTIVE;
		    break;
		case FLOW_CONTROLLED:
		    state = FLOW_CONTROLLED;
		    break;

		default:
		    state = INACTIVE;
		    break;
		}
		if (old != state) {
			notifyListeners();
		}
	}

	private void notifyListeners() {
		// Listeners are walked from last to first with a new StarterEvent for each, and entries
		// that are not StarterJobPoolListener are skipped. The pool must already be set by init,
		// since it is dereferenced here.
		if (pool.listeners != null) {
			for (int i = pool.listeners.length-1; i >= 0; --i) {
				StarterEvent se = new StarterEvent(this);
				if (pool.listeners[i] instanceof StarterJobPoolListener) {
					((StarterJobPoolListener)pool.listeners[i]).starterStateChanged(se);
				}
			}
		}
	}
	/**
	 * Returns the state.
	 * @return int
	 */
	public final int getState() { return state; }

	/**
	 * Returns the state as a string.
	 * @return String
	 */
	public final String getStateAsString() { 
		switch (state) {
		case ACTIVE:
		    return "ACTIVE";
		case FLOW_CONTROLLED:
		    return "FLOW-CONTROLLED";
		default:
		    return "INACTIVE";
		}
	}

	/**
	 * Returns the starterActivityName.
	 * @return String
	 */
	public String getStarterActivityName() { return ""; }

	public final String getGroup() { return group; }
	public final void setGroup(String s, boolean intern) {
		// Interning only when asked lets equal group names share one String instance; null is
		// stored as is.
		if (null != s && intern) s = s.intern();
		group = s;
	}

	/**
	 * Return the Active.
	 * @return boolean
	 */
	public final boolean isActive() { return ACTIVE == state; }
	public final boolean isInActive() { return INACTIVE == state;
	}

	public static final boolean isActive(int state) { return ACTIVE == state; }
	public static final boolean isInActive(int state) { return INACTIVE == state; }


	public int getJobCreationRate() {
		// Jobs per hour since construction. For example, 50 jobs over 1,800,000 ms gives 50 *
		// 3,600,000 / 1,800,000 = 100. The long constant keeps the product in long arithmetic, and
		// no elapsed time gives 0.
		long dt = System.currentTimeMillis() - startTime;
		if (0 >= dt) return 0;
		return (int) (jobsCreated * 3600000L / dt);
	}

	public long getStartTime() {
		return startTime;
	}

	public boolean getCheckpointedStart() {
		return checkpointedStart;
	}

	public void setTracer(Trace tracer) {
		this.tracer = tracer;
	}

	public boolean isTracing() {
		return null != tracer && tracer.state;
	}

	public void trace(String traceRecord) {
		if (!isTracing()) return;

		// If the tracer fails, the record is printed to standard output.
		try {
			tracer.debugActivity(traceSource + traceRecord);
		} catch (Exception e) {
			System.out.println(traceSource + traceRecord);
		}
	}
	public void trace(TraceMessageBW traceMsg){
		// This overload ignores this starter's tracer and uses the tracer registered for the
		// message's role; it also rewrites the message's text and process name in place.
		traceMsg.setMsgText(traceSource + traceMsg.getMsgText());
		traceMsg.setProcessName(this.getName());
		Trace tracer = Trace.lookupTraceObject(traceMsg.getMsgRole());
		if( null != tracer && tracer.isOn() ){
			tracer.trace(traceMsg);
		}
	}
	public String toString()
	{
		String cn = getClass().getName();
		// Keeps the simple class name, for example "com.tibco.pe.core.JobCreator" becomes
		// "JobCreator"; a name without a dot is kept whole.
		int i = cn.lastIndexOf('.');
		if (0 < i) cn = cn.substring(i+1);
		StringBuffer buf = new StringBuffer(cn);
		buf.append("{ name=");
		buf.append(name);
		buf.append(" group=");
		buf.append(group);
		buf.append(" state=");
		buf.append(getStateAsString());
		buf.append(" jobs/hr=");
		buf.append(getJobCreationRate());
		buf.append(' ');
		buf.append('}');
		return new String(buf);
	}
	
	private void setStarterCutoff() {
		// The wildcard FlowLimit.* gives the default (0 if unset). FlowLimit.<name> overrides it
		// when present, otherwise FlowLimit./<name> is tried.
		String wildcard="FlowLimit.*";
		int cutOff=Engine.props.getInt(wildcard, 0);
		String processProperty="FlowLimit."+getName();
		if (Engine.props.containsKey(processProperty)) {
			cutOff=Engine.props.getInt(processProperty,cutOff);
		}
		else {
			processProperty="FlowLimit./"+getName();
			// falls back to the wildcard value if there is no value set
			cutOff=Engine.props.getInt(processProperty,cutOff);
		}
		starterCutoff=cutOff;
	}
}
