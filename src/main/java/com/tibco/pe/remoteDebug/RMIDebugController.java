/*
 * Remote interface for a process engine debugger reached over Java RMI. RMIDebugClient implements
 * it locally and also calls it on the stub it looks up. The methods cover the session lifecycle,
 * job creation and control by long job id, attribute access per job and track, listener
 * registration, and queries about process definitions. Every method declares RemoteException as a
 * Remote interface requires. isRunning, getJobIds and getProcessDefNames declare only
 * RemoteException, so callers need not handle a general Exception from them.
 */
package com.tibco.pe.remoteDebug;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Map;

public interface RMIDebugController extends Remote {

    /**
     * DebugClient passes -tibco.repourl followed by a repository path here.
     */
    public void connect(String[] argv) throws Exception, RemoteException;

    public void disconnect() throws Exception, RemoteException;

    public void start() throws Exception, RemoteException;

    public void suspend() throws Exception, RemoteException;

    public void addJobPoolListener(RMIJobPoolListener listener) throws Exception, RemoteException;

    public void removeJobPoolListener(RMIJobPoolListener listener) throws Exception, RemoteException;

    /**
     * Returns the job id that resumeProcess and addJobListener take; DebugClient passes null for
     * inputData.
     */
    public long createProcess(String processDefName, String inputData) throws Exception, RemoteException;

    public void resumeProcess(long id) throws Exception, RemoteException;

    public void addJobListener(long id, RMIJobListener listener) throws Exception, RemoteException;

    public void removeJobListener(long id, RMIJobListener listener) throws Exception, RemoteException;

    public void updateConfig() throws Exception, RemoteException;

    /**
     * Attributes are addressed by a job id and track id pair, the same pair that trackAborted and
     * transitionEvaluated report.
     */
    public Map getAttributes(long jobId, int trackId) throws Exception, RemoteException;

    public void setAttributes(long jobId, int trackId, Map attributes) throws Exception, RemoteException;

    public boolean isRunning(long jobId) throws RemoteException;

    public long[] getJobIds() throws RemoteException;

    public String[] getProcessDefNames() throws RemoteException;

    public boolean isConditionTrue(long jobId, String expression, String processDefName) throws Exception, RemoteException;

    public boolean processHasInput(String processDefName) throws Exception, RemoteException;

    public RemoteJobStats getJobStats(long jobId) throws Exception, RemoteException;

    public RemoteJobPoolEvent describeJob(long jobId) throws Exception, RemoteException;

    public Exception[] getProcessStartupExceptions() throws Exception, RemoteException;
    
    public String getProcessStartActivity(String processDef) throws Exception, RemoteException;

    public String getProcessEndActivity(String processDef) throws Exception, RemoteException;

    public String getActivityClassName(String processDefName, String activityName) throws Exception, RemoteException;
    
    public String killJob(long jobId) throws Exception, RemoteException;

    public void destroy() throws Exception, RemoteException;

}
