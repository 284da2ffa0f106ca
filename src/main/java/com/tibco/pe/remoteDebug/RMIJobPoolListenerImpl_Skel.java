/*
 * Server-side dispatcher that receives RMIJobPoolListener calls for an RMIJobPoolListenerImpl. For
 * each call it unmarshals the single RemoteJobPoolEvent argument, invokes the matching method and
 * sends back an empty normal result. A call is identified either by a method hash with a negative
 * operation number or by an operation index checked against interfaceHash. Both forms reduce to an
 * index from 0 to 2 that selects the switch case.
 */
package com.tibco.pe.remoteDebug;

public final class RMIJobPoolListenerImpl_Skel
    implements java.rmi.server.Skeleton
{
    private static final java.rmi.server.Operation[] operations = {
	new java.rmi.server.Operation("void jobAdded(com.tibco.pe.remoteDebug.RemoteJobPoolEvent)"),
	new java.rmi.server.Operation("void jobRemoved(com.tibco.pe.remoteDebug.RemoteJobPoolEvent)"),
	new java.rmi.server.Operation("void stateChanged(com.tibco.pe.remoteDebug.RemoteJobPoolEvent)")
    };
    
    /**
     * Stream-protocol callers must send this exact value with their operation number, or dispatch
     * throws SkeletonMismatchException.
     */
    private static final long interfaceHash = 3246814865659431250L;
    
    public void
	dispatch(java.rmi.Remote obj, java.rmi.server.RemoteCall call, int opnum, long hash)
	throws java.lang.Exception
    {
	// A negative opnum marks a hash-identified call. Each known hash maps to the index of its
	// operations entry, so the second hash becomes 1 and runs jobRemoved; an unknown hash is
	// rejected.
	if (opnum < 0) {
	    if (hash == -864219137335727964L) {
		opnum = 0;
	    } else if (hash == -1255336150916951484L) {
		opnum = 1;
	    } else if (hash == -3626183280898164928L) {
		opnum = 2;
	    } else {
		throw new java.rmi.UnmarshalException("invalid method hash");
	    }
	} else {
	    if (hash != interfaceHash)
		throw new java.rmi.server.SkeletonMismatchException("interface hash mismatch");
	}
	
	// The cast throws ClassCastException if the exported object is not an RMIJobPoolListenerImpl.
	com.tibco.pe.remoteDebug.RMIJobPoolListenerImpl server = (com.tibco.pe.remoteDebug.RMIJobPoolListenerImpl) obj;
	switch (opnum) {
	case 0: // jobAdded(com.tibco.pe.remoteDebug.RemoteJobPoolEvent)
	{
	    com.tibco.pe.remoteDebug.RemoteJobPoolEvent $param_RemoteJobPoolEvent_1;
	    try {
		java.io.ObjectInput in = call.getInputStream();
		$param_RemoteJobPoolEvent_1 = (com.tibco.pe.remoteDebug.RemoteJobPoolEvent) in.readObject();
	    } catch (java.io.IOException $ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", $ex);
	    } catch (java.lang.ClassNotFoundException $ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", $ex);
	    } finally {
		// The input stream is released before the server method runs, whether or not reading
		// succeeded.
		call.releaseInputStream();
	    }
	    server.jobAdded($param_RemoteJobPoolEvent_1);
	    try {
		// Passing true signals a normal return; nothing follows because the method is void.
		call.getResultStream(true);
	    } catch (java.io.IOException $ex) {
		throw new java.rmi.MarshalException("error marshalling return", $ex);
	    }
	    break;
	}
	
	case 1: // jobRemoved(com.tibco.pe.remoteDebug.RemoteJobPoolEvent)
	{
	    com.tibco.pe.remoteDebug.RemoteJobPoolEvent $param_RemoteJobPoolEvent_1;
	    try {
		java.io.ObjectInput in = call.getInputStream();
		$param_RemoteJobPoolEvent_1 = (com.tibco.pe.remoteDebug.RemoteJobPoolEvent) in.readObject();
	    } catch (java.io.IOException $ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", $ex);
	    } catch (java.lang.ClassNotFoundException $ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", $ex);
	    } finally {
		call.releaseInputStream();
	    }
	    server.jobRemoved($param_RemoteJobPoolEvent_1);
	    try {
		call.getResultStream(true);
	    } catch (java.io.IOException $ex) {
		throw new java.rmi.MarshalException("error marshalling return", $ex);
	    }
	    break;
	}
	
	case 2: // stateChanged(com.tibco.pe.remoteDebug.RemoteJobPoolEvent)
	{
	    com.tibco.pe.remoteDebug.RemoteJobPoolEvent $param_RemoteJobPoolEvent_1;
	    try {
		java.io.ObjectInput in = call.getInputStream();
		$param_RemoteJobPoolEvent_1 = (com.tibco.pe.remoteDebug.RemoteJobPoolEvent) in.readObject();
	    } catch (java.io.IOException $ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", $ex);
	    } catch (java.lang.ClassNotFoundException $ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", $ex);
	    } finally {
		call.releaseInputStream();
	    }
	    server.stateChanged($param_RemoteJobPoolEvent_1);
	    try {
		call.getResultStream(true);
	    } catch (java.io.IOException $ex) {
		throw new java.rmi.MarshalException("error marshalling return", $ex);
	    }
	    break;
	}
	
	default:
	    // Reached by a non-negative opnum of 3 or more that passed the interface hash check.
	    throw new java.rmi.UnmarshalException("invalid method number");
	}
    }
    
    public java.rmi.server.Operation[] getOperations() {
	// Returns a copy so that callers cannot change the shared table that defines the operation
	// numbers.
	return (java.rmi.server.Operation[]) operations.clone();
    }
}
