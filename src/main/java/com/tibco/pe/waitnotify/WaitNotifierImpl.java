/*
 * Pairs Wait and Notify calls in memory by group and key, each side kept as FIFO lists in nested
 * maps of group to key to list. A Notify wakes the oldest queued wait or is stored with an
 * absolute deadline; a Wait consumes the oldest stored notify or is queued. Notify and Wait lock
 * the object so lookup and add happen as one step, and each map has its own lock for Cancel, Sweep
 * and the helpers. Sweep drops expired notifies and reports them through TimeOut.
 */
package com.tibco.pe.waitnotify;

import com.tibco.pe.core.Engine;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class WaitNotifierImpl implements WNImpl {
	
	protected WaitNotifierImpl(Waker tgt) {
		target = tgt;
		WaitGroups = new HashMap();
		NotifyGroups = new HashMap();
	}
	
	public void Destroy() {
		synchronized (WaitGroups) {
			WaitGroups.clear();
		}
		synchronized (NotifyGroups) {
			NotifyGroups.clear();
		}
	}

	
	
	
	
	public void Notify(String groupName, String key, long timeout, Serializable data) throws Exception {
		synchronized (this) {
			WaitData proc = LookupWait(groupName, key);
			if (proc != null) {
				DebugInfo.NotifiesLocalMatch++;
				if (WaitNotifier.trace>0) Engine.DEBUG_TRACER.debugActivity("M1) Target.Wakeup("+proc.pid+", "+groupName+", "+key+", "+data+")");
				target.Wakeup(proc.pid, groupName, key, data);
			} else {
				// Converts the relative timeout to a deadline: 3000 at now 1,000,000 gives
				// 1,003,000; 0 stays 0 and never expires.
				if (timeout != 0) timeout += System.currentTimeMillis();
				AddNotify(null, groupName, key, timeout, data);
			}
		}
	}
	
	
	
	
	public void Wait(Object pid, String groupName, String key) throws Exception {
		synchronized (this) {
			NotifyData note = LookupNotify(groupName, key);
			boolean done = false;
			if (note != null) {
				// LookupNotify has already removed the oldest notify; if its deadline has passed
				// it is dropped and the wait is queued instead.
				if (note.timeout == 0 || (System.currentTimeMillis() < note.timeout)) {
					DebugInfo.WaitsLocalMatch++;
					if (WaitNotifier.trace>0) Engine.DEBUG_TRACER.debugActivity("M2) Target.Wakeup("+pid+", "+groupName+", "+key+", "+note.data+")");
					target.Wakeup(pid, groupName, key, note.data);
					done = true;
				}
			}
			if (!done) {
				WaitData proc = new WaitData(groupName, key, pid);
				AddWait(proc);
			}
		}
	}

	
	
	
	/**
	 * Removes the first queued wait whose pid equals pid and returns whether one was found; an
	 * emptied key list is removed, but the group map stays.
	 */
	public boolean Cancel(Object pid, String groupName, String key) {
		boolean gotit = false;
		synchronized (WaitGroups) {
			if (WaitGroups.containsKey(groupName)) {
				Map keys = (Map) WaitGroups.get(groupName);
				if (keys.containsKey(key)) {
					List pids = (List) keys.get(key);
					Iterator itr = pids.iterator();
					while (itr.hasNext() && !gotit) {
						WaitData wd = (WaitData)itr.next();
						if (wd.pid.equals(pid)) {
							gotit = true;
							itr.remove();
							if (pids.isEmpty()) {
								keys.remove(key);
							}
						}
					}
				}
			}
		}
		return gotit;
	}
	

	

	protected WaitData LookupWait(String group, String key) {
		WaitData proc = null;
		synchronized (WaitGroups) {
			if (WaitGroups.containsKey(group)) {
				Map keys = (Map) WaitGroups.get(group);
				if (keys.containsKey(key)) {
					List pids = (List) keys.get(key);
					// A key stays in the map only while its list is non-empty, so remove(0) always
					// finds an entry and returns the oldest wait.
					proc = (WaitData) pids.remove(0);
					if (pids.isEmpty()) keys.remove(key);
				}
			}
		}
		return proc;
	}

	
	
	
	protected NotifyData LookupNotify(String group, String key) {
		NotifyData note = null;
		synchronized (NotifyGroups) {
			if (NotifyGroups.containsKey(group)) {
				Map keys = (Map) NotifyGroups.get(group);
				if (keys.containsKey(key)) {
					List notes = (List) keys.get(key);
					if (notes!=null && notes.size()>0) note = (NotifyData)notes.remove(0);
					if (notes.isEmpty()) keys.remove(key);
				}
			}
		}
		return note;
	}

	
	
	
	/**
	 * engine is kept in NotifyData; Notify passes null.
	 */
	protected void AddNotify(String engine, String group, String key, long timeout, Object data) {
		NotifyData note = new NotifyData(engine, group, key, (Serializable)data, timeout);
		synchronized (NotifyGroups) {
			Map keys = null;
			if (NotifyGroups.containsKey(group))
				keys = (Map) NotifyGroups.get(group);
			else {
				keys = new HashMap();
				NotifyGroups.put(group, keys);
			}
		
			if (keys.containsKey(key)) {
				List notes = (List) keys.get(key);
				notes.add(note);
			} else {
				List notes = new LinkedList();
				notes.add(note);
				keys.put(key, notes);
			}
		}
	}

	
	
	
	protected void AddWait(WaitData proc) {
		synchronized (WaitGroups) {
			Map keys = null;
			if (WaitGroups.containsKey(proc.group))
				keys = (Map) WaitGroups.get(proc.group);
			else {
				keys = new HashMap();
				WaitGroups.put(proc.group, keys);
			}
	
			if (keys.containsKey(proc.key)) {
				List pids = (List) keys.get(proc.key);
				pids.add(proc);
			} else {
				List pids = new LinkedList();
				pids.add(proc);
				keys.put(proc.key, pids);
			}
		}
	}

	
	
	
	/**
	 * Checks every stored notify against one timestamp taken on entry, removing those with a
	 * non-zero deadline already passed and calling TimeOut for each, then prunes empty key lists
	 * and empty groups.
	 */
	public void Sweep() {
		long now = System.currentTimeMillis();
		synchronized (NotifyGroups) {
			Collection gc = NotifyGroups.values();
			if (gc!=null) {
				Iterator itg = gc.iterator();
				while (itg.hasNext()) {
					Map keys = (Map)itg.next();
					Collection kc = keys.values();
					if (kc!=null) {
						Iterator itk = kc.iterator();
						while (itk.hasNext()) {
							List notes = (List)itk.next();
							Iterator itp = notes.iterator();
							while (itp.hasNext()) {
								NotifyData nd = (NotifyData)itp.next();
								if (nd.timeout != 0 && nd.timeout < now) {
									itp.remove();
									target.TimeOut(nd.group, nd.key, nd.data);
								}
							}
							if (notes.isEmpty()) itk.remove();
						}
					}
					if (keys.isEmpty()) itg.remove();
				}
			}
		}
	}



	/**
	 * Receives Wakeup for each matched pair and TimeOut for each expired notify.
	 */
	protected Waker target;
	/**
	 * Maps group to key to a list of WaitData, oldest first.
	 */
	protected Map WaitGroups;
	protected Map NotifyGroups;
}
