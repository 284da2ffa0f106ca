package com.tibco.pe.plugin;

import com.tibco.pe.waitnotify.Waker;
import com.tibco.xml.datamodel.XiNode;

import java.io.Serializable;

/**
 * EventSource.init takes its engine field from EventSourceContext.getEngineContext(), so
 * components reach these services only after init.
 */
public interface EngineContext {

    /**
    * Returns the name of the engine
	 */
	public String getEngineName();

	/**
	 * handleException is used by the Activity
	 * to cause the process engine to truly handle 
	 * a quasi-asynchronous exception
	 * 
	 * @param s exception description
	 * @param th exception that needs to be handled
	 */
	public void handleException(String s, Throwable th);

	/**
	 * Use this method to log an exception in the BW log. We do not have to catch this exception as otherwise, 
	 * it will throw another ActivityException. We will simply catch the exception and log the exception stack
	 * in the BW log. 
	 * 
	 * @param tmsg exception description
	 * @param th exception that needs to be logged
	 * 
	 */

	public void logException(TraceMessage tmsg, Throwable th);
	

    /**
     * Logs the message directly in BW's log.
     * 
     * @param tmsg 
     * @param th
     */
    public void logException(TraceMessageBW tmsg, Throwable th);
	
    
    /**
     * Use this method to log an ActivityException in the BW log. We do not have to catch this exception as otherwise,
     * it will throw another ActivityException. We will simply catch the exception and log the exception stack 
     * in the BW log.
     *
     * @param s exception description
     * @param e ActivityException that needs to be logged
     *
     */
    public void logException(String s, ActivityException e);
    
   /*
    * Get a resource instance
    *
    *   @param name Name of the resource
    *   @param config configuration of the resource
    *   @return Instance of the resource
    */
    public Object getResourceInstance (String name, XiNode config) throws ActivityException;
    
    /*
    * Release a previously acquired resource instance. All calls
    * to getResourceInstance must be balanced by corresponding release calls.
    *
    *   @param name Name of the resource
    *   @param instance The resource instance that was previously
    *          obtained by calling getResourceInstance()
    */
    public void releaseResourceInstance (String name, Object instance) throws ActivityException;
    
    /** 
     * Retrieve reference to reminder queue 
     */
    public com.tibco.pe.util.ReminderQueue getReminderQueue();

    /**
     * register the given AmiMethod with this Engine,
     * so that it can be invoked via Hawk.
     * @exception AmiException. Thrown if an
     * internal Hawk exception occurs.
     */
    public void registerHawkMethod( COM.TIBCO.hawk.ami.AmiMethod m ) throws COM.TIBCO.hawk.ami.AmiException;

    //
    // Non-blocking wait/notify processing support
    //
    
    public void wakeUp(String processId, String activityId, long millis, Serializable state) throws ActivityException;

    /**
     * Takes the same process name, instance id and waker that a later cancelWaiting call passes.
     */
    public void setWaiting(String processName, String processInstanceId, long waitTimeoutMillis, Waker waker) throws ActivityException;
    
    /**
     * Pass the waker given to setWaiting for the same process instance.
     */
    public void cancelWaiting(String processName, String processInstanceId, Waker waker) throws ActivityException;
    

    //
    // SHARED RESOURCES SUPPORT
    //

    
    /**
     * Return an instance of the ServiceAgent with the given
     * name if the currently active engine has one, otherwise
     * return null.
     *
     * @param name service agent resource name
     * @see com.tibco.pe.plugin.ServiceAgent
     */
    public com.tibco.pe.plugin.ServiceAgent getServiceAgent(String name);    
    
    /**
     * Reads by name what setThreadLocalVariable stored; both calls may throw any checked
     * exception.
     */
    public Object getThreadLocalVariable(String name) throws Exception;
	public void setThreadLocalVariable(ThreadResource tr, String name) throws Exception;
	
	/**
	 * Pair each registration with unregisterAsTransactionResourceProvider, passing the same
	 * provider.
	 */
	public void registerAsTransactionResourceProvider(com.tibco.pe.plugin.transaction.TransactionResourceProvider provider);
	public void unregisterAsTransactionResourceProvider(com.tibco.pe.plugin.transaction.TransactionResourceProvider provider);
	
	/**
	 * Interface fields are implicitly public static final, so implementers and callers share this
	 * key.
	 */
	String SECURITY_CONTEXT_KEY = "SecurityContext";
	
	public boolean isTestMode();
	
}
