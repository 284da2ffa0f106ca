package com.tibco.bw.rmi;

import com.tibco.im.jrmi.IntegrationManager;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The ServerRequest send methods overload rather than override the Request ones, so
 * implementations provide both sets.
 */
public interface IntegrationServer extends IntegrationManager  {
	
	/** asynchronous Request/Sync client - respond */
	void send(ServerRequest request, Remote replyCallback) throws RemoteException;
	
	/** invoke an asynchronous service-request method */
	void send(ServerRequest request) throws RemoteException;
	
	/** Synchronous Request/reply client — respond */
	@Override
	void send(Remote replyCallback) throws RemoteException;

}
