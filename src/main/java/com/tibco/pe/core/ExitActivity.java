package com.tibco.pe.core;

import com.tibco.pe.plugin.Activity;
import com.tibco.pe.plugin.ActivityContext;
import com.tibco.pe.plugin.ActivityException;
import com.tibco.pe.plugin.ProcessContext;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.schema.SmElement;

/**
 * This activity has the functionality required for exiting a workflow 
 * which has been implemented as an activity.
 * It exits the workflow by marking its job as dead.
 *
 */
public class ExitActivity extends Activity
{

	public void init(ActivityContext ctx) throws ActivityException
	{
		super.init(ctx);
	}

	public void destroy() throws Exception
	{
		// nothing to do
	}

	/**
	 * No output schema; input is null too.
	 */
	public SmElement getOutputClass()
	{
		return null;
	}
		
	public XiNode eval(ProcessContext data, XiNode inputData)
		throws ActivityException
	{
		// The context must be a Job, or the cast throws ClassCastException. The dead flag ends the
		// job, and no output is produced.
		Job theJob = (Job) data;
		theJob.dead = true;
		return null;
	}
	
	public SmElement getInputClass()
	{
		return null;
	}

}
