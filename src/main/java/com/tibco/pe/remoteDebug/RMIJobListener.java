/*
 * A remote callback interface that a debugger implements so the engine can report job events to it
 * over RMI. Every method declares RemoteException, which is raised when the remote call itself
 * fails.
 */
package com.tibco.pe.remoteDebug;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Receives the events of the jobs a remote debugger watches.
 */
public interface RMIJobListener extends Remote {

	public boolean afterExecution(RemoteJobEvent jobEvent) throws RemoteException;
	public boolean beforeExecution(RemoteJobEvent jobEvent) throws RemoteException;
	public void errorLogged(String processName, String activityName, RemoteErrorReport errorReport, long jobId) throws RemoteException;
	public void executionBypassed(String processName, String activityName) throws RemoteException;
	public void processCalled(RemoteJobEvent jobEvent, String processDefName, boolean spawn) throws RemoteException;
	public void stateChanged(boolean active, long when) throws RemoteException;
	/**
	 * A job may run several tracks, so the events that name a track carry both the job id and the
	 * track id.
	 */
	public void trackAborted(String activityName, long jobId, int trackId) throws RemoteException;
	public void transitionEvaluated(String processDefName, String activityName, String transitionName, boolean toBeTaken, long jobId, int trackId) throws RemoteException;
	public boolean wantsActivityInput() throws RemoteException;
}
