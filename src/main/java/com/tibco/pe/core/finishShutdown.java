/*
 * Reminder callback that ends the application for a delayed shutdown, either once the pool reports
 * no running jobs or when the reminder keyed as the final deadline fires, whichever comes first.
 */
package com.tibco.pe.core;

import com.tibco.pe.util.Reminder;
import com.tibco.pe.util.ReminderObserver;

import javax.management.MBeanServer;

class finishShutdown implements ReminderObserver
{
    JobPool pool;
    MBeanServer mBeanServer;
    /**
     * Set before endApp runs, so any later reminder returns at once and one instance ends the
     * application at most once.
     */
    boolean done = false;

    public finishShutdown(JobPool pool)
    {
        this.pool = pool;
    }

    public finishShutdown(JobPool pool, MBeanServer mBeanServer)
    {
        this(pool);
        this.mBeanServer = mBeanServer;
    }


    public void itsTime(Reminder reminder, long timeScheduled)
    {
        if (done)
        {
            return;
        }
        if ("DelayedShutdown-final".equals(reminder.getKey()))
        {
            if (pool.infoTracer != null && pool.infoTracer.state)
            {
                pool.infoTracer.println("Shutdown max timeout exceeded, " + pool.jobCnt + " jobs still running" );
            }
            done = true;
            pool.endApp(mBeanServer == null, 0, mBeanServer);
        }
        else if (pool.jobCnt < 1)
        {
            done = true;
            pool.endApp(mBeanServer == null, 0, mBeanServer);
        }
    }
}
