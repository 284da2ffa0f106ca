package com.tibco.pe.core;

import com.tibco.pe.util.Reminder;
import com.tibco.pe.util.ReminderObserver;
import com.tibco.share.util.Trace;

class FTActivator implements ReminderObserver {
	JobPool pool;
	Trace startupTracer;
	boolean done = false;
	
	public FTActivator(JobPool pool, Trace startupTracer) {
		super();
		this.pool = pool;
		this.startupTracer = startupTracer;
	}

	@Override
	public void itsTime(Reminder r, long now)
	{
        // The check runs under the handler's lock so the handler decides whether activation goes
        // ahead; a refused or done activation returns without calling finishedActivation.
        synchronized(pool.ftActionHandler) {
            if (done || !pool.ftActionHandler.proceedWithActivation()) {
                return;
            }
        }
		
		// reset the pool state before completing the startup
		pool.state = JobPool.SUSPENDED;
		try {
			// Counts hawk methods before startup, so methods registered during startup cause a
			// recycle.
			final int numMicroagentsBeforeStartupExecution = pool.getRegisteredHawkMethods().length;

			// Complete JobPool Startup
			JobPoolConfigurator.completeStartup(pool, startupTracer);
			// If a Job Method was registered as a result of running the Startup
			// then recycle this hawk microagent to include them.
			if (numMicroagentsBeforeStartupExecution != pool.getRegisteredHawkMethods().length) {
				pool.hawkMicroagent.recycle();
			}			
			
			pool.completeStartup(true); 
		} catch (ShutdownException e) {
			pool.handleException(e);
			
			// Startup that hits a shutdown ends the application.
			pool.endApp(true, -1);
		} catch (Exception e) {
			pool.handleException(e);
		} finally {
			// Activation is always reported finished, even when startup fails.
			pool.ftActionHandler.finishedActivation();
		}
	}
	

}
