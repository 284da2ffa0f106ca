package com.tibco.pe.remoteDebug;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Receives the events of the jobs a remote debugger watches.
 */
public interface RMIJobListener extends Remote {

	public boolean afterExecution(RemoteJobEvent jobEvent) throws RemoteException;
	public boolean beforeExecution(RemoteJobEvent jobEvent) throws RemoteException;
	public void errorLogged(String processName, String activityDescription, RemoteErrorReport errorReport, long aTimestamp) throws RemoteException;
	public void executionBypassed(String processName, String activityName) throws RemoteException;
	public void processCalled(RemoteJobEvent jobEvent, String details, boolean complete) throws RemoteException;
	public void stateChanged(boolean dataModelOnly, long aTimestamp) throws RemoteException;
	public void trackAborted(String engineName, long engineID, int trackID) throws RemoteException;
	public void transitionEvaluated(String stateName, String transitionName, String triggerName, boolean isTransitioningState, long engineID, int trackID) throws RemoteException;
	public boolean wantsActivityInput() throws RemoteException;
}
