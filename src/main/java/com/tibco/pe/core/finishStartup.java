/*
 * Reminder callback that completes pool startup: with jobs suspended and the pool briefly marked
 * active, it runs the startup work, then restores the suspended state and resumes jobs. Under the
 * add/remove lock it then activates service agents and starters, marks the pool active and wakes
 * the dispatcher.
 */
package com.tibco.pe.core;

import com.tibco.pe.util.Reminder;
import com.tibco.pe.util.ReminderObserver;

class finishStartup implements ReminderObserver
{
    JobPool pool;
    boolean done = false;

    public finishStartup(JobPool pool)
    {
        this.pool = pool;
    }

	public void itsTime(Reminder reminder, long timeScheduled)
	{
        boolean suspended = false;
        try
        {
            pool.suspendJob(null, false);
            // Tells the catch block whether jobs still need resuming; it is cleared just before
            // resumeJob so a failure inside resumeJob is not followed by a second resume.
            suspended = true;
            pool.state = JobPool.ACTIVE;
            pool.executeOnStartup(null);
            pool.state = JobPool.SUSPENDED;
            suspended = false;
            pool.resumeJob(null, null);
        }
        catch (Exception e)
        {
            // startup failures are reported and suspended jobs are resumed; the pool is activated regardless
            e.printStackTrace();
            if (suspended)
            {
                pool.state = JobPool.SUSPENDED;
                try
                {
                    pool.resumeJob(null, null);
                }
                catch (Exception re)
                {
                    re.printStackTrace();
                }
            }
        }

		synchronized (pool.addRemoveLock)
		{
			pool.activateServiceAgents(true, null);
			pool.activateStarters(true, null);
			if( Engine.isDebugTracing() )
			{
				pool.debugTracer.debug("JobPool:" + JobPool.name + " is resuming operations");
			}
			pool.state = JobPool.ACTIVE;
			pool.dispatcher.wakeupAll();
		}
	}
}
