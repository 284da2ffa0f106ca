package com.tibco.pe.remoteDebug;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * Exports a local job listener over RMI; every call goes on to it.
 */
public class RMIJobListenerImpl extends UnicastRemoteObject implements RMIJobListener {

	private RMIJobListener theServiceObject;

	public RMIJobListenerImpl(RMIJobListener serviceObject) throws RemoteException {
		super();
		this.theServiceObject = serviceObject;
	}

	@Override
	public boolean afterExecution(RemoteJobEvent jobEvent) throws RemoteException {
		return theServiceObject.afterExecution(jobEvent);
	}

	@Override
	public boolean beforeExecution(RemoteJobEvent jobEvent) throws RemoteException {
		return theServiceObject.beforeExecution(jobEvent);
	}

	@Override
	public void errorLogged(String processName, String activityDescription, RemoteErrorReport errorReport, long aTimestamp) throws RemoteException {
		theServiceObject.errorLogged(processName, activityDescription, errorReport, aTimestamp);
	}

	@Override
	public void executionBypassed(String processName, String activityName) throws RemoteException {
		theServiceObject.executionBypassed(processName, activityName);
	}

	@Override
	public void processCalled(RemoteJobEvent jobEvent, String details, boolean complete) throws RemoteException {
		theServiceObject.processCalled(jobEvent, details, complete);
	}

	@Override
	public void stateChanged(boolean dataModelOnly, long aTimestamp) throws RemoteException {
		theServiceObject.stateChanged(dataModelOnly, aTimestamp);
	}

	@Override
	public void trackAborted(String engineName, long engineID, int trackID) throws RemoteException {
		theServiceObject.trackAborted(engineName, engineID, trackID);
	}

	@Override
	public void transitionEvaluated(String stateName, String transitionName, String triggerName, boolean isTransitioningState, long engineID, int trackID) throws RemoteException {
		theServiceObject.transitionEvaluated(stateName, transitionName, triggerName, isTransitioningState, engineID, trackID);
	}

	@Override
	public boolean wantsActivityInput() throws RemoteException {
		return theServiceObject.wantsActivityInput();
	}
}
