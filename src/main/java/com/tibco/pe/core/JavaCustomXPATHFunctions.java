/*
 * Static helper functions for XPath expressions, with HELP_STRINGS giving each one's name,
 * description, example call and example result. getHostName asks the local InetAddress for its
 * host name and keeps "localhost" if that fails. The two process-context functions find the job
 * for a process id in Engine.pool, follow its current track's transition to the destination task,
 * and return that task's workflow name or activity name. Any missing link in that chain, including
 * an unknown id, gives null instead of an exception.
 */
package com.tibco.pe.core;

import com.tibco.pe.plugin.Activity;

import java.net.InetAddress;

public class JavaCustomXPATHFunctions 
{


    public static String getHostName(){
        // Default returned when getLocalHost or the name lookup throws.
        String host = "localhost";
        try
        {
            InetAddress addr = InetAddress.getLocalHost();
            host = addr.getHostName();
        }
        catch(Exception e)
        {
        }
        return host;
    }


	public static String getCurrentProcessName(long processId)
	   {
	      Job	job;
	      Track	track;
	      Task	task;
	      Workflow	wf;
	      String	result = null;
	      
	      job = Engine.pool.findJob(processId);
	      if (job != null)
	      {
	         track = job.getCurrentTrack();
	         // A track without a transition yields null rather than an error.
	         if (track != null && track.trans != null)
	         {
	            task = track.trans.getDestination();
	            if (task != null)
	            {
	               wf = task.getWorkflow();
	               if (wf != null)
	               {
	                  result = wf.getName();
	               }
	            }
	         }
	      }
	      return result;
	   }

	 public static String getCurrentActivityName(long processId)
	   {
	      Job	job;
	      Track	track;
	      Task	task;
	      Activity	act;
	      String	result = null;
	      
	      job = Engine.pool.findJob(processId);
	      if (job != null)
	      {
	         track = job.getCurrentTrack();
	         if (track != null && track.trans != null)
	         {
	            task = track.trans.getDestination();
	            if (task != null)
	            {
	               act = task.getActivity();
	               if (act != null)
	               {
	                  result = act.getName();
	               }
	            }
	         }
	      }
	      return result;
	   }
	 /**
	  * Each row holds four strings in the order function name, description, example call, example
	  * result.
	  */
	 public static final String[][] HELP_STRINGS  =  {
        {"getHostName", "Returns host name of this machine" ,
                "Suppose host name of the machine is ORACLE_10 then getHostName()",
                "ORACLE_10"
        },
        {"getCurrentProcessName" , "Returns the current process name qualified by the path relative to project root",
                " Suppose current executing process is /data/GetCustomer.process" 
                +		" then getCurrentProcessName($_processContext/ns1:ProcessContext/ProcessId)",
                "/data/GetCustomer.process"
        },
        {"getCurrentActivityName" , "Returns name of the current activity referred ",
            " Suppose current executing process contains activity named Checkpoint" 
            +		" then getCurrentActivityName($_processContext/ns1:ProcessContext/ProcessId)",
            " Checkpoint"
        }
};
}
