/*
 * Holds process-wide wait/notify counters as plain static longs with no locking. ClearAll resets
 * all eighteen counters to zero, and List reports just the total notify and wait counts.
 */
package com.tibco.pe.waitnotify;

public class DebugInfo
{
	public static void ClearAll()
	{
		TotalNotifies = 0;
		NotifiesLocalMatch = 0;
		TotalWaits = 0;
		WaitsLocalMatch = 0;
		WaitsRemoteMatch = 0;
		TotalTopics = 0;
		TopicsMatched = 0;
		TotalQueue = 0;
		QueueRequests = 0;
		QueueNotify = 0; 
		QueueRejects = 0;
		RequestsSent = 0;
		NotifiesSent = 0;
		RejectsSent = 0;
		CleanupsSent = 0;
		TopicNotification = 0;
		TopicCleanup  = 0;
		CleanupsDone  = 0;
	}

	   public static String List(){
        String lineSep = System.getProperty("line.separator");
        // Falls back to a newline when the line.separator system property is absent.
        if (null==lineSep) lineSep="\n";
        StringBuffer buf = new StringBuffer("  Wait/Notify stats:" + lineSep);
        buf.append("   total notifies "+TotalNotifies+ lineSep) ;
        // No separator follows the last line, so the caller decides how the report ends.
        buf.append("   total waits    "+TotalWaits) ;
         return buf.toString();
    }
	
	/**
	 * WaitNotifier.Notify increments this on every call, before the group's implementation is
	 * looked up or created.
	 */
	public static long TotalNotifies = 0;
	public static long NotifiesLocalMatch = 0;
	public static long TotalWaits = 0;
	public static long WaitsLocalMatch = 0;
	public static long WaitsRemoteMatch = 0;
	public static long TotalTopics = 0;
	public static long TopicsMatched = 0;
	public static long TotalQueue = 0;
	public static long QueueRequests = 0;
	public static long QueueNotify = 0; 
	public static long QueueRejects = 0;
	public static long RequestsSent = 0;
	public static long NotifiesSent = 0;
	public static long RejectsSent = 0;
	public static long CleanupsSent = 0;
	public static long TopicNotification = 0;
	public static long TopicCleanup = 0;
	public static long CleanupsDone = 0;

}
