/*
 * Fires one event without input data each time it is activated, and blocks the activating thread
 * until the started job reports finished or failed through its OnEventContext. It always reports
 * itself active, and deactivate does nothing.
 */
package com.tibco.pe.core;

import com.tibco.pe.plugin.ActivityException;
import com.tibco.pe.plugin.EventSource;
import com.tibco.pe.plugin.StarterEventContext;
import com.tibco.xml.datamodel.XiNode;

public class OnShutdownEventSource extends EventSource
{
	public void activate()
		throws ActivityException
	{
		OnEventContext eContext = new OnEventContext();
		context.newEvent(null, eContext);
		synchronized (eContext)
		{
			// completed is checked while the monitor is held, so a job that ends before wait is
			// reached is not waited on.
			if (!eContext.completed)
				try
				{
					eContext.wait();
				}
			catch (InterruptedException e)
			{
				e.printStackTrace();
				// The interrupt status is set again so that code higher up can still see the
				// interruption.
				Thread.currentThread().interrupt();
			}
		}
	}
		
	public void deactivate()
	{
		
	}
	
	public boolean isActive()
	{
		return true;
	}
	
	class OnEventContext extends StarterEventContext
	{
		boolean completed = false;
		
		
		public void failed(XiNode fault)
		{
			setCompleted();	
		}
		
	
		public void finished(XiNode result)
		{
			setCompleted();
		}
		
		private void setCompleted()
		{
			synchronized (this)
			{
				completed = true;
				notifyAll();
			}
		}
	
	}


}
