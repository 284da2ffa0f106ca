/*
 * Runs a daemon background thread that, every interval seconds, calls Sweep on each WNImpl held in
 * a WaitNotifier's group map, until End is called or the thread is interrupted. End and the loop
 * share the end flag and the notifier reference under this object's lock, so once End has run no
 * new sweep starts and a sweep in progress stops before the next implementation.
 */
package com.tibco.pe.waitnotify;

import com.tibco.pe.core.Engine;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class Cleanup extends Thread
{
	
	// INITIALIZATION
	
	public Cleanup(WaitNotifier w, long interval, String name)
	{
		super(name);
		period = interval;
		wn = w;
		setDaemon(true);
	}
	// TERMINATION
	
	public synchronized void End()
	{
		if (WaitNotifier.trace > 0)
		{
			Engine.DEBUG_TRACER.debugActivity("Stopping Sweep Thread");
		}
		wn = null;
		end = true;
	}
	
	private synchronized boolean isNotDone()
	{
		return !end;
	}
	
	// TIMER RUN
	
	public void run()
	{
		if (WaitNotifier.trace > 0)
		{
			Engine.DEBUG_TRACER.debugActivity("Sweep Thread Started: Interval " + period + " seconds");
		}
		try
		{
			while (isNotDone())
			{
				// The interval is in seconds, so an interval of 60 sleeps for 60000 ms.
				sleep(period * 1000);
				if (WaitNotifier.trace > 0)
				{
					Engine.DEBUG_TRACER.debugActivity("Starting sweep now");
				}
				WaitNotifier w;
				synchronized (this)
				{
					w = wn;
				}
				if (w!=null)
				{
					try
					{
						Collection allImpl;
						synchronized (w.groupImpls)
						{
							// The values are copied while the map's lock is held and then swept
							// outside it, so Notify and Wait can still reach the map during a long
							// sweep.
							allImpl = new ArrayList(w.groupImpls.values());
						}
						Iterator it = allImpl.iterator();
						while(it.hasNext() && isNotDone())
						{
							WNImpl wn = (WNImpl)it.next();
							wn.Sweep();
						}
					}
					catch (Exception e)
					{
						// A failing sweep is printed and the loop keeps going with the next
						// interval; only an interrupt ends the thread.
						e.printStackTrace();
					}
				}
			}
		}
		catch (InterruptedException e)
		{
			System.err.println("WaitNotify Cleanup Thread Interrupted");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		if (WaitNotifier.trace > 0)
		{
			Engine.DEBUG_TRACER.debugActivity("WaitNotify Cleanup Thread Ending");
		}
	}
	
	// ATTRIBUTES
	
	private boolean end = false;
	private WaitNotifier wn;
	private long period;
}
