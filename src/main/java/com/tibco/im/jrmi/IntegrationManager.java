package com.tibco.im.jrmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Every method declares RemoteException, as methods of a Remote interface must.
 */
public interface IntegrationManager extends Remote {

	/** asynchronous Request/Response client - respond */
	void send(Request request, Remote replyCallback) throws RemoteException;
	/** asynchronous service-request method */
	void send(Request request) throws RemoteException;
	/** Synchronous Request/response client — respond */
	void send(Remote replyCallback) throws RemoteException;

}
