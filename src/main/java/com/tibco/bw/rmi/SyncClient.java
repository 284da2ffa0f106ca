/*
 * Turns the one-way send of an IntegrationServer into a blocking call: this object is exported as
 * the reply callback, send waits on its own monitor, and respond stores the reply and wakes it.
 */
package com.tibco.bw.rmi;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

public class SyncClient extends UnicastRemoteObject implements SyncRemote {
	protected IntegrationServer bwServer;
	protected boolean waiting = true;
	protected Object replyObject = null;

	public SyncClient(IntegrationServer server) throws RemoteException {
		bwServer = server;
	}

	public synchronized void respond(Serializable reply) throws RemoteException {
		replyObject = reply;
		waiting = false;
		notify();
	}

	public synchronized Object send(ServerRequest request) throws RemoteException,
	InterruptedException {
		return send(request, -1);
	}

	/**
	 * respond cannot run until wait releases the monitor, so no reply is lost. A period of -1
	 * waits without limit, and 5000 waits up to 5000 ms.
	 */
	public synchronized Object send(ServerRequest request, long period)
	throws RemoteException, InterruptedException {
		bwServer.send(request, this);
		replyObject = null;
		waiting = true;
		if (period == -1) {
			wait();
		} else {
			wait(period);
		}
		if (waiting) {
			throw new InterruptedException("timed out");
		}
		Thread.yield();
		return replyObject;
	}
}
