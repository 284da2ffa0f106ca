/*
 * Client-side proxy for RMIDebugController: each interface method forwards its arguments to a
 * remote object through the RemoteRef inherited from RemoteStub and hands back whatever comes
 * back. A static initializer chooses, once for the whole class, between two call styles. When
 * RemoteRef offers invoke(Remote, Method, Object[], long), every method boxes its arguments into
 * an array and passes a cached reflective Method. Otherwise it opens a RemoteCall by index into
 * the operations table, writes the arguments to the call's stream, invokes, reads any result and
 * releases the call with done. The flag, the Method fields and the operations table are shared
 * state that every method reads but only the static initializer writes.
 */
package com.tibco.pe.remoteDebug;

import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteObject;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

/**
 * Final, so no subclass can change how a method maps to its remote operation; it implements
 * RMIDebugController purely by delegation and declares no instance fields of its own beyond the
 * inherited ref.
 */
public final class RMIDebugControllerImpl_Stub extends RemoteStub
    implements RMIDebugController, Remote {
    /**
     * Fixed value, so the serialized form of this stub class stays the same from one build of it
     * to the next.
     */
    private static final long serialVersionUID = 2;

    /**
     * The $method_ fields hold reflective handles to RMIDebugController methods. Only the static
     * initializer fills them, and a method reads them only while useNewInvoke is true; each
     * numeric suffix equals that method's index in operations.
     */
    private static java.lang.reflect.Method $method_addJobListener_0;

    private static java.lang.reflect.Method $method_addJobPoolListener_1;

    private static java.lang.reflect.Method $method_connect_2;

    private static java.lang.reflect.Method $method_createProcess_3;

    private static java.lang.reflect.Method $method_describeJob_4;

    private static java.lang.reflect.Method $method_destroy_5;

    private static java.lang.reflect.Method $method_disconnect_6;

    private static java.lang.reflect.Method $method_getActivityClassName_7;

    private static java.lang.reflect.Method $method_getAttributes_8;

    private static java.lang.reflect.Method $method_getJobIds_9;

    private static java.lang.reflect.Method $method_getJobStats_10;

    private static java.lang.reflect.Method $method_getProcessDefNames_11;

    private static java.lang.reflect.Method $method_getProcessEndActivity_12;

    private static java.lang.reflect.Method $method_getProcessStartActivity_13;

    private static java.lang.reflect.Method $method_getProcessStartupExceptions_14;

    private static java.lang.reflect.Method $method_isConditionTrue_15;

    private static java.lang.reflect.Method $method_isRunning_16;

    private static java.lang.reflect.Method $method_killJob_17;

    private static java.lang.reflect.Method $method_processHasInput_18;

    private static java.lang.reflect.Method $method_removeJobListener_19;

    private static java.lang.reflect.Method $method_removeJobPoolListener_20;

    private static java.lang.reflect.Method $method_resumeProcess_21;

    private static java.lang.reflect.Method $method_setAttributes_22;

    private static java.lang.reflect.Method $method_start_23;

    private static java.lang.reflect.Method $method_suspend_24;

    private static java.lang.reflect.Method $method_updateConfig_25;

    /**
     * Starts false. The static initializer sets it true once the four-argument RemoteRef.invoke is
     * found, and clears it again if any later lookup fails, so no method reads a $method_ field
     * that might still be null.
     */
    private static boolean useNewInvoke;

    /**
     * Signature table for the index-based style: each method passes its own position in this array
     * to newCall. With 26 entries, addJobListener is 0 and updateConfig is 25, so reordering
     * entries would send a different operation number for every method after the change.
     */
    private static final Operation[] operations = {
        new Operation("void addJobListener(long, com.tibco.pe.remoteDebug.RMIJobListener)"),
        new Operation("void addJobPoolListener(com.tibco.pe.remoteDebug.RMIJobPoolListener)"),
        new Operation("void connect(java.lang.String[])"),
        new Operation("long createProcess(java.lang.String, java.lang.String)"),
        new Operation("com.tibco.pe.remoteDebug.RemoteJobPoolEvent describeJob(long)"),
        new Operation("void destroy()"),
        new Operation("void disconnect()"),
        new Operation("java.lang.String getActivityClassName(java.lang.String, java.lang.String)"),
        new Operation("java.util.Map getAttributes(long, int)"),
        new Operation("long getJobIds()[]"),
        new Operation("com.tibco.pe.remoteDebug.RemoteJobStats getJobStats(long)"),
        new Operation("java.lang.String getProcessDefNames()[]"),
        new Operation("java.lang.String getProcessEndActivity(java.lang.String)"),
        new Operation("java.lang.String getProcessStartActivity(java.lang.String)"),
        new Operation(
            "java.lang.Exception getProcessStartupExceptions()[]"),
        new Operation(
            "boolean isConditionTrue(long, java.lang.String, java.lang.String)"),
        new Operation("boolean isRunning(long)"),
        new Operation("java.lang.String killJob(long)"),
        new Operation("boolean processHasInput(java.lang.String)"),
        new Operation(
            "void removeJobListener(long, com.tibco.pe.remoteDebug.RMIJobListener)"),
        new Operation(
            "void removeJobPoolListener(com.tibco.pe.remoteDebug.RMIJobPoolListener)"),
        new Operation("void resumeProcess(long)"),
        new Operation("void setAttributes(long, int, java.util.Map)"),
        new Operation("void start()"),
        new Operation("void suspend()"),
        new Operation("void updateConfig()") };

    /**
     * Sent with every newCall in the index-based style, together with the operation index; there
     * is one value for the whole interface, shared by all 26 operations.
     */
    private static final long interfaceHash = 7758206342711963936L;

    /**
     * RemoteStub's no-argument constructor leaves ref null, so a stub built this way cannot call
     * anything until ref is set, as happens when a stub is restored by deserialization.
     */
    public RMIDebugControllerImpl_Stub() {
        super();
    }

    /**
     * Every method below calls through this reference, so it must be non-null before any interface
     * method is used.
     */
    public RMIDebugControllerImpl_Stub(RemoteRef ref) {
        super(ref);
    }

    /**
     * Operation 0. In the reflective style the long is boxed into slot 0 and the listener goes
     * into slot 1. In the index-based style the long is written as a raw eight-byte value and the
     * listener as an object, in that order. Nothing is read back because the method returns void.
     */
    public void addJobListener(long $param_long_1,
        RMIJobListener $param_RMIJobListener_2) throws java.lang.Exception, RemoteException {
        if (useNewInvoke) {
            Object $params[] = new Object[2];
            // Boxing is needed because the parameter array holds only object references.
            $params[0] = new Long($param_long_1);
            $params[1] = $param_RMIJobListener_2;
            // The long literal is the per-method key this invoke overload takes. It differs for
            // every method and must stay paired with $method_addJobListener_0.
            ref.invoke(this, $method_addJobListener_0, $params,
                3183008927005635168L);
        } else {
            // The cast selects the newCall(RemoteObject, Operation[], int, long) overload; index 0
            // picks the addJobListener entry of operations.
            RemoteCall call = ref.newCall((RemoteObject) this, operations, 0,
                    interfaceHash);

            try {
                // Nothing in the stream labels the values, so the arguments must be written in the
                // exact order of the Operation signature.
                java.io.ObjectOutput out = call.getOutputStream();
                out.writeLong($param_long_1);
                out.writeObject($param_RMIJobListener_2);
            } catch (java.io.IOException e) {
                // MarshalException is a RemoteException subtype, so a local failure while writing
                // the arguments reaches the caller as a remote failure.
                throw new MarshalException("error marshalling arguments", e);
            }
            // Sends the call and waits for the reply; exceptions thrown by the remote method are
            // rethrown from here.
            ref.invoke(call);

            // There is no result to read, so the call is released as soon as invoke returns.
            ref.done(call);
        }
    }

    /**
     * Operation 1: one listener object in, nothing back; it follows the same two paths as
     * addJobListener.
     */
    public void addJobPoolListener(RMIJobPoolListener $param_RMIJobPoolListener_1)
        throws java.lang.Exception, RemoteException {
        if (useNewInvoke) {
            Object $params[] = new Object[1];
            $params[0] = $param_RMIJobPoolListener_1;
            ref.invoke(this, $method_addJobPoolListener_1, $params,
                -4806558026693746273L);
        } else {
            RemoteCall call = ref.newCall((RemoteObject) this, operations, 1,
                    interfaceHash);

            try {
                java.io.ObjectOutput out = call.getOutputStream();
                out.writeObject($param_RMIJobPoolListener_1);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling arguments", e);
            }
            ref.invoke(call);

            ref.done(call);
        }
    }

    /**
     * The Class fields are lazily filled caches used only by the static initializer. Each ternary
     * loads its class on first use and stores it, so later lookups of the same type reuse the
     * stored Class.
     */
    static java.lang.Class remoteRefClass;

    static java.lang.Class remoteClass;

    static java.lang.Class methodClass;

    static java.lang.Class objectArrayClass;

    static java.lang.Class rmiDebugControllerClass;

    static java.lang.Class rmiJobListenerClass;

    static java.lang.Class rmiJobPoolListenerClass;

    static java.lang.Class stringArrayClass;

    static java.lang.Class stringClass;

    static java.lang.Class mapClass;

    // Use the Method-based RemoteRef.invoke when available; otherwise fall back to operation-indexed calls.
    static {
        // Looking up the four-argument invoke on RemoteRef is the capability test. If it is
        // absent, NoSuchMethodException jumps straight to the catch before any $method_ field is
        // assigned.
        try {
            Class remoteRef = (remoteRefClass != null)
                ? remoteRefClass
                : (remoteRefClass = loadClass("java.rmi.server.RemoteRef"));

            remoteRef.getMethod("invoke",
                    new Class[] {
                        ((remoteClass != null) ? remoteClass
                                               : (remoteClass = loadClass(
                                "java.rmi.Remote"))),
                        ((methodClass != null) ? methodClass
                                               : (methodClass = loadClass(
                                "java.lang.reflect.Method"))),
                        ((objectArrayClass != null) ? objectArrayClass
                                                    : (objectArrayClass = loadClass(
                                "[Ljava.lang.Object;"))),
                        Long.TYPE
                    });
            // The flag is set before the interface lookups below. If any of them throws
            // NoSuchMethodException, the catch clears it, so it ends true only when all 26 Method
            // fields were found.
            useNewInvoke = true;
            // Each lookup names the method and its exact parameter types. Primitive parameters are
            // matched with Long.TYPE and Integer.TYPE; Long.class would not match a long
            // parameter.
            $method_addJobListener_0 = ((rmiDebugControllerClass != null)
                ? rmiDebugControllerClass
                : (rmiDebugControllerClass = loadClass(
                    "com.tibco.pe.remoteDebug.RMIDebugController"))).getMethod(
                    "addJobListener",
                    new Class[] {
                        Long.TYPE,
                        ((rmiJobListenerClass != null) ? rmiJobListenerClass
                                                       : (rmiJobListenerClass = loadClass(
                                "com.tibco.pe.remoteDebug.RMIJobListener")))
                    });
            $method_addJobPoolListener_1 = ((rmiDebugControllerClass != null)
                ? rmiDebugControllerClass
                : (rmiDebugControllerClass = loadClass(
                    "com.tibco.pe.remoteDebug.RMIDebugController"))).getMethod(
                    "addJobPoolListener", new Class[] {
                        ((rmiJobPoolListenerClass != null)
                        ? rmiJobPoolListenerClass
                        : (rmiJobPoolListenerClass = loadClass(
                            "com.tibco.pe.remoteDebug.RMIJobPoolListener")))
                    });
            $method_connect_2 = ((rmiDebugControllerClass != null)
                ? rmiDebugControllerClass
                : (rmiDebugControllerClass = loadClass(
                    "com.tibco.pe.remoteDebug.RMIDebugController"))).getMethod("connect",
                    new Class[] {
                        ((stringArrayClass != null) ? stringArrayClass
                                                    : (stringArrayClass = loadClass(
                                "[Ljava.lang.String;")))
                    });
            // After the first ternary stores String's Class, the second just reuses stringClass.
            $method_createProcess_3 = ((rmiDebugControllerClass != null)
                ? rmiDebugControllerClass
                : (rmiDebugControllerClass = loadClass(
                    "com.tibco.pe.remoteDebug.RMIDebugController"))).getMethod("createProcess",
                    new Class[] {
                        ((stringClass != null) ? stringClass
                                               : (stringClass = loadClass(
                                "java.lang.String"))),
                        ((stringClass != null) ? stringClass
                                               : (stringClass = loadClass(
                                "java.lang.String")))
                    });
            $method_describeJob_4 = ((rmiDebugControllerClass != null)
                ? rmiDebugControllerClass
                : (rmiDebugControllerClass = loadClass(
                    "com.tibco.pe.remoteDebug.RMIDebugController"))).getMethod("describeJob",
                    new Class[] { Long.TYPE });
            // An empty Class array matches only the no-argument overload.
            $method_destroy_5 = ((rmiDebugControllerClass != null)
                ? rmiDebugControllerClass
                : (rmiDebugControllerClass = loadClass(
                    "com.tibco.pe.remoteDebug.RMIDebugController"))).getMethod("destroy",
                    new Class[] {  });
            $method_disconnect_6 = ((rmiDebugControllerClass != null)
                ? rmiDebugControllerClass
                : (rmiDebugControllerClass = loadClass(
                    "com.tibco.pe.remoteDebug.RMIDebugController"))).getMethod("disconnect",
                    new Class[] {  });
            $method_getActivityClassName_7 = ((rmiDebugControllerClass != null)
                ? rmiDebugControllerClass
                : (rmiDebugControllerClass = loadClass(
                    "com.tibco.pe.remoteDebug.RMIDebugController"))).getMethod("getActivityClassName",
                    new Class[] {
                        ((stringClass != null) ? stringClass
                                               : (stringClass = loadClass(
                                "java.lang.String"))),
                        ((stringClass != null) ? stringClass
                                               : (stringClass = loadClass(
                                "java.lang.String")))
                    });
            // Both parameters are primitives here, so no class loading is needed for this lookup.
            $method_getAttributes_8 = ((rmiDebugControllerClass != null)
                ? rmiDebugControllerClass
                : (rmiDebugControllerClass = loadClass(
                    "com.tibco.pe.remoteDebug.RMIDebugController"))).getMethod("getAttributes",
                    new Class[] { Long.TYPE, Integer.TYPE });
            $method_getJobIds_9 = ((rmiDebugControllerClass != null)
                ? rmiDebugControllerClass
                : (rmiDebugControllerClass = loadClass(
                    "com.tibco.pe.remoteDebug.RMIDebugController"))).getMethod("getJobIds",
                    new Class[] {  });
            $method_getJobStats_10 = ((rmiDebugControllerClass != null)
                ? rmiDebugControllerClass
                : (rmiDebugControllerClass = loadClass(
                    "com.tibco.pe.remoteDebug.RMIDebugController"))).getMethod("getJobStats",
                    new Class[] { Long.TYPE });
            $method_getProcessDefNames_11 = ((rmiDebugControllerClass != null)
                ? rmiDebugControllerClass
                : (rmiDebugControllerClass = loadClass(
                    "com.tibco.pe.remoteDebug.RMIDebugController"))).getMethod("getProcessDefNames",
                    new Class[] {  });
            $method_getProcessEndActivity_12 = ((rmiDebugControllerClass != null)
                ? rmiDebugControllerClass
                : (rmiDebugControllerClass = loadClass(
                    "com.tibco.pe.remoteDebug.RMIDebugController"))).getMethod("getProcessEndActivity",
                    new Class[] {
                        ((stringClass != null) ? stringClass
                                               : (stringClass = loadClass(
                                "java.lang.String")))
                    });
            $method_getProcessStartActivity_13 = ((rmiDebugControllerClass != null)
                ? rmiDebugControllerClass
                : (rmiDebugControllerClass = loadClass(
                    "com.tibco.pe.remoteDebug.RMIDebugController"))).getMethod("getProcessStartActivity",
                    new Class[] {
                        ((stringClass != null) ? stringClass
                                               : (stringClass = loadClass(
                                "java.lang.String")))
                    });
            $method_getProcessStartupExceptions_14 = ((rmiDebugControllerClass != null)
                ? rmiDebugControllerClass
                : (rmiDebugControllerClass = loadClass(
                    "com.tibco.pe.remoteDebug.RMIDebugController"))).getMethod("getProcessStartupExceptions",
                    new Class[] {  });
            $method_isConditionTrue_15 = ((rmiDebugControllerClass != null)
                ? rmiDebugControllerClass
                : (rmiDebugControllerClass = loadClass(
                    "com.tibco.pe.remoteDebug.RMIDebugController"))).getMethod("isConditionTrue",
                    new Class[] {
                        Long.TYPE,
                        ((stringClass != null) ? stringClass
                                               : (stringClass = loadClass(
                                "java.lang.String"))),
                        ((stringClass != null) ? stringClass
                                               : (stringClass = loadClass(
                                "java.lang.String")))
                    });
            $method_isRunning_16 = ((rmiDebugControllerClass != null)
                ? rmiDebugControllerClass
                : (rmiDebugControllerClass = loadClass(
                    "com.tibco.pe.remoteDebug.RMIDebugController"))).getMethod("isRunning",
                    new Class[] { Long.TYPE });
            $method_killJob_17 = ((rmiDebugControllerClass != null)
                ? rmiDebugControllerClass
                : (rmiDebugControllerClass = loadClass(
                    "com.tibco.pe.remoteDebug.RMIDebugController"))).getMethod("killJob",
                    new Class[] { Long.TYPE });
            $method_processHasInput_18 = ((rmiDebugControllerClass != null)
                ? rmiDebugControllerClass
                : (rmiDebugControllerClass = loadClass(
                    "com.tibco.pe.remoteDebug.RMIDebugController"))).getMethod("processHasInput",
                    new Class[] {
                        ((stringClass != null) ? stringClass
                                               : (stringClass = loadClass(
                                "java.lang.String")))
                    });
            $method_removeJobListener_19 = ((rmiDebugControllerClass != null)
                ? rmiDebugControllerClass
                : (rmiDebugControllerClass = loadClass(
                    "com.tibco.pe.remoteDebug.RMIDebugController"))).getMethod("removeJobListener",
                    new Class[] {
                        Long.TYPE,
                        ((rmiJobListenerClass != null) ? rmiJobListenerClass
                                                       : (rmiJobListenerClass = loadClass(
                                "com.tibco.pe.remoteDebug.RMIJobListener")))
                    });
            $method_removeJobPoolListener_20 = ((rmiDebugControllerClass != null)
                ? rmiDebugControllerClass
                : (rmiDebugControllerClass = loadClass(
                    "com.tibco.pe.remoteDebug.RMIDebugController"))).getMethod("removeJobPoolListener",
                    new Class[] {
                        ((rmiJobPoolListenerClass != null)
                        ? rmiJobPoolListenerClass
                        : (rmiJobPoolListenerClass = loadClass(
                            "com.tibco.pe.remoteDebug.RMIJobPoolListener")))
                    });
            $method_resumeProcess_21 = ((rmiDebugControllerClass != null)
                ? rmiDebugControllerClass
                : (rmiDebugControllerClass = loadClass(
                    "com.tibco.pe.remoteDebug.RMIDebugController"))).getMethod("resumeProcess",
                    new Class[] { Long.TYPE });
            // setAttributes is the only lookup that needs java.util.Map, so mapClass is first
            // loaded here.
            $method_setAttributes_22 = ((rmiDebugControllerClass != null)
                ? rmiDebugControllerClass
                : (rmiDebugControllerClass = loadClass(
                    "com.tibco.pe.remoteDebug.RMIDebugController"))).getMethod("setAttributes",
                    new Class[] {
                        Long.TYPE, Integer.TYPE,
                        ((mapClass != null) ? mapClass
                                            : (mapClass = loadClass(
                                "java.util.Map")))
                    });
            $method_start_23 = ((rmiDebugControllerClass != null)
                ? rmiDebugControllerClass
                : (rmiDebugControllerClass = loadClass(
                    "com.tibco.pe.remoteDebug.RMIDebugController"))).getMethod("start",
                    new Class[] {  });
            $method_suspend_24 = ((rmiDebugControllerClass != null)
                ? rmiDebugControllerClass
                : (rmiDebugControllerClass = loadClass(
                    "com.tibco.pe.remoteDebug.RMIDebugController"))).getMethod("suspend",
                    new Class[] {  });
            $method_updateConfig_25 = ((rmiDebugControllerClass != null)
                ? rmiDebugControllerClass
                : (rmiDebugControllerClass = loadClass(
                    "com.tibco.pe.remoteDebug.RMIDebugController"))).getMethod("updateConfig",
                    new Class[] {  });
        } catch (NoSuchMethodException e) {
            // Every method falls back to the index-based style. Any $method_ fields assigned
            // before the failure stay set, but nothing reads them while the flag is false.
            useNewInvoke = false;
        }
    }

    /**
     * Resolves a name through Class.forName, which also accepts array descriptors such as the
     * Object[] and String[] names used above. A missing class becomes NoClassDefFoundError, an
     * Error, so inside the static initializer it escapes the NoSuchMethodException handler and
     * fails initialization of this stub class.
     */
    static java.lang.Class loadClass(java.lang.String s) {
        try {
            return java.lang.Class.forName(s);
        }
        catch (java.lang.ClassNotFoundException ex) {
            throw new java.lang.NoClassDefFoundError(ex.getMessage());
        }
    }

    /**
     * Operation 2. The String array travels as a single object, either placed whole in slot 0 or
     * written with one writeObject, so a null array is sent as null rather than rejected here.
     */
    public void connect(java.lang.String[] $param_arrayOf_String_1)
        throws java.lang.Exception, RemoteException {
        if (useNewInvoke) {
            Object $params[] = new Object[1];
            $params[0] = $param_arrayOf_String_1;
            ref.invoke(this, $method_connect_2, $params, -4889544690074154175L);
        } else {
            RemoteCall call = ref.newCall((RemoteObject) this, operations, 2,
                    interfaceHash);

            try {
                java.io.ObjectOutput out = call.getOutputStream();
                out.writeObject($param_arrayOf_String_1);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling arguments", e);
            }
            ref.invoke(call);

            ref.done(call);
        }
    }

    /**
     * Operation 3: two strings in, a long back. The strings are sent in declaration order. The
     * reflective style gets the result boxed and unboxes it from Long; the index-based style reads
     * it as a raw long with readLong.
     */
    public long createProcess(java.lang.String $param_String_1,
        java.lang.String $param_String_2) throws java.lang.Exception, RemoteException {
        if (useNewInvoke) {
            Object $params[] = new Object[2];
            $params[0] = $param_String_1;
            $params[1] = $param_String_2;

            Object $result = ref.invoke(this, $method_createProcess_3, $params,
                    -9031307712931834624L);

            // The cast expects a Long; a null result would throw NullPointerException on unboxing.
            return ((Long) $result).longValue();
        } else {
            // Declared before the try so the value is still in scope after the finally block has
            // released the call.
            long $result;
            RemoteCall call = ref.newCall((RemoteObject) this, operations, 3,
                    interfaceHash);

            try {
                java.io.ObjectOutput out = call.getOutputStream();
                out.writeObject($param_String_1);
                out.writeObject($param_String_2);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling arguments", e);
            }
            ref.invoke(call);

            // Reading is guarded apart from writing, so a read failure surfaces as
            // UnmarshalException instead of MarshalException.
            try {
                java.io.ObjectInput in = call.getInputStream();
                $result = in.readLong();
            } catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            } finally {
                // The finally block calls done whether or not the read succeeded.
                ref.done(call);
            }
            return $result;
        }
    }

    /**
     * Operation 4: one long in, a RemoteJobPoolEvent back. The index-based style reads the result
     * with readObject and casts it to the event type.
     */
    public RemoteJobPoolEvent describeJob(long $param_long_1)
        throws java.lang.Exception, RemoteException {
        if (useNewInvoke) {
            Object $params[] = new Object[1];
            $params[0] = new Long($param_long_1);

            Object $result = ref.invoke(this, $method_describeJob_4, $params,
                    -8801102940362579343L);

            // If the remote side returns an object of another type, the cast throws
            // ClassCastException, which is passed on without being wrapped.
            return ((RemoteJobPoolEvent) $result);
        } else {
            RemoteJobPoolEvent $result;
            RemoteCall call = ref.newCall((RemoteObject) this, operations, 4,
                    interfaceHash);

            try {
                java.io.ObjectOutput out = call.getOutputStream();
                out.writeLong($param_long_1);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling arguments", e);
            }
            ref.invoke(call);

            try {
                java.io.ObjectInput in = call.getInputStream();
                // readObject may have to resolve the event's class locally, which is why this path
                // also catches ClassNotFoundException while the readLong path in createProcess
                // does not.
                $result = ((RemoteJobPoolEvent) in.readObject());
            } catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            } catch (java.lang.ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            } finally {
                ref.done(call);
            }
            return $result;
        }
    }

    /**
     * Operation 5, with no arguments. The reflective style passes null as the parameter array, and
     * the index-based style skips the output stream, going straight from newCall to invoke.
     */
    public void destroy() throws java.lang.Exception, RemoteException {
        if (useNewInvoke) {
            ref.invoke(this, $method_destroy_5, null, 6818594404755407126L);
        } else {
            RemoteCall call = ref.newCall((RemoteObject) this, operations, 5,
                    interfaceHash);
            ref.invoke(call);

            ref.done(call);
        }
    }

    /**
     * Operation 6, the same argument-free, result-free shape as destroy.
     */
    public void disconnect() throws java.lang.Exception, RemoteException {
        if (useNewInvoke) {
            ref.invoke(this, $method_disconnect_6, null, 306233591116227310L);
        } else {
            RemoteCall call = ref.newCall((RemoteObject) this, operations, 6,
                    interfaceHash);
            ref.invoke(call);

            ref.done(call);
        }
    }

    /**
     * Operation 7: two strings in, one string back. The index-based style writes both with
     * writeObject and reads the result with readObject.
     */
    public java.lang.String getActivityClassName(java.lang.String $param_String_1,
        java.lang.String $param_String_2) throws java.lang.Exception, RemoteException {
        if (useNewInvoke) {
            Object $params[] = new Object[2];
            $params[0] = $param_String_1;
            $params[1] = $param_String_2;

            Object $result = ref.invoke(this,
                    $method_getActivityClassName_7, $params,
                    -4878358722438984277L);

            return ((java.lang.String) $result);
        } else {
            java.lang.String $result;
            RemoteCall call = ref.newCall((RemoteObject) this, operations, 7,
                    interfaceHash);

            try {
                java.io.ObjectOutput out = call.getOutputStream();
                out.writeObject($param_String_1);
                out.writeObject($param_String_2);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling arguments", e);
            }
            ref.invoke(call);

            try {
                java.io.ObjectInput in = call.getInputStream();
                $result = ((java.lang.String) in.readObject());
            } catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            } catch (java.lang.ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            } finally {
                ref.done(call);
            }
            return $result;
        }
    }

    /**
     * Operation 8. In the index-based style the long and the int go out as primitives, writeLong
     * then writeInt, eight and then four bytes; in the reflective style they are boxed as Long and
     * Integer. The Map comes back through readObject.
     */
    public java.util.Map getAttributes(long $param_long_1, int $param_int_2)
        throws java.lang.Exception, RemoteException {
        if (useNewInvoke) {
            Object $params[] = new Object[2];
            $params[0] = new Long($param_long_1);
            $params[1] = new Integer($param_int_2);

            Object $result = ref.invoke(this, $method_getAttributes_8, $params,
                    6300671477629588199L);

            return ((java.util.Map) $result);
        } else {
            java.util.Map $result;
            RemoteCall call = ref.newCall((RemoteObject) this, operations, 8,
                    interfaceHash);

            try {
                java.io.ObjectOutput out = call.getOutputStream();
                out.writeLong($param_long_1);
                out.writeInt($param_int_2);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling arguments", e);
            }
            ref.invoke(call);

            try {
                java.io.ObjectInput in = call.getInputStream();
                // The cast checks only that the object is a Map; the types of its keys and values
                // are never checked.
                $result = ((java.util.Map) in.readObject());
            } catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            } catch (java.lang.ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            } finally {
                ref.done(call);
            }
            return $result;
        }
    }

    /**
     * Operation 9, no arguments, a long array back. Unlike most methods here it declares only
     * RemoteException, so the whole body sits in a try whose handlers rethrow RuntimeException and
     * RemoteException unchanged and wrap any other checked exception.
     */
    public long[] getJobIds() throws RemoteException {
        try {
            if (useNewInvoke) {
                Object $result = ref.invoke(this, $method_getJobIds_9, null,
                        -3375607074766308783L);

                return ((long[]) $result);
            } else {
                long[] $result;
                RemoteCall call = ref.newCall((RemoteObject) this, operations,
                        9, interfaceHash);
                ref.invoke(call);

                try {
                    java.io.ObjectInput in = call.getInputStream();
                    // A primitive array is still an object in the stream, so it is read with
                    // readObject rather than with readLong.
                    $result = ((long[]) in.readObject());
                } catch (java.io.IOException e) {
                    throw new UnmarshalException("error unmarshalling return",
                        e);
                } catch (java.lang.ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling return",
                        e);
                } finally {
                    ref.done(call);
                }
                return $result;
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            // UnexpectedException is itself a RemoteException, so the wrapped exception fits the
            // narrower throws clause and stays reachable through getCause.
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Operation 10: one long in, a RemoteJobStats back, using the same read-and-cast pattern as
     * describeJob.
     */
    public RemoteJobStats getJobStats(long $param_long_1)
        throws java.lang.Exception, RemoteException {
        if (useNewInvoke) {
            Object $params[] = new Object[1];
            $params[0] = new Long($param_long_1);

            Object $result = ref.invoke(this, $method_getJobStats_10, $params,
                    3529424006367073569L);

            return ((RemoteJobStats) $result);
        } else {
            RemoteJobStats $result;
            RemoteCall call = ref.newCall((RemoteObject) this, operations, 10,
                    interfaceHash);

            try {
                java.io.ObjectOutput out = call.getOutputStream();
                out.writeLong($param_long_1);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling arguments", e);
            }
            ref.invoke(call);

            try {
                java.io.ObjectInput in = call.getInputStream();
                $result = ((RemoteJobStats) in.readObject());
            } catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            } catch (java.lang.ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            } finally {
                ref.done(call);
            }
            return $result;
        }
    }

    /**
     * Operation 11, no arguments, a String array back. Like getJobIds it narrows every failure to
     * RemoteException through the outer try.
     */
    public java.lang.String[] getProcessDefNames() throws RemoteException {
        try {
            if (useNewInvoke) {
                Object $result = ref.invoke(this,
                        $method_getProcessDefNames_11, null,
                        -7312418570607200657L);

                return ((java.lang.String[]) $result);
            } else {
                java.lang.String[] $result;
                RemoteCall call = ref.newCall((RemoteObject) this, operations,
                        11, interfaceHash);
                ref.invoke(call);

                try {
                    java.io.ObjectInput in = call.getInputStream();
                    $result = ((java.lang.String[]) in.readObject());
                } catch (java.io.IOException e) {
                    throw new UnmarshalException("error unmarshalling return",
                        e);
                } catch (java.lang.ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling return",
                        e);
                } finally {
                    ref.done(call);
                }
                return $result;
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Operation 12: one string in, one string out.
     */
    public java.lang.String getProcessEndActivity(java.lang.String $param_String_1)
        throws java.lang.Exception, RemoteException {
        if (useNewInvoke) {
            Object $params[] = new Object[1];
            $params[0] = $param_String_1;

            Object $result = ref.invoke(this,
                    $method_getProcessEndActivity_12, $params,
                    296234336467181104L);

            return ((java.lang.String) $result);
        } else {
            java.lang.String $result;
            RemoteCall call = ref.newCall((RemoteObject) this, operations, 12,
                    interfaceHash);

            try {
                java.io.ObjectOutput out = call.getOutputStream();
                out.writeObject($param_String_1);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling arguments", e);
            }
            ref.invoke(call);

            try {
                java.io.ObjectInput in = call.getInputStream();
                $result = ((java.lang.String) in.readObject());
            } catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            } catch (java.lang.ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            } finally {
                ref.done(call);
            }
            return $result;
        }
    }

    /**
     * Operation 13. Its shape matches getProcessEndActivity, and only the Method field, the long
     * key and the index 13 tell them apart, so those three must stay matched to this method.
     */
    public java.lang.String getProcessStartActivity(
        java.lang.String $param_String_1)
        throws java.lang.Exception, RemoteException {
        if (useNewInvoke) {
            Object $params[] = new Object[1];
            $params[0] = $param_String_1;

            Object $result = ref.invoke(this,
                    $method_getProcessStartActivity_13, $params,
                    -1303203888631990872L);

            return ((java.lang.String) $result);
        } else {
            java.lang.String $result;
            RemoteCall call = ref.newCall((RemoteObject) this, operations, 13,
                    interfaceHash);

            try {
                java.io.ObjectOutput out = call.getOutputStream();
                out.writeObject($param_String_1);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling arguments", e);
            }
            ref.invoke(call);

            try {
                java.io.ObjectInput in = call.getInputStream();
                $result = ((java.lang.String) in.readObject());
            } catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            } catch (java.lang.ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            } finally {
                ref.done(call);
            }
            return $result;
        }
    }

    /**
     * Operation 14, no arguments, an Exception array back. The exceptions arrive as ordinary
     * return data, not thrown. In the index-based style each exception class must be resolvable
     * locally, or ClassNotFoundException is reported as UnmarshalException.
     */
    public java.lang.Exception[] getProcessStartupExceptions()
        throws java.lang.Exception, RemoteException {
        if (useNewInvoke) {
            Object $result = ref.invoke(this,
                    $method_getProcessStartupExceptions_14, null,
                    621751272146025675L);

            return ((java.lang.Exception[]) $result);
        } else {
            java.lang.Exception[] $result;
            RemoteCall call = ref.newCall((RemoteObject) this, operations, 14,
                    interfaceHash);
            ref.invoke(call);

            try {
                java.io.ObjectInput in = call.getInputStream();
                $result = ((java.lang.Exception[]) in.readObject());
            } catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            } catch (java.lang.ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            } finally {
                ref.done(call);
            }
            return $result;
        }
    }

    /**
     * Operation 15: a long and two strings in, a boolean back. Arguments are written long first
     * and then the strings, following the Operation signature.
     */
    public boolean isConditionTrue(long $param_long_1,
        java.lang.String $param_String_2, java.lang.String $param_String_3)
        throws java.lang.Exception, RemoteException {
        if (useNewInvoke) {
            Object $params[] = new Object[3];
            $params[0] = new Long($param_long_1);
            $params[1] = $param_String_2;
            $params[2] = $param_String_3;

            Object $result = ref.invoke(this, $method_isConditionTrue_15,
                    $params, 7343620984707029395L);

            // The result arrives boxed as Boolean and is unboxed; the index-based branch reads the
            // same value with readBoolean.
            return ((Boolean) $result).booleanValue();
        } else {
            boolean $result;
            RemoteCall call = ref.newCall((RemoteObject) this, operations, 15,
                    interfaceHash);

            try {
                java.io.ObjectOutput out = call.getOutputStream();
                out.writeLong($param_long_1);
                out.writeObject($param_String_2);
                out.writeObject($param_String_3);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling arguments", e);
            }
            ref.invoke(call);

            try {
                java.io.ObjectInput in = call.getInputStream();
                $result = in.readBoolean();
            } catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            } finally {
                ref.done(call);
            }
            return $result;
        }
    }

    /**
     * Operation 16: one long in, a boolean back, with the same RemoteException-only wrapping as
     * getJobIds.
     */
    public boolean isRunning(long $param_long_1) throws RemoteException {
        try {
            if (useNewInvoke) {
                Object $params[] = new Object[1];
                $params[0] = new Long($param_long_1);

                Object $result = ref.invoke(this, $method_isRunning_16,
                        $params, -8984084305703045708L);

                return ((Boolean) $result).booleanValue();
            } else {
                boolean $result;
                RemoteCall call = ref.newCall((RemoteObject) this, operations,
                        16, interfaceHash);

                try {
                    java.io.ObjectOutput out = call.getOutputStream();
                    out.writeLong($param_long_1);
                } catch (java.io.IOException e) {
                    // MarshalException and UnmarshalException from the inner handlers are
                    // RemoteExceptions, so the outer RemoteException handler rethrows them
                    // unwrapped.
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);

                try {
                    java.io.ObjectInput in = call.getInputStream();
                    $result = in.readBoolean();
                } catch (java.io.IOException e) {
                    throw new UnmarshalException("error unmarshalling return",
                        e);
                } finally {
                    ref.done(call);
                }
                return $result;
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Operation 17: one long in, a String back, read and cast as in getActivityClassName.
     */
    public java.lang.String killJob(long $param_long_1)
        throws java.lang.Exception, RemoteException {
        if (useNewInvoke) {
            Object $params[] = new Object[1];
            $params[0] = new Long($param_long_1);

            Object $result = ref.invoke(this, $method_killJob_17, $params,
                    -958221518125344423L);

            return ((java.lang.String) $result);
        } else {
            java.lang.String $result;
            RemoteCall call = ref.newCall((RemoteObject) this, operations, 17,
                    interfaceHash);

            try {
                java.io.ObjectOutput out = call.getOutputStream();
                out.writeLong($param_long_1);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling arguments", e);
            }
            ref.invoke(call);

            try {
                java.io.ObjectInput in = call.getInputStream();
                $result = ((java.lang.String) in.readObject());
            } catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            } catch (java.lang.ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            } finally {
                ref.done(call);
            }
            return $result;
        }
    }

    /**
     * Operation 18: one string in, a boolean back, read with readBoolean in the index-based style.
     */
    public boolean processHasInput(java.lang.String $param_String_1)
        throws java.lang.Exception, RemoteException {
        if (useNewInvoke) {
            Object $params[] = new Object[1];
            $params[0] = $param_String_1;

            Object $result = ref.invoke(this, $method_processHasInput_18,
                    $params, -3278539988573969181L);

            return ((Boolean) $result).booleanValue();
        } else {
            boolean $result;
            RemoteCall call = ref.newCall((RemoteObject) this, operations, 18,
                    interfaceHash);

            try {
                java.io.ObjectOutput out = call.getOutputStream();
                out.writeObject($param_String_1);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling arguments", e);
            }
            ref.invoke(call);

            try {
                java.io.ObjectInput in = call.getInputStream();
                $result = in.readBoolean();
            } catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            } finally {
                ref.done(call);
            }
            return $result;
        }
    }

    /**
     * Operation 19. It sends the same long-then-listener layout as addJobListener, under its own
     * index and key.
     */
    public void removeJobListener(long $param_long_1,
        RMIJobListener $param_RMIJobListener_2)
        throws java.lang.Exception, RemoteException {
        if (useNewInvoke) {
            Object $params[] = new Object[2];
            $params[0] = new Long($param_long_1);
            $params[1] = $param_RMIJobListener_2;
            ref.invoke(this, $method_removeJobListener_19, $params,
                875335810926588952L);
        } else {
            RemoteCall call = ref.newCall((RemoteObject) this, operations, 19,
                    interfaceHash);

            try {
                java.io.ObjectOutput out = call.getOutputStream();
                out.writeLong($param_long_1);
                out.writeObject($param_RMIJobListener_2);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling arguments", e);
            }
            ref.invoke(call);

            ref.done(call);
        }
    }

    /**
     * Operation 20, the counterpart of addJobPoolListener: one listener object in, nothing back.
     */
    public void removeJobPoolListener(RMIJobPoolListener $param_RMIJobPoolListener_1)
        throws java.lang.Exception, RemoteException {
        if (useNewInvoke) {
            Object $params[] = new Object[1];
            $params[0] = $param_RMIJobPoolListener_1;
            ref.invoke(this, $method_removeJobPoolListener_20, $params,
                -1110700857613940436L);
        } else {
            RemoteCall call = ref.newCall((RemoteObject) this, operations, 20,
                    interfaceHash);

            try {
                java.io.ObjectOutput out = call.getOutputStream();
                out.writeObject($param_RMIJobPoolListener_1);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling arguments", e);
            }
            ref.invoke(call);

            ref.done(call);
        }
    }

    /**
     * Operation 21: one long in, no result.
     */
    public void resumeProcess(long $param_long_1)
        throws java.lang.Exception, RemoteException {
        if (useNewInvoke) {
            Object $params[] = new Object[1];
            $params[0] = new Long($param_long_1);
            ref.invoke(this, $method_resumeProcess_21, $params,
                4670946075392879154L);
        } else {
            RemoteCall call = ref.newCall((RemoteObject) this, operations, 21,
                    interfaceHash);

            try {
                java.io.ObjectOutput out = call.getOutputStream();
                out.writeLong($param_long_1);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling arguments", e);
            }
            ref.invoke(call);

            ref.done(call);
        }
    }

    /**
     * Operation 22, the counterpart of getAttributes. It writes the long, the int and then the
     * Map, in that order, and reads nothing back.
     */
    public void setAttributes(long $param_long_1, int $param_int_2,
        java.util.Map $param_Map_3)
        throws java.lang.Exception, RemoteException {
        if (useNewInvoke) {
            Object $params[] = new Object[3];
            $params[0] = new Long($param_long_1);
            $params[1] = new Integer($param_int_2);
            $params[2] = $param_Map_3;
            ref.invoke(this, $method_setAttributes_22, $params,
                -1418876294136669913L);
        } else {
            RemoteCall call = ref.newCall((RemoteObject) this, operations, 22,
                    interfaceHash);

            try {
                java.io.ObjectOutput out = call.getOutputStream();
                out.writeLong($param_long_1);
                out.writeInt($param_int_2);
                out.writeObject($param_Map_3);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling arguments", e);
            }
            ref.invoke(call);

            ref.done(call);
        }
    }

    /**
     * Operation 23, no arguments and no result.
     */
    public void start() throws java.lang.Exception, RemoteException {
        if (useNewInvoke) {
            ref.invoke(this, $method_start_23, null, -8025343665958530775L);
        } else {
            RemoteCall call = ref.newCall((RemoteObject) this, operations, 23,
                    interfaceHash);
            ref.invoke(call);

            ref.done(call);
        }
    }

    /**
     * Operation 24, the same shape as start.
     */
    public void suspend() throws java.lang.Exception, RemoteException {
        if (useNewInvoke) {
            ref.invoke(this, $method_suspend_24, null, -943470860560931607L);
        } else {
            RemoteCall call = ref.newCall((RemoteObject) this, operations, 24,
                    interfaceHash);
            ref.invoke(call);

            ref.done(call);
        }
    }

    /**
     * Operation 25 uses the last slot of the 26-entry operations table; it takes no arguments and
     * returns nothing.
     */
    public void updateConfig() throws java.lang.Exception, RemoteException {
        if (useNewInvoke) {
            ref.invoke(this, $method_updateConfig_25, null, -973699210863309162L);
        } else {
            RemoteCall call = ref.newCall((RemoteObject) this, operations, 25,
                    interfaceHash);
            ref.invoke(call);

            ref.done(call);
        }
    }
}
