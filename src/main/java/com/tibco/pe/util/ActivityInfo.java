/*
 * Keeps named values per activity. setActivity binds an activity object to the calling thread, and
 * getConcurrentMap returns a named ConcurrentHashMap stored for that thread's current activity,
 * creating the map on first use. Both private helpers read the thread's activity, so setActivity
 * must run on the thread first, or a RuntimeException is thrown.
 */
package com.tibco.pe.util;

import java.util.concurrent.ConcurrentHashMap;

public class ActivityInfo {
	static private ThreadLocal sm_CurrentActivity = new ThreadLocal();
	
	static private ConcurrentHashMap sm_ActivityMap = new ConcurrentHashMap();
	
	static public void setActivity(Object act) {
		sm_CurrentActivity.set(act);
	}

	static public ConcurrentHashMap getConcurrentMap(String mapName) {
		// The lock makes lookup and creation one step, so two threads asking for the same name
		// under the same activity share one map.
		synchronized (sm_ActivityMap) {
			ConcurrentHashMap map = (ConcurrentHashMap)getActivityInfo(mapName);
			if (map == null) {
				map =  new ConcurrentHashMap();
				setActivityInfo(mapName, map);
			}
			
			return map;
		}
	}
	
	static public Object getActivity() {
		return sm_CurrentActivity.get();
	}
	

	static private Object getActivityInfo(String infoName) {
		Object obj = sm_CurrentActivity.get();
		if (obj == null)
			throw new RuntimeException("no current activity");
		
		ConcurrentHashMap infoMap = (ConcurrentHashMap)sm_ActivityMap.get(obj);
		if (infoMap == null)
			return null;
				
		return infoMap.get(infoName);
	}

	static private void setActivityInfo(String infoName, Object value) {
		Object obj = sm_CurrentActivity.get();
		if (obj == null)
			throw new RuntimeException("no current activity");
		
		ConcurrentHashMap infoMap = (ConcurrentHashMap)sm_ActivityMap.get(obj);
		if (infoMap == null) {
			infoMap = new ConcurrentHashMap();
			sm_ActivityMap.put(obj, infoMap);
		}
		
		infoMap.put(infoName, value);
	}	
}
