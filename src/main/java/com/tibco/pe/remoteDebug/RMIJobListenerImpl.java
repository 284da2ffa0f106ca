/*
 * Makes a local RMIJobListener reachable by remote callers. The constructor exports this object,
 * and each of the nine listener methods passes its arguments unchanged to the wrapped listener and
 * returns that listener's result.
 */
package com.tibco.pe.remoteDebug;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * Exports a local job listener over RMI; every call goes on to it.
 */
public class RMIJobListenerImpl extends UnicastRemoteObject implements RMIJobListener {

	/**
	 * The listener that every remote call ends on. It is set once in the constructor and never
	 * replaced.
	 */
	private RMIJobListener theServiceObject;

	public RMIJobListenerImpl(RMIJobListener serviceObject) throws RemoteException {
		// UnicastRemoteObject's constructor exports this object on an anonymous port, so it can
		// take calls as soon as construction ends. A failed export surfaces as the declared
		// RemoteException.
		super();
		this.theServiceObject = serviceObject;
	}

	@Override
	public boolean afterExecution(RemoteJobEvent jobEvent) throws RemoteException {
		// The delegate's boolean goes back to the remote caller unchanged.
		return theServiceObject.afterExecution(jobEvent);
	}

	@Override
	public boolean beforeExecution(RemoteJobEvent jobEvent) throws RemoteException {
		return theServiceObject.beforeExecution(jobEvent);
	}

	@Override
	public void errorLogged(String processName, String activityName, RemoteErrorReport errorReport, long jobId) throws RemoteException {
		theServiceObject.errorLogged(processName, activityName, errorReport, jobId);
	}

	@Override
	public void executionBypassed(String processName, String activityName) throws RemoteException {
		theServiceObject.executionBypassed(processName, activityName);
	}

	@Override
	public void processCalled(RemoteJobEvent jobEvent, String processDefName, boolean spawn) throws RemoteException {
		theServiceObject.processCalled(jobEvent, processDefName, spawn);
	}

	@Override
	public void stateChanged(boolean active, long when) throws RemoteException {
		theServiceObject.stateChanged(active, when);
	}

	@Override
	public void trackAborted(String activityName, long jobId, int trackId) throws RemoteException {
		theServiceObject.trackAborted(activityName, jobId, trackId);
	}

	@Override
	public void transitionEvaluated(String processDefName, String activityName, String transitionName, boolean toBeTaken, long jobId, int trackId) throws RemoteException {
		theServiceObject.transitionEvaluated(processDefName, activityName, transitionName, toBeTaken, jobId, trackId);
	}

	@Override
	public boolean wantsActivityInput() throws RemoteException {
		return theServiceObject.wantsActivityInput();
	}
}
