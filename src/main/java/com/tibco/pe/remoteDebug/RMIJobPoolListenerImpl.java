/*
 * Exported remote object that forwards each job-pool callback unchanged to a local
 * RMIJobPoolListener given at construction.
 */
package com.tibco.pe.remoteDebug;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

public class RMIJobPoolListenerImpl extends UnicastRemoteObject implements RMIJobPoolListener {
	
	private RMIJobPoolListener theServiceObject;
	
	/**
	 * super() exports this object for remote calls and can fail with RemoteException.
	 * serviceObject is stored without a check, so a null one fails on the first callback.
	 */
	public RMIJobPoolListenerImpl(RMIJobPoolListener serviceObject) throws RemoteException {
		super();
		this.theServiceObject = serviceObject;
	}

	@Override
	public void jobAdded(RemoteJobPoolEvent rjpe) throws RemoteException {
		theServiceObject.jobAdded(rjpe);
	}

	@Override
	public void jobRemoved(RemoteJobPoolEvent rjpe) throws RemoteException {
		theServiceObject.jobRemoved(rjpe);
	}

	@Override
	public void stateChanged(RemoteJobPoolEvent rjpe) throws RemoteException {
		theServiceObject.stateChanged(rjpe);
	}

}
