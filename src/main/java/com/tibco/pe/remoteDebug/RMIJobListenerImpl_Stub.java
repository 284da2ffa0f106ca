/*
 * Client-side proxy that forwards each RMIJobListener callback to a remote object through the
 * RemoteRef held in the inherited ref field. The static initializer decides once, at class load,
 * which calling style every method uses. If RemoteRef offers invoke(Remote, Method, Object[],
 * long), each method passes its cached reflective Method, its boxed arguments and a per-method
 * hash. Otherwise it opens a RemoteCall naming an index into the operations table plus
 * interfaceHash, writes the arguments to the call's stream, invokes, and reads any boolean reply.
 * Both paths rethrow RuntimeException and RemoteException unchanged and wrap any other checked
 * exception in UnexpectedException.
 */
package com.tibco.pe.remoteDebug;

public final class RMIJobListenerImpl_Stub extends java.rmi.server.RemoteStub
    implements com.tibco.pe.remoteDebug.RMIJobListener, java.rmi.Remote {
    
    /**
     * Signatures for the stream-based path. The position in this array is the operation number
     * each method passes to newCall, so index 0 is afterExecution and index 8 is
     * wantsActivityInput. Reordering entries would route calls to the wrong remote method.
     */
    private static final java.rmi.server.Operation[] operations = {
	new java.rmi.server.Operation("boolean afterExecution(com.tibco.pe.remoteDebug.RemoteJobEvent)"),
	new java.rmi.server.Operation("boolean beforeExecution(com.tibco.pe.remoteDebug.RemoteJobEvent)"),
	new java.rmi.server.Operation("void errorLogged(java.lang.String, java.lang.String, com.tibco.pe.remoteDebug.RemoteErrorReport, long)"),
	new java.rmi.server.Operation("void executionBypassed(java.lang.String, java.lang.String)"),
	new java.rmi.server.Operation("void processCalled(com.tibco.pe.remoteDebug.RemoteJobEvent, java.lang.String, boolean)"),
	new java.rmi.server.Operation("void stateChanged(boolean, long)"),
	new java.rmi.server.Operation("void trackAborted(java.lang.String, long, int)"),
	new java.rmi.server.Operation("void transitionEvaluated(java.lang.String, java.lang.String, java.lang.String, boolean, long, int)"),
	new java.rmi.server.Operation("boolean wantsActivityInput()")
    };
    
    /**
     * Sent with every stream-based call so the receiving side can reject a call from a stub built
     * for a different interface; the reflective path does not use it.
     */
    private static final long interfaceHash = -1479199769972735700L;
    private static final long serialVersionUID = 2;
    
    /**
     * Set only by the static initializer. True means the reflective invoke exists and every Method
     * field below was resolved; false means every call goes through newCall and the operations
     * table.
     */
    private static boolean useNewInvoke;
    /**
     * Resolved from the RMIJobListener interface in the static initializer and read only when
     * useNewInvoke is true.
     */
    private static java.lang.reflect.Method afterExecutionMethod;
    private static java.lang.reflect.Method beforeExecutionMethod;
    private static java.lang.reflect.Method errorLoggedMethod;
    private static java.lang.reflect.Method executionBypassedMethod;
    private static java.lang.reflect.Method processCalledMethod;
    private static java.lang.reflect.Method stateChangedMethod;
    private static java.lang.reflect.Method trackAbortedMethod;
    private static java.lang.reflect.Method transitionEvaluatedMethod;
    private static java.lang.reflect.Method wantsActivityInputMethod;
    
    public RMIJobListenerImpl_Stub() {
	super();
    }
    
    /**
     * Binds the stub to the given remote reference; every method below sends its call through this
     * ref.
     */
    public RMIJobListenerImpl_Stub(java.rmi.server.RemoteRef ref) {
	super(ref);
    }
    
    /**
     * Returns the remote listener's boolean answer for the event. The reflective path gets a
     * Boolean back and unboxes it, while the stream path reads a raw boolean after the call
     * completes.
     */
    public boolean afterExecution(com.tibco.pe.remoteDebug.RemoteJobEvent jobEvent)
	throws java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		// The hash identifies afterExecution to the receiving side and must stay paired with
		// afterExecutionMethod.
		Object $result = ref.invoke(this, afterExecutionMethod,
					    new java.lang.Object[] {jobEvent},
					    8404136092233950073L);
		// A reply that is not a Boolean raises ClassCastException here, which the RuntimeException
		// clause passes on unchanged.
		return ((java.lang.Boolean) $result).booleanValue();
	    } else {
		java.rmi.server.RemoteCall call =
		    ref.newCall((java.rmi.server.RemoteObject) this,
				operations, 0, interfaceHash);
		try {
		    java.io.ObjectOutput out = call.getOutputStream();
		    // Any IOException while writing, including one for a non-serializable event, is
		    // reported as MarshalException before the call is sent.
		    out.writeObject(jobEvent);
		} catch (java.io.IOException $ex) {
		    throw new java.rmi.MarshalException("error marshalling arguments", $ex);
		}
		// Sends the call and waits for the reply; a remote failure surfaces here as an exception
		// and skips reading the result.
		ref.invoke(call);
		boolean $result;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $result = in.readBoolean();
		} catch (java.io.IOException $ex) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", $ex);
		} finally {
		    // Releases the call whether or not the reply could be read.
		    ref.done(call);
		}
		return $result;
	    }
	} catch (java.lang.RuntimeException $ex) {
	    // RuntimeException and RemoteException pass through as they are. Only other checked
	    // exceptions, such as ones surfacing from ref.invoke, reach the wrapping clause below,
	    // because the interface declares only RemoteException.
	    throw $ex;
	} catch (java.rmi.RemoteException $ex) {
	    throw $ex;
	} catch (java.lang.Exception $ex) {
	    // The original exception is kept as the cause.
	    throw new java.rmi.UnexpectedException("undeclared checked exception", $ex);
	}
    }
    
    /**
     * Same flow as afterExecution but with operation 1 and its own method hash; the remote boolean
     * reply is returned as is.
     */
    public boolean beforeExecution(com.tibco.pe.remoteDebug.RemoteJobEvent jobEvent)
	throws java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, beforeExecutionMethod,
					    new java.lang.Object[] {jobEvent},
					    -7719688787446645375L);
		return ((java.lang.Boolean) $result).booleanValue();
	    } else {
		java.rmi.server.RemoteCall call =
		    ref.newCall((java.rmi.server.RemoteObject) this,
				operations, 1, interfaceHash);
		try {
		    java.io.ObjectOutput out = call.getOutputStream();
		    out.writeObject(jobEvent);
		} catch (java.io.IOException $ex) {
		    throw new java.rmi.MarshalException("error marshalling arguments", $ex);
		}
		ref.invoke(call);
		boolean $result;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $result = in.readBoolean();
		} catch (java.io.IOException $ex) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", $ex);
		} finally {
		    ref.done(call);
		}
		return $result;
	    }
	} catch (java.lang.RuntimeException $ex) {
	    throw $ex;
	} catch (java.rmi.RemoteException $ex) {
	    throw $ex;
	} catch (java.lang.Exception $ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", $ex);
	}
    }
    
    /**
     * One-way notification, so no reply is read. The primitive jobId is boxed as a Long for the
     * reflective path and written with writeLong on the stream path.
     */
    public void errorLogged(java.lang.String processName, java.lang.String activityName, com.tibco.pe.remoteDebug.RemoteErrorReport errorReport, long jobId)
	throws java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, errorLoggedMethod,
			   new java.lang.Object[] {processName, activityName, errorReport, new java.lang.Long(jobId)},
			   -1706174950264430671L);
	    } else {
		java.rmi.server.RemoteCall call =
		    ref.newCall((java.rmi.server.RemoteObject) this,
				operations, 2, interfaceHash);
		try {
		    java.io.ObjectOutput out = call.getOutputStream();
		    // The write order must match the read order on the receiving side: both names, then
		    // the report, then jobId. Changing one side without the other shifts every field.
		    out.writeObject(processName);
		    out.writeObject(activityName);
		    out.writeObject(errorReport);
		    out.writeLong(jobId);
		} catch (java.io.IOException $ex) {
		    throw new java.rmi.MarshalException("error marshalling arguments", $ex);
		}
		ref.invoke(call);
		// Ends the call; a void method has no reply to read.
		ref.done(call);
	    }
	} catch (java.lang.RuntimeException $ex) {
	    throw $ex;
	} catch (java.rmi.RemoteException $ex) {
	    throw $ex;
	} catch (java.lang.Exception $ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", $ex);
	}
    }
    
    /**
     * Passes two names and expects no reply; it is operation 3 in the table.
     */
    public void executionBypassed(java.lang.String processName, java.lang.String activityName)
	throws java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, executionBypassedMethod,
			   new java.lang.Object[] {processName, activityName},
			   8316013714786471089L);
	    } else {
		java.rmi.server.RemoteCall call =
		    ref.newCall((java.rmi.server.RemoteObject) this,
				operations, 3, interfaceHash);
		try {
		    java.io.ObjectOutput out = call.getOutputStream();
		    out.writeObject(processName);
		    out.writeObject(activityName);
		} catch (java.io.IOException $ex) {
		    throw new java.rmi.MarshalException("error marshalling arguments", $ex);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (java.lang.RuntimeException $ex) {
	    throw $ex;
	} catch (java.rmi.RemoteException $ex) {
	    throw $ex;
	} catch (java.lang.Exception $ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", $ex);
	}
    }
    
    /**
     * spawn becomes Boolean.TRUE or Boolean.FALSE for the reflective path, and a raw boolean
     * written after the two objects on the stream path.
     */
    public void processCalled(com.tibco.pe.remoteDebug.RemoteJobEvent jobEvent, java.lang.String processDefName, boolean spawn)
	throws java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, processCalledMethod,
			   new java.lang.Object[] {jobEvent, processDefName, (spawn ? java.lang.Boolean.TRUE : java.lang.Boolean.FALSE)},
			   1331086507130206841L);
	    } else {
		java.rmi.server.RemoteCall call =
		    ref.newCall((java.rmi.server.RemoteObject) this,
				operations, 4, interfaceHash);
		try {
		    java.io.ObjectOutput out = call.getOutputStream();
		    out.writeObject(jobEvent);
		    out.writeObject(processDefName);
		    out.writeBoolean(spawn);
		} catch (java.io.IOException $ex) {
		    throw new java.rmi.MarshalException("error marshalling arguments", $ex);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (java.lang.RuntimeException $ex) {
	    throw $ex;
	} catch (java.rmi.RemoteException $ex) {
	    throw $ex;
	} catch (java.lang.Exception $ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", $ex);
	}
    }
    
    /**
     * Carries only primitives, so the stream path writes them with writeBoolean and writeLong and
     * serializes no objects.
     */
    public void stateChanged(boolean active, long when)
	throws java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, stateChangedMethod,
			   new java.lang.Object[] {(active ? java.lang.Boolean.TRUE : java.lang.Boolean.FALSE), new java.lang.Long(when)},
			   -7318510999887384444L);
	    } else {
		java.rmi.server.RemoteCall call =
		    ref.newCall((java.rmi.server.RemoteObject) this,
				operations, 5, interfaceHash);
		try {
		    java.io.ObjectOutput out = call.getOutputStream();
		    out.writeBoolean(active);
		    out.writeLong(when);
		} catch (java.io.IOException $ex) {
		    throw new java.rmi.MarshalException("error marshalling arguments", $ex);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (java.lang.RuntimeException $ex) {
	    throw $ex;
	} catch (java.rmi.RemoteException $ex) {
	    throw $ex;
	} catch (java.lang.Exception $ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", $ex);
	}
    }
    
    /**
     * Operation 6. activityName is written as an object, then jobId as a long and trackId as an
     * int, in the same order as the signature.
     */
    public void trackAborted(java.lang.String activityName, long jobId, int trackId)
	throws java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, trackAbortedMethod,
			   new java.lang.Object[] {activityName, new java.lang.Long(jobId), new java.lang.Integer(trackId)},
			   8485496766004321473L);
	    } else {
		java.rmi.server.RemoteCall call =
		    ref.newCall((java.rmi.server.RemoteObject) this,
				operations, 6, interfaceHash);
		try {
		    java.io.ObjectOutput out = call.getOutputStream();
		    out.writeObject(activityName);
		    out.writeLong(jobId);
		    out.writeInt(trackId);
		} catch (java.io.IOException $ex) {
		    throw new java.rmi.MarshalException("error marshalling arguments", $ex);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (java.lang.RuntimeException $ex) {
	    throw $ex;
	} catch (java.rmi.RemoteException $ex) {
	    throw $ex;
	} catch (java.lang.Exception $ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", $ex);
	}
    }
    
    /**
     * Three strings, then the flag, the job id and the track id, written in that order on the
     * stream path. On the reflective path each primitive is boxed into the Object array.
     */
    public void transitionEvaluated(java.lang.String processDefName, java.lang.String activityName, java.lang.String transitionName, boolean toBeTaken, long jobId, int trackId)
	throws java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, transitionEvaluatedMethod,
			   new java.lang.Object[] {processDefName, activityName, transitionName, (toBeTaken ? java.lang.Boolean.TRUE : java.lang.Boolean.FALSE), new java.lang.Long(jobId), new java.lang.Integer(trackId)},
			   7598537261458479227L);
	    } else {
		java.rmi.server.RemoteCall call =
		    ref.newCall((java.rmi.server.RemoteObject) this,
				operations, 7, interfaceHash);
		try {
		    java.io.ObjectOutput out = call.getOutputStream();
		    out.writeObject(processDefName);
		    out.writeObject(activityName);
		    out.writeObject(transitionName);
		    out.writeBoolean(toBeTaken);
		    out.writeLong(jobId);
		    out.writeInt(trackId);
		} catch (java.io.IOException $ex) {
		    throw new java.rmi.MarshalException("error marshalling arguments", $ex);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (java.lang.RuntimeException $ex) {
	    throw $ex;
	} catch (java.rmi.RemoteException $ex) {
	    throw $ex;
	} catch (java.lang.Exception $ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", $ex);
	}
    }
    
    /**
     * Takes no arguments. The reflective path passes null instead of an argument array, and the
     * stream path skips the output stream and goes straight to invoke before reading the boolean
     * reply.
     */
    public boolean wantsActivityInput()
	throws java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, wantsActivityInputMethod,
					    null,
					    -4681599445232329265L);
		return ((java.lang.Boolean) $result).booleanValue();
	    } else {
		java.rmi.server.RemoteCall call =
		    ref.newCall((java.rmi.server.RemoteObject) this,
				operations, 8, interfaceHash);
		ref.invoke(call);
		boolean $result;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $result = in.readBoolean();
		} catch (java.io.IOException $ex) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", $ex);
		} finally {
		    ref.done(call);
		}
		return $result;
	    }
	} catch (java.lang.RuntimeException $ex) {
	    throw $ex;
	} catch (java.rmi.RemoteException $ex) {
	    throw $ex;
	} catch (java.lang.Exception $ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", $ex);
	}
    }
    
    /**
     * These Class objects are cached so that each class is loaded once while the static
     * initializer resolves the Method fields; each stays null until first needed.
     */
    static Class remoteRefClass;
    static Class remoteClass;
    static Class methodClass;
    static Class objectArrayClass;
    static Class rmiJobListenerClass;
    static Class remoteJobEventClass;
    static Class stringClass;
    static Class remoteErrorReportClass;
    static {
	// Probes RemoteRef for invoke(Remote, Method, Object[], long). If that lookup, or any lookup
	// of an RMIJobListener method, throws NoSuchMethodException, useNewInvoke ends up false and
	// every method uses the stream protocol.
	try {
	    (remoteRefClass != null ? remoteRefClass : (remoteRefClass = loadClass("java.rmi.server.RemoteRef"))).getMethod("invoke", new java.lang.Class[] {(remoteClass != null ? remoteClass : (remoteClass = loadClass("java.rmi.Remote"))), (methodClass != null ? methodClass : (methodClass = loadClass("java.lang.reflect.Method"))), (objectArrayClass != null ? objectArrayClass : (objectArrayClass = loadClass("[Ljava.lang.Object;"))), java.lang.Long.TYPE});
	    // This is set before the listener methods are resolved, so a failed lookup below still
	    // resets it to false in the catch clause.
	    useNewInvoke = true;
	    // Each lookup names the exact parameter types, with primitives given by their TYPE
	    // constants. A signature change in RMIJobListener must be mirrored here and in the
	    // operations table.
	    afterExecutionMethod = (rmiJobListenerClass != null ? rmiJobListenerClass : (rmiJobListenerClass = loadClass("com.tibco.pe.remoteDebug.RMIJobListener"))).getMethod("afterExecution", new java.lang.Class[] {(remoteJobEventClass != null ? remoteJobEventClass : (remoteJobEventClass = loadClass("com.tibco.pe.remoteDebug.RemoteJobEvent")))});
	    beforeExecutionMethod = (rmiJobListenerClass != null ? rmiJobListenerClass : (rmiJobListenerClass = loadClass("com.tibco.pe.remoteDebug.RMIJobListener"))).getMethod("beforeExecution", new java.lang.Class[] {(remoteJobEventClass != null ? remoteJobEventClass : (remoteJobEventClass = loadClass("com.tibco.pe.remoteDebug.RemoteJobEvent")))});
	    errorLoggedMethod = (rmiJobListenerClass != null ? rmiJobListenerClass : (rmiJobListenerClass = loadClass("com.tibco.pe.remoteDebug.RMIJobListener"))).getMethod("errorLogged", new java.lang.Class[] {(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), (remoteErrorReportClass != null ? remoteErrorReportClass : (remoteErrorReportClass = loadClass("com.tibco.pe.remoteDebug.RemoteErrorReport"))), java.lang.Long.TYPE});
	    executionBypassedMethod = (rmiJobListenerClass != null ? rmiJobListenerClass : (rmiJobListenerClass = loadClass("com.tibco.pe.remoteDebug.RMIJobListener"))).getMethod("executionBypassed", new java.lang.Class[] {(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")))});
	    processCalledMethod = (rmiJobListenerClass != null ? rmiJobListenerClass : (rmiJobListenerClass = loadClass("com.tibco.pe.remoteDebug.RMIJobListener"))).getMethod("processCalled", new java.lang.Class[] {(remoteJobEventClass != null ? remoteJobEventClass : (remoteJobEventClass = loadClass("com.tibco.pe.remoteDebug.RemoteJobEvent"))), (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), java.lang.Boolean.TYPE});
	    stateChangedMethod = (rmiJobListenerClass != null ? rmiJobListenerClass : (rmiJobListenerClass = loadClass("com.tibco.pe.remoteDebug.RMIJobListener"))).getMethod("stateChanged", new java.lang.Class[] {java.lang.Boolean.TYPE, java.lang.Long.TYPE});
	    trackAbortedMethod = (rmiJobListenerClass != null ? rmiJobListenerClass : (rmiJobListenerClass = loadClass("com.tibco.pe.remoteDebug.RMIJobListener"))).getMethod("trackAborted", new java.lang.Class[] {(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), java.lang.Long.TYPE, java.lang.Integer.TYPE});
	    transitionEvaluatedMethod = (rmiJobListenerClass != null ? rmiJobListenerClass : (rmiJobListenerClass = loadClass("com.tibco.pe.remoteDebug.RMIJobListener"))).getMethod("transitionEvaluated", new java.lang.Class[] {(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), java.lang.Boolean.TYPE, java.lang.Long.TYPE, java.lang.Integer.TYPE});
	    // The empty parameter array matches the no-argument wantsActivityInput.
	    wantsActivityInputMethod = (rmiJobListenerClass != null ? rmiJobListenerClass : (rmiJobListenerClass = loadClass("com.tibco.pe.remoteDebug.RMIJobListener"))).getMethod("wantsActivityInput", new java.lang.Class[] {});
	}
	catch (java.lang.NoSuchMethodException $ex) {
	    // Only NoSuchMethodException is caught here. A class that cannot be found raises
	    // NoClassDefFoundError from loadClass and fails class initialization instead.
	    useNewInvoke = false;
	}
    }
    
    /**
     * Turns the checked ClassNotFoundException into an Error so it can be used inside the
     * initializer's expressions. The original message is kept, but not the original exception as a
     * cause.
     */
    static Class loadClass(String className) {
	try {
	    return Class.forName(className);
	} catch (java.lang.ClassNotFoundException $ex) {
	    throw new NoClassDefFoundError($ex.getMessage());
	}
    }
    
    // Variables used by static initializer
    
}
