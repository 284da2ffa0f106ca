/*
 * Remote callback contract for job-pool events; every method may throw RemoteException because
 * each call can cross JVM boundaries.
 */
package com.tibco.pe.remoteDebug;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface RMIJobPoolListener extends Remote {

	public void jobAdded(RemoteJobPoolEvent rjpe) throws RemoteException;
	public void jobRemoved(RemoteJobPoolEvent rjpe) throws RemoteException;
	public void stateChanged(RemoteJobPoolEvent rjpe) throws RemoteException;
	
}
