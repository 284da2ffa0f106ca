package com.tibco.pe.debugClient;

/**
 * Client-side control of a debugged engine. Breakpoints come in pairs that stop before or after an
 * activity, each with its own condition. Job operations take the id that createProcess returns.
 * DebugUtils casts any manager it is given to DebugInfo: isJavaActivity throws ClassCastException
 * for other implementations, and isStartActivity returns false for them.
 */
public interface DebugManager {
	
	/**
	 * Use breakpoints to interrupt the execution of a business process. When you set a breakpoint, 
	 * you must specify whether to stop execution before or after the activity is executed.   
	 * @param String processPath The name of process with the breakpoints.  
	 * @return String[] Containing the activities of the specified process where 
	 * a breakpoint is set.
	 */
	public String[] getBreakPoints(String processPath);
	
	/**
	 * Use breakpoints to interrupt the execution of a business process. When you set a breakpoint, 
	 * you must specify whether to stop execution before or after the activity is executed.   
	 * @param String processPath The name of the process where you want to set a breakpoint.  
	 * @param String[] activityNames Containing the activities of the specified process where 
	 * you want to set a breakpoint.
	 */
	public void setBreakPoints(String[] activityNames, String processPath);

	/**
	 * Set a breakpoint. The breakpoint occurs before the activity is executed.  
	 * @param String processPath The name of the process where you want to set a breakpoint.
	 * @param String activityName is the name of the activity where you want to set the breakpoint.
	 */
	public void setBreakPoint(String activityName, String processPath);

	/**
	 * Remove a breakpoint. 
	 * @param String activityName is the name of the activity where the breakpoint is set.
	 * @param String processPath containing the activity with the breakpoint you want to remove.
	 */
	public boolean removeBreakPoint(String activityName, String processPath);

	/**
	 * Remove all breakpoints. 
	 * @param String processPath containing the breakpoints you want to remove.
	 */
	public void removeBreakPoints(String processPath);


	/**
	 * Set a conditional breakpoint.
	 * @param String activityName is the name of the activity where you want to set the breakpoint.
	 * @param String processPath is the full path of the process with the activity 
	 * @param String  expression is a valid PE expression, such as $input.count > 2. 
	 */
	public void setBreakCondition(String activityName, String processPath, String expr );

	/**
	 * Get the expression associated with this conditional breakpoint or null if not set.
	 * @param String activityName is the name of the activity where you want to get the breakpoint.
	 * @param String processPath is the full path of the process with the activity 
	 */
	public String getBreakCondition(String activityName, String processPath);



	/**
	 * Use breakpoints to interrupt the execution of a business process. When you set a breakpoint, 
	 * you must specify whether to stop execution before or after the activity is executed.   
	 * @param String processPath The name of process with the breakpoints.  
	 * @return String[] Containing the activities of the specified process where 
	 * a breakpoint is set.
	 */
	public String[] getBreakPointsAfter(String processPath);
	
	/**
	 * Use breakpoints to interrupt the execution of a business process. When you set a breakpoint, 
	 * you must specify whether to stop execution before or after the activity is executed.   
	 * @param String processPath The name of the process where you want to set a breakpoint.  
	 * @param String[] activityNames Containing the activities of the specified process where 
	 * you want to set a breakpoint.
	 */
	public void setBreakPointsAfter(String[] activityNames, String processPath);

	/**
	 * Set a breakpoint. The breakpoint occurs after the activity is executed.  
	 * @param String processPath The name of the process where you want to set a breakpoint.
	 * @param String activityName is the name of the activity where you want to set the breakpoint.
	 */
	public void setBreakPointAfter(String activityName, String processPath);

	/**
	 * Remove a breakpoint. 
	 * @param String activityName is the name of the activity where the breakpoint is set.
	 * @param String processPath containing the activity with the breakpoint you want to remove.
	 */
	public boolean removeBreakPointAfter(String activityName, String processPath);

	/**
	 * Remove all breakpoints. 
	 * @param String processPath containing the breakpoints you want to remove.
	 */
	public void removeBreakPointsAfter(String processPath);


	/**
	 * Set a conditional breakpoint.
	 * @param String activityName is the name of the activity where you want to set the breakpoint.
	 * @param String processPath is the full path of the process with the activity 
	 * @param String  expression is a valid PE expression, such as $input.count > 2. 
	 */
	public void setBreakConditionAfter(String activityName, String processPath, String expr );

	/**
	 * Get the expression associated with this conditional breakpoint or null if not set.
	 * @param String activityName is the name of the activity where you want to get the breakpoint.
	 * @param String processPath is the full path of the process with the activity 
	 */
	public String getBreakConditionAfter(String activityName, String processPath);





	/**
	 * Create a new process to run with specified path and name.
	 * This will not allow the jobs to proceed (see resume or step)
	 * @param String processPath is the full URL of the process that you want to create
	 * @param String jobName The name you used to track this job.
	 * @return long Handle for referencing the JobState associated with the new Process.
	 */
	public long createProcess(String processPath, String jobName) throws Exception;
	/**
	 * Resume the execution of the specified process.  This is used to resume jobs that are 
	 * currently suspended (paused).
	 * @param Integer jobId Handle for referencing the specific process.
	 */
	public void resume(long jobId) throws Exception;

	/**
	 * Execute the current activity for the specified process.  Note that is the activity would
	 * not complete execution in a normal execution (such as a JMS receiver waiting for a message),
	 * this will suspend the job until the activity completes.
	 * @param Integer jobId Handle for referencing the specific process. 
	 */
	public void step(long jobId) throws Exception;
	/**
	 * Execute one step from the selected trackId.
	 * @param Integer jobId Handle for referencing the specific process. 
	 */
	public void step(long jobId, int trackId) throws Exception;

	/**
	 * Step to the specified group activity.  
	 * @param Integer jobId Handle for referencing the specific process. 
	 */
	public void stepIn(long jobId, String activityPath) throws Exception;
	
	/**
	 * Step to the activity immediately following the current group activity exits.
	 * @param Integer jobId Handle for referencing the specific process. 
	 */
	public void stepOut(long jobId) throws Exception;

	/**
	 * Run the job until it reaches the specified activity.
	 */
	public void runTo(long jobId, String processPath, String activityPath) throws Exception;

	/**
	 * Pause the specified running process.
	 * @param Integer jobId Handle for referencing the specific process.
	 */
	public void pause(long jobId) throws Exception;


	
	/**
	 * Give the Process the specified process data to start execution.
	 * @param String xmlData The Process data to start the execution.
	 */
	public void setInputData(String processPath, String xmlData);
	

	/**
	 * Create connection to a remote engine
	 */
	public void connect(String dbURL, String[] options) throws Exception;

	/**
	 * Disconnect.
	 */
	public void disconnect() throws Exception;

	/**
	 * Create connection to a remote engine
	 * @param String host to connect to.
	 * @param String port The port to connect to.
	 */
	public void setEngineLocation(String host, int port, String processPath) throws Exception;


	/**
	 * Start Process manually
	 * @param String processPath The Process to start.
	 */
	public void start(String processPath) throws Exception;


	/**
	 * StopProcess manually
	 */
	public void stop() throws Exception;


	/**
	 * Return startup exceptions
	 * @return Exception[] of startup exceptions
	 */
	public Exception[] getStartupExceptions();

	/**
	 * Get Process input data. 
	 * @param String processPath
	 * @param boolean localOnly  use process data cached in debugClient (true) or fetch process data from remote engine (false)
	 * @return String process data in xml
	 */
	public String getInputData(String processPath, boolean localOnly) throws Exception; 

	/**
	 * Get java Class Name. 
	 * @param String processPath
	 * @param String activityPath
	 * @return String java class name
	 */
	public String getClassName(String processPath, String activityPath) throws Exception;

	/**
	 * Get JobState.
	 * @param long jobId Handle for referencing the specific process.
	 */
	public JobState getJobState(long jobId);


	/**
	 * Kill the specified job.
	 * @param long jobId Handle for referencing the specific process.
	 */
	public void killJob(long jobId) throws Exception;

	/**
	 * Are we stopped at a checkpoint start?
	 * @return TRUE if we've got a checkpoint start.
	 */
	public boolean isCheckPointStart();

	/**
	 * Lets callers check the engine before issuing job operations such as start, step or resume.
	 */
	public boolean isEngineRunning();
	
	/* Return attached process path */
	public String getCurrentProcessPath();

	/**
	 * Takes a process name, as opposed to the job ids used by the stepping methods.
	 */
	public boolean isProcessLoaded(String procName);

	/* Return warning about starting a debug session */
	public String getExpirationWarningMessage();

}
