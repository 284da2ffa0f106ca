/*
 * Control interface for the debugger: it keeps before and after breakpoints, with optional
 * conditions, per process definition; creates jobs from input data; drives each job by step, step
 * in, step out, run to, pause and resume; and connects to, starts and stops the engine.
 */
package com.tibco.pe.debug;

import com.tibco.objectrepo.object.ObjectProvider;
import com.tibco.objectrepo.vfile.VFileFactory;
import com.tibco.xml.datamodel.XiNode;

public interface DebugManager {

    /**
     * Before-execution breakpoints are held apart from the after-execution set declared below, and
     * each set is addressed by process definition name.
     */
    public String [] getBreakPoints(String processDefName);
    
    public void setBreakPoints(String[] activityNameList, String processDefName);

    public void setBreakPoint(String activityName, String processDefName);

    public boolean removeBreakPoint(String activityName, String processDefName);

    public void removeBreakPoints(String processDefName);

    public void setBreakCondition(String activityName, String processDefName, String condition);

    public String getBreakCondition(String activityName, String processDefName);
    
    
    public String[] getBreakPointsAfter(String processDefName);
    
    public void setBreakPointsAfter(String[] activityNameList, String processDefName);
    
    public void setBreakPointAfter(String activityName, String processDefName);

    public boolean removeBreakPointAfter(String activityName, String processDefName);
    
    public void removeBreakPointsAfter(String processDefName);
    
    public void setBreakConditionAfter(String activityName, String processDefName, String condition);
    
    public String getBreakConditionAfter(String activityName, String processDefName);


    /**
     * Returns a long, the same kind of job id that the stepping calls and getJobState take.
     */
    public long createProcess(String processDefName, XiNode inputData) throws Exception;

    public void step(long jobId) throws Exception;

    /**
     * Takes the track to step on; in JobState a stepTrack of -1 makes the job stop at the next
     * activity of the same process.
     */
    public void step(long jobId, int trackId) throws Exception;

    public void stepIn(long jobId, String processDefName) throws Exception;

    public void stepOut(long jobId) throws Exception;

    public void runTo(long jobId, String processDefName, String activityName) throws Exception;

    public void pause(long jobId) throws Exception;

    public void resume(long jobId) throws Exception;


    public void setInputData(String processDefName, XiNode inputData);
    
    
    public void connect(VFileFactory vfileFactory, ObjectProvider objectProvider,
    		String moduleName, ClassLoader loader) throws Exception;
    
    public void disconnect() throws Exception;

    public void initEngine(VFileFactory vfileFactory, ObjectProvider objectProvider,
    		String moduleName, ClassLoader loader) throws Exception;
    public void start(String pdName) throws Exception;

    public void stop() throws Exception;
    
    public Exception [] getStartupExceptions();

    public XiNode getInputData(String pdName, boolean isLogRequired) throws Exception;

    /**
     * DebugUtils.isJavaActivity casts the manager it gets to DebugInfo before asking for the class
     * name and compares the answer with "JavaActivity", so it needs such an instance.
     */
    public String getClassName(String pdName, String activityName) throws Exception;
    
    public JobState getJobState(long jobId);
    public void killJob(long jobId)throws Exception;
    public boolean isCheckPointStart();
    public boolean isEngineRunning();
    public String getCurrentProcessPath();
    public boolean isProcessLoaded(String processPath);

    
    public String getExpirationWarningMessage();

}
