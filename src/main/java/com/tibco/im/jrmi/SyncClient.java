/*
 * Wraps an IntegrationManager's one-way send in a blocking call: this object is passed as the
 * reply callback, send waits on its monitor, and respond stores the reply and notifies.
 */
package com.tibco.im.jrmi;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

public class SyncClient extends UnicastRemoteObject implements SyncRemote {
	protected IntegrationManager imServer;
	protected boolean waiting = true;
	protected Object replyObject = null;

	public SyncClient(IntegrationManager server) throws RemoteException {
		imServer = server;
	}

	public synchronized void respond(Serializable reply) throws RemoteException {
		replyObject = reply;
		waiting = false;
		notify();
	}

	public synchronized Object send(Request request) throws RemoteException,
	InterruptedException {
		return send(request, -1);
	}

	/**
	 * The monitor is held from the outset, so respond waits until wait() releases it. If waiting
	 * is still true after the period, the call times out.
	 */
	public synchronized Object send(Request request, long period)
	throws RemoteException, InterruptedException {
		imServer.send(request, this);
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
