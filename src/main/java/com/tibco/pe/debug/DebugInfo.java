/*
 * Keeps debugger state for a process engine and connects a debugging client to a DebugController.
 * Breakpoints for before and after an activity runs, their condition expressions and start inputs
 * are stored in maps keyed by process path, and step, run-to, pause and kill requests are
 * forwarded to the engine. The engine is either built lazily by getDebuggerEngine (through connect
 * or initEngine) or injected by setEngine for record mode, and this object registers as its
 * job-pool listener. That lets jobAdded and jobRemoved keep jobStateTable and jobList in step with
 * engine jobs and relay them to the DebugListener. Stepping methods change a JobState first and
 * then resume the job, so an engine and a known job id must exist before they are called.
 */
package com.tibco.pe.debug;

import com.tibco.infra.repository.InstanceInfo;
import com.tibco.objectrepo.ObjectRepoException;
import com.tibco.objectrepo.object.ObjectProvider;
import com.tibco.objectrepo.vfile.VFileFactory;
import com.tibco.pe.PEMain;
import com.tibco.pe.core.DebugController;
import com.tibco.pe.core.JobPoolEvent;
import com.tibco.pe.core.JobPoolListener;
import com.tibco.pe.core.TrackData;
import com.tibco.pe.util.EngineProperties;
import com.tibco.xml.datamodel.XiNode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Acts both as the client-facing DebugManager and as the engine's JobPoolListener, so commands and
 * job events meet in one object; every call on theListener is synchronized on it so notifications
 * from different callers are serialized.
 */
public class DebugInfo implements DebugManager, JobPoolListener {

  //ability to record
  private boolean recordMode = false;

  //ability to debug
  private boolean debugMode = true;

  //ability to view post mortem information
  private boolean viewMode = false;

  /**
   * Null until setEngine creates it; only used while recordMode is true, which setEngine sets in
   * the same call.
   */
  private JobStateRecorder recorder = null;

  /**
   * Process path to the XiNode used as start input; filled by setInputData and read by start
   * through getInputData.
   */
  private HashMap inputs = new HashMap();

  /**
   * Job id (as Long) to the DebugJobListener registered for that job; jobAdded, jobRemoved and
   * stopEngine all synchronize on this map before touching it.
   */
  private HashMap jobList = new HashMap();
  /**
   * Process path to an ArrayList of short activity names where execution breaks before the
   * activity runs.
   */
  private HashMap allBreaks = new HashMap();
  /**
   * Process path to a map from activity name to condition expression; a missing or empty condition
   * makes the breakpoint unconditional.
   */
  private HashMap allConditions = new HashMap();

  /**
   * Same layout as allBreaks and allConditions, consulted when the break is after the activity
   * runs.
   */
  private HashMap allBreaksAfter = new HashMap();
  private HashMap allConditionsAfter = new HashMap();

  private VFileFactory vFileFactory;
  private ObjectProvider objectProvider;

  /**
   * Captured from the engine in initEngine; null until then.
   */
  private Exception[] startExceptions;
  /**
   * Set by initEngine and may hold a comma-separated list; start falls back to it for a null path
   * and isProcessLoaded matches against it.
   */
  private String currentProcessPath;
  /**
   * Becomes true only when handleCheckPointStart described at least one existing job without an
   * exception.
   */
  private boolean checkPointStart = false;


  public boolean isRecordMode() {
    return recordMode;
  }

  public JobStateRecorder getRecorder() {
    return recorder;
  }

  /**
   * One JobState per job id, added in jobAdded and removed in jobRemoved.
   */
  private JobTable jobStateTable = new JobTable();

  /**
   * Null means no engine; isEngineRunning, killJob and start test for this.
   */
  private DebugController debuggerEngine;

  public DebugInfo(DebugListener theListener) {
    this.theListener = theListener;
  }

  /**
   * May be null; every notifying method checks it before use.
   */
  private DebugListener theListener;

  /**
   * Returns a new array; null when the path never had a list, but an empty array once
   * setBreakPoints has cleared an existing list.
   */
  public String[] getBreakPoints(String processPath) {
    ArrayList breakPoints = (ArrayList)allBreaks.get(processPath);
    if (breakPoints == null) {
      return null;
    }
    return (String[])breakPoints.toArray(new String[0]);
  }

  /**
   * Replaces the whole list. For a path with no list, null breaks leave no entry; for an existing
   * list, null or empty breaks clear it in place so the key stays. The array is copied into a new
   * ArrayList, so later edits do not write through to the caller's array.
   */
  public void setBreakPoints(String[] breaks, String processPath) {
    ArrayList breakPoints = (ArrayList)allBreaks.get(processPath);
    if (breakPoints == null) {
      if (breaks != null) {
        breakPoints = new ArrayList(Arrays.asList(breaks));
        allBreaks.put(processPath, breakPoints);
      }
    }
    else {
      breakPoints.clear();
      if (breaks != null && breaks.length > 0) {
        breakPoints.addAll(Arrays.asList(breaks));
      }
    }
  }

  /**
   * Appends without a duplicate check; a name added twice needs two removals, because
   * ArrayList.remove drops only the first match.
   */
  public void setBreakPoint(String breakPoint, String processPath) {
    ArrayList breakPoints = (ArrayList)allBreaks.get(processPath);
    if (breakPoints == null) {
      breakPoints = new ArrayList();
      allBreaks.put(processPath, breakPoints);
    }
    breakPoints.add(breakPoint);
  }

  /**
   * Returns whether a matching entry was removed; false when the path has no list at all.
   */
  public boolean removeBreakPoint(String breakPoint, String processPath) {
    ArrayList breakPoints = (ArrayList)allBreaks.get(processPath);
    if (breakPoints != null) {
      return breakPoints.remove(breakPoint);
    }
    if (breakPoints != null && breakPoints.isEmpty()) {
      allBreaks.remove(processPath);
    }
    return false;
  }

  /**
   * Drops only the breakpoint list; conditions in allConditions for the path are kept.
   */
  public void removeBreakPoints(String processPath) {
    allBreaks.remove(processPath);
  }

  /**
   * Holds one condition per activity, so a later call overwrites the earlier one; it is stored
   * even when no breakpoint exists and is only consulted once the activity is in the breakpoint
   * list.
   */
  public void setBreakCondition(String breakCondition, String breakPoint, String processPath) {
    HashMap conditionStatements = (HashMap)allConditions.get(processPath);
    if (conditionStatements == null) {
      conditionStatements = new HashMap();
      allConditions.put(processPath, conditionStatements);
    }
    conditionStatements.put(breakPoint, breakCondition);
  }

  /**
   * Null when the path or activity has no condition, which isAtBreakPoint treats as an
   * unconditional break.
   */
  public String getBreakCondition(String breakPoint, String processPath) {
    HashMap conditionStatements = (HashMap)allConditions.get(processPath);
    if (conditionStatements == null) {
      return null;
    }
    return (String)conditionStatements.get(breakPoint);
  }

    /**
     * Mirror of getBreakPoints over allBreaksAfter, the list isAtBreakPoint reads when
     * beforeExecution is false.
     */
    public String[] getBreakPointsAfter(String processPath) {
        ArrayList breakPoints = (ArrayList)allBreaksAfter.get(processPath);
        if (breakPoints == null) {
            return null;
        }
        return (String[])breakPoints.toArray(new String[0]);
    }

    /**
     * Same replace-in-place rules as setBreakPoints, applied to the after-execution list.
     */
    public void setBreakPointsAfter(String[] breaks, String processPath) {
        ArrayList breakPoints = (ArrayList)allBreaksAfter.get(processPath);
        if (breakPoints == null) {
            if (breaks != null) {
                breakPoints = new ArrayList(Arrays.asList(breaks));
                allBreaksAfter.put(processPath, breakPoints);
            }
        }
        else {
            breakPoints.clear();
            if (breaks != null && breaks.length > 0) {
                breakPoints.addAll(Arrays.asList(breaks));
            }
        }
    }

    /**
     * Appends without a duplicate check, like setBreakPoint.
     */
    public void setBreakPointAfter(String breakPoint, String processPath) {
        ArrayList breakPoints = (ArrayList)allBreaksAfter.get(processPath);
        if (breakPoints == null) {
            breakPoints = new ArrayList();
            allBreaksAfter.put(processPath, breakPoints);
        }
        breakPoints.add(breakPoint);
    }

    /**
     * Removes the first matching after-execution entry and reports whether one was found.
     */
    public boolean removeBreakPointAfter(String breakPoint, String processPath) {
        ArrayList breakPoints = (ArrayList)allBreaksAfter.get(processPath);
        if (breakPoints != null) {
            return breakPoints.remove(breakPoint);
        }
        if (breakPoints != null && breakPoints.isEmpty()) {
            allBreaksAfter.remove(processPath);
        }
        return false;
    }

    public void removeBreakPointsAfter(String processPath) {
        allBreaksAfter.remove(processPath);
    }

    /**
     * Stores or overwrites the condition checked when breaking after the activity.
     */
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
   * Returns the engine's id for the new job; debuggerEngine is dereferenced directly, so an engine
   * must exist.
   */
  public long createProcess(String processDefName, XiNode inputData)throws Exception {
    return debuggerEngine.createProcess(processDefName, inputData);
  }

  /**
   * The JobState is marked first and the job resumed second, so the step marker is in place before
   * the job runs on; an unknown job id makes getJobState return null and this call fails.
   */
  public void step(long jobId) throws Exception {
    getJobState(jobId).step();
    debuggerEngine.resumeProcess(jobId);
  }

  /**
   * Same order as step, passing the track id to JobState.step.
   */
  public void step(long jobId, int trackId)throws Exception {
    getJobState(jobId).step(trackId);
    debuggerEngine.resumeProcess(jobId);
  }

  /**
   * Hands the call stack to the JobState before resuming, as in step.
   */
  public void stepIn(long jobId, String callStack) throws Exception {
    getJobState(jobId).stepIn(callStack);
    debuggerEngine.resumeProcess(jobId);
  }

  public void stepOut(long jobId) throws Exception {
    getJobState(jobId).stepOut();
    debuggerEngine.resumeProcess(jobId);
  }

  /**
   * Records the target process and activity on the JobState, then resumes so the job runs until it
   * reaches them.
   */
  public void runTo(long jobId, String processPath, String activityName) throws Exception {
    getJobState(jobId).runTo(processPath, activityName);
    debuggerEngine.resumeProcess(jobId);
  }

  /**
   * Only marks the JobState and does not call the engine; unlike the stepping methods, an unknown
   * job id is ignored.
   */
  public void pause(long jobId) throws Exception {
    JobState job = getJobState(jobId);
    if (job != null)
      job.pause();
  }

  /**
   * Resumes without changing the JobState, so any stepping or pause marker already set stays in
   * effect.
   */
  public void resume(long jobId) throws Exception {
    debuggerEngine.resumeProcess(jobId);
  }

  /**
   * Stores the factory and builds the engine if none exists; path is handed to getDebuggerEngine
   * as the load list.
   */
  public void connect(VFileFactory vFileFactory, ObjectProvider objectProvider, String path, ClassLoader classLoader) throws Exception {
    this.vFileFactory = vFileFactory;
    getDebuggerEngine(path, classLoader);
  }

  public void disconnect() throws Exception {
    stopEngine();
  }

  /**
   * Builds the engine if needed, otherwise reuses the existing one, so path only affects which
   * processes load when a new engine is created; startup exceptions are kept for
   * getStartupExceptions.
   */
  public void initEngine(VFileFactory vFileFactory, ObjectProvider objectProvider, String path, ClassLoader classLoader) throws Exception{
    this.vFileFactory = vFileFactory;
    debugMode=true;
    currentProcessPath=path;
    startExceptions=getDebuggerEngine(path, classLoader).getProcessStartupExceptions();
  }

  /**
   * Adopts an engine built elsewhere and switches to record mode; unlike getDebuggerEngine it
   * neither picks up existing jobs nor starts the engine.
   */
  public void setEngine(DebugController engine, String engineName, String dirName) throws Exception {

    debuggerEngine = engine;

    recordMode = true;
    debugMode = false;

    recorder = new JobStateRecorder(engineName, dirName);

    debuggerEngine.addJobPoolListener(this);
  }

  /**
   * A null path falls back to currentProcessPath. An empty start activity name creates no job, and
   * input is looked up only when the process declares one, so it may still be null if setInputData
   * was never called.
   */
  public void start(String processPath)throws Exception {
    if (debuggerEngine == null) {
      throw new Exception("Engine not started");
    } else {
      if(processPath==null){
        processPath=currentProcessPath;
      }
      String startName = debuggerEngine.getProcessStartActivity(processPath);
      if(!startName.equals("")) {
        XiNode data = null;
        if (debuggerEngine.processHasInput(processPath)) {
          data = getInputData(processPath, true);
        }
        long id = createProcess(processPath, data);
        debuggerEngine.resumeProcess(id);
      }
    }
  }

  /**
   * A null currentProcessPath means no restriction, so every path counts as loaded. Tokens are
   * compared whole and untrimmed: with "a,b", "b" matches, while with "a,bc" or "a, b", "b" does
   * not.
   */
  public boolean isProcessLoaded(String processPath){
   if(currentProcessPath==null)
     return true;
   // the loaded path may be a comma separated list of processes
   if(currentProcessPath.indexOf(",") != -1){
     StringTokenizer token = new StringTokenizer(currentProcessPath, ",");
     while(token.hasMoreElements()){
       String temp = token.nextToken();
       if(temp.equals(processPath)){
         return true;
       }
     }
   }
   else if(currentProcessPath.equals(processPath)){
     return true;
   }
   return false;
  }


  /**
   * Null unless the engine is a PEMain, the only type that provides the expiration message here.
   */
  public String getExpirationWarningMessage(){

    if(debuggerEngine instanceof PEMain){
      return ((PEMain)debuggerEngine).getExpirationMessage();//return the expiration message from the engine
    }
    return null;
  }

  public synchronized void stop() throws Exception {
    stopEngine();

  }

  /**
   * Does nothing when no engine is present.
   */
  public void killJob(long jobId) throws Exception {
    if(debuggerEngine != null)
      debuggerEngine.killJob(jobId);
  }

  public Exception[] getStartupExceptions(){
    return startExceptions;
  }

  /**
   * Returns the node stored by setInputData, or null when none was set.
   */
  public XiNode getInputData(String processPath, boolean init) throws Exception {
    return (XiNode)inputs.get(processPath);
  }

  public String getClassName(String processPath, String activityName) throws Exception {
    return debuggerEngine.getActivityClassName(processPath, activityName);
  }

  public String getStartActivityName(String processPath) throws Exception{
    return debuggerEngine.getProcessStartActivity(processPath);
  }

    /**
     * Null for a job id not in the table.
     */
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
        return (debuggerEngine != null);
    }


    /**
     * Called before the engine starts, so it picks up jobs the engine already reports. Each is
     * registered through jobAdded and then paused. A failure on one job is printed and the rest
     * still run. It returns true whenever the engine returned an id array, even an empty one, so
     * the result and checkPointStart can differ.
     */
    boolean handleCheckPointStart(String processPath) {
      long[] ids=null;
      JobState jobState=null;
      if(debuggerEngine!=null){
        ids=debuggerEngine.getJobIds();
      }
      checkPointStart=false;
      if(ids!=null){
        for(int i=0; i<ids.length; i++) {
          try{
            JobPoolEvent je=debuggerEngine.describeJob(ids[i]);
            jobAdded(je);
            jobState=getJobState(je.getJid());
            if(jobState!=null) {
              jobState.pause();
            }
            checkPointStart=true;
          }catch(Exception e){
            e.printStackTrace();
          }
        }
        return true;
      }
      return false;
    }

    /**
     * Builds the engine's command-line style arguments and connects. With
     * Engine.Database.Configuration set to "db.cfg", the arguments gain "-Engine.UseDatabase true
     * -Engine.Database.Configuration db.cfg". User arguments split on spaces go last, so "-x 1"
     * adds "-x" and "-1"-style separate entries "-x" and "1".
     */
    private void connect(DebugController engine,VFileFactory vFileFactory, ObjectProvider objectProvider, String path) throws Exception {
    InstanceInfo info = vFileFactory.getInstanceInfo();
    String engineDir=System.getProperty("user.home")+File.separatorChar+".tibco";

    String args[] = {
      "-name", info.getName(),
      "-Config.Primary.Partitions", path,
      "-Engine.Dir", engineDir,
      "-EnableMemorySavingMode", "false"
    };

    //add the ability to use the database
    String database = System.getProperty("Engine.Database.Configuration");
    if (database != null) {
      ArrayList list = new ArrayList (Arrays.asList (args));
      list.add ("-Engine.UseDatabase");
      list.add ("true");
      list.add ("-Engine.Database.Configuration");
      list.add (database);
      args = (String[])list.toArray (new String[0]);

    }


    String userArgs = System.getProperty ("testEngine.User.Args");
    if (userArgs != null) {
      System.out.println("user args = " + userArgs);
      ArrayList list = new ArrayList (Arrays.asList (args));
      String[] moreArgs = EngineProperties.parseToStrArray(userArgs, " ");
      list.addAll (Arrays.asList(moreArgs));
      args = (String[])list.toArray (new String[0]);
    }

    engine.connect(args);
  }

  /**
   * Picks the before or after list and condition map by beforeExecution. A listed activity with an
   * empty or missing condition always breaks; otherwise the engine evaluates the condition for
   * this job. If evaluation throws, the error is reported and the breakpoint still counts as hit.
   */
  protected boolean isAtBreakPoint(boolean beforeExecution, String shortActivityName, String processPath, long jobId, ProcessState processState) {
        ArrayList breakPoints;
        if (beforeExecution) {
            breakPoints = (ArrayList)allBreaks.get(processPath);
        }
        else {
            breakPoints = (ArrayList)allBreaksAfter.get(processPath);
        }

    if (breakPoints == null) {
      return false;
    }
    if (breakPoints.contains(shortActivityName)) {
            String breakCondition;
            if (beforeExecution) {
                breakCondition = getBreakCondition(shortActivityName, processPath);
            }
            else {
                breakCondition = getBreakConditionAfter(shortActivityName, processPath);
            }

      if (breakCondition != null && breakCondition.length() > 0) {
        try {
          if (!debuggerEngine.isConditionTrue(jobId, breakCondition, processPath)) {
            return false;
          }
          return true;
        }
        catch (Exception e) {
          reportBreakConditionError(e, processState);
          return true;
        }
      }
      else {
        return true;
      }
    }
    else {
      return false;
    }
  }

  /**
   * Captures the message and stack trace as text, passes it through DebugUtils.filterForDisplay
   * and sends it as a NORMAL_EROR with a null exception.
   */
  private void reportBreakConditionError(Exception ex, ProcessState processState) {
    ByteArrayOutputStream os = new ByteArrayOutputStream();
    PrintStream ps = new PrintStream (os);
    ps.println("Error evaluating break condition");
    ex.printStackTrace(ps);
    String errMsg = os.toString();
    String error = DebugUtils.filterForDisplay(errMsg);
    sendError(processState, null, error, DebugListener.NORMAL_EROR);
  }

  public void setInputData(String processPath, XiNode data) {
    inputs.put(processPath, data);
  }

  /**
   * State changes are ignored; jobs are tracked only through jobAdded and jobRemoved.
   */
  public void stateChanged(JobPoolEvent e) {
  }

  /**
   * Skipped when no engine exists. Any exception, including a missing track from processTrack, is
   * printed rather than propagated.
   */
  public void jobAdded(JobPoolEvent event) {


    try {
        if (debuggerEngine != null) {

          JobState jobState = jobStateTable.addEntry(event, debuggerEngine);
          // The listener starts inactive.
          DebugJobListener jobHandler = new DebugJobListener(this, event.jid, jobState);
          jobHandler.setActive(false);

          synchronized (jobList) {
            jobList.put(new Long(event.jid), jobHandler);
          }
          debuggerEngine.addJobListener(event.jid, jobHandler);

          TrackData[] tracks = event.getTracks();
          if (tracks != null) {
            for (int i = 0; i < tracks.length; i++) {
              // Only leaf tracks (those no other track names as parent) start the walk, since
              // processTrack recurses up to parents. With track 0 (parent -1) and track 1 (parent
              // 0), only track 1 is processed and it builds track 0's state first.
              if (!isParent(tracks[i].id, tracks)) {
                processTrack(tracks[i].id, tracks, jobState);
              }
            }
          }

          if (theListener != null) {
            synchronized (theListener) {
              theListener.jobAdded(jobState, event.workflow);
            }
          }
        }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Linear scan, so building a job's tracks costs work quadratic in the track count.
   */
  private boolean isParent(int trackID, TrackData[] tracks) {

    for (int i=0; i<tracks.length; i++)
      if (tracks[i].parentId == trackID)
        return true;

    return false;
  }

  /**
   * Returns the workflow of the first track whose parent is parentID, or null if none.
   */
  private String getChildProcessName(int parentID, TrackData[] tracks) {

    for (int i=0; i<tracks.length; i++)
      if (tracks[i].parentId == parentID)
        return tracks[i].workflow;

    return null;
  }

  /**
   * Throws a RuntimeException when the id is absent.
   */
  private void processTrack(int trackID, TrackData[] tracks, JobState jobState) {

    TrackData track = null;
    for (int i=0; i<tracks.length; i++) {
      if (tracks[i].id == trackID) {
        track = tracks[i];
        break;
      }
    }

    if (track == null)
      throw new RuntimeException("track id not found: " + trackID);

    // Process states are looked up by the track's full task name.
    ProcessState processState = jobState.getProcessState(track.getFullTaskName());
    if (processState == null) {

      // The parent track is processed first so the calling process's state exists before the
      // called one is created.
      if (track.parentId > -1)
        processTrack(track.parentId, tracks, jobState);

      processState = jobState.createProcessState(DebugUtils.getCallStack(track.getFullTaskName()), jobState.getJobId(), track.workflow);
    }

    // An activity state that already exists stops the work here, so a track reached again through
    // recursion is not added twice.
    ActivityState activityState = processState.getActivityState(track.transitionDestTaskName);
    if (activityState == null) {
      activityState = processState.getOrCreateActivityState(track.getFullTaskName());
      activityState.setProcessDefName(jobState.getProcessDefName());

      activityState.setTrackId(trackID);

      // A track with children is still in progress, so its activity is marked active.
      if (isParent(trackID, tracks))
        activityState.setActive(true);

      if (track.parentId > -1)
        activityState.setCalledProcessDefName(processState.getProcessDefName());

      processState.setCurrentActivity(activityState);
      processState.addTrack(trackID, activityState);
      processState.updateTracks();

      // For an activity inside a group, the enclosing group's state is created or reused under the
      // key from getGroupKey without its final character, and marked active.
      if (DebugUtils.isGroupActivity(processState.getPDName(), track.getFullTaskName())) {
        String groupActivityName = DebugUtils.getGroupKey(track.transitionDestTaskName);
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
   * The jobList entry is removed even when no JobState was found, so the two tables cannot keep a
   * stale listener.
   */
  public void jobRemoved(JobPoolEvent event) {

    JobState jobState = jobStateTable.removeEntry(event);
    if (jobState != null) {
      jobState.setErrorExit(event.isErrorExit());
      jobState.setCompleted(true);

      if (theListener != null) {
        synchronized (theListener) {
          theListener.jobEnded(jobState, event.workflow);
        }
      }

      //NOW SAVE THE STATE
      if (recordMode) {
        try {
          // Error exits are saved and normal exits have their records deleted; a failure is
          // printed and does not stop removal from jobList.
          if (event.isErrorExit())
            recorder.save(jobState);
          else
            recorder.delete(jobState);
        }
        catch (Exception e) {
          System.out.println("unable to save " + jobState.getJobId());
          e.printStackTrace();
        }
      }
    }


    synchronized (jobList) {
      jobList.remove(new Long(event.jid));
    }
  }

  /**
   * Forwards a process update to the listener, if any.
   */
  protected void sendProcessUpdated(ProcessState processState) {
    if (theListener != null) {
      synchronized (theListener) {
        theListener.processUpdated(processState);
      }
    }
  }

  /**
   * Forwards an error to the listener, if any.
   */
  public void sendError(ProcessState processState, Exception e, String msg, int type) {
    if (theListener != null) {
      synchronized (theListener) {
        theListener.errorOccurred (processState, e, msg, type);
      }
    }
  }

    /**
     * Tells the listener, if any, that a job was suspended.
     */
    public void sendJobSuspended(JobState jobState) {
        if (theListener != null) {
      synchronized (theListener) {
        theListener.jobSuspended(jobState);
      }
    }
    }

    /**
     * Builds an engine only when none exists; on failure the field is reset to null and the
     * exception rethrown, so a later call can try again.
     */
    private DebugController getDebuggerEngine(String processPath, ClassLoader classLoader) throws Exception {

    if (debuggerEngine == null) {
      try {
        // Runs first because view mode and connect both read the instance name.
        checkInstanceInfo(vFileFactory);

        viewMode = Boolean.getBoolean("JobViewer");
        if(viewMode) {
          InstanceInfo info = vFileFactory.getInstanceInfo();
          String name = info.getName();

          // The default directory is working/<instance name>, made absolute against the current
          // directory and overridable with JobViewer.Dir; view mode returns without adding the
          // listener or starting.
          String defaultDir="working"+File.separator +name;
          File dbFile = new File(defaultDir);
          defaultDir= dbFile.getAbsolutePath();

          String dir = System.getProperty("JobViewer.Dir", defaultDir);
          debuggerEngine = new ViewModeEngine(processPath, dir, name, theListener);
        }
        else {
          // if its a formflow file, initilize formflow main
          String[] loadList = EngineProperties.parseToStrArray(processPath);
          boolean formflow = false;
          if (loadList != null) {
            for (int i = 0; i < loadList.length; i++) {
              if (loadList[i].endsWith(".formflow")) {
                formflow = true;
                break;
              }
            }
          }

          if (formflow) {
            String engineClass = System.getProperty("formflow.main", "com.tibco.formflow.bwplugin.FormFlowEngine");
            Class clz = classLoader.loadClass(engineClass);
            Class[] parameterTypes = new Class[] {VFileFactory.class,
                ObjectProvider.class, ClassLoader.class};
            Constructor constructor = clz.getConstructor(parameterTypes);
            Object[] args = new Object[] {vFileFactory, null, classLoader};

            debuggerEngine = (DebugController)constructor.newInstance(args);
            connect(debuggerEngine, vFileFactory, null, processPath);
          } else if (Boolean.getBoolean("RemoteDebugEnabled")) {
            int port = Integer.getInteger("RemoteDebugPort", 1099).intValue();
            InstanceInfo info = vFileFactory.getInstanceInfo();
            String name = System.getProperty("RemoteDebugName", info.getName());
            String host = System.getProperty("RemoteDebugHost", "localhost");
          }  // end else if remote...
          else {
            debuggerEngine = new PEMain(vFileFactory, null, classLoader);
            connect(debuggerEngine, vFileFactory, null, processPath);
          }
          // The listener is added before existing jobs are collected and before start, so jobs
          // created during startup still reach jobAdded.
          debuggerEngine.addJobPoolListener(this);
          handleCheckPointStart(processPath);
          debuggerEngine.start();
        }
      }
      catch (Exception e) {
        debuggerEngine = null;
        throw e;
      }
    }

    return debuggerEngine;
  }

  /**
   * When the factory has no instance info, the last path segment of its URI becomes the instance
   * name: "/projects/Orders" gives "Orders", and a URI without '/' is used whole.
   */
  private void checkInstanceInfo(VFileFactory vFileFactory)
    throws ObjectRepoException {
    InstanceInfo instanceInfo = vFileFactory.getInstanceInfo();
    if (instanceInfo == null) {
      String projectName = vFileFactory.getURI();
      int index = projectName.lastIndexOf('/');

      if (index > -1) {
        projectName = projectName.substring(index + 1);
      }

      Properties props = new Properties();
      props.setProperty("instanceName", projectName);
      vFileFactory.setInstanceInfo(new InstanceInfo(props));
    }
  }

    protected boolean debug() { return true; }
    protected void debug(String s) {
        System.out.println(s);
    }

    /**
     * Destroys the engine and clears jobList; jobStateTable keeps its entries.
     */
    private void stopEngine() throws Exception {
        if (debuggerEngine != null) {
            debuggerEngine.destroy();
        }
        debuggerEngine = null;
        synchronized (jobList) {
            jobList.clear();
        }
    }

}
