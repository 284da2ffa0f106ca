/*
 * A client-side RMI stub that forwards jobAdded, jobRemoved and stateChanged, each carrying one
 * RemoteJobPoolEvent, to a remote RMIJobPoolListener through the inherited RemoteRef. Class
 * initialization checks once whether RemoteRef has the four-argument invoke(Remote, Method,
 * Object[], long). If it does, every call goes through that method with a cached Method object;
 * otherwise calls use the older newCall, invoke and done sequence, indexed into the operations
 * table. All three methods handle exceptions the same way: runtime and remote exceptions pass
 * through, and any other checked exception is wrapped.
 */
package com.tibco.pe.remoteDebug;

import java.io.IOException;
import java.io.ObjectOutput;
import java.lang.reflect.Method;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class RMIJobPoolListenerImpl_Stub extends RemoteStub implements RMIJobPoolListener, Remote {

	/**
	 * Order matters: the older path selects an entry by index (0 for jobAdded, 1 for jobRemoved, 2
	 * for stateChanged), so the indexes passed to newCall must follow this array.
	 */
	private static final Operation[] operations = new Operation[] {
		new Operation("void jobAdded(com.tibco.pe.remoteDebug.RemoteJobPoolEvent)"),
		new Operation("void jobRemoved(com.tibco.pe.remoteDebug.RemoteJobPoolEvent)"),
		new Operation("void stateChanged(com.tibco.pe.remoteDebug.RemoteJobPoolEvent)")
	};

	/**
	 * This value is sent with every older-style newCall and is not used on the reflective path.
	 */
	private static final long interfaceHash = 3246814865659431250L;
	/**
	 * These Class caches start null, so each conditional expression in the static block loads the
	 * class through loadClass the first time and reuses it afterward.
	 */
	static Class remoteRefClass;
	static Class remoteClass;
	static Class methodClass;
	static Class objectArrayClass;
	static Class rmiJobPoolListenerClass;
	static Class remoteJobPoolEventClass;

	/**
	 * Set once during class initialization and read on every call to choose between the two invoke
	 * paths.
	 */
	private static boolean useNewInvoke;
	private static Method jobAddedMethod;
	private static Method jobRemovedMethod;
	private static Method stateChangedMethod;

	private static final long serialVersionUID = 2;

	static {
		// This probes for the four-argument RemoteRef.invoke; if getMethod throws
		// NoSuchMethodException, the catch below leaves the stub on the older call sequence.
		try {

			(remoteRefClass != null ? remoteRefClass : (remoteRefClass = loadClass("java.rmi.server.RemoteRef"))).getMethod(
				"invoke",
				 new Class[]{
					 remoteClass != null ? remoteClass : (remoteClass = loadClass("java.rmi.Remote")),
					 methodClass != null ? methodClass : (methodClass = loadClass("java.lang.reflect.Method")),
					 objectArrayClass != null ? objectArrayClass : (objectArrayClass = loadClass("[Ljava.lang.Object;")),
					 java.lang.Long.TYPE
				 }
			 );
			useNewInvoke = true;
			// The Method objects are looked up only after the probe succeeds; on the older path
			// they stay null and are never read.
			jobAddedMethod = (rmiJobPoolListenerClass != null ? rmiJobPoolListenerClass : (rmiJobPoolListenerClass = loadClass("com.tibco.pe.remoteDebug.RMIJobPoolListener"))).getMethod(
				"jobAdded",
				  new Class[]{remoteJobPoolEventClass != null ? remoteJobPoolEventClass : (remoteJobPoolEventClass = loadClass("com.tibco.pe.remoteDebug.RemoteJobPoolEvent"))}
			 );

			jobRemovedMethod = (rmiJobPoolListenerClass != null ? rmiJobPoolListenerClass : (rmiJobPoolListenerClass = loadClass("com.tibco.pe.remoteDebug.RMIJobPoolListener"))).getMethod(
				"jobRemoved",
				  new Class[]{remoteJobPoolEventClass != null ? remoteJobPoolEventClass : (remoteJobPoolEventClass = loadClass("com.tibco.pe.remoteDebug.RemoteJobPoolEvent"))}
			 );

			stateChangedMethod = (rmiJobPoolListenerClass != null ? rmiJobPoolListenerClass : (rmiJobPoolListenerClass = loadClass("com.tibco.pe.remoteDebug.RMIJobPoolListener"))).getMethod(
				"stateChanged",
				  new Class[]{remoteJobPoolEventClass != null ? remoteJobPoolEventClass : (remoteJobPoolEventClass = loadClass("com.tibco.pe.remoteDebug.RemoteJobPoolEvent"))}
			 );

		} catch (NoSuchMethodException noSuchMethodException) {
			// Also reached if a listener method lookup fails after the probe succeeded, which
			// turns the flag back off.
			useNewInvoke = false;
		}

	}

	/** Constructs a new RMIJobPoolListenerImpl_Stub */
	public RMIJobPoolListenerImpl_Stub() {
		  super();
	}

	/** Construct a new remote stub */
	public RMIJobPoolListenerImpl_Stub(RemoteRef ref) {
		  super(ref);
	}

	/**
	 * A missing class becomes NoClassDefFoundError, an Error, so it escapes the static block's
	 * NoSuchMethodException catch and fails class initialization.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/** Calls the remote method*/
	public void jobAdded(com.tibco.pe.remoteDebug.RemoteJobPoolEvent event)
		throws RemoteException {
		try {

			if (useNewInvoke) {

				// Passes the cached Method, the event wrapped in a one-element array, and the
				// fixed number paired with jobAdded.
				ref.invoke(this, jobAddedMethod, new Object[]{event}, -864219137335727964L);

			} else {
				// Index 0 selects the jobAdded entry in operations.
				RemoteCall call = ref.newCall(this, operations, 0, interfaceHash);
				try {

					ObjectOutput out = call.getOutputStream();
					// The event is serialized here, so the event and everything it references,
					// such as its RemoteTrackData array, must be serializable.
					out.writeObject(event);

				} catch (IOException ex) {
					// MarshalException is a RemoteException, so it passes through the outer catch
					// unchanged.
					throw new MarshalException("error marshalling arguments", ex);
				}

				ref.invoke(call);
				// Runs only after invoke returns normally.
				ref.done(call);

			}

		} catch (RuntimeException ex) {
			// Runtime exceptions are caught first, so the generic Exception clause below cannot
			// wrap them.
			throw ex;
		} catch (RemoteException ex) {
			throw ex;
		} catch (Exception ex) {
			// The signature declares only RemoteException, so any other checked exception is
			// wrapped in UnexpectedException.
			throw new UnexpectedException("undeclared checked exception", ex);
		}

	}

	/** Calls the remote method*/
	public void jobRemoved(com.tibco.pe.remoteDebug.RemoteJobPoolEvent event)
		throws RemoteException {
		try {

			if (useNewInvoke) {

				// Same reflective call as jobAdded, but with the Method and number paired with
				// jobRemoved.
				ref.invoke(this, jobRemovedMethod, new Object[]{event}, -1255336150916951484L);

			} else {
				// Index 1 selects jobRemoved in operations.
				RemoteCall call = ref.newCall(this, operations, 1, interfaceHash);
				try {

					ObjectOutput out = call.getOutputStream();
					out.writeObject(event);

				} catch (IOException ex) {
					throw new MarshalException("error marshalling arguments", ex);
				}

				ref.invoke(call);
				ref.done(call);

			}

		} catch (RuntimeException ex) {
			throw ex;
		} catch (RemoteException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new UnexpectedException("undeclared checked exception", ex);
		}

	}

	/** Calls the remote method*/
	public void stateChanged(com.tibco.pe.remoteDebug.RemoteJobPoolEvent event)
		throws RemoteException {
		try {

			if (useNewInvoke) {

				// Same reflective call, using the stateChanged Method and its paired number.
				ref.invoke(this, stateChangedMethod, new Object[]{event}, -3626183280898164928L);

			} else {
				// Index 2 selects stateChanged in operations.
				RemoteCall call = ref.newCall(this, operations, 2, interfaceHash);
				try {

					ObjectOutput out = call.getOutputStream();
					out.writeObject(event);

				} catch (IOException ex) {
					throw new MarshalException("error marshalling arguments", ex);
				}

				ref.invoke(call);
				ref.done(call);

			}

		} catch (RuntimeException ex) {
			throw ex;
		} catch (RemoteException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new UnexpectedException("undeclared checked exception", ex);
		}

	}

}
