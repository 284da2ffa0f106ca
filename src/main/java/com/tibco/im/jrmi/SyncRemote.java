/*
 * Remote callback a manager uses to return a single reply to a waiting client.
 */
package com.tibco.im.jrmi;

import java.io.Serializable;
import java.rmi.Remote;
import java.rmi.RemoteException;

public interface SyncRemote extends Remote {
	void respond(Serializable reply) throws RemoteException;
}
