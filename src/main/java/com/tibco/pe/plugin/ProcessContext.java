package com.tibco.pe.plugin;

import com.tibco.sdk.MTrackingInfo;
import com.tibco.xml.schema.SmNamespaceProvider;

import java.io.Serializable;
import java.util.Vector;

/**
 * ProcessContext is an interface to a <b>process instance</b>
 * specific context, shared among all its Activity instances.
 * It is used to distribute context information that is not
 * part of the normal data-flow of the process group.
 * For example, the URL of an HTTP session is generated for
 * the initiating HTTP Activity, and must be subsequently
 * referenced in each HTTP Activity.
 *
 */

public interface ProcessContext 
{
  //
  // PROCESS IDENTITY
  //
    
  /**
   * @return globally unique instance id for this process
   */
  public long getId();
  
  /**
   * getId is the stated unique identity; nothing here makes this name unique.
   */
  public String getName();
  
  /**
   * Adds an object to a list of resources held by this process.
   * At completion of the process, the held resources will be released.
   *
   * @param key a key associated with resource, can be used
   *            to fetch the resource or remove it from consideration during
   *            local processing of a branch
   * @param pr resource held by this process until completed
   */
  public void addToHeldResource(Object key, ProcessResource pr);
  
  /**
   * Retrieves a resource associated with this process
   */
  public ProcessResource getHeldResource(Object key);
  
  /**
   * Same as above but only for named resources
   */
  public NamedProcessResource getNamedHeldResource(String name);
  
  /**
   * Remove a resource associated with this process
   * from the held list of resources
   */
  public ProcessResource removeFromHeldResource(Object key);
  
  /**
   * Control for activity instance running within this context to process all
   * incoming events.
   */
  public ActivityController getActivityController();
  /**
   * If this process is in the context of a call, this method returns the call arguments:
   * Otherwise it returns null.
   */
  public Vector getEventContext();
  /**
   * If this process is in the context of a call, this method returns the call EventContext (arguments object) for a given group name.
   * If no call arguments are available, an exception is thrown.
   * If no call arguments exist with a matching group, this method returns null.
   */
  public EventContext getEventContext(String group);
  
  /**
   * If this process is in the context of a call, this method sets the call EventContext (arguments object) for the given group name.
   * If this process has not been called, an exception is thrown.
   */
  public void setEventContext(String group, EventContext oarg);
  
  //Map method so activities can access the schemas registered
  public SmNamespaceProvider getSchemaProvider();
  
  //return the transaction id for the given propagated process instance id
  public String getTransactionId(String propagatedProcessInstanceId);
  
  //add xa resource (related to a transaction id) to this process context
  public void addTransactionResource(String propagatedProcessInstanceId, TransactionResource nodeId);

  //return a particular xa resource related  to a transaction id
  public TransactionResource getTransactionResource(String propagatedProcessInstanceId);
  
  //return the name of the activity invoking the activity
  public String getInvocationName();
  
  //return the context key for the given context name
  public String getContextKey(String contextName);

  /**
   * Store an object for later retrieval.  This object is guaranteed to be available for subsequent access for the duration of the containing process.
   *
   * @param theObject - object to be checked in, for later retrieval
   * @param checkinKey - checked in object key name, used to check out the same object later.
   *                       Note: key must be unique within the process context
   */
  public void checkinObject( Serializable theObject, String checkinKey );
  
  /**
   *
   * Store an object for later retrieval.  This object is guaranteed to be available for subsequent access for the duration of the containing process.
   *
   * @param theObject - object to be checked in, for later retrieval
   *
   * @return String generated unique checked in key name, used to check out the same object later
   */
  public String checkinObject( Serializable theObject );

  /**
   * Retrieve a previously checked in object.
   *
   * @param checkinKey -  checked in object key name, used to retrieve the same object later.
   *
   */
  public Serializable getCheckedObject( String checkinKey ) throws ActivityException;
  
  /**
   * Retrieve a previously checked in object and remove it from the checked in context
   *
   * @param checkinKey -  checked in object key name, used to retrieve the same object later.
   *
   */
  public Serializable removeCheckedObject( String checkinKey ) throws ActivityException;
  
  /**
   * Separate from EventContext.getTrackingInfo, which defaults to null.
   */
  public MTrackingInfo getTrackingInfo();
  
  /**
   * Takes a module name and returns the tracking info produced for it.
   */
  public MTrackingInfo updateTrackingInfo(String bwModuleName);
  
  /**
   * Plain string with no format stated here.
   */
  public String getService();
  
  /**
   * Compare getInvocationName, which returns only the invoking activity's name.
   */
  public String getFullCallName();

}
