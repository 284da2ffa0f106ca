/*
 * Connects a plugin event source to the job pool so that the events it delivers start jobs of one
 * workflow. init reads the event source from the workflow's process report, names it, initializes
 * it with an inner context object, and reads the sequence-key and custom-id expressions from the
 * starter's properties. Each setState call compares the old and new state: entering an active
 * state activates the event source, and leaving one deactivates it. The inner context lets the
 * event source trace, read job counts and the flow limit, and pass events back through newEvent,
 * which creates jobs. init must run before setState or any event.
 */
package com.tibco.pe.core;

import com.tibco.bw.store.RepoAgent;
import com.tibco.pe.load.ProcessModelSchema;
import com.tibco.pe.model.ProcessStarterDefinition;
import com.tibco.pe.plugin.ActivityException;
import com.tibco.pe.plugin.EngineContext;
import com.tibco.pe.plugin.EventContext;
import com.tibco.pe.plugin.EventSource;
import com.tibco.pe.plugin.EventSourceContext;
import com.tibco.pe.plugin.TraceMessageBW;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.datamodel.helpers.XiChild;
import com.tibco.xml.schema.SmParticleTerm;

import java.util.ArrayList;

public class ProcessStarter extends JobCreator {
	ProcessStarterDefinition psDef = null;
	EventSource eventSource = null;
	String processName = null;
	
	public ProcessStarter(ProcessStarterDefinition psDef) {
		this.psDef = psDef;
	}

	public void init(JobPool pool, Workflow wf, SmParticleTerm processInput, RepoAgent repoAgent) throws Exception {
		processName = wf.getName();
		// Prefix added to trace records; the tracer is replaced by the startup tracer only while
		// the engine traces startup.
		traceSource = "from " + psDef.getClassName() + " for process starter " + psDef.getName() + ": ";		//$NON-NLS-1$ //$NON-NLS-2$
		if (Engine.isStartupTracing())
			tracer = WorkflowUtils.getStartupTracer();
		super.init(pool, wf.getName(), psDef.getProperties());
		// The event source comes from the workflow's report, not from psDef; when it is null, none
		// of the setup below runs and no key or id expression is read.
		eventSource = wf.getProcessReport().getStarter().getEventSource();
		if (eventSource != null) {
			eventSource.setName (psDef.getName());
			eventSource.init(new EventSourceContextImpl(this));
			// The event source's validation preference is both registered with the pool and kept
			// on this starter.
			pool.validationOverride (this, eventSource.wantsOutputValidated());
			setWantsOutputValidated(eventSource.wantsOutputValidated());
			
			XiNode configParms = psDef.getProperties();
			String expression = null;
			if (configParms != null) {
				expression = XiChild.getString(configParms, ProcessModelSchema.PROCESS_STARTER_SEQUENCE_KEY);
				// Both expressions are read only when the starter has properties, and they are
				// resolved against the process input schema of the same workflow.
				setSequenceKey(expression,processInput,wf, repoAgent);
				
				expression = XiChild.getString (configParms, ProcessModelSchema.PROCESS_STARTER_CUSTOM_ID);
				setCustomId (expression, processInput, wf, repoAgent);
			}	
		}
	}

	@Override
	public void destroy() {
		if (eventSource != null)
			eventSource.destroy();
	}

	@Override
	public void setState(int s) {
		setState(s,null);
	}
	
	@Override
	public void setState(int s, ArrayList exceptions) {
		// The state is captured before super.setState replaces it, so only real transitions act:
		// INACTIVE to active calls activate, while active to active does nothing.
		int oldState = state;
		super.setState(s,exceptions);
		if (!isActive (oldState) && isActive (s)) {
			try {
				eventSource.activate();
			} catch (Exception e) {
				// On a failed activation the error is logged and added to the caller's list if one
				// was given, and the starter's state is rolled back to INACTIVE.
				ActivityException ex = new ActivityException(TraceMessageBW.build("BWENGINE-100020", name), null, e); //$NON-NLS-1$
				pool.logException(ex);
				if (exceptions != null)
					exceptions.add(ex);
				super.setState(INACTIVE, exceptions);
				/* also deactivate event source (to undo partial activate) */
				if (eventSource.isActive())
					eventSource.deactivate();
			}
		}
		else if (isActive (oldState) && !isActive (s)) {
			try {
				eventSource.deactivate();
			} catch (Exception e) {
				// A failed deactivation is only logged, and the new state set by super.setState is
				// kept.
				pool.logException(TraceMessageBW.build("BWENGINE-100028", name), e); //$NON-NLS-1$
			}
		}
	}
	
	@Override
	public String getStarterActivityName (){
		
		return psDef.getName();
	}

	@Override
	public String toString() {
		// Strips the package, so "com.tibco.pe.core.ProcessStarter" becomes "ProcessStarter"; a
		// name with no dot is left unchanged.
		String cn = getClass().getName();
		int i = cn.lastIndexOf('.');
		if (0 < i)
			cn = cn.substring(i + 1);
		StringBuffer buf = new StringBuffer(cn);
		buf.append(Constants.CH_LEFT_CURLY);
		buf.append(Constants.CH_SPACE);
		buf.append(" name="); //$NON-NLS-1$
		buf.append(name);
		buf.append(" group="); //$NON-NLS-1$
		buf.append(getGroup());
		buf.append(" state="); //$NON-NLS-1$
		buf.append(getStateAsString());
		buf.append(" jobs/hr="); //$NON-NLS-1$
		buf.append(getJobCreationRate());
		buf.append(" eventSource="); //$NON-NLS-1$
		buf.append(eventSource);
		buf.append(Constants.CH_SPACE);
		buf.append(Constants.CH_RIGHT_CURLY);
		return new String(buf);
	}
	public class EventSourceContextImpl implements EventSourceContext {
		ProcessStarter ps;

		public EventSourceContextImpl (ProcessStarter ps) {
			this.ps = ps;
		}
		/* (non-Javadoc)
		 * @see com.tibco.pe.plugin.EventSourceContext#isTracing()
		 */
		@Override
		public boolean isTracing() {
			return ps.isTracing();
		}

		@Override
		public void trace(String traceRecord) {
			ps.trace(traceRecord);
		}

		@Override
		public void trace(TraceMessageBW traceMsg) {
			// Structured trace messages are stamped with this starter's name and class before
			// forwarding, whereas plain string records go through unchanged.
			traceMsg.setStarterName(psDef.getName());
			traceMsg.setClassName(psDef.getClassName());
			ps.trace(traceMsg);
		}
		/* (non-Javadoc)
		 * @see com.tibco.pe.plugin.EventSourceContext#getEngineContext()
		 */
		@Override
		public EngineContext getEngineContext() {
			return JobPoolConfigurator.engine;
		}

		/* (non-Javadoc)
		 * @see com.tibco.pe.plugin.EventSourceContext#getProcessModelName()
		 */
		@Override
		public String getProcessModelName() {
			return ps.processName;
		}

		/* (non-Javadoc)
		 * @see com.tibco.pe.plugin.EventSourceContext#getDescription()
		 */
		@Override
		public String getDescription() {
			return ps.psDef.getDescription();
		}

		@Override
		public void newEvent(XiNode data, EventContext context) {
			// The workflow is looked up by name on each event, so whatever the pool currently
			// holds is used.
			Workflow wf = pool.getWorkflow(processName);
			
			if (isTracing()) {
				trace("received event: data = " + data + ", context = " + context); //$NON-NLS-1$ //$NON-NLS-2$
			}
			if (wf == null)
				pool.logException(new EngineSupportException (TraceMessageBW.build("BWENGINE-100015", processName))); //$NON-NLS-1$
			createJob(wf, data, context,true);
		}
		
		@Override
		public int getCurrentProcessCount ()
		{
			return ps.getJobsRunning();
		}
		
		@Override
		public int getFlowLimit (){
			return ps.getFlowLimit();
		}
		
	}
}
