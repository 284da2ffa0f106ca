/*
 * Routes Wait, Notify and Cancel calls to one WNImpl per group name. Wait or Notify creates a
 * group's implementation on first use, and properties choose between the database-backed and the
 * in-memory kind. CreateWaitNotifier sets the trace level, builds the instance and calls Init,
 * which stores the properties and starts the Cleanup thread. That thread then calls Sweep on every
 * implementation at each interval. Destroy stops the sweep and then removes and destroys each
 * implementation.
 */
package com.tibco.pe.waitnotify;

import com.tibco.pe.core.Engine;
import com.tibco.pe.core.EngineSupportException;
import com.tibco.pe.plugin.ActivityException;
import com.tibco.pe.plugin.TraceMessageBW;
import com.tibco.pe.util.EngineProperties;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class WaitNotifier
{
	protected WaitNotifier(Waker tgt, String us)
	{
		target = tgt;
		thisEngine = us; 
		// A synchronized map, because the Cleanup thread reads it while callers add groups.
		groupImpls = Collections.synchronizedMap(new HashMap());
	}

	/**
	 * props is static, so a later Init replaces the settings that every instance's CreateImpl
	 * reads.
	 */
	public void Init(EngineProperties p)
	{
		props = p;
		// setup sweep thread before we create WNImpl
		SetupSweepThread();
	}

	public void Destroy()
	{
		CleanupSweep.End();
		synchronized (groupImpls)
		{
			Collection allImpl = groupImpls.values();
			Iterator it = allImpl.iterator();
			while(it.hasNext())
			{
				WNImpl wn = (WNImpl)it.next();
				it.remove();
				wn.Destroy();
			}
		}
		// Each implementation was removed before being destroyed, so any entry left here was added
		// by another thread during the loop and triggers the logged error.
		if (groupImpls.isEmpty())
		{}
		else
		{
			Engine.getEngineContext().logException(TraceMessageBW.build("BWENGINE-100004","WaitNotify failed to destroy all Implementation Objects"), null);
		}
	}

	public void Notify(String groupName, String key, long timeout, Serializable data) throws ActivityException
	{
		try
		{
			if (trace > 0)
			{
				Engine.DEBUG_TRACER.debugActivity("NOTIFY("+Time()+"), group=" + groupName 
									+ ", key=" + key 
									+ ", data=" + data);
			}
			DebugInfo.TotalNotifies++;
			// This unlocked lookup is only a fast path; CreateImpl checks again under its own
			// lock, so two threads racing on a new group share one implementation.
			WNImpl wn = (WNImpl)groupImpls.get(groupName);
			if (wn==null) {
				wn = this.CreateImpl(groupName);
			}
			wn.Notify(groupName, key, timeout, data);
		}
		catch (ActivityException e)
		{	throw e;
		}
		catch (Exception e)
		{
			// ActivityException passes through unchanged, and any other exception is wrapped with
			// the internal-error code.
			throw new EngineSupportException("BWENGINE-100002", "WaitNotifier Internal Error", null, e);
		}
	}

	public void Wait(Object pid, String groupName, String key) throws ActivityException
	{
		try
		{
			if (trace > 0)
			{
				Engine.DEBUG_TRACER.debugActivity("WAIT("+Time()+"), group=" + groupName + ", key=" + key + ", pid=" + pid);
			}
			DebugInfo.TotalWaits++;
			WNImpl wn = (WNImpl)groupImpls.get(groupName);
			if (wn==null) {
				wn = this.CreateImpl(groupName);
			}
			wn.Wait(pid, groupName, key);
		}
		catch (ActivityException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new EngineSupportException("BWENGINE-100002", "WaitNotifier Internal Error", null, e);
		}
	}

	public boolean Cancel(Object pid, String groupName, String key) throws ActivityException
	{
		try
		{
			if (trace > 0)
			{
				Engine.DEBUG_TRACER.debugActivity("CANCEL("+Time()+"), group=" + groupName + ", key=" + key +", pid=" + pid);
			}
			WNImpl wn = (WNImpl)groupImpls.get(groupName);
			// Cancel never creates an implementation, because a group with no implementation has
			// never had a Wait or Notify here.
			if (wn==null) {
			//complete internal error
				throw new EngineSupportException("BWENGINE-100002", "Illegal attempt to Cancel a Wait on a Non-Existant Group "+groupName + " with key value " + key + " for pid " + pid.toString() , null, null);
			}
			return wn.Cancel(pid, groupName, key);
		}
		catch (ActivityException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new EngineSupportException("BWENGINE-100002", "WaitNotifier Internal Error", null, e);
		}
	}

	private synchronized WNImpl CreateImpl(String groupName) throws Exception
	{
        WNImpl wn = (WNImpl)groupImpls.get(groupName);
		if (wn == null )
		{
			if (trace > 0)
			{
				Engine.DEBUG_TRACER.debugActivity("Creating WNImpl("+Time()+") for groupName "+groupName);
			}
			// A group without its own Implementation property defaults to UseDb. With UseDb=true
			// and no such property, the group gets the database implementation, while any other
			// Implementation value, or UseDb left at false, gives WaitNotifierImpl.
			String impl = props.getProperty("Implementation."+groupName, "UseDb"); 
			String usedb = props.getProperty("UseDb", "false");
			if("true".equalsIgnoreCase(usedb) && "UseDb".equalsIgnoreCase(impl))
			{
				String cluster = props.getProperty("ClusterName");
				wn = new WaitNotifierDB4Impl(target, cluster, thisEngine);
			}
			else
			{
				wn = new WaitNotifierImpl(target);
			}
			groupImpls.put(groupName, wn);
		}
		return wn;
	}

	private void SetupSweepThread()
	{
		// The interval is in seconds and defaults to 60.
		long interval = props.getLong("SweepInterval", 60);
		CleanupSweep = new Cleanup(this, interval,"WaitNotify Cleanup Sweep");
		CleanupSweep.setPriority(2);
		CleanupSweep.start();
	}

	protected Map groupImpls;
	private Cleanup CleanupSweep;
	private Waker target;
	private String thisEngine;
	public static EngineProperties props;

	public static WaitNotifier CreateWaitNotifier(Waker tgt, EngineProperties props, String us) throws Exception
	{
		// trace is static, so the most recent create sets the tracing level for every instance and
		// for the Cleanup thread.
		trace = props.getInt( "Trace", 0 );
		WaitNotifier wn = new WaitNotifier(tgt, us);
		wn.Init(props);
		if (trace > 0)
		{
			Engine.DEBUG_TRACER.debugActivity("WaitNotifier Create("+Time()+")");
		}
		return wn;
	}

	public static void DestroyWaitNotifier(WaitNotifier wn)
	{
		if (wn != null)
		{
			wn.Destroy();
		}
	}

	public static synchronized long Time()
	{
		// The first call fixes the start, so it returns 0 and later calls return the milliseconds
		// elapsed since then.
		if (startTime == 0) { startTime = System.currentTimeMillis(); }
		return System.currentTimeMillis() - startTime;
	}

	private static long startTime = 0;
	public static int trace = 0;
}
