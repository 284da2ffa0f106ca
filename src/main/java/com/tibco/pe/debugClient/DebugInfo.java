package com.tibco.pe.debugClient;

import com.tibco.pe.remoteDebug.RMIDebugClient;
import com.tibco.pe.remoteDebug.RMIDebugController;
import com.tibco.pe.remoteDebug.RMIJobPoolListener;
import com.tibco.pe.remoteDebug.RemoteJobPoolEvent;
import com.tibco.pe.remoteDebug.RemoteTrackData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * Debugger interface to the engine. Keeps the client-side state of jobs, processes
 * and activities, manages breakpoints and break conditions, and delivers job, process
 * and error events to the listener specified on construction.
 */
@SuppressWarnings({ "unchecked" })
public class DebugInfo implements DebugManager, RMIJobPoolListener {

	private DebugListener theListener; // owner of this class
	private int port;
	private String host;
	private String name; // agent name pass on to the engine
	private RMIDebugController debuggerEngine;
	private boolean recordMode = false;
	private boolean debugMode = true;
	private boolean viewMode = false;
	private JobStateRecorder recorder = null;		
	private HashMap inputs = new HashMap();

	private HashMap jobList = new HashMap();
	private HashMap allBreaks = new HashMap();
	private HashMap allConditions = new HashMap();
	private HashMap allBreaksAfter = new HashMap();
	private HashMap allConditionsAfter = new HashMap();
	private Exception[] startExceptions;
	private String currentProcessPath;
	private boolean checkPointStart = false;	
	private JobTable jobStateTable = new JobTable();
	
	/**
 	* Basic constructor which sets the listener but does not attempt to connect
	* @param theListener implements listeners for various interesting things that
	* happen in the run engine
 	*/
	public DebugInfo(DebugListener theListener) {
		this.theListener = theListener;
	}

	/** 
	 * @return true if run-time engine configured for recording job state
	 */
	public boolean isRecordMode() {
		return recordMode;
	}
	
	/**
	 * Gets a handle to the job state recorder
	 * @return recorder or null if not in use
	 */
	public JobStateRecorder getRecorder() {
		return recorder;
	}
	
	/**
	 * Obtains a list of breakpoints
	 * @param processPath the process to look for breakpoints in (eg /name/process)
	 * @return the list, or null if none
	 */
	public String[]  getBreakPoints(String processPath) {
		ArrayList breakPoints = (ArrayList)allBreaks.get(processPath);
		if (breakPoints == null) {
			return null;
		}

		// Returns a new array, so changes to it do not reach the stored list.
		return (String[]) breakPoints.toArray(new String[0]);
	}

	/**
	 * Sets a list of breakpoints
	 * @param breaks list of breakpoints, null to clear
	 * @param processPath the process to set breakpoints in (eg /name/process)
	 */
	public void setBreakPoints(String[] breaks, String processPath) {
		// An unknown path with null breaks creates no entry. A known path is cleared but keeps
		// its, possibly empty, list.
		ArrayList breakPoints = (ArrayList)allBreaks.get(processPath);
		if (breakPoints == null) {
			if (breaks != null) {
				// Copied into a new ArrayList because Arrays.asList is fixed-size and backed by
				// the caller's array. Later add and remove calls need a growable list that the
				// caller cannot alter.
				breakPoints = new ArrayList(Arrays.asList(breaks));
				allBreaks.put(processPath,breakPoints);
			}
		}
		else {
			breakPoints.clear();
			if ((breaks != null) && (breaks.length > 0)) {
				breakPoints.addAll(Arrays.asList(breaks));
			}
		}
	}

	public void setBreakPoint(String breakPoint, String processPath) {
		ArrayList breakPoints = (ArrayList)allBreaks.get(processPath);
		if (breakPoints == null) {
			breakPoints = new ArrayList();
			allBreaks.put(processPath,breakPoints);
		}		

		// Duplicates are kept. Adding the same point twice needs two removals before contains()
		// turns false.
		breakPoints.add(breakPoint);
	}
	
	public boolean removeBreakPoint(String breakPoint, String processPath) {
		ArrayList breakPoints = (ArrayList)allBreaks.get(processPath);
		if (breakPoints != null) {
			// Removes only the first matching occurrence. The list stays in allBreaks even when it
			// becomes empty.
			return breakPoints.remove(breakPoint);
		}

		if ((breakPoints != null) && (breakPoints.isEmpty())) {
			allBreaks.remove(processPath);
		}
		return false;
	}	

	public void removeBreakPoints(String processPath) {
		allBreaks.remove(processPath);
	}
	
	// Conditions are stored apart from the breakpoint lists. Removing breakpoints leaves their
	// conditions in place, so they apply again if the point is re-added.
	public void setBreakCondition(String breakCondition, String breakPoint, String processPath) {
		HashMap conditionStatements = (HashMap)allConditions.get(processPath);
		if (conditionStatements == null) {			
		    conditionStatements = new HashMap();
		    allConditions.put(processPath, conditionStatements);
		}
		
		conditionStatements.put(breakPoint, breakCondition);
	}
	
	public String getBreakCondition(String breakPoint, String processPath) {
		HashMap conditionStatements = (HashMap)allConditions.get(processPath);
		if (conditionStatements == null) {
		    return null;
		}
		
		return (String)conditionStatements.get(breakPoint);		
	}	
	
	public String[]  getBreakPointsAfter(String processPath) {
		ArrayList breakPoints = (ArrayList)allBreaksAfter.get(processPath);
		if (breakPoints == null) {
			return null;
		}

		return (String[]) breakPoints.toArray(new String[0]);
	}

	public void setBreakPointsAfter(String[] breaks, String processPath) {
		ArrayList breakPoints = (ArrayList)allBreaksAfter.get(processPath);
		if (breakPoints == null) {
			if (breaks != null) {
				// Same copy reason as in setBreakPoints: the list must be growable and independent
				// of the caller's array.
				breakPoints = new ArrayList(Arrays.asList(breaks));
				allBreaksAfter.put(processPath,breakPoints);
			}
		}
		else {
			breakPoints.clear();
			if ((breaks != null) && (breaks.length > 0)) {
				breakPoints.addAll(Arrays.asList(breaks));
			}
		}
	}

	public void setBreakPointAfter(String breakPoint, String processPath) {
		ArrayList breakPoints = (ArrayList)allBreaksAfter.get(processPath);
		if (breakPoints == null) {
			breakPoints = new ArrayList();
			allBreaksAfter.put(processPath,breakPoints);
		}		

		// Duplicates are kept, as with before-execution breakpoints.
		breakPoints.add(breakPoint);
	}
	
	public boolean removeBreakPointAfter(String breakPoint, String processPath) {
		ArrayList breakPoints = (ArrayList)allBreaksAfter.get(processPath);
		if (breakPoints != null) {
			return breakPoints.remove(breakPoint);
		}

		if ((breakPoints != null) && (breakPoints.isEmpty())) {
			allBreaksAfter.remove(processPath);
		}
		return false;
	}	

	public void removeBreakPointsAfter(String processPath) {
		allBreaksAfter.remove(processPath);
	}
	
	public void setBreakConditionAfter(String breakCondition, String breakPoint, String processPath) {
		HashMap conditionStatements = (HashMap)allConditionsAfter.get(processPath);
		if (conditionStatements == null) {			
		    conditionStatements = new HashMap();
		    allConditionsAfter.put(processPath, conditionStatements);
		}
		
		conditionStatements.put(breakPoint, breakCondition);
	}
	
	public String getBreakConditionAfter(String breakPoint, String processPath) {
		HashMap conditionStatements = (HashMap)allConditionsAfter.get(processPath);
		if (conditionStatements == null) {
		    return null;
		}
		
		return (String)conditionStatements.get(breakPoint);		
	}	
	
	/**
	 * Creates a new job based on the process definition.
	 * @throws Exception out of band exception from engine
	 * @return job id
	 */
	public long createProcess(String processDefName, String inputData) throws Exception{
		// Requires a prior connect. Otherwise debuggerEngine is null and this throws.
		return debuggerEngine.createProcess(processDefName, inputData);
	}

	/**
	 * Steps the job and resumes it in the engine.
	 * @param jobId job to step 
	 * @throws Exception if sending a message to the engine failed
	 */
	public void step(long jobId) throws Exception{
		// The local step mode is set before the engine resumes, so events from the resumed job see
		// it. An unknown jobId gives a null job state and throws before anything is sent.
		getJobState(jobId).step();
		debuggerEngine.resumeProcess(jobId);
	}
	
	/**
	 * Steps the job on a given track and resumes it in the engine.
	 * @param jobId job to step 
	 * @param trackId the track to step
	 * @throws Exception if sending a message to the engine failed
	 */
	public void step(long jobId, int trackId) throws Exception{
		getJobState(jobId).step(trackId);
		debuggerEngine.resumeProcess(jobId);
	}	

	/**
	 * Steps into the process called at the given call stack and resumes the job in the engine.
	 * @param jobId job to step 
	 * @throws Exception if sending a message to the engine failed 
	 */
	public void stepIn(long jobId, String callStack) throws Exception{
		getJobState(jobId).stepIn(callStack);
		debuggerEngine.resumeProcess(jobId);
	}

	/**
	 * Steps out of the current subprocess to the calling process and resumes the job in the engine.
	 * @param jobId job to step 
	 * @throws Exception if sending a message to the engine failed 
	 */
	public void stepOut(long jobId) throws Exception{
		getJobState(jobId).stepOut();
		debuggerEngine.resumeProcess(jobId);
	}
	
	/**
	 * Runs the job until the given activity is reached.
	 * 
	 * @param jobId job to step 
	 * @throws Exception if sending a message to the engine failed 
	 */
	public void runTo(long jobId, String processPath, String activityName) throws Exception{
		getJobState(jobId).runTo(processPath, activityName);
		debuggerEngine.resumeProcess(jobId);
	}

	/** 
	 * Pause a job, if it is known.
	 * @param jobId job to pause 
	 * @throws Exception from the engine
	 */
	public void pause(long jobId) throws Exception {
		// Only the local job state is changed. Nothing is sent to the engine here.
		JobState job = getJobState(jobId);
		if (job != null) {
			job.pause();
		}
	}
	/**
	 * Resume the job in the engine.
	 * @param jobId job to resume 
	 * @throws Exception if sending a message to the engine failed 
	 */
	public void resume(long jobId) throws Exception{
		debuggerEngine.resumeProcess(jobId);
	}
	
	/**
	 * Set the engine location.
	 * @param host valid ip address or host name containing the engine
	 * @param port connect port of the engine
	 * @param name the agent name of the engine to connect to
	 */
	public void setEngineLocation(String host, int port, String name) throws Exception{
		// Must be called before the first connect. getDebuggerEngine builds the client once and
		// later calls reuse it.
		this.host = host;
		this.port = port;
		this.name = name;
		debugMode = true;
	}

	/**
	 * Connect to the engine without startup arguments
	 */
	public void connect() throws Exception{
		getDebuggerEngine().connect(null);
		debuggerEngine.addJobPoolListener(this);
	}
	/**
	 * Connects to the engine with the given processes and arguments, picks up
	 * jobs already present in the engine and starts it.
	 * @param path the path containing the processes to load
	 * @param args array of command line settings
	 */
	public void connect(String path, String[] args) throws Exception{
		currentProcessPath = path;
		// Copied into a growable list because Arrays.asList cannot be appended to. args must not
		// be null.
		ArrayList list = new ArrayList(Arrays.asList(args));

		String engineDir = System.getProperty("user.home") + File.separatorChar + ".tibco";		
		list.add("-name");
		list.add(name);
		list.add("-Config.Primary.Partitions");
		list.add(path);
		list.add("-Engine.Dir");
		list.add(engineDir);
	
		// enable database support for process instance
		String database = System.getProperty("Engine.Database.Configuration");
		// The database options are added only when the system property is set.
		if (database != null) {
			list.add("-Engine.UseDatabase");
			list.add("true");
			list.add("-Engine.Database.Configuration");
			list.add(database);
		}
		
		args = (String[]) list.toArray(new String[0]);	
		
		getDebuggerEngine().connect(args);
		debuggerEngine.addJobPoolListener(this);

		// Jobs already in the engine are registered and paused before start, so they are held
		// rather than running unobserved.
		handleCheckPointStart(path);
		if (!viewMode)
			debuggerEngine.start();			
		// Read after start so the list reflects the startup just performed.
		startExceptions = debuggerEngine.getProcessStartupExceptions();		
	}

	// The client is created lazily and only once. The view-mode and recording system properties
	// are read at that moment only. View mode returns before record mode is set, so recording
	// stays off there.
	private RMIDebugController getDebuggerEngine()throws Exception {
		if (debuggerEngine == null) {
			// Boolean.getBoolean is true only when the system property is the string "true",
			// ignoring case.
			viewMode = Boolean.getBoolean("bw.jobViewer.enabled");
			if (viewMode) {
				String dir = System.getProperty("bw.jobViewer.dir");
				debuggerEngine = new ViewModeEngine(currentProcessPath, dir, name, theListener);
				return debuggerEngine;
			}

			debuggerEngine = new RMIDebugClient(host, port, name);
			recordMode = Boolean.parseBoolean(System.getProperty("bw.jobRecording.enabled", "false"));
			if (recordMode) {
				recorder = new JobStateRecorder(
						System.getProperty("bw.jobRecording.name"),
						System.getProperty("bw.jobRecording.dir")
				);
			}
		}
		return debuggerEngine;
	}
	
    /**
     * Disconnection from the engine
     * @throws Exception from the engine
     */
    public void disconnect() throws Exception {
	    if (debuggerEngine != null) {       
	        debuggerEngine.disconnect();
	    }
	}
	
	/**
	 * Creates and resumes a job for the process, if it has a start activity
	 * @param processPath the name of the process, or null for the current process
	 * @throws Exception if the engine is not started or a call to it failed
	 */
	public void start(String processPath) throws Exception {
		if (debuggerEngine == null) {
			throw new Exception("Engine not started");
		}
		
		if (processPath == null) {
			processPath = currentProcessPath;
		}
		String startName = debuggerEngine.getProcessStartActivity(processPath);
		// An empty start activity name means the process cannot be started, and nothing happens.
		if (!startName.equals("")) {
			// Input is looked up only for processes that take input. Otherwise the job is created
			// with null data.
			String data = null;
			if (debuggerEngine.processHasInput(processPath)) {
				data = getInputData(processPath, true);				
			}
			long id = createProcess(processPath, data);
			debuggerEngine.resumeProcess(id);
		} 
	}
	
	/**
	 * Whether the process has already been loaded
	 * @param processPath the name of the current process
	 */

	public boolean isProcessLoaded(String processPath) {
		// A null current path means every process counts as loaded.
		if (currentProcessPath == null) {
			return true;
		}
		
		// A comma-separated list is matched token by token, without trimming. "a,b" matches "b",
		// but "a, b" does not.
		if (currentProcessPath.indexOf(",") != -1) {
			StringTokenizer token = new StringTokenizer(currentProcessPath, ",");
			while (token.hasMoreElements()) {
				String temp = token.nextToken();
				if (temp.equals(processPath)) {
					return true;
				}
			}	
		}
		else if (currentProcessPath.equals(processPath)) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Always returns null, which implies no warning message.
	 */
	public String getExpirationWarningMessage() {
		return null;
	}
	
	/**
	 * Destroys the engine and clears the job list
	 * @throws Exception from the engine
	 */
	public synchronized void stop() throws Exception{	
		stopEngine();
	}
	
	/**
	 * Kills a job, as best as possible.
	 * @param jobId the job that is dying
	 * @throws Exception from the engine
	 */
	public void killJob(long jobId)  throws Exception{
		if (debuggerEngine != null) {
			debuggerEngine.killJob(jobId);
		}
	}

	/**
	 * Exceptions that were thrown during startup.
	 * @return null for no exceptions
	 */
	public Exception[] getStartupExceptions(){
		return startExceptions;
	}

	/**
	 * @param processPath the name of the process
	 * @param init unused
	 * @exception Exception with details of failure
	 * @return the current input data as xml
	 */
	public String getInputData(String processPath, boolean init) throws Exception {
		// The init flag is ignored. The result is the last value set for the path, or null.
		return (String) inputs.get(processPath);
	}	

	/**
	 * Sets input data
	 * @param processPath the name of the process
	 * @param data the input data as xml
	 */
	
	public void setInputData(String processPath, String data) {
		inputs.put(processPath, data);
	}	

    public String getClassName(String processPath, String activityName) throws Exception {                      
    	
    	return debuggerEngine.getActivityClassName(processPath, activityName);        	 				    	 
    }	

    public String getStartActivityName(String processPath) throws Exception {
    	return debuggerEngine.getProcessStartActivity(processPath);
    }
    
	public JobState getJobState(long jobId) {
		return jobStateTable.getJobState(jobId);
	}

	public String getCurrentProcessPath() {
		return currentProcessPath;
	}
	
	public boolean isCheckPointStart() {
		return checkPointStart;
	}
	public boolean isEngineRunning() {
		return debuggerEngine != null;
	}
	// Returns true whenever the engine supplies an id array, even an empty one. checkPointStart
	// becomes true only if at least one job was described successfully.
	boolean handleCheckPointStart(String processPath) throws Exception {
		long[] ids = null;

		JobState jobState = null;
		if (debuggerEngine != null) {
			ids = debuggerEngine.getJobIds();	
		}
		checkPointStart = false;
		if (ids != null) {
			for (int i=0; i<ids.length; i++) {
				try {				
					RemoteJobPoolEvent jpe = 
					    debuggerEngine.describeJob(ids[i]);
					jobAdded(jpe);
					jobState = getJobState(jpe.getJid());
					if (jobState != null) {
						jobState.pause();
					}
					checkPointStart = true;
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
			return true;
		}
		return false;
	}
	
	// -------- internal methods -----------
	
	/**
	 * Return true if activityName exists in the breakpoint list, and its condition,
	 * if any, is satisfied or could not be evaluated
	 */
	protected boolean isAtBreakPoint(boolean beforeExecution, 
		String shortActivityName, 
		String processPath, 
		long jobId,
		ProcessState processState) {

		ArrayList breakPoints;		
		
		// Before- and after-execution breakpoints and conditions are kept in separate maps.
		if (beforeExecution) {
			breakPoints = (ArrayList)allBreaks.get(processPath);
		} 
		else {
			breakPoints = (ArrayList)allBreaksAfter.get(processPath);
		}

		if (breakPoints == null) {
			return false;
		}

		// Breakpoints are matched by short activity name within the given process path.
		if (breakPoints.contains(shortActivityName)) {
			String breakCondition = null;
			if (beforeExecution) {
				breakCondition = getBreakCondition(shortActivityName, processPath);				
			}
			else {
				breakCondition = getBreakConditionAfter(shortActivityName, processPath);				
			}
			
			// A null or empty condition makes the breakpoint unconditional.
			if (breakCondition != null && breakCondition.length() > 0) {
				try {
					if (!debuggerEngine.isConditionTrue(jobId, breakCondition, processPath)) {
						return false;
					}
				} catch (Exception e) {
					// An evaluation failure is reported to the listener and still stops the job,
					// so a bad condition cannot make a breakpoint silently pass.
					reportBreakConditionError(e, processState);
					return true;
				}
			}
			
			return true;
		}

		return false;
	}
	private void reportBreakConditionError(Exception ex, ProcessState processState) {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(os);
		ps.println("Error evaluating break condition");
		ex.printStackTrace(ps);
		String errMsg = os.toString();
		String error = DebugUtils.filterForDisplay(errMsg);
		// Sent with no exception object and type 0. The stack trace is already in the message
		// text.
		sendError(processState, null, error, DebugListener.NORMAL_EROR);
	}
	


	// -------- callback methods from job listener interface -----------
	
	public void stateChanged(RemoteJobPoolEvent jpe) {
	}
	
	/**
	 * Method callback on creation of a job. The job state is created, a job listener
	 * is registered and the job's existing tracks are processed.
	 * @param jobPoolEvent event describing the created event for a job
	 */
	public void jobAdded(RemoteJobPoolEvent jobPoolEvent) {
		try {
			if (debuggerEngine != null) {

                // The job state is registered before the job listener is added, so events from the
                // engine find an existing entry.
                JobState jobState = jobStateTable.addEntry(jobPoolEvent, debuggerEngine);   
                DebugJobListener jobHandler = new DebugJobListener(this, jobPoolEvent.jid, jobState);
                // New handlers start inactive.
                jobHandler.setActive(false);
                synchronized (jobList) { jobList.put(new Long(jobPoolEvent.jid), jobHandler); }
                debuggerEngine.addJobListener(jobPoolEvent.jid, jobHandler);	
                
                RemoteTrackData[] tracks = jobPoolEvent.getTracks();                
                if (tracks != null) {                	
                	for (int i=0; i<tracks.length; i++)  {
                		// Only leaf tracks, which no other track names as parent, are processed
                		// here. processTrack builds their parents first by recursion.
                		if (!isParent(tracks[i].id, tracks)) {
                			processTrack(tracks[i].id, tracks, jobState);
                		}                		
                	}
                }
                
			    if (theListener != null) { 
					// Every listener callback synchronizes on the same listener object, so calls
					// from different engine threads never interleave.
					synchronized (theListener) {
					    theListener.jobAdded(jobState, jobPoolEvent.workflow);
					}
				}		    
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private boolean isParent(int trackID, RemoteTrackData[] tracks) {
		for (int i=0; i<tracks.length; i++) {
			if (tracks[i].parentId == trackID) {
				return true;
			}
		}
		
		return false;
	}
	
	private String getChildProcessName(int parentID, RemoteTrackData[] tracks) {
		for (int i=0; i<tracks.length; i++) {
			if (tracks[i].parentId == parentID) {
				return tracks[i].workflow;
			}
		}
		
		return null;
	}
	
	private void processTrack(int trackID, RemoteTrackData[] tracks, JobState jobState) {
		RemoteTrackData track = null;
		for (int i=0; i<tracks.length; i++) {
			if (tracks[i].id == trackID) {
				track = tracks[i];
				break;
			}
		}
		
		// A missing track id is treated as inconsistent event data and aborts jobAdded, whose
		// catch prints it.
		if(track == null) {
			throw new RuntimeException("track id not found: " + trackID);
		}
		ProcessState processState = jobState.getProcessState(track.getFullTaskName());
		if (processState == null) {
			// A parentId of -1 marks a root track. Otherwise the parent's process state is built
			// first, so the call stack exists before the child process state is created.
			if (track.parentId > -1) {
				processTrack(track.parentId, tracks, jobState);
			}
			processState = jobState.createProcessState(
				DebugUtils.getCallStack(track.getFullTaskName()), jobState.getJobId(), track.workflow
			);
		}
		
		// Looked up by destination task name but created by full task name.
		ActivityState activityState = processState.getActivityState(track.transitionDestTaskName);
		if (activityState == null) {
			activityState = processState.getOrCreateActivityState(track.getFullTaskName());			
			activityState.setProcessDefName(jobState.getProcessDefName());
			activityState.setTrackId(trackID);
			// A track that is another track's parent is active, because its activity is still in
			// the call stack.
			if (isParent(trackID, tracks)) {
				activityState.setActive(true);
			}
			if (track.parentId > -1) {
				activityState.setCalledProcessDefName(processState.getProcessDefName());
			}
			
			processState.setCurrentActivity(activityState);
			processState.addTrack(trackID,activityState);
			processState.updateTracks();
			
			if (DebugUtils.isGroupActivity(processState.getPDName(), track.getFullTaskName())) {
				String groupActivityName = DebugUtils.getGroupKey(track.transitionDestTaskName);
				// Drops the last character of the key returned by getGroupKey, so a 5-character
				// key becomes its first 4 characters.
				groupActivityName = groupActivityName.substring(0, groupActivityName.length() - 1);
				ActivityState groupState = processState.getOrCreateActivityState(groupActivityName);
				groupState.setProcessDefName(jobState.getProcessDefName());
				if (track.parentId > -1) {					
					groupState.setCalledProcessDefName(processState.getProcessDefName());
				}
				groupState.setActive(true);
			}		
		}
	}

	/**
	 * Method callback on removal of a job. The job state is removed and the listener
	 * is notified. In record mode the state is saved or deleted according to the outcome.
	 * @param jobPoolEvent event describing the removed event for a job
	 */
	public void jobRemoved(RemoteJobPoolEvent jobPoolEvent) {
		JobState jobState = jobStateTable.removeEntry(jobPoolEvent);
		if (jobState != null) {
			// Completion fields are set before the listener is told the job ended.
			jobState.setErrorExit(jobPoolEvent.isErrorExit());
			jobState.setCompleted(true);
			if (theListener != null) {
			    synchronized (theListener) {
					theListener.jobEnded(jobState, jobPoolEvent.workflow);
			    }
			}
			if (recordMode) {
				// keep recordings of failed jobs only
				try {
				    // recorder is always non-null here, because it is created whenever recordMode
				    // is set to true.
				    if (jobPoolEvent.isErrorExit()) {
				    	recorder.save(jobState);
				    } 
				    else {
				        recorder.delete(jobState);
				    }
				}
				catch (Exception e) {
					System.out.println("unable to save " + jobState.getJobId());
					e.printStackTrace();
				}				
			}
		}
		// Removed even when no job state was found, so the handler map cannot keep entries for
		// ended jobs.
		synchronized (jobList) { jobList.remove(new Long(jobPoolEvent.jid)); } // clear up overall status
		
	}

	/**
	 * Notifies the listener that the process state has been updated
	 * @param processState the process state to send to the listeners
	 */
	protected void sendProcessUpdated(ProcessState processState) {
	    if (theListener != null) {
			synchronized (theListener) {
			    theListener.processUpdated(processState);
			}
		}
	}
	
	/**
	 * Sends details about errors that occurred during the lifetime of the job.  
	 * @param processState current proces state
	 * @param ex exception that caused the error or null if not generated by code
	 * @param msg description of the error
	 * @param type error type, see constants in DebugListener
	 */
	public void sendError(ProcessState processState, Exception ex, String msg, int type) {
		if (theListener != null) {
		    synchronized (theListener) {
			    theListener.errorOccurred(processState, ex, msg, type);
			}
		}
	}
	
	/**
	 * Notifies the listener that the job is suspended
	 * @param jobState state of the suspended job
	 */
	public void sendJobSuspended(JobState jobState) {
		if (theListener != null) {
		    synchronized (theListener) {
			    theListener.jobSuspended(jobState);
			}
		}
	}
	
	protected boolean debug() {
		return true;
	}
	
	protected void debug(String s) {
		// debug() always returns true, so every message is printed.
		if (debug()) {
			System.out.println(s);
		}
	}
	
	/**
	 * Destroys the engine and clears the job list
	 * @throws Exception if the stop cannot be performed
	 */
	private void stopEngine() throws Exception{
		if (debuggerEngine != null) {
		    debuggerEngine.destroy();
		}
		// Clearing the field makes the next connect build a new client and re-read the system
		// properties. Breakpoints, inputs and the job state table are kept.
		debuggerEngine = null;	
        synchronized (jobList) { jobList.clear(); } // clear up overall status
	}


}
