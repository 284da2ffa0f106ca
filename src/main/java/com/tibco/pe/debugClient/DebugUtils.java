/*
 * Static helpers that parse engine activity names, in which '>' separates call-stack frames and
 * '/' separates process, group and activity. They also strip stack-trace frames for display and
 * look up class and start-activity names through a DebugInfo manager.
 */
package com.tibco.pe.debugClient;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class DebugUtils {
	
	/**
	 * Takes the text after the last '>', drops its last '/' segment to get the process path, and
	 * matches it against the list's last entry; a null last entry matches anything, and a name
	 * without '>' never matches.
	 */
	public static boolean allowSubProcessChild(String name, ArrayList subprocessList) {
		int procIndex = name.lastIndexOf(">");
		if(procIndex == -1) return false;
		String processPath = name.substring(procIndex + 1);
		int groupIndex = processPath.lastIndexOf("/");
		processPath = processPath.substring(0, groupIndex);
		
		// see if we've backed out to the proper sub-task
		
		String res = (String) subprocessList.get(subprocessList.size() - 1);
		if(res == null) {
			return true;
		}
		if(res.equals(processPath)) {
			return true;
		}
		return false;
	}

	public static String getActivityShortName(String invokeName) {
		// For example "P/G/Act" gives "Act", and a name with no '/' is returned unchanged.
		int index = invokeName.lastIndexOf("/");
		if(index == -1) {
			return invokeName;
		}
		return invokeName.substring(index + 1);
	}

	public static String getGroupChildName(String name) {
		int groupIndex = name.lastIndexOf("/");

		// a top level group will not have a childName
		if(groupIndex == -1) return "";	
		return name.substring(groupIndex + 1);
	}

	/**
	 * Strips the call stack and the process prefix; any '/' left means the activity sits inside a
	 * group. With process "P", "x>P/G/A" leaves "G/A" and is a group activity, while "P/A" leaves
	 * "A" and is not.
	 */
	public static boolean isGroupActivity(String processName, String activityName) {
		int index = activityName.lastIndexOf(">");
		if(index > -1) {
			activityName = activityName.substring(index + 1);
		}
		
		if(activityName.startsWith(processName + "/")) {
			activityName = activityName.substring(processName.length() + 1);
		}

		index = activityName.indexOf("/");
		if(index == -1) {
			return false;
		}
		return true;
	}

	// filter out system stack dump info...
	
	public static String filterForDisplay(String in) {
		StringBuffer buf = new StringBuffer();

		String lineSep = System.getProperty("line.separator");
		// StringTokenizer treats each separator character as a delimiter, so blank lines vanish;
		// each line is trimmed, and "at ..." frames and "... N more" lines are dropped.
		StringTokenizer st = new StringTokenizer(in, lineSep);
		while(st.hasMoreTokens()) {
			String token = st.nextToken().trim();
			if(token.startsWith("at ") || (token.startsWith("... ") && token.endsWith("more"))) {
				continue;
			}
			buf.append(token);
			buf.append(lineSep);
		}

		return buf.toString();
	}

	// filter out system stack dump info...

	public static String filterErrorMessage(Exception e) {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(os);
		e.printStackTrace(ps);

		return filterForDisplay(os.toString());
	}
	
	public static boolean isJavaActivity(DebugManager manager, String processPath, String activityName)
		throws Exception {
		// The manager must be a DebugInfo, or the cast fails.
		String name = ((DebugInfo) manager).getClassName(processPath, activityName);
		return name.equals("JavaActivity");
	}

	public static boolean isStartActivity(DebugManager manager, String processPath, String activityName) {
		try {
			String name = ((DebugInfo) manager).getStartActivityName(processPath);
			// Any failure looking up the start activity counts as not the start activity.
			return activityName.equals(name);
		} catch (Exception e) {
		}
		return false;
	}

	public static String getCallStack(String activityName){
		if(activityName == null) return null;
		// For example "a>b>P/A" gives "a>b"; a name with no '>' gives null, the main process key.
		int index = activityName.lastIndexOf(">");
		if(index == -1) {
			return null;
		}
		return activityName.substring(0, index);
	}

	public static String getGroupKey(String activityName){
		if(activityName == null) return null;
		int index = activityName.lastIndexOf("/");
		if(index == -1) {
			return null;
		}
		// Keeps the trailing '/', so "P/G/start" and "P/G/end" share the key "P/G/".
		return activityName.substring(0, index + 1);
	}

}
