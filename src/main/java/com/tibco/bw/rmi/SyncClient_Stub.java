/*
 * Client-side proxy for a remote SyncRemote that hands each respond call to its RemoteRef. The
 * call carries the reflected respond method and the fixed operation number invoke expects, so the
 * reply reaches the exported client.
 */
package com.tibco.bw.rmi;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class SyncClient_Stub extends RemoteStub implements SyncRemote,
Remote {
	private static final long serialVersionUID = 2L;
	private static Method $method_respond_0;

	static {
		// Looks up respond once per class load; if it is missing, class initialization stops with
		// NoSuchMethodError.
		try {
			$method_respond_0 = SyncRemote.class.getMethod("respond",
					new Class[] { Serializable.class });
		} catch (NoSuchMethodException e) {
			throw new NoSuchMethodError(
					"stub class initialization failed");
		}
	}

	// constructors
	public SyncClient_Stub(RemoteRef ref) {
		super(ref);
	}

	// methods from remote interfaces

	// implementation of respond(Serializable)
	public void respond(Serializable reply) throws RemoteException {
		try {
			this.ref.invoke(this, $method_respond_0, new Object[] { reply },
					-5828230874733756501L);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException(
					"undeclared checked exception", e);
		}
	}
}
