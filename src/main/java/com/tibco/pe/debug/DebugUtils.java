package com.tibco.pe.debug;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class DebugUtils{

	/**
	 * Takes the text after the last ">" and drops the final "/" part, so "s>p1/x" gives "p1". The
	 * list must not be empty, and that text must contain "/". A null last entry matches any name.
	 */
	public static boolean allowSubProcessChild(String name, ArrayList subprocessList) {
    	//tells whether to stop at a child of the last subprocess in the list
    	int procIndex = name.lastIndexOf(">");
    	//if no > its not a subprocess
    	if (procIndex == -1)
    		return false;		
    	String processPath = name.substring(procIndex+1);
    	int groupIndex = processPath.lastIndexOf("/");//strip multi out
    	processPath = processPath.substring(0, groupIndex);
    	String res = (String)subprocessList.get(subprocessList.size()-1);
    	if (res == null)
    		return true;
    	if (res.equals(processPath))
    		return true;
    	return false;
    }

	public static String getActivityShortName(String invokeName) {
        int index = invokeName.lastIndexOf("/");
        //when in a group activity the "invokeName"...:ateeny1:group1/myactivity1
        //we need just myactivity1 
        if(index == -1) {
            return invokeName;
        }
        
        return invokeName.substring(index +1);
    }

	/**
	 * Returns "" when there is no "/", unlike getGroupKey, which returns null.
	 */
	public static String getGroupChildName(String name) {
        int groupIndex = name.lastIndexOf("/");
        if(groupIndex == -1) {
            return "";
        }
        return name.substring(groupIndex+1);
    }    

    /**
     * An activity is inside a group when a "/" remains after the call stack
     * and the process path are removed from its name.
     */
    public static boolean isGroupActivity(String processName, String activityName){    	     	
    	int index = activityName.lastIndexOf(">");
    	if (index > -1){
    		activityName = activityName.substring(index+1); //remove the call stack part if present
    	}
    	if (activityName.startsWith(processName + "/")){
    		activityName = activityName.substring(processName.length() + 1); //remove the procedure path part if present
    	} 	
    	index = activityName.indexOf("/");    	
    	if (index == -1)
    		return false;
    	return true;
    }
    
    public static String filterForDisplay(String in) {
        StringBuffer buf = new StringBuffer();
        String lineSep = System.getProperty("line.separator");
        
        // Each separator character is a delimiter, so empty lines vanish. "at ..." frames and "...
        // N more" lines are dropped, and the lines kept are trimmed.
        StringTokenizer st = new StringTokenizer(in, lineSep);
        while(st.hasMoreTokens()) {
            String token = st.nextToken().trim();            
            if(token.startsWith("at ") || (token.startsWith("... ") && token.endsWith("more")))
                continue;
            buf.append(token);
            buf.append(lineSep);
            
            
        }
        return buf.toString();
    }

    
    public static String filterErrorMessage(Exception e) {
    	ByteArrayOutputStream os = new ByteArrayOutputStream();
    	PrintStream ps = new PrintStream(os);
    	e.printStackTrace(ps);
    	return filterForDisplay(os.toString());
    }
    
    /**
     * The manager must be a DebugInfo. Lookup failures propagate here, while isStartActivity turns
     * them into false.
     */
    public static boolean isJavaActivity(DebugManager manager, String processPath,
            String activityName) throws Exception {
        String name = ((DebugInfo)manager).getClassName(processPath, activityName);
        return (name.equals("JavaActivity"));
    }
    
    public static boolean isStartActivity(DebugManager manager, String processPath,
            String activityName) {
        try {
            String name = ((DebugInfo)manager).getStartActivityName(processPath);
            return activityName.equals(name);
        } catch(Exception e) {
            return false;
        }
    }
    
    /**
     * "a>b>p/x" gives "a>b". A name without ">" gives null, which is the key of the main process.
     */
    public static String getCallStack(String activityName) {
        //we know that the order is part1>part2>part3
        if(activityName == null) {
            return null;
        }

        //lastpart is always the name or name/trackid; so ignore it
        int index = activityName.lastIndexOf(">");
        if(index == -1) {
            return null;
        }

        return activityName.substring(0, index);
    }
    
    /**
     * "s>p/g1/a" gives "s>p/g1/", with the trailing "/" kept. A name without "/" gives null.
     */
    public static String getGroupKey(String activityName) {        
        if(activityName == null) {
            return null;
        }

        //keep everything up to and including the last "/"
        int index = activityName.lastIndexOf("/");
        if(index == -1) {
            return null;
        }
        return activityName.substring(0, index+1);
    }
}
