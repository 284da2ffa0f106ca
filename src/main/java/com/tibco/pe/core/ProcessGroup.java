/*
 * Evaluates a process as an activity group, with different work at its start and end. At the start
 * it takes the job's start data, runs the first event context's post-processing, validates the
 * input, and sets the custom id and any sequencing lock. At the end it can validate the result
 * against the process output schema. startOfGroup also decides which schema terms the group
 * exposes.
 */
package com.tibco.pe.core;

import com.tibco.bw.service.ExchangeContext;
import com.tibco.bw.service.ServiceContext;
import com.tibco.pe.plugin.ActivityController;
import com.tibco.pe.plugin.ActivityException;
import com.tibco.pe.plugin.EventContext;
import com.tibco.pe.plugin.ProcessContext;
import com.tibco.pe.plugin.ProcessResource;
import com.tibco.pe.plugin.StarterEventContext;
import com.tibco.pe.plugin.TraceMessageBW;
import com.tibco.xml.data.primitive.XmlNodeKind;
import com.tibco.xml.data.primitive.values.XmlUntypedAtomicValue;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.schema.SmParticleTerm;
import com.tibco.xml.xdata.bind.BindingRunner;

import java.util.Iterator;

public class ProcessGroup extends ActivityGroup
{

	public XiNode eval(ProcessContext pc, XiNode inputData)
		throws ActivityException
	{
		super.eval(pc, inputData);
		
		Job job = (Job) pc;
		
		// A jumping job skips all start and end processing.
		if (job.jump == true)
		{
			return null;
		}


		// Runs only at the group end and only for score workflows; the base hook does nothing.
		if (wf.isScore() && startOfGroup == false)
			checkMissingReply(pc);

		if (startOfGroup)
		{
			// The start data is consumed once; clearing it stops the job from keeping a reference
			// to it.
			XiNode data = job.startData;
			job.startData = null;
			
			// check for the tracking info - place in the job
			
			if (job.eventContext != null && job.getCurrentTrack().parentId < 0)
			{
				// Only the root track (parentId < 0) uses the event context, and only the first
				// context that values() yields supplies tracking info, post-processing and service
				// name.
				EventContext [] ec = (EventContext[]) job.eventContext.values().toArray(new EventContext[0]);
				 
				job.setTrackingInfo(ec[0].getTrackingInfo(), null);
				// Validation runs on data only after both post-processing steps have rewritten it.
				data = ec[0].postProcess(data);
				data = ec[0].postPostProcessing(data, pc);
				data = validateData(data, job);
				
				// The job gets a service name only for an exchange context that has a service
				// context.
				if (ec[0] instanceof ExchangeContext)
				{
					ServiceContext serviceContext = ((ExchangeContext)ec[0]).getServiceContext();
					if (serviceContext != null)
						job.setService(serviceContext.getName());
				}

			}
			if (Engine.isDebugTracing(0))
			{
				if (job.getTrackingInfo() == null)
					context.trace(TraceMessageBW.build("BWENGINE-300007"),	pc);
				else
					context.trace(TraceMessageBW.build("BWENGINE-300008", job.getTrackingInfo().toString()), pc);
			}

			if (job.getCurrentTrack().parentId < 0)
			{

			
				if (job.customeIdRunner != null)
				{
					job.customId = job.customeIdRunner.runString(data);
				}
			
				if (job.customId != null)
				{
					XiNode processContext =  job.getCurrentAttributes().getVariable("_processContext").getValue();
					// When the variable holds a document node, the custom id goes under its first
					// child rather than the document itself.
					if(processContext.getNodeKind().equals(XmlNodeKind.DOCUMENT)) {
						processContext = processContext.getFirstChild();
					}
					processContext.appendElement(Engine.CUSTOM_ID_NAME_ELEMENT,
							new XmlUntypedAtomicValue(job.customId));
				}

			
			
			
				// Jobs from the same starter with the same sequencing key share one lock; for
				// example, starter "Timer" and key "42" give lock "Timer.42", owned by the job's
				// name.
				if (job.sequencingRunner != null)
				{
					job.sequenceKey = job.sequencingRunner.runString(data);
					String ownerId = job.getName();
					String criticalSectionLock = job.starterName+"."+job.sequenceKey;
					
					LockResource lr = new LockResource(criticalSectionLock,ownerId, job);
					
					// Held under ownerId so that the LockResource's release() can later free the
					// lock through the pool's critical section.
					job.addToHeldResource(ownerId,lr);					
					
					
						ActivityController ac = pc.getActivityController();
	
						// If the lock is not granted, the job is marked sequenceBlocked and its
						// controller set pending with 0L; postEval clears the flag.
						synchronized (job.lock)
						{
							if (job.pool.criticalSection.hasLock(criticalSectionLock, ownerId, ac, job))
							{
							}
							else
							{
								job.sequenceBlocked = true;
								ac.setPending(0L);
							}
						}
						if (job.sequenceBlocked)
						{
							if (context.isTracing())
								context.trace("waiting to lock ["+criticalSectionLock+"] for ["+ownerId+"]");
						}
						else
							if (context.isTracing())
								context.trace("locking ["+criticalSectionLock+"] for ["+ownerId+"]");
				}
			}

			
			
			
			return data;
		}
		
		// see if we need to check the output data to see 
		// if it is valid:

		boolean validate = false;

		// Output validation applies only to the root track: a DebugController starter always
		// validates, otherwise the first StarterEventContext decides, and without one nothing is
		// validated.
		if (job.getCurrentTrack().parentId == -1)
		{
			if ("DebugController".equals(job.starterName))
			{
				validate = true;
			}
			else if (job.eventContext != null)
			{
				// the first starter event context decides
				for (Object obj : job.eventContext.values())
				{
					if (obj instanceof StarterEventContext)
					{
						validate = ((StarterEventContext)obj).wantsValidation();
						break;
					}
				}
			}
		}

		if (validate)
			inputData = validateOutputData(inputData);

		return inputData;
	}
	
	
	protected void checkMissingReply(ProcessContext pc) throws ActivityException
	{
		// stub for override in Score's ProcessGroup

	}
	
	/**
	 * Captures the pool at construction so release() works on the same critical section the lock
	 * was taken from.
	 */
	private class LockResource implements ProcessResource
	{
		String	name;
		String	ownerId;
		Job job;
		JobPool pool;
	
		LockResource(String name, String ownerId, Job job)
		{
			this.name = name;
			this.ownerId = ownerId;
			this.job = job;
			this.pool = job.pool;
		}
	
		public void release()
			throws Exception
		{
			pool.criticalSection.releaseLock(name, ownerId, job);
		}
	}

	public XiNode postEval(ProcessContext pc, Object closure)
		throws ActivityException
	{
		Job job = (Job) pc;
		// Clears the blocked flag set during sequencing before the normal post-evaluation.
		job.sequenceBlocked = false;
		return super.postEval(pc, closure);
	}

	/**
	 * Validates only when the job asks for it. Null data passes when the process has no input
	 * schema, but any non-null data without one fails. Every failure is wrapped as BWENGINE-100031
	 * with the data it concerned.
	 */
	private XiNode validateData(XiNode data, Job job)
		throws BindException
	{

		XiNode retData = data;

		if (job.wantsInputValidated)
		{
			try
			{
				if (wf.getProcessInput() != null)
					retData = BindingRunner.validate(data, procDef.getProcessScopeProvider(),
								wf.getProcessInput());
				else if (data != null)
					throw new ActivityException(TraceMessageBW.build("BWENGINE-100033"));
			}
		catch (Throwable t)
		{
			throw new BindException(TraceMessageBW.build("BWENGINE-100031"), retData, t);
		}
		}

		return retData;
	}

	/**
	 * Same rules as validateData, against the process output schema, but with no job flag check;
	 * the caller decides.
	 */
	private XiNode validateOutputData(XiNode data)
		throws BindException
	{
		XiNode retData = data;
		try
		{
			if (wf.getProcessOutput() != null)
				retData = BindingRunner.validate(data, procDef.getProcessScopeProvider(),
							wf.getProcessOutput());
			else if (data != null)
				throw new ActivityException(TraceMessageBW.build("BWENGINE-100033"));
		
		return retData;
  	}
	catch (Throwable t)
  	{
  		throw new BindException(TraceMessageBW.build("BWENGINE-100031"), retData, t);
  	}
	}
	
	/**
	 * The start of the process takes no input; the end consumes the process output.
	 */
	public SmParticleTerm getInputTerm()
	{
		if (startOfGroup)
			return null;
			
		return wf.getProcessOutput();
	}
	
	public SmParticleTerm getOutputTerm()
	{
		if (startOfGroup)
			return wf.getProcessInput();
		
		return wf.getProcessOutput();
	}
	
	/**
	 * Only the start exposes error terms, and only when the process has a starter; they come from
	 * that starter's event source.
	 */
	public SmParticleTerm[] getErrorTerms()
	{
		if (startOfGroup && wf.getProcessReport().getStarter() != null)
			return wf.getProcessReport().getStarter().getEventSource().getErrorTerms();

		return null;
	}	

  	public boolean wantsOutputValidated()
  	{
  		return false;
  	}	

  	public boolean wantsValidatedInput()
  	{
  		return false;
  	}	

	public boolean wantsAnnotatedInput()
	{		
		return false;
	}

  public boolean wantsTypedInput()
  {
	  return false;
  }
  
  protected String getGroupName()
  {
	  return wf.getName();
  }

  protected String getFullGroupName()
  {
	  return wf.getName();
  }

}
