/*
 * Serves as the engine-wide context handed to plugins, and keeps nearly all of its state in static
 * fields shared by every instance: process models, resource factory mappings, per-project deployed
 * variables, the plugin reminder queue and the job pool. A static initializer registers the
 * message bundle and resolves the error, process-context and correlation element types from the
 * engine schema. Constructing an Engine needs props set first; it records the pool, fills the
 * resource-key table, decides stand-alone mode and publishes itself through getEngineContext. Most
 * context methods forward to the job pool, while destroy clears the static tables and the queue.
 */
package com.tibco.pe.core;

import COM.TIBCO.hawk.ami.AmiException;
import COM.TIBCO.hawk.ami.AmiMethod;

import com.tibco.bw.store.RepoAgent;
import com.tibco.pe.model.ProcessModel;
import com.tibco.pe.plugin.ActivityException;
import com.tibco.pe.plugin.EngineContext;
import com.tibco.pe.plugin.ResourceFactory;
import com.tibco.pe.plugin.ServiceAgent;
import com.tibco.pe.plugin.ThreadResource;
import com.tibco.pe.plugin.TraceMessage;
import com.tibco.pe.plugin.TraceMessageBW;
import com.tibco.pe.plugin.transaction.TransactionResourceProvider;
import com.tibco.pe.util.EngineProperties;
import com.tibco.pe.util.ReminderQueue;
import com.tibco.pe.util.ThreadPool;
import com.tibco.pe.waitnotify.Waker;
import com.tibco.share.log.MessageBundleManager;
import com.tibco.share.util.Trace;
import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.schema.SmElement;
import com.tibco.xml.schema.SmSchema;
import com.tibco.xml.schema.parse.SmParseSupport;
import com.tibco.xml.xdata.xpath.Variable;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class Engine implements EngineContext
{
  /**
   * This field is static, so the pool passed to the most recent constructor is the one every
   * instance and static caller forwards to.
   */
  protected static JobPool pool;
  protected static EngineContext engineContext;
  protected static boolean standAlone = true;
  public static boolean useDB = false;
  
  
  /**
   * Stays null until setModels is called; getModel tolerates that, but addProcessModel requires
   * the vector to be set.
   */
  static Vector models = null;
  /**
   * Maps a resource name to a factory class name. The constructor fills it from the ResourceKey
   * property branch, and getResourceInstance consults it when a factory is not yet cached.
   */
  static Hashtable resourceTable = new Hashtable();
  /**
   * Caches one factory instance per resource name once it has been created, so later lookups and
   * releases reuse the same factory.
   */
  static Hashtable resourceFactories = new Hashtable();
  static RepoLoader repoLoader = null;
  
  //queue to hold reminders for plugins
  private static ReminderQueue reminderQ =
                   new ReminderQueue("PluginReminderQueue");
  
  public static final String ENGINE_SCHEMA = "com/tibco/pe/EngineTypes.xsd";
  
 
  public static EngineProperties props = null;
  
  public static Trace DEBUG_TRACER=null;
  /**
   * debugLevel is the highest trace level that reports as enabled; see isDebugTracing(int).
   */
  private static boolean debugTracing=false;
  private static int debugLevel=0; 
  public static boolean isDebugTracing(){
	  return isDebugTracing(1);
  }
  /**
   * Example: after setDebugTracing(true, 2), levels 1 and 2 return true and level 3 returns false;
   * when the flag is false, every level returns false.
   */
  public static boolean isDebugTracing(int level){
	  return debugTracing && level <=debugLevel;
  }
  public static void setDebugTracing(boolean yesno,int level){
	  debugTracing=yesno;
	  debugLevel=level;
  }
   
  private static boolean startupTracing = false;
  public static boolean isStartupTracing(){
	  return startupTracing;
  }
  public static void setStartupTracing(boolean yesno){
	  startupTracing=yesno;
  }
  public static final String ERROR_SLOT_NAME = "_error";
  public static final String PROCESS_CONTEXT_SLOT_NAME = "_processContext";
  public static final SmElement ERROR_TYPE;
  public static final SmElement PROCESS_CONTEXT_TYPE;
  public static final String DEPLOYED_VARS_SLOT_NAME = "_globalVariables";
  public static final SmElement CORRELATION_TYPE;
  
  /**
   * Both maps are keyed by project id: the type map holds schema elements, and the data map holds
   * Variable wrappers around the value nodes.
   */
  static HashMap DEPLOYED_VARS_TYPE = new HashMap();
  static HashMap DEPLOYED_VARS_DATA = new HashMap();
  
  public static boolean noinit = false;
  public static boolean testMode = false;
  
  public static final ExpandedName STACK_TRACE =
    ExpandedName.makeName("StackTrace");
  public static final ExpandedName MESSAGE = 
  	ExpandedName.makeName("Msg");
  public static final ExpandedName MESSAGE_CODE = 
  	ExpandedName.makeName("MsgCode");
  
  //Process Context
  public static final String PROCESS_CONTEXT_NAMESPACE = "http://www.tibco.com/pe/EngineTypes";
  public static final String DEPLOYED_VARS_NAMESPACE = "http://www.tibco.com/pe/DeployedVarsType";
  public static final ExpandedName PROCESS_CONTEXT_ELEMENT =
    ExpandedName.makeName(PROCESS_CONTEXT_NAMESPACE, "ProcessContext");
  public static final ExpandedName PROCESS_ID_ELEMENT =
	  ExpandedName.makeName("ProcessId");
  public static final ExpandedName PROJECT_NAME_ELEMENT =
	  ExpandedName.makeName("ProjectName");
  public static final ExpandedName ENGINE_NAME_ELEMENT =
	  ExpandedName.makeName("EngineName");
  public static final ExpandedName RESTARTED_FROM_CHECKPOINT_ELEMENT =
	  ExpandedName.makeName("RestartedFromCheckpoint");
	  
  public static final ExpandedName CLASS_NAME_ELEMENT =
  	ExpandedName.makeName("Class");
  public static final ExpandedName FULLCLASS_NAME_ELEMENT =
      	ExpandedName.makeName("FullClass");
  public static final ExpandedName DATA_NAME_ELEMENT =
  	ExpandedName.makeName("Data");
  public static final ExpandedName PROCESS_STACK_NAME_ELEMENT =
  	ExpandedName.makeName("ProcessStack");
  public static final ExpandedName TRACKING_INFO_NAME_ELEMENT =
  	ExpandedName.makeName("TrackingInfo");
  public static final ExpandedName CUSTOM_ID_NAME_ELEMENT =
	  ExpandedName.makeName("CustomId");

  public static final String ENGINE_NAME_MAXLENGTH = "Engine.Name.MaxLength";
  public static final String ENGINE_NAME_MAXLENGTH_DEFAULT = "128";

 public static String BWENGINE_MSG_BUNDLE="com.tibco.pe.MessageCode";
 public static String MSG_CODE="BWENGINE";
 

 public static String LOG_FILE_ENCODING_PROPERTY ="log.file.encoding"; 
  
  public static boolean isStandAlone()
  {
    return standAlone;    
  }
  
  /**
   * Scans the models in order, skipping null entries, and returns the first whose getName equals
   * modelName; returns null when models is unset or nothing matches.
   */
  public static ProcessModel getModel(String modelName)
  {
	  ProcessModel pm = null;
	  if( models == null )
		  return null;
	  for(int idx=0; idx<models.size(); idx++ )
	   {
		 pm = (ProcessModel)models.get(idx);
		 if( pm != null )
		 {
		   if( modelName.equals(pm.getName() ))
		   {
			   return pm;
		   }
		 }
	   }
	   return null;
  }
  
  /**
   * Returns one shared pool per name. The size argument matters only on first creation, and even
   * then a "<name>.ThreadCount" property overrides it. Example: getThreadPool("X", 4) with
   * X.ThreadCount=10 builds a 10-thread pool, and a later getThreadPool("X", 2) returns that same
   * pool.
   */
  public static ThreadPool getThreadPool(String threadPoolName, int threadPoolSize)
  {
      // Holding the map's lock makes the check and the insert atomic, so concurrent callers asking
      // for one name never build two pools.
      synchronized (TaskImpl.threadPools) {
          if(TaskImpl.threadPools.containsKey(threadPoolName))
              return (ThreadPool) TaskImpl.threadPools.get(threadPoolName);
          
          threadPoolSize = props.getInt(threadPoolName+".ThreadCount",
                  threadPoolSize);
          ThreadPool threadPool = new ThreadPool(threadPoolSize, 
                  threadPoolName);     
          TaskImpl.threadPools.put(threadPoolName, threadPool);
          return threadPool;
      }                   
  }

  public static EngineContext getEngineContext()
  {
  	return engineContext;
  }
  
  /**
   * Synchronized on the class. Duplicate detection relies on the model's equals through contains,
   * and models must already be set.
   */
  static synchronized boolean addProcessModel(ProcessModel pm)
  {
  	// ensure no duplicate models
  	if (models.contains(pm) == false) 
  	{
  		models.add(pm);
  		return true;
  	}
  	return false;
  }
  
  Hashtable notificationTimeoutHandlers = new Hashtable();
      
  static{
  	// A failure to register the message bundle is only printed, so class loading continues.
  	try {
		MessageBundleManager.addResourceBundle(MSG_CODE, BWENGINE_MSG_BUNDLE);
	} catch (Exception e) {
		e.printStackTrace();
	}
    // The engine schema is read from the classpath resource named by ENGINE_SCHEMA, and parse
    // errors are printed rather than rethrown.
    SmSchema engineSchema = null;
    try {
      final InputStream stream = Engine.class.
        getClassLoader().
          getResourceAsStream(ENGINE_SCHEMA);
      final InputSource source = new InputSource(stream);
      engineSchema =
      	SmParseSupport.parseSchema(source);
    } catch (SAXException e) {
    	e.printStackTrace();
    }
    catch (IOException e) {
      e.printStackTrace();
    }
    // The final element constants can be assigned only in this block; each is looked up by its
    // name in the parsed schema.
    ERROR_TYPE = (SmElement)engineSchema.getComponent(1, "ErrorReport");
    PROCESS_CONTEXT_TYPE = (SmElement)engineSchema.getComponent(1, "ProcessContext");
    CORRELATION_TYPE = (SmElement)engineSchema.getComponent(1, "CorrelationValue");
  }
 
  /**
   * Resets the static engine state. The reminder queue is destroyed and nulled so the next
   * constructor creates a fresh one, while pool and engineContext are left as they are.
   */
  protected static void destroy()
  {
    models = null;
    resourceTable.clear();
    resourceFactories.clear();
    repoLoader = null;
    props = null;
    DEPLOYED_VARS_TYPE.clear();
    DEPLOYED_VARS_DATA.clear();
    if(reminderQ !=null){
        reminderQ.destroy();
        reminderQ =null;
    }
  }
  
  
  public static Variable getDeployedVarsVariable(String projectId) {
	  return (Variable) DEPLOYED_VARS_DATA.get(projectId);
  }
  
  /**
   * Returns null when the project has no deployed variables; otherwise returns the node held by
   * the stored Variable.
   */
  public static XiNode getDeployedVarsData(String projectId) {
	  Variable var = (Variable) DEPLOYED_VARS_DATA.get(projectId);
	  if (var == null) {
		  return null;
	  } else {
		  return var.getValue();
	  }
  }
  
  /**
   * Replaces any earlier entry for the project, wrapping the node in a new Variable each time.
   */
  static void setDeployedVarsData(String projectId, XiNode deployedVarsData) {
	  DEPLOYED_VARS_DATA.put(projectId, new Variable(deployedVarsData));
  }
      
    
  public static SmElement getDeployedVarsType(String projectId) {
    return (SmElement) DEPLOYED_VARS_TYPE.get(projectId);
  }
  
  static void setDeployedVarsType(String projectId, SmElement deployedVarsType) {
    DEPLOYED_VARS_TYPE.put(projectId, deployedVarsType);
  }
 

	static void setModels(Vector models)
  {
  	Engine.models = models;
  }

  public static Vector getModels()
  {
    return models;
  }
  
  public static void setRepoLoader(RepoLoader loader)
  {
  	repoLoader = loader;
  }

  /**
   * Precondition: the static props must already hold the engine properties, because both the
   * ResourceKey branch and the mode flags are read from it.
   */
  Engine(JobPool pool) 
  {
    this.pool = pool;
    
    // Creates the queue again when destroy has nulled it.
    if(null ==reminderQ){
        //create the plugins reminder queue
        reminderQ = new ReminderQueue("PluginReminderQueue");
    }
    
    //initialize the resource table
    EngineProperties props = this.props.getBranch("ResourceKey");
    // Each property name in the ResourceKey branch becomes a resource name, and its value becomes
    // the factory class to instantiate.
    Enumeration keys = props.propertyNames();
    while(keys.hasMoreElements())
    {
      String key = (String)keys.nextElement();
      String className = props.getProperty(key);
      resourceTable.put(key, className);
      System.out.println("adding resouce: key = "+key +
                         ", class = "+className);
    }
    // standAlone defaults to the opposite of Engine.UseDatabase. Example: UseDatabase=true with no
    // Engine.StandAlone property gives standAlone false. The local useDB only feeds this default.
    boolean useDB = this.props.getBoolean("Engine.UseDatabase", false);
    standAlone = this.props.getBoolean("Engine.StandAlone",!useDB);
  		// This instance is published as the static context only after the resource table and the
  		// mode are set.
  		engineContext = this;
  }
  
  public static RepoAgent getRepoAgent()
  {
    // Needs setRepoLoader to have been called first with a non-null loader.
    return repoLoader.repoAgent;
  }

  /**
   * get Engine's name
   */
  public String getEngineName()
  {
    return JobPool.getName();
  }

  /** 
   * Logs an exception through the job pool.
   * @param userMessage - a String enclosing an end user understandable message
   * @param exception - a Throwable exception object thrown
   */
  public void handleException(String userMessage, Throwable exception)
  {
    // Every message logged this way carries the fixed code BWENGINE-100001 together with the
    // caller's text.
    pool.logException("BWENGINE-100001", userMessage, exception);
  }
  
  public void logException(TraceMessageBW logMessage, Throwable exception)
  {
    pool.logException(logMessage, exception);    
  }
  
  public void logException(TraceMessage logMessage, Throwable exception)
  {
    // Wraps the generic trace message so the pool's TraceMessageBW overload can handle it.
    pool.logException(new TraceMessageBW(logMessage), exception);
  }
  
  public void logException(String userMessage, ActivityException ae)
  {
    pool.logException(userMessage, ae);    
  }
  
  /** 
   * receive the resource instance
   * @param resourceName - a Resource manager's name
   * @param configValue - configuration passed to the resource factory
   *                      to create a new resource instance.
   * @return the resource instance created by the factory
   */
  public Object getResourceInstance(String resourceName, XiNode configValue) throws ActivityException
  {
    ResourceFactory factory;
    // Lookup and factory creation share one lock, so two threads asking for the same new resource
    // end up with a single cached factory.
    synchronized (resourceFactories) {
    factory = 
      (ResourceFactory)resourceFactories.get(resourceName);
    
    if( factory == null )
    {
      // With no ResourceKey mapping, the resource name itself is used as the factory class name. A
      // failed instantiation is not cached, so the next call tries again.
      String factoryClass = (String)resourceTable.get(resourceName);
      if(factoryClass == null )
      { // try instantiate for general convention
        try
        {
        	factory = 
        		(ResourceFactory)pool.newInstance(resourceName);
          resourceFactories.put(resourceName, factory);
        }
        catch(Exception e)
        {
        	System.out.println("undefined resource "+resourceName );
          throw new ActivityException( "undefined resource "+resourceName );
        }
      } else
      { // try to find key to resource name and instantiate the factory
        try
        {
        	factory = 
        		(ResourceFactory)pool.newInstance(factoryClass);
          resourceFactories.put(resourceName, factory);
        } catch( Exception e )
        {
          throw new ActivityException( e.toString() );
        }
      }
    } 
    }
    
    // Creation runs outside the lock and passes the factory the property branch named after the
    // resource. Failures are logged through handleException and rethrown as ActivityException
    // carrying the original's toString.
    try
    {
      Object obj =
      	factory.createResourceManagerInstance(configValue, props.getBranch(resourceName));
      return obj;
    }
    catch (Exception e)
    {
      handleException(e.getMessage(), e);
      throw new ActivityException( e.toString() );    	
    }
  }
  
  /** 
   * release the resource instance
   * @param resourceName - a Resource manager's name
   * @param resourceInst - a instance of resources to be released
   */
  public void releaseResourceInstance(String resourceName, Object resourceInst)
    throws ActivityException
  {
    // Only factories already created by getResourceInstance are found here, so releasing a
    // resource that was never obtained throws an "undefined resource" ActivityException.
    ResourceFactory factory = 
      (ResourceFactory)resourceFactories.get(resourceName);
    
    if( factory != null )
    {
      try
      {
        factory.releaseResourceManagerInstance(resourceInst);
      } catch( Exception e )
      {
        throw new ActivityException( e.toString() );
      }
    } else 
    {
      throw new ActivityException("undefined resource "+resourceName );
    }
  }
  
  /** 
   * get plugin's system wide reminder queue
   * @return system wide reminder queue instance
   */
  public ReminderQueue getReminderQueue()
  {
     return reminderQ;   
  }
  
  /**
   * register hawk method in the engine
   * @param m - the AMI hawk method to be registered with the engine
   */
  public void registerHawkMethod(AmiMethod m)
      throws AmiException
  {
    pool.registerHawkMethod(m);
  }
  
  public void wakeUp(String groupName, String key, long maxDelayMS, Serializable data)
  throws ActivityException {
    pool.wn.Notify(groupName, key, maxDelayMS, data);		
  }

  public void setWaiting(String groupName, String key, long maxDelayMS, Waker waitingJob)
  throws ActivityException {
    // The waiter is stored in pool.waithash under its hashCode. cancelWaiting must receive the
    // same object, or one with the same hash code, to remove it.
    Integer thishash = new Integer(waitingJob.hashCode());
    pool.waithash.put(thishash, waitingJob);
    pool.wn.Wait(thishash, groupName, key);
  }

  public void cancelWaiting(String groupName, String key, Waker waitingJob)
  throws ActivityException {
    Integer thishash = new Integer(waitingJob.hashCode());
    pool.waithash.remove(thishash);
    pool.wn.Cancel(thishash, groupName, key);    
  }
  
	/**
	 * Only one leading slash is removed. Example: "/Agents/Order" becomes "Agents/Order" before
	 * the lookup. Returns null when no job creator is registered under that name.
	 */
	public ServiceAgent getServiceAgent(String name)
	{
		// Clean the name if it is started with "/".
		if( name.startsWith("/") )
        name = name.substring(1);
      AgentJobCreator agentJobCreator = (AgentJobCreator) pool.serviceAgents.get(name);
      if (agentJobCreator == null)
        return null;
      return agentJobCreator.agent;
	}
  
  public Object getThreadLocalVariable(String key) throws Exception
  {
    // Thread-local values live in a map owned by the current thread, so these calls work only on
    // threads that implement ThreadLocalVariables; any other thread gets IllegalAccessException.
    Thread myThread = Thread.currentThread();
    if( myThread instanceof ThreadLocalVariables)
    {
      Map vars =
        ((ThreadLocalVariables)myThread).getThreadLocalVariables();
      return vars.get(key);
    } else
    {
      throw new IllegalAccessException("getThreadLocalVariable not invoked correctly");
    }
  }

  public void setThreadLocalVariable(ThreadResource var, String key) throws Exception
  {
    Thread myThread = Thread.currentThread();
    if( myThread instanceof ThreadLocalVariables)
    {
      Map vars =
        ((ThreadLocalVariables)myThread).getThreadLocalVariables();
      vars.put(key, var);
    } else
    {
      throw new IllegalAccessException("setThreadLocalVariable not invoked correctly");
    }
  }
  
  /**
   * Registers a transaction resource provider and hands it all existing
   * transaction managers.
   * 
   * @param resourceProvider The Object implementing the TransactionResourceProvider
   * interface to which notifications about XA Resource availability must be sent
   */
  public void registerAsTransactionResourceProvider(TransactionResourceProvider resourceProvider) {
    // Adding the provider and replaying availableTM for each existing transaction manager both
    // happen under the resourceProviders lock. Other code synchronizing on that list therefore
    // cannot interleave with the add or the replay.
    synchronized (pool.resourceProviders) {
      // add resource provider to the list of resourceproviders
      pool.resourceProviders.add(resourceProvider);
      // given the resource provider all existing active TransactionManagers
      // to which it can attach the resource
      for (Iterator it = pool.tmManagers.values().iterator(); it.hasNext(); ) {
        TMWrapper tm = (TMWrapper) it.next();
        resourceProvider.availableTM(tm);
      }
    }
  }
  
  /**
   * This function needs to be called by TxnResourceProviders to unregister.
   * @param resourceProvider The TxnResourceProvider who is unregistering
   */
  public void unregisterAsTransactionResourceProvider(TransactionResourceProvider resourceProvider) {
    synchronized (pool.resourceProviders) {
      pool.resourceProviders.remove(resourceProvider);
    }
  }

  /* (non-Javadoc)
   * @see com.tibco.pe.plugin.EngineContext#isTestMode()
   */
  public boolean isTestMode() {
    return testMode;
  }

}
