/*
 * Runs the job pool of one process engine: it holds the live jobs, gives them ids and hands them
 * to a JobDispatcher, and saves, reloads and tears them down. The constructor builds the engine
 * class loader, the Engine and the workflow loader, then runs JobPoolConfigurator. init must run
 * before any job is added, because it creates the jobs table, the dispatcher and a JVM shutdown
 * hook. Job ids come in blocks reserved through internalDataManager. Checkpoints are written
 * through jobDataManager or hibernateDataManager, and removeJob releases each job's locks,
 * resources, transactions and starter contexts. resume, suspend and delayedShutdown switch
 * starters and service agents and change the pool state under addRemoveLock, while the tracing and
 * validation methods map property keys onto tasks, starters and roles, with the more specific key
 * winning.
 */
package com.tibco.pe.core;

import COM.TIBCO.hawk.ami.AmiMethodInterface;

import com.tibco.pe.PEMain;
import com.tibco.pe.dm.DataManager;
import com.tibco.pe.dm.GlobalDataManager;
import com.tibco.pe.dm.ItemDataManager;
import com.tibco.pe.dm.JobDataManager;
import com.tibco.pe.dm.NameDataManager;
import com.tibco.pe.hawk.EngineHawkMicroagent;
import com.tibco.pe.model.ProcessModel;
import com.tibco.pe.plugin.ActivityController;
import com.tibco.pe.plugin.ActivityException;
import com.tibco.pe.plugin.AgentEventContext;
import com.tibco.pe.plugin.EventContext;
import com.tibco.pe.plugin.EventTimeoutHandler;
import com.tibco.pe.plugin.NotificationTimeoutHandler;
import com.tibco.pe.plugin.PluginProperties;
import com.tibco.pe.plugin.ProcessResource;
import com.tibco.pe.plugin.ServiceAgentRestartInfo;
import com.tibco.pe.plugin.SharedClassLoader;
import com.tibco.pe.plugin.StarterEventContext;
import com.tibco.pe.plugin.TraceMessageBW;
import com.tibco.pe.plugin.TransactionResource;
import com.tibco.pe.plugin.transaction.BWTransaction;
import com.tibco.pe.util.EngineProperties;
import com.tibco.pe.util.Reminder;
import com.tibco.pe.util.ReminderQueue;
import com.tibco.pe.util.Shutdown;
import com.tibco.pe.waitnotify.WaitNotifier;
import com.tibco.pe.waitnotify.Waker;
import com.tibco.sdk.MServiceState;
import com.tibco.sdk.MTrackingInfo;
import com.tibco.share.bus.Addr;
import com.tibco.share.bus.Bus;
import com.tibco.share.ft.Ft;
import com.tibco.share.log.MessageBundleManager;
import com.tibco.share.util.Sort;
import com.tibco.share.util.Trace;
import com.tibco.xml.datamodel.XiFactory;
import com.tibco.xml.datamodel.XiFactoryFactory;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.datamodel.helpers.XiChild;
import com.tibco.xml.xdata.ValidationUtils;
import com.tibco.xml.xdata.xpath.Variable;
import com.tibco.xml.xdata.xpath.VariableList;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintWriter;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * Implements Waker, so a notification for a registered waiter id reaches Wakeup, and a
 * notification timeout reaches TimeOut.
 */
public class JobPool implements Waker {
	/**
	 * The pool states, which also index STATE_NAMES. resume moves SUSPENDED to ACTIVE, suspend
	 * moves ACTIVE back to SUSPENDED, and delayedShutdown sets STOPPING. endApp skips miniDestroy
	 * for a STANDBY pool.
	 */
	public static final int SUSPENDED = 0;
	public static final int ACTIVE = 1;
	public static final int STANDBY = 2;
	public static final int STOPPING = 3;
	public static final String ErrorTraceRoleName = "errorRole";

	public static final String DebugTraceRoleName = "debugRole";

	public static final String InfoTraceRoleName = "infoRole";

	public static final String WarnTraceRoleName = "warnRole";

	public static final String ActivityTraceRoleName = "infoRole";

	public static String getName() {
		return name;
	}

	public static String getFTName() {
		return ftName;
	}

	public static int stepCount = 20;
	/**
	 * Static and shared by every pool in the JVM. Each constructor replaces it, and destroy sets
	 * it to null, which later makes endApp skip miniDestroy.
	 */
	public static ReminderQueue reminderQ = null;

	/**
	 * Holds the tracer of the first pool built while it was null. handleException always logs
	 * through it, while the other logException overloads use the instance errTracer.
	 */
	public static Trace errorTracer;
	public Trace errTracer;

	public Trace taskTracer;

	public Trace jcTracer;

	public Trace debugTracer;

	public Trace infoTracer;

	/**
	 * put turns any String key into a Trace.TraceKey, so every stored key is a TraceKey.
	 * listUserDefinedRoles and setUserDefinedTracers read the roles back from those keys.
	 */
	public Hashtable userTracers = new Hashtable() {
		public synchronized Object put(Object key, Object value) {
			if (key instanceof String)
				key = Trace.TraceKey.newInstance((String) key, null);
			return super.put(key, value);
		}
	};

	public JobDataManager jobDataManager; // key=JID(Long), data=JobData
	public ItemDataManager jcDataManager; // key=name(String), data=JC checkpoint data

	protected GlobalDataManager globalDataManager;
	public GlobalDataManager internalDataManager;
	// key=variable/lock (String),
	// data=value (Serializable)

	public NameDataManager nameDataManager; // key=name, data=engine host/port

	public DataManager dataManager = null;

	public JobDataManager hibernateDataManager;

	public DataManager hibernateDBManager = null;
	public Hashtable errorWorkflows = new Hashtable();

	public EngineHawkMicroagent hawkMicroagent = null;
	EngineDebug engineDebug = null;
	JobPoolListener[] listeners = null;
	Object addRemoveLock = new Object();
	/**
	 * Stays null until init runs. addJob and removeJob put and take jobs here, keyed by their Long
	 * id.
	 */
	Hashtable jobs = null; // Hashtable<Long jobId, Job>
	JobDispatcher dispatcher = null;

	/**
	 * findProcessStarter and startup activation cast every entry to ProcessStarter, so entries of
	 * other JobCreator types break those paths.
	 */
	JobCreator jcs[] = null;
	/**
	 * Keyed by agent name. activateServiceAgents builds the key EnableOnStartup.<name> from it.
	 */
	HashMap serviceAgents = new HashMap();

	WorkflowLoader wfLoader = null;
	RepoLoader repoLoader = null;
	static String name;
	String subjPrefix;

	Sampler jobsIn;
	Sampler jobsOut;
	Sampler load;
	TraceProperties traceProps = null;
	EngineProperties instrumentationProps = null;

	static EngineProperties validationProps = null;
	/**
	 * Guards jidCounter. Ids run from jidCounter up to, but not including, jidCounterMax, and
	 * getJidBlock refills the range when it runs out.
	 */
	Object jidCounterLock = new Object();
	long jidCounter = 0;
	long jidCounterMax = 0;
	int jidBlockSize = 1000;

	/**
	 * Goes up once per addJob and down once per removeJob that gets past the in-use check, and is
	 * clamped so it never drops below zero.
	 */
	int jobCnt = 0;

	/**
	 * Changed under addRemoveLock by resume, suspend and delayedShutdown. It is read without that
	 * lock in checkpointJob, endApp and the listener events.
	 */
	int state = SUSPENDED;
	String ftSubject;
	/**
	 * Engine group.
	 */
	static String ftName;

	int ftHeartbeatInterval = 10000;
	int ftPrepInterval = 0;
	int ftActivationInterval = 35000;
	int ftWeight = 1;
	int ftActivationDelay = 5000;
	Backup ftActionHandler = null;

	int givingAwayBase = 0;
	int maxEngines;
	boolean first;

	boolean initializing = false;

	boolean activeOnStart = true;
	long configVersion = 0;
	EngineProperties jcProperties = null; // for plugins only (not jc:*)
	String jcClass = null;
	Hashtable pendingConfigChange = new Hashtable();
	Object tokenLock = null;

	boolean transitionTrace = false;

	static ClassLoader engineClassLoader = null;
	Thread shutDownHook = null;
	long startTime;
	Map hawkMethods;
	boolean quietMode;
	WaitNotifier wn = null;
	/**
	 * Maps a waiter id to an ActivityController or a Waker. Wakeup removes the entry, so each
	 * registration is woken at most once.
	 */
	Hashtable waithash = new Hashtable();
	boolean ftMode = false;
	int threadCount;
	/**
	 * Set by delayedShutdown. While the pool is STOPPING and this is false, a job is suspended
	 * right after each successful checkpoint.
	 */
	boolean waitForCheckpoints = false;

	ArrayList signalIns = new ArrayList();
	boolean signalInsActivated = false;
	HashMap sharedVars = new HashMap();
	LockManager criticalSection = new LockManager();
	Set resourceProviders = new HashSet();

	Hashtable tmManagers = new Hashtable();
	ArrayList onStartupStarters = new ArrayList();
	ArrayList onShutdownStarters = new ArrayList();

	Hashtable eventTimeoutHandlers = new Hashtable();
	Hashtable notificationTimeoutHandlers = new Hashtable();
	public static final String ALL_EVENTS = "All";
	StatsCollector statsCollector = null;
	StatsCollector jobStatsCollector = null;

	// show input output traces
	static boolean showInput = false;
	static boolean showOutput = false;

	// job recovery related
	boolean enableJobRecovery = false;
	/**
	 * Jobs that ended in error while enableJobRecovery was on, keyed by job id. Their checkpoints
	 * are preserved rather than deleted, and they wait here for restartRecoverableJob or
	 * removeRecoverableJob.
	 */
	Hashtable recoverableJobs = new Hashtable();
	Hashtable hibernatedJobs = new Hashtable();
	Set notLoadedList = new HashSet();

	MBeanServer mContainerBeanServer = null;

	static final boolean Debug = false;
	static final int ARRAY_INC = 8;

	/**
	 * Creates a new Job Pool and sets up the engine class loader, workflow
	 * loader and configuration.
	 */
	public JobPool(boolean first, RepoLoader repoLoader, Trace errTracer,
			Trace startupTracer, Trace debugTracer, Trace infoTracer,
			boolean activeOnStart, ClassLoader classLoader) throws Exception {
		// name is static, so building a second pool renames every pool in the JVM. toString, the
		// engine-name element of each process context and all reply messages read it.
		name = Engine.props.getString("name");
		this.first = first;
		this.activeOnStart = activeOnStart;
		this.repoLoader = repoLoader;
		this.quietMode = Engine.props.getBoolean("Quiet", false);
		Engine.repoLoader = repoLoader;

		if (errorTracer == null)
			errorTracer = errTracer;

		this.errTracer = errTracer;
		this.debugTracer = debugTracer;
		this.taskTracer = debugTracer;
		this.jcTracer = debugTracer;
		this.infoTracer = infoTracer;

		// Only reported by getThreadCount. The dispatcher's thread count comes from init's
		// courierCount.
		threadCount = Engine.props.getInt("Engine.ThreadCount", 8);

		// process engine lib property
		String libx = System.getProperty("Engine.Lib");
		// A JVM system property Engine.Lib overrides the engine property of the same name before
		// it is read as a string array.
		if (libx != null) {
			Engine.props.setProperty("Engine.Lib", libx);
		}
		String lib[] = Engine.props
				.getStringArray("Engine.Lib");
		// Order of choice: a caller-supplied loader wins; with no Engine.Lib entries the loader of
		// this class is used; otherwise a URLClassLoader is built over the listed entries.
		if (classLoader != null)
			engineClassLoader = classLoader;
		else if (lib == null || lib.length == 0)
			engineClassLoader = this.getClass().getClassLoader();
		else {
			Vector classPaths = new Vector();
			for (int i = 0; i < lib.length; i++) {
				// An entry that starts with "file:" or ends with ".jar" is taken as a URL as it
				// stands. Any other entry is treated as a directory path and scanned.
				if (lib[i].startsWith("file:")) {
					classPaths.add(lib[i]);
				} else if (lib[i].endsWith(".jar")) {
					classPaths.add(lib[i]);
				} else {
					try {
						File libFile = new File(lib[i]);
						// Only the top level of the directory is scanned, for files ending in
						// .jar. Each one becomes "file:\\" plus its absolute path, a path that is
						// not a directory adds nothing, and errors while listing are swallowed.
						if (libFile.isDirectory()) {
							File files[] = libFile.listFiles();
							for (int j = 0; j < files.length; j++) {
								if (files[j].getName().endsWith(".jar")) {
									classPaths
											.add("file:\\"
													+ files[j]
															.getAbsolutePath());
								}
							}
						}
					} catch (Exception ignore) {
					}
				}
			}
			URL[] urls = new URL[classPaths.size()];
			for (int i = 0; i < classPaths.size(); i++) {
				// Each string goes to new URL, so a string that is not a valid URL throws
				// MalformedURLException out of the constructor.
				urls[i] = new URL((String) classPaths.get(i));
				if (Engine.isStartupTracing())
					startupTracer.debug("classloader url = "
							+ urls[i].toExternalForm());
			}
			// By standard parent-first delegation, classes visible to this class's own loader take
			// precedence over the listed jars.
			engineClassLoader = new URLClassLoader(urls, this.getClass()
					.getClassLoader());
		}

		// JobPoolConfigurator.engine is static, so the Engine built here is the one
		// configureJobPool works with below.
		JobPoolConfigurator.engine = new Engine(this);

		if (Engine.props.getBoolean("bw.engine.jobstats.enable", false)) {
			jobStatsCollector = new StatsCollector(true);
		}

		this.reminderQ = new ReminderQueue("EngineReminderQueue");
		// repoLoader must be initialised before WorkflowLoader is built, because the loader takes
		// repoLoader.repoAgent.
		repoLoader.init(this);
		wfLoader = new WorkflowLoader(repoLoader.repoAgent, errTracer,
				startupTracer, this);

		// Each sampler is built with 10. addJob feeds jobsIn and removeJob feeds jobsOut, one unit
		// per job.
		jobsIn = new Sampler(10);
		jobsOut = new Sampler(10);
		load = new Sampler(10);
		startTime = System.currentTimeMillis();
		listeners = null; // do this last so that engine start can proceed
							// unmolested

		this.activeOnStart = false; // dont start starters yet
		// Whatever the caller passed, configuration sees activeOnStart as false, because the field
		// was overwritten just above.
		JobPoolConfigurator.configureJobPool(this, startupTracer);
		boolean defaultValue = false;
		if ("unlabeled".equals("V016")) {
			defaultValue = true;
		}
		// When Engine.Debug is on, EngineDebug is attached. The bus is initialised from the Bus
		// properties here only when ftMode is false.
		if (Engine.props.getBoolean("Engine.Debug", defaultValue)) {
			if (!ftMode)
				com.tibco.share.bus.Bus.init(Engine.props, "Bus");
			engineDebug = new EngineDebug(this);
		}

	}

	/**
	 * In fault-tolerant mode this does nothing, and startup is left to other code.
	 */
	public void startNotFT() throws Exception {
		if (!ftMode)
			completeStartup(true);
	}

	void completeStartup(boolean doStart) throws Exception {
		// JobPoolCreator.resumeErrors is replaced before resume, so it holds only the activation
		// errors of this start. If on-startup starters exist, resume defers activation and adds
		// nothing to the list here.
		if (doStart) {
			JobPoolCreator.resumeErrors = new ArrayList();
			resume(true, JobPoolCreator.resumeErrors);
			boolean stopOnError = Engine.props.getBoolean(
					"Engine.ShutdownOnAllStartupErrors", false);
			// With Engine.ShutdownOnAllStartupErrors set, any workflow build error or collected
			// activation error turns into a ShutdownException from startNotFT.
			if (stopOnError) {
				assertNoStartupActivationErrors();
			}
		}
	}

	public void assertNoStartupActivationErrors() throws ShutdownException {
		// Workflow build errors are checked first. The resume-error list is read only when there
		// are none, and it must already exist, as completeStartup ensures.
		boolean hasErrors = wfLoader.getWorkflowBuildErrors().length > 0;
		if (!hasErrors)
			hasErrors = JobPoolCreator.resumeErrors.size() > 0;
		if (hasErrors)
			throw new ShutdownException(
					TraceMessageBW.build("BWENGINE-100108"));
	}

	/**
	 * Initialize the specified number of threads to dispatch jobs.
	 */
	void init(int courierCount, Trace startupTracer) {
		// The jobs table is created here rather than in the constructor. getJobIds and killAllJobs
		// tolerate it being null; addJob, findJob and the list methods do not.
		jobs = new Hashtable();
		if (Engine.isStartupTracing()) {
			startupTracer.debug("creating " + courierCount + " threads");

			if (!ValidationUtils.isUsingTheOldValidator())
				startupTracer.debug("Using the new validator");
			else
				startupTracer.debug("Using the old validator");
		}
		dispatcher = new JobDispatcher(this, courierCount, "JobCourier");
		// The hook calls endApp(false, 0), so a JVM exit without destroy still runs the engine
		// cleanup. destroy and endApp(true, ...) remove it again.
		Runtime.getRuntime().addShutdownHook(
				shutDownHook = new Thread("EngineShutdownHook") {
					public void run() {
						endApp(false, 0);
					}
				});
	}

	/**
	 * Destroy the job pool, its jobs, starters and related resources.
	 */
	public void destroy() {
		try {
			// Starters are stopped first so that no new jobs arrive while existing ones are
			// suspended and killed.
			suspendAllStarters();
			try {
				suspendJob(null,true);
				// Waits at most 30 × 100 ms, about 3 s, for the dispatcher queue to drain before
				// the jobs are killed whether or not it has.
				for (int i = 0; (i < 30) && (dispatcher.qSize > 0); i++) {
					Thread.sleep(100);
				}
			} catch (Exception e1) {
			}
			// localOnly is false, so each job's starter contexts are told the job failed, and its
			// checkpoint is deleted, or preserved when recovery is enabled, before it is dropped.
			killAllJobs(null, false);
			// On-shutdown starters are activated after the kill, so the jobs they create do not go
			// through that kill.
			executeOnShutdown();
			if (statsCollector != null) {
				statsCollector.close();
				statsCollector = null;
			}
			if (jobStatsCollector != null) {
				jobStatsCollector.close();
				jobStatsCollector = null;
			}
			if (hawkMicroagent != null) {
				hawkMicroagent.destroy();
				hawkMicroagent = null;
			}

			if (jcs != null) {
				for (int i = 0; i < jcs.length; i++)
					jcs[i].destroy();
			}

			// Workflows are uninitialised while holding jobDataManager, the same lock miniDestroy
			// takes around this step.
			if (jobDataManager != null)
				synchronized (jobDataManager) {
					wfLoader.uninitWorkflows();
				}
			for (Iterator it = serviceAgents.values().iterator(); it.hasNext();) {
				AgentJobCreator agent = (AgentJobCreator) it.next();
				agent.destroy();
			}
			serviceAgents.clear();
			if (wn != null) {
				wn.Destroy();
				wn = null;
			}
			if (reminderQ != null) {
				reminderQ.destroy();
				reminderQ = null;
			}

			// TaskImpl statistics are printed only when info tracing is on; TaskImpl is torn down
			// either way.
			if (infoTracer != null && infoTracer.state)
				TaskImpl.stats();
			TaskImpl.destroy();

			Engine.destroy();

			if (dispatcher != null)
				dispatcher.destroy();

			if (engineDebug != null) {
				engineDebug.destroy();
				engineDebug = null;
			}
			if (repoLoader != null) {
				repoLoader.destroy();
				repoLoader = null;
			}

			if (reminderQ != null) {
				reminderQ.destroy();
				reminderQ = null;
			}
			// Clears the plugin cache for the engine loader before the loader is dropped. After
			// this, newInstance cannot load classes until a new pool is constructed.
			Shutdown.clearPluginCache(engineClassLoader);
			SharedClassLoader.allowReset = true;
			engineClassLoader = null;

			Bus.destroyAll();

			if (shutDownHook != null) {
				try {
					Runtime.getRuntime().removeShutdownHook(shutDownHook);
				} catch (Exception ignore) {
				}
				// If the hook never ran, it is started and joined for up to 5 s, so its
				// endApp(false, 0) cleanup still happens. By then reminderQ is null, so endApp
				// skips miniDestroy, but nameDataManager is still set and the engine name gets
				// removed.
				if (shutDownHook.getState().equals(Thread.State.NEW)) {
					shutDownHook.start();
					try {
						shutDownHook.join(5000);
					} catch (InterruptedException e) {
					}
				}
				shutDownHook = null;
			}
			JDBCPoolManager.destroy();
			Ft.destroy();

			dataManager = null;
			jobDataManager = null;
			globalDataManager = null;
			internalDataManager = null;
			nameDataManager = null;
			userTracers.clear();
			Trace.destroy();

			// Runs after Trace.destroy. Any exception earlier in destroy prints its stack trace
			// and skips every step that follows, including this one.
			wfLoader.removeAll();
			wfLoader = null;

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Winds the pool down like destroy but kills jobs with localOnly true. Jobs leave memory
	 * without notifying starter contexts or touching checkpoints, so saved jobs stay recoverable.
	 * Class loaders, buses and tracers are left in place.
	 */
	protected void miniDestroy() {
		suspendAllStarters();
		try {
			suspendJob(null,true);
			for (int i = 0; (i < 30) && (dispatcher.qSize > 0); i++) {
				Thread.sleep(100);
			}
		} catch (Exception e1) {
		}
		killAllJobs(null, true);
		executeOnShutdown();
		if (statsCollector != null) {
			statsCollector.close();
			statsCollector = null;
		}
		if (jobStatsCollector != null) {
			jobStatsCollector.close();
			jobStatsCollector = null;
		}

		if (jcs != null) {
			for (int i = 0; i < jcs.length; i++)
				jcs[i].destroy();
		}

		// Unlike destroy, nothing checks jobDataManager for null here, so it must be set when
		// miniDestroy runs.
		synchronized (jobDataManager) {
			wfLoader.uninitWorkflows();
			wfLoader.removeAll();
		}
		for (Iterator it = serviceAgents.values().iterator(); it.hasNext();) {
			AgentJobCreator agent = (AgentJobCreator) it.next();
			agent.destroy();
		}

		if (wn != null) {
			wn.Destroy();
			wn = null;
		}

		JDBCPoolManager.destroy();
	}

	public void endApp(boolean doSystemExit, int status, MBeanServer server) {
		// The server is kept so the stop notice in endApp can reach the container bean.
		this.mContainerBeanServer = server;
		endApp(doSystemExit,status);
	}

	/** End the application. */
	public void endApp(boolean doSystemExit, int status) {

		try {
			// A STANDBY pool, and a pool whose reminder queue destroy already cleared, skip
			// miniDestroy, so jobs are neither killed nor unloaded from here.
			if (state != STANDBY && reminderQ != null)
				miniDestroy();
			if (hawkMicroagent != null) {
				hawkMicroagent.destroy();
				hawkMicroagent = null;
			}
			if (infoTracer != null && infoTracer.state) {
				TaskImpl.stats();
				if (dispatcher != null)
					dispatcher.stats();

				// notify the container service that this engine stops
				if(mContainerBeanServer!=null) {
					try {
						if (Engine.props != null) {
							String conname = Engine.props.getString("bw.container.service");
							// The bean name is built from bw.container.service. getMBeanInfo
							// throws when no such bean is registered, which lands in the catch and
							// skips the stop invocation.
							ObjectName beanName = new ObjectName("com.tibco.bw.container.jmx:name="+conname);
							mContainerBeanServer.getMBeanInfo(beanName);
							Object params[] =  new  Object[] {new String(name)};
							String signature[] =	new  String[] {"java.lang.String"};
							mContainerBeanServer.invoke(beanName, "stop", params,signature);
						}
					} catch (Exception x) {
						x.printStackTrace();
					}
				}

				infoTracer.trace(TraceMessageBW.build("BWENGINE-300006", name));
			}

			// clean up engine name
			if (nameDataManager != null) {
				try {
					// The shared "token" lock is released before the engine name is removed. Any
					// failure in either step is reduced to one console line.
					if (tokenLock != null) {
						internalDataManager.release("token", tokenLock);
						tokenLock = null;
					}
					nameDataManager.remove(name);
				} catch (Exception e) {
					System.out.println("could not cleanup engine name");
				}
			}
			SharedClassLoader.allowReset = true;
			MServiceState.set(4);
		} finally {
			if (doSystemExit) {
				// The hook is removed before System.exit, because exit runs the registered hooks
				// and this one would call endApp again.
				if (shutDownHook != null) {
					Runtime.getRuntime().removeShutdownHook(shutDownHook);
					shutDownHook = null;
				}

				// With amx.bwsenode true, the JVM is never exited, even when doSystemExit was
				// requested.
				if (!Engine.props.getBoolean("amx.bwsenode",
						false))
					System.exit(status);
			}
		}
	}

	public void delayedShutdown(final int maxDelay, boolean waitForCheckpoints) {
		delayedShutdown(maxDelay,waitForCheckpoints,null);
	}


	/** Shutdown gracefully, allowing for the completion of any jobs */
	public void delayedShutdown(final int maxDelay, boolean waitForCheckpoints, MBeanServer beanServer) {
		// Only the first call proceeds: it sets STOPPING under addRemoveLock and stops the
		// starters, and later calls return at once. Running jobs are left to finish, and
		// checkpointJob suspends a job after its checkpoint unless waitForCheckpoints is true.
		PEMain.infoTracer.trace(TraceMessageBW.build("BWENGINE-300014",
				new Integer(maxDelay), new Boolean(waitForCheckpoints)));
		synchronized (addRemoveLock) {
			if (state == STOPPING)
				return;
			state = STOPPING;
			this.waitForCheckpoints = waitForCheckpoints;
			suspendAllStarters();
		}

		finishShutdown finisher = new finishShutdown(this,beanServer);

		// maxDelay is given in seconds and multiplied by 1000 for the reminder, so 30 is passed as
		// 30000. Both reminders share one finisher; their keys tell the final one from the interim
		// one.
		Reminder rem = new Reminder(maxDelay * 1000, finisher, reminderQ);
		rem.setKey("DelayedShutdown-final");

		rem = new Reminder(100, 100, Integer.MAX_VALUE, finisher, reminderQ);
		rem.setKey("DelayedShutdown-interim");
	}

	/**
	 * The waiter is removed from waithash before it is woken, so a second notification for the
	 * same pid returns false. An ActivityController is made ready with the payload; any other
	 * Waker gets the call with its own object as the pid. Exceptions are logged and give false.
	 */
	public boolean Wakeup(Object pid, String groupName, String key,
			Serializable data) {
		Object obj = waithash.remove(pid);
		if (obj == null)
			return false;
		try {
			if (obj instanceof ActivityController) {
				ActivityController ac = (ActivityController) obj;
				return ac.setReady(data);
			}
			Waker waker = (Waker) obj;
			return waker.Wakeup(obj, groupName, key, data);
		} catch (Exception e) {
			logException(TraceMessageBW.build("BWENGINE-100027", groupName,
					key), e);
		}
		return false;
	}

	public void TimeOut(String group, String key, Serializable data) {
		// The group's handler is used, falling back to the one registered under "All". data must
		// be a Variable or null, and null gives the handler a null node.
		NotificationTimeoutHandler handler = getNotificationTimeoutHandler(group);
		if (handler != null) {
			Variable payloadData = (Variable) data;
			XiNode payloadDataXiNode = null;
			if(payloadData!=null)
				payloadDataXiNode = payloadData.getValue();
			handler.onNotificationTimeout(payloadDataXiNode);
		}
	}


	static Object newInstance(String className) throws Exception {
		// Loads through the static engineClassLoader, so it works only between construction and
		// destroy, which sets the loader to null.
		return engineClassLoader.loadClass(className).newInstance();
	}

	/**
	 * update job data to indicate the specified task needs to restart.
	 */
	public void checkpointJob(Job job, String taskName, Object restartContext,
			boolean allowInTransaction, String dupKey)
			throws DuplicateException, Throwable {
		// Writes through jobDataManager's own prepare and commit, with no connection or
		// transaction, and refuses the checkpoint inside a transaction scope unless
		// allowInTransaction is true.
		checkpointJob(job, taskName, restartContext, null, null,
				allowInTransaction, dupKey);
	}

	/**
	 * Use the specified connection as part of the checkpoint MUST ASSUME THE
	 * AUTOCOMMIT IS FALSE ON THE CONNECTION
	 */
	public void checkpointJob(Job job, String taskName, Object restartContext,
			JDBCConnectionEntry ce, String dupKey) throws DuplicateException,
			Throwable {
		// Passes allowInTransaction as true, so the checkpoint rides on the caller's connection
		// even inside a transaction scope. The connection's commit stands in for the data
		// manager's commit.
		checkpointJob(job, taskName, restartContext, ce, null, true, dupKey);
	}

	/**
	 * Picks one of three write paths: prepare then commit through the BWTransaction; prepare on
	 * the JDBC connection then commit that connection; or prepare and commit inside
	 * jobDataManager. The job is marked saved and given the new version only after the write
	 * succeeds.
	 */
	public void checkpointJob(Job job, String taskName, Object restartContext,
			JDBCConnectionEntry ce, BWTransaction txContext,
			boolean allowInTransaction, String dupKey)
			throws DuplicateException, Throwable {
		// A checkpoint inside a transaction scope is refused unless the caller allows it. Inside a
		// critical section it is always refused. A job carries at most one duplicate-detection
		// key, so a key different from the one already set is rejected. A refused checkpoint
		// rolls back the caller's transaction, as every later failure does.
		try {
			if ((!allowInTransaction)
					&& (job.getCurrentTrack().trans.getDestination()
							.getTransactionScope() != null))
				throw new EngineSupportException(TraceMessageBW.build("BWENGINE-100019") );
			if (job.inCriticalSection > 0)
				throw new EngineSupportException(TraceMessageBW.build("BWENGINE-100092"));
			if (dupKey != null && job.getDupKey() != null && !dupKey.equals(job.getDupKey()))
				throw new EngineSupportException(TraceMessageBW.build("BWENGINE-100080") );
		} catch (EngineSupportException e) {
			try {
				if (txContext != null)
					txContext.rollback(job);
			} catch (Exception x) {
			}
			throw e;
		}

		// closure is whatever prepare returns. It is handed back to commit or rollback so the data
		// manager can finish or undo that one write.
		Object closure = null;
		boolean resetDupKeyOnError = false;
		// The key is stored on the job before the write. If this call set it and the write fails
		// for any reason other than a duplicate, it is cleared again.
		if (dupKey != null) {
			// The key is set before prepare so the write carries it. Only a key set by this call
			// is cleared on a non-duplicate failure; a key the job already had survives.
			job.setDupKey(dupKey);
			resetDupKeyOnError = true;
		}
		JobData jd = new JobData( taskName, job);
		// The version is raised on the new JobData and copied to the job only on success, so a
		// failed write leaves the job's version unchanged.
		jd.version++;
		jd.restartContext = restartContext;

		try {
			if (txContext != null) {
				closure = this.jobDataManager.prepare(jd, dupKey, txContext);
				txContext.commit(job);
			} else {
				closure = this.jobDataManager.prepare(jd, dupKey, ce);
				if (ce != null)
					ce.getConnection().commit();
				else
					this.jobDataManager.commit(jd, dupKey, closure);
			}
			job.saved = true;
			job.setVersion(jd.version);
			job.incrementCheckpointedCount();
			job.lastCheckpoint = taskName;
			// During a delayed shutdown that does not wait for checkpoints, each job is suspended
			// right after its checkpoint, so it stops at a restartable point.
			if (state == STOPPING && !waitForCheckpoints)
				job.suspend(true);
			if (Engine.isDebugTracing())
				debugTracer.debug("JobPool.checkpointJob: checkpointed "
						+ job.name);
		} catch (DuplicateException e) {
			// Unlike other failures, a duplicate clears the job's key even if the key was set
			// before this call.
			job.dupKey = null;
			try {
				if (txContext != null)
					txContext.rollback(job);
			} catch (Exception x) {
			}
			throw e;
		} catch (Throwable e) {
			// Rollback follows the path that was used. Rollback errors are swallowed so the
			// original failure is the one thrown.
			if (resetDupKeyOnError)
				job.dupKey = null;
			try {
				if (txContext != null)
					txContext.rollback(job);
				else if (ce != null)
					ce.getConnection().rollback();
				else
					this.jobDataManager.rollback(jd, closure);
			} catch (Exception x) {
			}
			throw e;
		}
	}



	public void hibernateJob(Job job, String taskName, Object restartContext,
			JDBCConnectionEntry ce, String dupKey) throws DuplicateException,
			Throwable {
		// allowInTransaction is fixed to false, so hibernating inside a transaction scope is
		// always refused. Unlike checkpointJob, a refusal here rolls nothing back, because there
		// is no transaction argument.
		boolean allowInTransaction = false;
		if ((!allowInTransaction)
				&& (job.getCurrentTrack().trans.getDestination()
						.getTransactionScope() != null))
			throw new EngineSupportException(TraceMessageBW.build("BWENGINE-100019") );
		if (job.inCriticalSection > 0)
			throw new EngineSupportException(TraceMessageBW.build("BWENGINE-100092"));

		Object closure = null;
		boolean resetDupKeyOnError = false;
		// The duplicate-key check runs only when a key is passed, and the key is set on the job
		// before the write.
		if (dupKey != null) {
			if (job.getDupKey() != null && !dupKey.equals(job.getDupKey()))
				throw new EngineSupportException(TraceMessageBW.build("BWENGINE-100080") );
			job.setDupKey(dupKey);
			resetDupKeyOnError = true;
		}
		JobData jd = new JobData( taskName, job);
		jd.version++;
		jd.restartContext = restartContext;

		try {
			// The same write as checkpointJob's connection path but through hibernateDataManager.
			// The checkpointed count is not incremented.
			closure = this.hibernateDataManager.prepare(jd, dupKey, ce);
			if (ce != null)
				ce.getConnection().commit();
			else
				this.hibernateDataManager.commit(jd, dupKey, closure);
			job.saved = true;
			job.setVersion(jd.version);
			job.lastCheckpoint = taskName;
			if (state == STOPPING && !waitForCheckpoints)
				job.suspend(true);
			if (Engine.isDebugTracing())
				debugTracer.debug("JobPool.checkpointJob: checkpointed "
						+ job.name);
		} catch (DuplicateException e) {
			// The key is cleared, but a duplicate does not roll back the connection; only other
			// failures do.
			job.dupKey = null;
			throw e;
		} catch (Throwable e) {
			if (resetDupKeyOnError)
				job.dupKey = null;
			try {
				if (ce != null)
					ce.getConnection().rollback();
				else
					this.hibernateDataManager.rollback(jd, closure);
			} catch (Exception x) {
			}
			throw e;
		}
	}

	/**
	 * Checks the stored checkpoint for taskName against the job's current dupKey with a null
	 * closure. A duplicate clears the job's key before rethrowing, as checkpointJob does.
	 */
	public void verifyCheckpoint(Job job, String taskName) throws Throwable {
		JobData jd = new JobData( taskName, job);

		Object closure = null;
		try {
			jobDataManager.verify(jd, job.dupKey, closure);
		} catch (DuplicateException e) {
			job.dupKey = null;
			throw e;
		}
	}

	/**
	 * Place the job in this engine's pool and mark it so that the engine wakes
	 * it up. No need to update the BMP record, and eventually the job should
	 * complete.
	 */
	public boolean checkpointConfirmJob(Job job, String starterName,
			String dupKey) throws Exception {
		// checkStart is set before the job steps, so the step runs under it.
		job.checkStart = true;
		if ("null".equals(dupKey))
			job.dupKey = null; // special token
		else
			job.dupKey = dupKey;

		if (null != starterName)
			job.starterName = starterName;
		job.group = ftName;
		// Only the job's pool field is set. The job is not entered in the jobs table, given an id
		// or counted, and addJob would later treat it as already added.
		job.pool = this; // job is effectively in your pool, despite how this
							// must appear!!

		job.step(System.currentTimeMillis()); // hmm, forcing this thread to do
												// some work
		if (job.badStart)
			job.pool = null;
		// The job is stepped once on the calling thread. If that step reports a bad start, the
		// pool link is cleared again so the job belongs to no pool, and true is returned.
		return job.badStart;
	}

	/**
	 * Add the job to the pool because it has been checkpointed.
	 */
	public final void addJobCheckpointed(Job job, String jcName, String dupKey)
			throws Exception {
		// Marks the job for a start check and resolves the "null" key token exactly as
		// checkpointConfirmJob does, then adds and dispatches it under jcName.
		job.checkStart = true;
		if ("null".equals(dupKey))
			job.dupKey = null; // special token
		else
			job.dupKey = dupKey;
		addJob(job, jcName, true);
	}

	/**
	 * Create the "_processContext" and "_globalVariables" variables in the
	 * job's attributes.
	 */
	public final void prepareJobVars(Job job) {
		// Builds _processContext from scratch on every call: the job id, engine name, project name
		// and restart flag. It then attaches the deployed global variables and fills missing
		// process variables.
		XiFactory factory = XiFactoryFactory.newInstance();

		// create process context
		XiNode processContext = factory
				.createElement(Engine.PROCESS_CONTEXT_ELEMENT);
		processContext.setNamespace(factory.createNamespace("processContext",
				"http://www.tibco.com/pe/EngineTypes"));
		// The id written here must already be assigned, which is why addJob calls assignJobId
		// before this method.
		XiChild.appendLong(processContext, Engine.PROCESS_ID_ELEMENT, job
				.getId());
		XiChild.appendString(processContext, Engine.ENGINE_NAME_ELEMENT, name);
		XiChild.appendString(processContext, Engine.PROJECT_NAME_ELEMENT,
				repoLoader.repoAgent.getProjectName());
		if (job.saved) {
			XiChild.appendBoolean(processContext,
					Engine.RESTARTED_FROM_CHECKPOINT_ELEMENT, true);
			// On a restart, the tracking info and custom id come from the context the job already
			// carries. They are read before setVariable below replaces the job-level context.
			MTrackingInfo trackingInfo = Job.getTrackingInfo(job
					.getCurrentAttributes().getVariable("_processContext")
					.getValue());
			if (job.getCustomId() != null) {
				XiChild.appendString(processContext,
						Engine.CUSTOM_ID_NAME_ELEMENT, job.getCustomId());
			}
			if (trackingInfo != null)
				job.setTrackingInfo(processContext, trackingInfo);
		} else {
			XiChild.appendBoolean(processContext,
					Engine.RESTARTED_FROM_CHECKPOINT_ELEMENT, false);
		}
		XiNode doc = factory.createDocument();
		doc.appendChild(processContext);
		// The context is wrapped in a document node before it is stored as the variable value.
		job
				.getAttributes().setVariable("_processContext",
						new Variable(doc));

		// create process variables
		final Variable deployedVarsVariable = Engine
				.getDeployedVarsVariable(job.wf.getProcessReport()
						.getProjectId());
		// When the project has no deployed variables, _globalVariables is simply not set.
		if (deployedVarsVariable != null)
			job.getAttributes().setVariable("_globalVariables",
					deployedVarsVariable);

		// when restarting from a checkpoint, give the track attributes the
		// same process context and global variables as the job attributes
		if (job.saved) {
			// Only restarted jobs have track attributes of their own. Each such track gets the
			// same context and globals as the job, and tracks with null attributes are skipped.
			for (int i = 0; i < job.trackCnt; i++) {
				Track t = job.tracks[i];
				if (t.attributes != null) {
					t.attributes.setVariable("_processContext", job
							.getAttributes().getVariable("_processContext"));
					t.attributes.setVariable("_globalVariables", job
							.getAttributes().getVariable("_globalVariables"));
				}
			}
		}
		// Initial values go into the current attributes, which on a restart may be a track's
		// rather than the job's.
		prepareProcessVariableInitialValues(job.getCurrentAttributes(), job.wf);
	}

	/**
	 * Prepare (initialize) any process variables which have not yet been
	 * initialized.
	 */
	static void prepareProcessVariableInitialValues(VariableList attributes,
			Workflow wf) {
		// prepare initial values, if not already done
		HashMap initValues = wf.getProcessVariableInitialValues();
		// Variables that already have a value, such as ones restored from a checkpoint, are left
		// alone. Each missing one gets a copy of the initial node, so jobs never share or change
		// the workflow's stored value.
		if (initValues != null && !initValues.isEmpty()) {
			Iterator it = initValues.keySet().iterator();
			while (it.hasNext()) {
				String name = (String) it.next();

				// prevent stomping of already set values
				if (!attributes.isSet(name)) {
					XiNode value = (XiNode) initValues.get(name);
					attributes.setVariable(name, new Variable(value.copy()));
				}
			}
		}
	}

	/**
	 * If needed, add this job to the pool so that it can be dispatched.
	 */
	public final void addJob(Job job, String starterName, boolean dispatch) {
		if (Engine.isDebugTracing())
			debugTracer.debug("JobPool.addJob: adding job " + job.getName()
					+ " to pool(starterProcess=" + job.starterName + ")");

		// Any non-null pool, this one or another, makes the call a no-op, so a job is counted and
		// scheduled once until removeJob clears its pool.
		if (null != job.pool)
			return; // added already?

		if (null != starterName)
			job.starterName = starterName;
		job.group = ftName;
		job.pool = this;

		// The id is assigned before prepareJobVars because the process context records it. A job
		// that already has a non-negative id keeps it.
		assignJobId(job);

		prepareJobVars(job);

		jobsIn.addValue(1);
		jobs.put(job.id, job);
		jobCnt++;
		// Listeners see the ADDED event before the job is scheduled, carrying the count that
		// includes this job.
		notifyListeners(state, JobPoolEvent.ADDED, job, jobCnt);
		if (Engine.isDebugTracing())
			debugTracer.debug("Added job " + job.name);

		job.getActualWorkflow().getProcessStats().incrementCounter(ProcessStats.Created);

		// An inactive job, or a call with dispatch false, stays in the table unscheduled until
		// something resumes and schedules it.
		if (dispatch && job.active) {
			if (job.sequencingRunner != null) {
				// special handling - for sequential jobs, try to
				// kick start the job immediately and make sure the
				// job is not active
				job.dispatched = true;
				job.step(System.currentTimeMillis());
				// dispatched is cleared under job.lock, the lock removeJob takes to test it. While
				// it was true, a concurrent removeJob only marked the job dead and set recheck.
				synchronized (job.lock) {
					job.dispatched = false;
				}
			}
			dispatcher.schedule(job);
		}
	}

	Job addJob(JobData jd) throws Exception {
		if (null == jd)
			return null;
		// The workflow is found or loaded dynamically by name, and a name that cannot be resolved
		// raises EngineSupportException before any job is built.
		Workflow wf = loadWorkflow(jd.wf);
		if (wf == null)
			throw new EngineSupportException(TraceMessageBW.build("BWENGINE-100023", jd.wf));
		Job job = new Job(jd.name, wf, jd.attributes, jd.restartContext);
		jd.fillJob(job, this);

		// handle sequential job to restore critical sections if any
		if (job.sequenceKey != null) {
			// The lock name is the starter name and the sequence key joined by a dot, so starter
			// "Orders" with key "42" gives "Orders.42". The job's own name is the owner.
			String criticalSectionLock = job.starterName + "."
					+ job.sequenceKey;
			String ownerId = job.getName();
			LockResource lr = new LockResource(criticalSectionLock, ownerId,
					job, this);

			job.addToHeldResource(job.getName(), lr);

			ActivityController ac = job.getActivityController();

			// If the lock cannot be re-acquired right away, the job is marked sequence-blocked and
			// its controller is set pending, so it waits its turn instead of running.
			if (!criticalSection.hasLock(criticalSectionLock, ownerId, ac, job)) {
				job.sequenceBlocked = true;
				ac.setPending(0);
			} else if (Engine.isDebugTracing()) {
				debugTracer.debug("re-locking [" + criticalSectionLock
						+ "] for [" + ownerId + "]");
			}
		}

		// For a job started by a service agent, the agent's onRestart may supply a new event
		// context, stored under this engine's name, and a job listener.
		if ((job.getStarterName() != null)
				&& (serviceAgents.containsKey(job.getStarterName()))) {
			ServiceAgentRestartInfo restart = ((AgentJobCreator) serviceAgents
					.get(job.getStarterName())).agent.onRestart(job.getId(),
					job.getTrackingInfo());
			if (restart != null) {
				if (restart.getEventContext() != null) {
					job.eventContext = new HashMap();
					job.eventContext.put(JobPool.getName(), restart
							.getEventContext());
				}
				if (restart.getJobListener() != null) {
					job.addJobListener(restart.getJobListener());
				}
			}
		}

		// check if the new job has pending calls to restart

		if (job.claimStore != null) {
			// Any ActivityRestart entries in the claim store are replayed by calling onRestart on
			// the activity named in each, before the job is scheduled.
			Enumeration enumeration = job.claimStore.elements();
			while (enumeration.hasMoreElements()) {
				Object obj = enumeration.nextElement();
				if (obj instanceof ActivityRestart) {
					ActivityRestart restartReq = (ActivityRestart) obj;
					Workflow restartWF = getWorkflow(restartReq.workflow);
					Task restartTask = restartWF
							.getTask(restartReq.activityName);
					restartTask.getActivity().onRestart(job,
							restartReq.object);
				}
			}
		}

		if (Engine.isDebugTracing())
			debugTracer.debug("JobPool.addJob: created " + job.name
					+ " from job data, " + jd.group);
		// The job is dispatched at once. Only this path, not addJob(Job, ...), raises the
		// starter's job count, which keeps it balanced with the decrement in removeJob.
		addJob(job, null, true);
		JobCreator jc = null;
		if (job.starterName != null) {
			jc = this.findProcessStarter(job.starterName);
			if (jc != null)
				jc.incrementJobCnt();
		}

		return job;
	}

	public void getJidBlock() {
		try {
			if (internalDataManager != null) {
				// The stored counter is read and advanced under one lock, so engines sharing
				// internalDataManager each get a disjoint block.
				Object jidLock = internalDataManager.lock("nextJobidBlock");
				try {
				// A standalone engine reads the store only when its counter is still 0; after that
				// it keeps counting from its own value.
				if (!Engine.isStandAlone() || jidCounter == 0) {
					Long l = (Long) internalDataManager.get("nextJobidBlock",
							jidLock);
					if (l != null)
						jidCounter = l.longValue();
					else
						jidCounter = 0;
				}
				if (1152921504606846975L < jidCounter) // 2^60 - 1
					jidCounter = 0;

				// With a stored value of 5000 and a block size of 1000, ids 5000 to 5999 are taken
				// here and 6000 is written back for the next block. With nothing stored, the block
				// is 1 to 999, because id 0 is skipped.
				jidCounterMax = jidCounter + jidBlockSize;
				if (jidCounter == 0)
					jidCounter += 1;

				internalDataManager.set("nextJobidBlock", new Long(
						jidCounterMax), jidLock);
				} finally {
					internalDataManager.release("nextJobidBlock", jidLock);
				}
			} else
				jidCounterMax = 1152921504606846975l; // 2^60 - 1
			if (Engine.isDebugTracing())
				debugTracer.debug("Fetched next jid block: start="
						+ jidCounter);
		} catch (Exception e) {
			// If reserving fails, jidCounterMax stays at or below the counter, so assignJobId
			// tries getJidBlock again on every following id while it keeps issuing numbers.
			logException(TraceMessageBW.build("BWENGINE-100025"), e);
		}
	}

	public void assignJobId(Job job) {
		// Only a negative id means unassigned; a job loaded with an id keeps it.
		if (0 > job.id) { // assign id for job
			long newId = -1l;
			synchronized (jidCounterLock) {
				// The current value is taken and the counter moved past it under jidCounterLock.
				// When the block is used up, the next block is fetched before the lock is
				// released.
				newId = jidCounter++;
				if (jidCounterMax <= jidCounter)
					getJidBlock();
			}
			job.id = new Long(newId);
		}
	}

	protected void removeJob(Job job, boolean localOnly, boolean dispatcherCall) {
		if (Engine.isDebugTracing())
			debugTracer.debug("JobPool.removeJob: removing job "
					+ job.getName() + " from pool(starterName="
					+ job.starterName + ")");
		// Builds a per-job trace message and sends it only when the tracer for its role exists and
		// is on.
		if (Engine.isDebugTracing(0)) {
			TraceMessageBW traceMsg = TraceMessageBW.build("BWENGINE-300023");
			traceMsg.setMsgText(job.toString() + ": " + traceMsg.getMsgText());
			traceMsg.setProcessName(job.getProcessDef());
			traceMsg.setJobId(job.getId());
			traceMsg.setCustomId(job.getCustomId());
			traceMsg.setClassName(JobPool.class.getName());
			Trace tracer = Trace.lookupTraceObject(traceMsg.getMsgRole());
			if ((tracer != null) && tracer.isOn())
				tracer.trace(traceMsg, job.getTrackingInfo());
		}

		// short circuit if some other pool claimed this job
		if (null == job.pool)
			return;

		// The in-use test and the clearing of pool happen under job.lock, the same lock addJob
		// uses to clear dispatched.
		synchronized (job.lock) {
			// If a dispatcher thread holds the job and the caller is not that dispatcher, the job
			// is only marked dead and for recheck, and a JTA job's lock is notified. The pool
			// keeps it, and the removal is left to the dispatcher. Hibernated jobs skip this and
			// are removed at once.
			if ((job.dispatched) && (!dispatcherCall) && (!job.ishibernated)) {
				job.recheck = true;
				job.dead = true;
				if (job.isJtaTransaction())
					job.lock.notify();
				return; // don't really remove job yet, somebody is playing with it...
						// also, don't localize pool for this case
			}
			job.pool = null;
			// Setting dispatched keeps other threads from taking the job while it is dismantled.
			job.dispatched = true; // block out others
		}

		jobs.remove(job.id);
		if (job.reminder != null)
			job.reminder.cancel();
		if (job.getTrackCnt() > 0)
			job.removeJobReferences();

		jobCnt--;
		jobsOut.addValue(1);
		// The count never goes below zero, even if removals outnumber adds.
		if (0 >= jobCnt)
			jobCnt = 0;

		// see if this job is paged.
		if (job.wf.getPager() != null) {
			// A paged job is also dropped from its workflow's pager, under the job lock.
			synchronized (job.lock) {
				job.wf.getPager().removeJob(job, this.dispatcher);
			}
		}

		// Remove job from JC stats if jobs was started by process starter
		JobCreator jc = null;
		// The starter is looked up now but its statistics change only at the end, and only for a
		// non-local removal.
		if (job.starterName != null) {
			jc = this.findProcessStarter(job.starterName);
		}

		// Lock and resource release errors are logged one by one so the teardown carries on.
		if (job.heldLocks != null && !job.heldLocks.isEmpty()) {
			try {
				job.releaseAllLocks(this);
			} catch (Exception e) {
				handleException(e);
			}
		}

		if (job.heldResources != null && !job.heldResources.isEmpty()) {
			Enumeration e = job.heldResources.elements();
			while (e.hasMoreElements()) {
				ProcessResource obj = (ProcessResource) e.nextElement();
				try {
					obj.release();
				} catch (Exception ex) {
					handleException(ex);
				}
			}
			job.heldResources.clear();
		}
		if (job.transactionResources != null
				&& !job.transactionResources.isEmpty()) {
			Enumeration e = job.transactionResources.elements();
			while (e.hasMoreElements()) {
				TransactionResource tr = (TransactionResource) e.nextElement();
				try {
					// When the job runs under an external transaction scope, a BWTransaction whose
					// id matches that scope's BWTransaction id is not rolled back. Every other
					// transaction resource is rolled back.
					if (tr instanceof BWTransaction
							&& job.externalTransactionScope != null) {
						String tranId = job.getTransactionId(null,
								"BWTransaction");
						if (!((BWTransaction) tr).getTransactionId().equals(
								tranId)) {
							tr.rollback(job);
						}
					} else {
						tr.rollback(job);
					}
				} catch (Exception ex) {
					handleException(ex);
				}
			}
			job.transactionResources.clear();
		}
		if (job.claimStore != null)
			job.claimStore.clear();

		// Starter contexts hear failed or finished with the final output only for a non-local
		// removal, so rollbackJob and miniDestroy leave them untouched.
		if (!localOnly) {
			if (job.eventContext != null && !job.eventContext.isEmpty()) {
				// set finish
				Iterator it = job.eventContext.values().iterator();

				// iterate each process starter and sub-processes
				while (it.hasNext()) {
					Object obj1 = it.next();
					if (obj1 instanceof StarterEventContext) {
						if (job.errorExit)
							((StarterEventContext) obj1)
									.failed(job.finalOutput);
						else
							((StarterEventContext) obj1)
									.finished(job.finalOutput);
					}

				}
			}
			if (null != jobDataManager) {
				if ((job.saved) && (!job.ishibernated)) {
					try {
						// A saved job that ended in error is preserved and listed for recovery
						// when recovery is on. Otherwise its checkpoint is deleted from both the
						// job and the hibernate store.
						if (job.errorExit && enableJobRecovery) {
							jobDataManager.preserve(job.id, job.group);
							recoverableJobs.put(job.id, new RecoverableJobData(
									job.id, job.wf.getName(),
									job.getTrackingId(), job.getCustomId(),
									job.lastCheckpoint, job.getDupKey(), true));
						} else {
							jobDataManager
									.delete(job.id, job.group, job.dupKey, true);
							hibernateDataManager.delete(job.id, job.group,
									job.dupKey, true);
						}
					} catch (Exception e) {
						logException(TraceMessageBW.build("BWENGINE-100024", job), e, job.getTrackingInfo());
					}
				}
				// A hibernated job keeps its stored data and is listed in hibernatedJobs for
				// restartHibernatedJob.
				if (job.ishibernated) {
					hibernatedJobs.put(job.id, new RecoverableJobData(job.id,
							job.wf.getName(), job.getTrackingId(), job
									.getCustomId(), job.lastCheckpoint, job
									.getDupKey(), true));
				}
			}

		}

		// Event contexts are released on every removal, local or not, after the finished or failed
		// calls above.
		if (job.eventContext != null && !job.eventContext.isEmpty()) {
			Iterator it = job.eventContext.values().iterator();
			while (it.hasNext()) {
				EventContext obj1 = (EventContext) it.next();
				try {
					obj1.release();
				} catch (Exception e) {
					handleException(e);
				}
			}
			job.eventContext.clear();
		}

		// A local removal stops here, with no starter statistics, process statistics or REMOVED
		// event.
		if (localOnly)
			return;

		// jobsCompleted, jobProcTime and the starter's job count are updated before the process
		// statistics and the REMOVED event, which carries the already-lowered count.
		if (jc != null) {
			jc.jobsCompleted++;
			jc.jobProcTime += (long) job.procTime;
			jc.decrementJobCnt();
		}
		job.wf.getProcessStats().jobCompleted(job, job.errorExit,
				jobStatsCollector);
		notifyListeners(state, JobPoolEvent.REMOVED, job, jobCnt);
	}

	/**
	 * Removes job from pool without touching checkpoint (it is expected that
	 * caller has checkpointed appropriately), and then reinitializes the job
	 * from the checkpoint data.
	 */
	protected void rollbackJob(Job job) throws Exception {
		// Only the owning pool may roll a job back, and any other caller gets an exception.
		if (this != job.pool)
			throw new Exception("Can not rollback, " + name
					+ " is not the owner of Job " + job);
		long jid = job.id;
		// A local removal keeps the checkpoint, which is then reloaded as the job's new state.
		removeJob(job, true, false);

		try {
			addJob(jobDataManager.load(jid, name, true));
		} catch (Exception e) {
			// If loading under this engine's name fails, the load is retried with a null group.
			addJob(jobDataManager.load(jid, null, true));
		}
	}

	/**
	 * A name that matches no job is ignored, and rollback failures are logged rather than thrown.
	 */
	void rollbackJob(String jobName) {
		Job job = findJob(jobName);
		if (null != job) {
			try {
				rollbackJob(job);
			} catch (Exception e) {
				handleException(e);
			}
		}
	}

	public Job findJob(long jid) {
		// The long is boxed to match the Long keys that addJob stores.
		return (Job) jobs.get(new Long(jid));
	}

	/**
	 * Find a Job via jobId or job name.
	 */
	public Job findJob(String jobName) {
		// Tries three forms in turn: the plain id ("12"), "Job-" followed by the id ("Job-12"),
		// and finally the job name, matched by identity after interning. The last form finds a job
		// only when its name is the same interned String instance.
		if (jobName == null)
			return null;
		Job job;
		try {
			job = findJob(Long.parseLong(jobName));
			if (null != job)
				return job;
		} catch (Exception e) {
		}
		if (jobName.startsWith("Job-")) {
			try {
				job = findJob(Long.parseLong(jobName.substring(4)));
				if (null != job)
					return job;
			} catch (Exception e) {
			}
		}
		jobName = jobName.intern();
		for (Enumeration e = jobs.elements(); e.hasMoreElements();) {
			job = (Job) e.nextElement();
			if (jobName == job.name)
				return job;
		}
		return null;
	}

	final void notifyListeners(int state, int op, Job job, int jobCnt) {
		// Nothing happens while there are no listeners. Otherwise one event is built and given to
		// each listener, from the last added to the first.
		if (null != listeners) {
			String nextTaskName = job.getNextTaskName();
			String transName = job.getCurrentTransitionName();
			JobPoolEvent jpe = new JobPoolEvent(this, state, op, job, jobCnt,
					nextTaskName, transName, job.errorExit);
			int i;

			switch (op) {
			case JobPoolEvent.NO_OP:
				for (i = listeners.length - 1; 0 <= i; i--)
					listeners[i].stateChanged(jpe);
				break;
			case JobPoolEvent.ADDED:
				for (i = listeners.length - 1; 0 <= i; i--)
					listeners[i].jobAdded(jpe);
				break;
			case JobPoolEvent.REMOVED:
				for (i = listeners.length - 1; 0 <= i; i--)
					listeners[i].jobRemoved(jpe);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Add the specified job pool event listener.
	 */
	public synchronized void addJobPoolListener(JobPoolListener listener) {
		// The array is replaced rather than grown in place, and a listener added twice is called
		// twice.
		if (null == listeners) {
			listeners = new JobPoolListener[1];
			listeners[0] = listener;
		} else {
			int i, cnt;
			JobPoolListener tmp[] = listeners;

			cnt = tmp.length;
			listeners = new JobPoolListener[cnt + 1];
			for (i = 0; i < cnt; i++) {
				listeners[i] = tmp[i];
			}
			listeners[cnt] = listener;
		}
	}

	/**
	 * Remove the specified job pool event listener.
	 */
	public synchronized void removeJobPoolListener(JobPoolListener listener) {
		if (null == listeners)
			return;

		// Removes one occurrence, the last one found, by identity. With [A, B, C] and B removed,
		// the new array is [A, C]; removing the only listener sets the array back to null.
		int i, cnt = listeners.length;
		int pos = -1;
		for (i = cnt - 1; 0 <= i; i--) {
			if (listener == listeners[i]) {
				pos = i;
				break;
			}
		}
		if (0 > pos)
			return;
		if (1 == cnt) {
			listeners = null;
			return;
		}

		JobPoolListener tmp[] = listeners;

		cnt--;
		listeners = new JobPoolListener[cnt];

		for (i = 0; i < pos; i++)
			listeners[i] = tmp[i];
		for (; i < cnt; i++)
			listeners[i] = tmp[i + 1];
	}

	/**
	 * Get the current state of the pool.
	 */
	public int getState() {
		return state;
	}

	final Enumeration getJobs() {
		return jobs.elements();
	}

	/**
	 * get statistics of all the jobs in the engine
	 */
	public JobStats[] getJobStats() {

		// Walks the live table, so jobs added or removed during the walk may or may not appear.
		Enumeration jobs = getJobs();
		List statsList = new ArrayList(this.jobs.size());

		while (jobs.hasMoreElements()) {
			Job job = (Job) jobs.nextElement();
			statsList.add(createJobStats(job));
		}

		return (JobStats[]) statsList.toArray(new JobStats[statsList.size()]);

	}

	/**
	 * get statistics of the given job
	 */
	public JobStats getJobStats(long jobId) {

		Job job = findJob(jobId);

		if (job == null)
			return null;

		return createJobStats(job);

	}

	/**
	 * getJobExceptions.
	 */
	public XiNode[] getJobExceptions(long jobId) {
		Job job = findJob(jobId);
		if (job != null) {
			return job.getExceptions();
		}
		return null;
	}

	/**
	 * Get the JobPool event describing this job, or null if not a pending job.
	 */
	public JobPoolEvent describeJob(long jobId) {
		Job job = findJob(jobId);
		if (job == null)
			return null;
		return new JobPoolEvent(this, state, JobPoolEvent.NO_OP, job,
				jobCnt, job.getNextTaskName(), job.getCurrentTransitionName(),
				false);
	}

	/**
	 * The called process is the workflow of the job's current track, or null when the job has
	 * none.
	 */
	JobStats createJobStats(Job job) {

		String calledProcessDef = null;

		if (job.getCurrentTrack() != null)
			calledProcessDef = job.getCurrentTrack().workflow;

		return new JobStats(job.getId(),
				job.getName(), job.getTrackingId(), job.getCustomId(), job
						.getStatus(), job.getStartTime(), job.getProcessDef(),
				calledProcessDef, job.getCurrentActivity(), job
						.getStarterName());

	}

	/**
	 * Get the ids of active jobs
	 */
	public long[] getJobIds() {
		// Returns null, not an empty array, when the jobs table is missing or empty.
		Vector ids = new Vector();
		long[] result = null;

		if (jobs != null) {
			for (Enumeration enumeration = jobs.keys(); enumeration
					.hasMoreElements();) {
				ids.add(enumeration.nextElement());
			}

			if(ids.size() > 0) {
				result = new long[ids.size()];
				for(int i = 0; i< ids.size(); i++) {
					result[i] = ((Long) ids.get(i)).longValue();
				}
			}

		}

		return result;
	}

	public final Enumeration getProcessStarters() {
		// Returns a copy: the job creators first, then the service agents. Later changes to either
		// set do not show up in it.
		Vector tempVect = new Vector();
		if (jcs != null) {
			for (int i = 0; i < jcs.length; i++) {
				tempVect.add(jcs[i]);
			}
		}
		for (Iterator it = serviceAgents.values().iterator(); it.hasNext();) {
			tempVect.add(it.next());
		}
		return tempVect.elements();
	}

	public void listPagerStats(StringBuffer buf) {
		if (wfLoader == null)
		    return;                     
		for (Iterator iterator = wfLoader.getWorkflows(); iterator.hasNext();) {
			Workflow wf = (Workflow) iterator.next();
			if (wf.getPager() != null)
				wf.getPager().list(buf);
		}
	}

	/**
	 * The first pass counts the active creators to size the array; the second fills it from the
	 * end so entries keep the jcs order. Uptime is in whole seconds, so 90500 ms gives 90.
	 * includeAll false leaves out creators active everywhere.
	 */
	JCInfo[] formJCInfo(boolean includeAll) {
		if (null == jcs)
			return null;

		int i;
		int cnt = 0;
		for (i = jcs.length - 1; 0 <= i; i--) {
			JobCreator jc = jcs[i];
			if ((JobCreator.ACTIVE == jc.state)
					&& (includeAll || (!jc.activeEverywhere)))
				cnt++;
		}

		if (0 < cnt) {
			JCInfo info[] = new JCInfo[cnt];
			long now = System.currentTimeMillis();
			for (i = jcs.length - 1; 0 <= i; i--) {
				JobCreator jc = jcs[i];
				if ((JobCreator.ACTIVE == jc.state)
						&& (includeAll || (!jc.activeEverywhere))) {
					cnt--;
					info[cnt] = new JCInfo(jc.getName(),
							(int) ((now - jc.startTime) / 1000), jc.jobsCreated,
							jc.jobsCompleted, jc.jobProcTime);
				}
			}
			return info;
		}

		return null;
	}

	/**
	 * Names are compared by identity after interning, so a creator matches only when its name is
	 * that interned instance.
	 */
	public final JobCreator findJobCreator(String jcName) {
		int i;
		if (null != jcs) {
			jcName = jcName.intern();
			for (i = jcs.length - 1; 0 <= i; i--) {
				JobCreator jc = jcs[i];
				if (jc.getName() == jcName)
					return jc;
			}
		}
		return null;
	}

	/**
	 * Process starters match on processName and service agents on their name, both with equals.
	 * Starters are searched before agents.
	 */
	public final JobCreator findProcessStarter(String processDef) {
		int i;
		if (null != jcs) {
			for (i = jcs.length - 1; 0 <= i; i--) {

				ProcessStarter starter = (ProcessStarter) jcs[i];
				if (starter.processName.equals(processDef))
					return starter;
			}
		}

		for (Iterator it = serviceAgents.values().iterator(); it.hasNext();) {
			JobCreator jc = (JobCreator) it.next();
			if (jc.getName().equals(processDef))
				return jc;
		}
		return null;
	}

	/**
	 * Without a reply address, the text goes to standard output. Send failures are logged.
	 */
	private void sendCommandReplyMsg(Addr replyAddr, String buf) {
		if (null != replyAddr) {
			try {
				Bus.send(replyAddr, buf);
			} catch (Exception e) {
				handleException(e);
			}
		} else {
			System.out.println(buf);
		}
	}

	/**
	 * A null name or "*" covers every job, while any other name that matches no job returns
	 * silently without a reply.
	 */
	void locateJob(String jobName, Addr replyAddr) {
		Job job = findJob(jobName);
		if (null == job) {
			if ((null == jobName) || ("*".equals(jobName))) {
			} else {
				return;
			}
		}

		StringBuffer buf = new StringBuffer();
		if (null == job) {
			for (Enumeration e = jobs.elements(); e.hasMoreElements();) {
				job = (Job) e.nextElement();
				appendJobLocation(buf, job);
			}
		} else {
			appendJobLocation(buf, job);
		}

		sendCommandReplyMsg(replyAddr, new String(buf));
	}

	/**
	 * Produces, for example, "Job-7 (7) is at Start:t1:Log in workflow P in engine E". Transitions
	 * are listed from last to first and joined by " and ".
	 */
	final void appendJobLocation(StringBuffer buf, Job job) {
		Workflow wf = job.wf;
		Transition[] ta = job.getTransitions();
		buf.append(job.name);
		buf.append(' ');
		buf.append('(');
		buf.append(job.id);
		buf.append(')');
		buf.append(' ');
		buf.append("is");
		buf.append(' ');
		buf.append("at");
		buf.append(' ');
		int i;

		for (i = ta.length - 1; 0 <= i; i--) {
			Transition trans = ta[i];
			buf.append(WorkflowUtils.getOriginatingTask(wf,trans));
			buf.append(':');
			buf.append(trans.getName());
			buf.append(':');
			buf.append(trans.destination);
			if (0 != i) {
				buf.append(' ');
				buf.append("and");
				buf.append(' ');
			}
		}
		buf.append(' ');
		buf.append("in");
		buf.append(' ');
		buf.append("workflow");
		buf.append(' ');
		buf.append(wf.getName());
		buf.append(' ');
		buf.append("in");
		buf.append(' ');
		buf.append("engine");
		buf.append(' ');
		buf.append(name);
		buf.append(System.getProperty("line.separator"));
	}

	void describeJob(String jobName, Addr replyAddr) {
		// queued is never set, so the reported state is dead, active or suspended.
		boolean queued = false;

		Job job = findJob(jobName);
		if (null == job) {
			if ((null == jobName) || ("*".equals(jobName))) {
			} else {
				return;
			}
		}

		StringBuffer buf = new StringBuffer();
		if (null == job) {
			for (Enumeration e = jobs.elements(); e.hasMoreElements();) {
				job = (Job) e.nextElement();
				prependDetails(job, buf, false);
				job.describe(buf);

				buf.append(System.getProperty("line.separator"));
			}
		} else {
			prependDetails(job, buf, queued);
			job.describe(buf);
		}

		sendCommandReplyMsg(replyAddr, new String(buf));
	}

	/**
	 * This method populates job state
	 * 
	 * @param job
	 * @param queued
	 * @return String
	 */
	public String getJobState(Job job, boolean queued) {
		// The first matching flag wins: queued, then dead, then active; anything else is
		// suspended.
		String state = "undefined";
		if (queued)
			state = "queued";
		else if (job.dead)
			state = "dead";
		else if (job.active)
			state = "active";
		else
			state = "suspended";

		return state;
	}

	private void prependDetails(Job job, StringBuffer buf, boolean queued) {
		String lineSep = System.getProperty("line.separator");
		buf.append("Engine name = " + name);
		buf.append(lineSep);
		buf.append("Process Starter name = " + job.starterName);
		buf.append(lineSep);
		buf.append("Job Status = " + this.getJobState(job, queued));
		buf.append(lineSep);
	}

	public String suspendJob(String jobName, String procDefnName)
			throws Exception {
		// Returns the text instead of sending it, because the reply address is null. An unknown
		// job name therefore throws.
		return suspendJob(jobName, null, false, procDefnName);
	}

	public String suspendJob(String jobName, boolean engineStop)
			throws Exception {
		return suspendJob(jobName, null, engineStop, null);
	}

	String suspendJob(String jobName, Addr replyAddr, boolean engineStop, String procDefnName)
			throws Exception {

		// Allow to suspend all the jobs running in Engine if JobID is not
		// passed.

		Job job = findJob(jobName);
		// A null name or "*" covers every job. An unknown name throws when there is no reply
		// address, and returns null when there is one.
		if (null == job) {
			if ((null == jobName) || ("*".equals(jobName))) {
			} else {
				if (replyAddr == null) {
					throw new Exception("Job " + jobName + " not found");
				} else
					return null;
			}
		}

		StringBuffer buf = new StringBuffer();
		if (null == job) {
			// The process-definition filter applies only when all jobs are targeted; a named job
			// is suspended whatever its process.
			boolean limitByProcessDefn = false;
			if (procDefnName != null && procDefnName.length() > 0 )
				limitByProcessDefn = true;
			for (Enumeration e = jobs.elements(); e.hasMoreElements();) {
				job = (Job) e.nextElement();
				if (limitByProcessDefn) {
					if (procDefnName.equals(job.getProcessDef())) {
						job.suspend(false);

						buf.append(job.name + " (" + job.id + ") in engine "
								+ name + " suspended");

						buf.append(System.getProperty("line.separator"));
					}					
				} else {
					job.suspend(false);

					buf.append(job.name + " (" + job.id + ") in engine " + name
							+ " suspended");
	
					buf.append(System.getProperty("line.separator"));
				}
			}

		} else {

			job.suspend(false);

			buf.append(job.name + " (" + job.id + ") in engine " + name
					+ " suspended");

			buf.append(System.getProperty("line.separator"));
		}

		if (replyAddr != null)
			sendCommandReplyMsg(replyAddr, new String(buf));
		
		return buf.toString();
	}

	public String resumeJob(String jobName, String procDefnName) throws Exception {
		return resumeJob(jobName, null, procDefnName);
	}

	String resumeJob(String jobName, Addr replyAddr, String procDefnName)
	throws Exception {

		// Allow to resume all the jobs.
		Job job = findJob(jobName);
		if (null == job) {
			if ((null == jobName) || ("*".equals(jobName))) {
			} else {
				if (replyAddr == null) {
					throw new Exception("Job " + jobName + " not found");
				} else
					return null;
			}
		}

		StringBuffer buf = new StringBuffer();
		if (null == job) {
			boolean limitByProcessDefn = false;
			if (procDefnName != null && procDefnName.length() > 0 )
				limitByProcessDefn = true;
			for (Enumeration e = jobs.elements(); e.hasMoreElements();) {
				job = (Job) e.nextElement();
				if (limitByProcessDefn) {
					if (procDefnName.equals(job.getProcessDef())) {
						job.resume();
						buf.append(job.name + " (" + job.id + ") in engine "
								+ name + " resuming processing");
						buf.append(System.getProperty("line.separator"));					
					}					
				} else {
					job.resume();
					buf.append(job.name + " (" + job.id + ") in engine " + name
							+ " resuming processing");
					buf.append(System.getProperty("line.separator"));
				}
			}
		} else {
			job.resume();
			buf.append(job.name + " (" + job.id + ") in engine " + name
					+ " resuming processing");
			buf.append(System.getProperty("line.separator"));
		}

		if (replyAddr != null)
			sendCommandReplyMsg(replyAddr, new String(buf));
		
		return buf.toString();
	}

	/**
	 * Immediately remove all jobs.
	 */
	public String killAllJobs(String procDefnName) { 
		return killAllJobs(null, false, procDefnName);
	}

	/**
	 * Immediately remove all jobs.
	 */
	public String killAllJobs(Addr replyAddr, boolean localOnly) {
		return killAllJobs(replyAddr, localOnly, null);
	}
	
	/**
	 * Immediately remove all jobs.
	 */
	public String killAllJobs(Addr replyAddr, boolean localOnly, String procDefnName) {
		String lineSep = System.getProperty("line.separator");
		Job job;
		Enumeration e;
		StringBuffer buf = new StringBuffer();
		buf.append(name + " killed following running jobs:" + lineSep);
		synchronized (addRemoveLock) {
		}
		// An empty or null procDefnName kills every job in the pool.
		boolean limitByProcessDefn = false; 
		if (procDefnName != null && procDefnName.length() > 0 )
			limitByProcessDefn = true;
		if (jobs != null) {
			e = jobs.elements();
			while (e.hasMoreElements()) {
				job = (Job) e.nextElement();
				if (limitByProcessDefn) {
					if (procDefnName.equals(job.getProcessDef())) {
						// errorExit is set before removal, so starter contexts are told the job
						// failed and, with recovery enabled, saved checkpoints are preserved.
						job.errorExit = true;
						removeJob(job, localOnly, false);
						buf.append("   " + job.getName() + lineSep);
					}					
				} else {
					job.errorExit = true;
					removeJob(job, localOnly, false);
					buf.append("   " + job.getName() + lineSep);
				}
			}
		}
		if (replyAddr != null) {
			sendCommandReplyMsg(replyAddr, new String(buf));
		}
		return buf.toString();
	}

	/**
	 * kill the Job of given id.
	 */
	public String killJob(String jobName) throws Exception {
		return killJob(jobName, null);
	}

	/**
	 * Immediately remove a job.
	 */
	String killJob(String jobName, Addr replyAddr) throws Exception {

		// A null name or "*" kills every job non-locally; an unknown name throws, or returns null
		// when a reply address is given.
		StringBuffer buf = new StringBuffer();
		Job job = findJob(jobName);
		if (null == job) {
			if ((null == jobName) || ("*".equals(jobName))) {
			} else {
				if (replyAddr == null) {
					throw new Exception("Job " + jobName + " not found");
				} else
					return null;
			}
		}

		if (null == job) {
			for (Enumeration e = jobs.elements(); e.hasMoreElements();) {
				job = (Job) e.nextElement();
				job.errorExit = true;
				removeJob(job, false, false);
				buf.append(job.name + " (" + job.id + ") in engine " + name
						+ " killed");
				buf.append(System.getProperty("line.separator"));
			}
		} else {
			// A hibernated job is not flagged as an error, so its kill does not go down the
			// failure path that would preserve it for recovery.
			if (!job.ishibernated)
				job.errorExit = true;
			removeJob(job, false, false);

			buf.append(job.name + " (" + job.id + ") in engine " + name
					+ " killed");

			buf.append(System.getProperty("line.separator"));
		}

		if (replyAddr != null)
			sendCommandReplyMsg(replyAddr, new String(buf));
		
		return buf.toString();
	}

	public JobDataJudge createJobDataJudge() {
		return new JobDataJudge();
	}

	public JidGroupJudge createJidGroupJudge() {
		return new JidGroupJudge();
	}

	public Set getNotLoadedList() {
		return this.notLoadedList;
	}

	public void setWorkflowLoader(WorkflowLoader loader) {
		wfLoader = loader;
	}

	public WorkflowLoader getWorkflowLoader() {
		return wfLoader;
	}

	public Workflow getWorkflow(String name) {
		return wfLoader.getWorkflow(name);
	}

	public Workflow getWorkflowForJobId(long jobId) {
		Job job = findJob(jobId);
		if (job == null)
			return null;
		return job.getWorkflow();
	}

	public synchronized Workflow loadWorkflow(String name) throws Exception {

		// A leading slash is dropped, so "/Proc/A.process" is looked up as "Proc/A.process". With
		// Engine.DynamicLoad on, which is the default, a workflow not yet loaded is read from the
		// repository.
		if (name.startsWith("/"))
			name = name.substring(1);
		Workflow wf = getWorkflow(name);
		if (wf == null
				&& Engine.props.getBoolean("Engine.DynamicLoad",
						true)) {
			ProcessModel pm = repoLoader.loadProcess(name);
			if (pm != null)
				wf = loadWorkflow(pm);
		}
		return wf;
	}

	protected synchronized void loadProcess(String name) throws Exception {
		if (name.startsWith("/"))
			name = name.substring(1);
		repoLoader.loadProcess(name);
	}

	private Workflow loadWorkflow(ProcessModel pm) throws Exception {
		// Once a workflow is loaded, the tracer and instrumentation settings are applied again to
		// all loaded workflows, so the new one picks them up.
		Workflow wf = wfLoader.loadWorkflow(pm);
		setWfTracers();
		setWfInstrumentation();
		return wf;
	}

	public void registerHawkMethod(AmiMethodInterface method) {
		// The map is created on first registration. A method registered under an existing name
		// replaces the earlier one.
		if (this.hawkMethods == null)
			hawkMethods = new HashMap();
		hawkMethods.put(method.getName(), method);
	}

	public AmiMethodInterface[] getRegisteredHawkMethods() {
		if (this.hawkMethods == null)
			return null;
		return (AmiMethodInterface[]) hawkMethods
				.values().toArray(new AmiMethodInterface[0]);
	}

	public AmiMethodInterface getHawkMethod(String name) {
		if (this.hawkMethods == null)
			return null;
		return (AmiMethodInterface) hawkMethods.get(name);
	}

	public String toString() {
		return name;
	}

	static final String STATE_NAMES[] = { "SUSPENDED", "ACTIVE", "STANDBY",
			"STOPPING" };

	public static final String stateToString(int state) {
		// Values 0 to 3 index STATE_NAMES, so 2 gives "STANDBY"; any other value gives "UNKNOWN".
		if ((SUSPENDED <= state) && (STOPPING >= state))
			return STATE_NAMES[state];
		return "UNKNOWN";
	}

	public void listDispatcherStats(Addr replyAddr) {
		StringBuffer buf = new StringBuffer();
		listDispatcherStats(buf);
		sendCommandReplyMsg(replyAddr, new String(buf));
	}

	public void listDispatcherStats(StringBuffer buf) {
		// Reads dispatcher fields, so init must have run.
		buf.append("job dispatcher with " + dispatcher.threads.length
				+ " threads, max queued = " + dispatcher.maxQSize
				+ ", current queued = " + dispatcher.qSize);
	}

	public void listJobs(Addr replyAddr) {
		StringBuffer buf = new StringBuffer();
		listJobs(buf);
		sendCommandReplyMsg(replyAddr, new String(buf));
	}

	public void listJobs(StringBuffer buf) {
		String lineSep = System.getProperty("line.separator");
		if (null == lineSep)
			lineSep = "\n";
		Job job;
		Enumeration e;

		// Each job line starts with two spaces when active and "S " when suspended.
		buf.append("Running jobs in " + name + ": " + jobCnt + lineSep);
		e = jobs.elements();
		while (e.hasMoreElements()) {
			job = (Job) e.nextElement();
			if (job.active)
				buf.append("  ");
			else
				buf.append("S ");
			buf.append(job.stateString());
			buf.append(lineSep);
		}
	}

	public void listConnections(Addr replyAddr) {
		StringBuffer buf = JDBCPoolManager.traceConnections();
		buf.insert(0, "DB Connections in " + name
				+ ":" + System.getProperty("line.separator"));
		if (null != replyAddr) {
			try {
				Bus.send(replyAddr, new String(buf));
			} catch (Exception e) {
				handleException(e);
			}
		} else {
			System.out.println(new String(buf));
		}
	}

	public void listMemory(Addr replyAddr) {
		StringBuffer buf = new StringBuffer();
		listMemory(buf);
		if (null != replyAddr) {
			try {
				Bus.send(replyAddr, new String(buf));
			} catch (Exception e) {
				handleException(e);
			}
		} else {
			System.out.println(new String(buf));
		}
	}

	public void listMemory(StringBuffer buf) {
		Runtime rt = Runtime.getRuntime();
		long total = rt.totalMemory();
		long free = rt.freeMemory();
		long used = total - free;
		// With total 1000 and free 250, used is 750 and the percentage 75; integer division drops
		// any fraction.
		int percentUsed = (int) ((used * 100) / total);
		buf.append("  memory: total = " + total + ", free = " + free
				+ ", used = " + used + ", percent used = " + percentUsed + "%");

	}

	public void listJCs(Addr replyAddr) {
		String lineSep = System.getProperty("line.separator");
		StringBuffer buf = new StringBuffer();
		buf.append("Active job creators in " + name + ":" + lineSep);
		if (null != jcs) {
			for (int i = jcs.length - 1; 0 <= i; i--) {
				JobCreator jc = jcs[i];
				// Only active creators are listed, and service agents are not included.
				if (jc.isActive())
					buf.append("  " + jc + lineSep);
			}
		}

		if (null != replyAddr) {
			try {
				Bus.send(replyAddr, new String(buf));
			} catch (Exception e) {
				handleException(e);
			}
		} else {
			System.out.println(new String(buf));
		}
	}

	public void resumeJC(Addr replyAddr) {
		int i;
		StringBuffer buf = new StringBuffer();
		buf.append(name + " resumed following job creators:"
				+ System.getProperty("line.separator"));
		synchronized (addRemoveLock) {
			if (null != jcs) {
				for (i = jcs.length - 1; 0 <= i; i--) {
					JobCreator jc = jcs[i];
					// Creators are picked when their group is the very String instance held in
					// name, or when they are active everywhere.
					if ((jc.getGroup() == name) || (jc.activeEverywhere)) {
						jc.setState(JobCreator.ACTIVE);
						buf.append("   " + jc.getName()
								+ System.getProperty("line.separator"));
					}
				}
			}
		}

		if (null != replyAddr) {
			try {
				Bus.send(replyAddr, new String(buf));
			} catch (Exception e) {
				handleException(e);
			}
		}
	}

	public String resumeJC(String processDef, Addr replyAddr) {
		StringBuffer buf = new StringBuffer();
		buf.append(name + " resumed following job creators:");
		// Only one starter or agent, found by process definition, is switched; an unknown one
		// yields an error line in the reply.
		JobCreator jc = this.findProcessStarter(processDef);

		if (jc != null) {
			jc.setState(JobCreator.ACTIVE);
			buf.append("   " + jc.getName() + " ");
		} else
			buf
					.append("  Error:  no job creator for process definition "
							+ processDef);

		if (null != replyAddr) {
			try {
				Bus.send(replyAddr, new String(buf));
			} catch (Exception e) {
				handleException(e);
			}
		}
		return buf.toString();
	}

	public void suspendJC(Addr replyAddr) {
		int i;
		StringBuffer buf = new StringBuffer();
		buf.append(name + " suspended following job creators:"
				+ System.getProperty("line.separator"));
		synchronized (addRemoveLock) {
			if (null != jcs) {
				for (i = jcs.length - 1; 0 <= i; i--) {
					JobCreator jc = jcs[i];
					// The same selection as resumeJC, here setting each chosen creator to
					// INACTIVE.
					if ((jc.getGroup() == name) || (jc.activeEverywhere)) {
						jc.setState(JobCreator.INACTIVE);
						buf.append("   " + jc.getName()
								+ System.getProperty("line.separator"));
					}
				}
			}
		}

		if (null != replyAddr) {
			try {
				Bus.send(replyAddr, new String(buf));
			} catch (Exception e) {
				handleException(e);
			}
		}
	}

	public String suspendJC(String processDef, Addr replyAddr) {

		StringBuffer buf = new StringBuffer();
		buf.append(name + " suspended following job creators:");
		JobCreator jc = this.findProcessStarter(processDef);
		if (jc != null) {
			jc.setState(JobCreator.INACTIVE);
			buf.append("   " + jc.getName() + " ");
		} else
			buf.append("  Error:  no job creator for process definition "
					+ processDef);

		if (null != replyAddr) {
			try {
				Bus.send(replyAddr, new String(buf));
			} catch (Exception e) {
				handleException(e);
			}
		}
		return buf.toString();
	}

	public void resume(boolean startup) {
		resume(startup, null);
	}

	public void resume(boolean startup, ArrayList exceptions) {
		// Acts only from SUSPENDED, so resuming an active or stopping pool does nothing.
		synchronized (addRemoveLock) {
			if (SUSPENDED == state) {
				// At startup with on-startup starters present, activation is handed to a
				// finishStartup reminder, and the pool stays SUSPENDED for now.
				if (startup && (onStartupStarters.size() > 0)) {
					finishStartup starter = new finishStartup(this);
					Reminder rem = new Reminder(1, starter, reminderQ);
					rem.setKey("OnStartup");
					return;
				}
				// Service agents are activated before process starters, and the pool becomes
				// ACTIVE only after both, then the dispatcher is woken.
				activateServiceAgents(startup, exceptions);
				activateStarters(startup, exceptions);
				if (Engine.isDebugTracing())
					debugTracer.debug("JobPool:" + name
							+ " is resuming operations");
				state = ACTIVE;
				dispatcher.wakeupAll();
			}
		}
	}

	void executeOnStartup(ArrayList exceptions) {
		// Errors from activating the startup starters are added to the given list.
		for (Iterator it = onStartupStarters.iterator(); it.hasNext();) {
			ProcessStarter ps = (ProcessStarter) it.next();
			ps.setState(JobCreator.ACTIVE, exceptions);
		}
	}

	private void executeOnShutdown() {
		// The shutdown starters are switched to ACTIVE with no error list.
		for (Iterator it = onShutdownStarters.iterator(); it.hasNext();) {
			ProcessStarter ps = (ProcessStarter) it.next();
			ps.setState(JobCreator.ACTIVE);
		}

	}

	public void resumeAllStarters() {
		// Ignores the EnableOnStartup flags and the pool state, and leaves the state unchanged.
		synchronized (addRemoveLock) {
			activateServiceAgents(false, null);
			activateStarters(false, null);
		}
		if (Engine.isDebugTracing())
			debugTracer.debug("JobPool:" + name
					+ " is resuming all starters");
	}

	void activateStarters(boolean startup, ArrayList exceptions) {
		if (null != jcs) {
			for (int i = jcs.length - 1; 0 <= i; i--) {
				JobCreator jc = jcs[i];
				// A starter is picked when its group is the same String instance as ftName, or
				// when it is active everywhere.
				if ((jc.getGroup() == ftName) || (jc.activeEverywhere)) {
					if (startup) {
						// At startup, EnableOnStartup.<processName> set to false keeps that
						// starter inactive; when the key is absent it defaults to true.
						String startupProperty = "EnableOnStartup."
								+ ((ProcessStarter) jc).processName;
						boolean newState = Engine.props.getBoolean(
								startupProperty, true);
						if (newState)
							jc.setState(JobCreator.ACTIVE, exceptions);
					} else
						jc.setState(JobCreator.ACTIVE, exceptions);
				}
			}
		}
	}

	private void deactivateStarters() {
		if (null != jcs) {
			for (int i = jcs.length - 1; 0 <= i; i--) {
				JobCreator jc = jcs[i];
				if ((jc.getGroup() == ftName) || (jc.activeEverywhere))
					jc.setState(JobCreator.INACTIVE);
			}
		}
	}

	void activateServiceAgents(boolean startup, ArrayList exceptions) {
		for (Iterator it = serviceAgents.keySet().iterator(); it.hasNext();) {
			String agentName = (String) it.next();
			AgentJobCreator agent = ((AgentJobCreator) serviceAgents
					.get(agentName));

			if (startup) {
				// The same startup flag as for starters, keyed by the agent's registered name.
				String startupProperty = "EnableOnStartup." + agentName;
				boolean newState = Engine.props
						.getBoolean(startupProperty, true);
				if (newState) {
					agent.setState(JobCreator.ACTIVE, exceptions);
				}
			} else {
				agent.setState(JobCreator.ACTIVE, exceptions);
			}

		}
	}

	private void deactivateServiceAgents() {
		// Every service agent is switched off, whatever its group.
		for (Iterator it = serviceAgents.values().iterator(); it.hasNext();) {
			AgentJobCreator agent = (AgentJobCreator) it.next();
			agent.setState(JobCreator.INACTIVE, null);
		}
	}

	public void suspend() {
		// Only an ACTIVE pool becomes SUSPENDED. Starters and agents are switched off together
		// with the change, under the same lock.
		synchronized (addRemoveLock) {
			if (ACTIVE == state) {
				state = SUSPENDED;
				deactivateStarters();
				deactivateServiceAgents();
				if (Engine.isDebugTracing())
					debugTracer.debug("JobPool:" + name
							+ " has suspended operations");
			}
		}
	}

	public void suspendAllStarters() {
		// Switches everything off without touching the pool state, which delayedShutdown and
		// destroy depend on.
		synchronized (addRemoveLock) {
			deactivateStarters();
			deactivateServiceAgents();
			if (Engine.isDebugTracing())
				debugTracer.debug("JobPool:" + name
						+ " has suspended all starters");
		}
	}

	/** Log an exception. */
	public void handleException(Throwable e) {
		// Logs through the static errorTracer, not this pool's errTracer.
		logException("BWENGINE-100001", null, e,
				errorTracer, null);
	}

	/** Log an exception. */
	public void logException(String msgCode, String error,
			MTrackingInfo trackingInfo) {
		logException(msgCode, error, null, errTracer, trackingInfo);
	}
	
	public void logException(String msgCode, String msgText, long jobID,
			String processName, String customID, MTrackingInfo trackingInfo) {
		// Nothing is logged when errTracer is missing or off, or when isFaultError says so.
		if (errTracer == null || !errTracer.isOn()) {
			return;
		}
		if(isFaultError(jobID)) {
			return;
		}
		TraceMessageBW traceMsg = new TraceMessageBW(msgCode,
				msgText, MessageBundleManager.getCategory(msgCode), 
				errTracer.getRoleName());
		traceMsg.setJobId(jobID);
		traceMsg.setProcessName(processName);
		traceMsg.setCustomId(customID);
		errTracer.trace(traceMsg, trackingInfo);
	}

	/*
	 * Returns true if the job that generated the error is an
	 * Agent job and should not be logged to the error trace.
	 */
	private boolean isFaultError(long jobID) {
		if(jobs.get(jobID) == null) return false;
		if("false".equals(PluginProperties.getString("bw.plugin.service" + ".fault.disableLogging", "false"))) return false;
		
		try {
			Job job = (Job) jobs.get(jobID);
			if ((job.eventContext != null) && (!job.eventContext.isEmpty())) {
				Iterator it = job.eventContext.values().iterator();

				// iterate each process starter and sub-processes
				while (it.hasNext()) {
					Object obj1 = it.next();
					if (obj1 instanceof AgentEventContext)
						if (!((AgentEventContext) obj1).shouldLogError()) {
							if (isGenerateErrorActivity(job))
								return true;
						}

				}
			}
				
			return false;
		} catch(Exception e) {
			return false;
		}
	}

	/* 
	 * returns true if the job's current activity is a GenerateErrorActivity
	 */
	private boolean isGenerateErrorActivity(Job job) {
		try {
			// Any failure looking up the workflow, task or activity counts as not a
			// GenerateErrorActivity.
			return (job.getWorkflow().getTask(job.getCurrentActivity()).getActivity() instanceof GenerateErrorActivity);
		}catch(Exception e) {
			return false;
		}
	}

	/** Log an exception. */
	public void logException(String msgCode, String error, Throwable e) {
		logException(msgCode, error, e, errTracer, null);
	}

	/** Log an exception. */
	public void logException(String msg, ActivityException e) {
		logException(null, msg, e, errTracer, null);
	}

	/** Log an exception. */
	public void logException(ActivityException e) {
		logException(null, null, e, errTracer, null);
	}

	/** Log an exception. */
	public void logException(TraceMessageBW msg, Throwable t) {
		// Without a throwable, the message goes to the tracer for its own role, and only if that
		// tracer exists and is on.
		if (t == null) {
			Trace tracer = Trace.lookupTraceObject(msg.getMsgRole());
			if ((tracer != null) && tracer.isOn())
				tracer.trace(msg.getMsgCode(), msg.getMsgRole(), msg
						.getMsgCategory(), msg.getMsgText());
		} else
			logException(msg.getMsgCode(), msg.getMsgText(), t, errTracer, null);
	}

	/** Log an exception. */
	public void logException(TraceMessageBW msg, Throwable t,
			MTrackingInfo trackingInfo) {
		logException(msg.getMsgCode(), msg.getMsgText(), t, errTracer,
				trackingInfo);
	}

	/** Log an exception. */
	public static void logException(String msgCode, String msg, Throwable e,
			Trace errTracer, MTrackingInfo trackingInfo) {
		// When no code is given, an ActivityException supplies its own. With no tracer at all, the
		// stack trace is printed; with a tracer that is off, nothing happens.
		if ((msgCode == null) && (e instanceof ActivityException)) {
			msgCode = ((ActivityException) e).getCode();
		}
		if (errTracer != null) {
			if (errTracer.isOn())
				errTracer.trace(msgCode, msg, e, trackingInfo);
		} else if (e != null)
			e.printStackTrace();
	}

	public void setName(String name) {
		// name is static, so this renames every pool in the JVM.
		this.name = name;
	}

	/**
	 * Get last token in the string.
	 */
	static final String lastToken(String s) {
		// Returns the text after the last space once the string is trimmed, so "run  job 42 "
		// gives "42". A string with no space comes back trimmed and whole.
		s = s.trim();

		int i = s.lastIndexOf(' ');
		if (0 < i)
			s = s.substring(i + 1);
		return s;
	}

	/**
	 * Break up the specified string, get up to the first cnt tokens.
	 */
	static final String[] tokenize(String s, int cnt) {
		// Fills up to cnt slots with space-separated tokens, treating runs of spaces as one. The
		// last slot gets only the next single token, so "a  b c d" with cnt 3 gives [a, b, c].
		// With fewer tokens, the remaining text lands in the slot where the loop stopped and later
		// slots stay null.
		String[] sa;
		s = s.trim();

		sa = new String[cnt];
		int i, pos, start = 0;
		for (i = 0, cnt--; i < cnt; i++) {
			pos = s.indexOf(' ', start);
			if (0 > pos)
				break;

			sa[i] = s.substring(start, pos);
			for (pos++; ' ' == s.charAt(pos); pos++)
				;
			start = pos;
		}

		pos = s.indexOf(' ', start);
		if (0 < pos) {
			sa[i] = s.substring(start, pos);
		} else {
			sa[i] = s.substring(start);
		}

		return sa;
	}

	/**
	 * Break up the specified string, get up to the first cnt tokens.
	 * afterSpecial stops parsing at next token.
	 */
	static final String[] tokenize(String s, int cnt, int special,
			String afterSpecial) {
		// Like the tokenizer above, except that slot special takes everything up to the last
		// occurrence of afterSpecial, trimmed, and the final slot takes all remaining text. With
		// "set foo bar = baz", cnt 3, special 1 and "=", the result is [set, foo bar, = baz].
		// afterSpecial must occur at or after the current position.
		String[] sa;
		s = s.trim();

		sa = new String[cnt];
		int i, pos, start = 0;
		for (i = 0, cnt--; i < cnt; i++) {
			if (i != special) {
				pos = s.indexOf(' ', start);
				if (0 > pos)
					break;

				sa[i] = s.substring(start, pos);
				for (pos++; ' ' == s.charAt(pos); pos++)
					;
				start = pos;
			} else {
				// A null afterSpecial leaves the special slot null and the position unchanged.
				if (afterSpecial != null) {
					pos = s.lastIndexOf(afterSpecial);
					sa[i] = s.substring(start, pos).trim();
					start = pos;
				}
			}
		}
		sa[i] = s.substring(start);
		return sa;
	}

	/**
	 * Break up the specified string.
	 */
	static final String[] tokenize(String s) {
		// Splits on runs of spaces after trimming, so "a  b" gives [a, b] and a blank string gives
		// a single empty token.
		Vector v;
		String[] sa;
		s = s.trim();

		v = new Vector();
		int pos, start = 0;
		while (true) {
			pos = s.indexOf(' ', start);
			if (0 > pos) {
				v.addElement(s.substring(start));
				break;
			}
			v.addElement(s.substring(start, pos));
			for (pos++; ' ' == s.charAt(pos); pos++)
				;
			start = pos;
		}

		int cnt = v.size();
		sa = new String[cnt];

		v.copyInto(sa);
		return sa;
	}

	/** Figure out which host this is running on. */
	static String getHost() {
		// Keeps only the part of the local host name before the first dot, so "alpha.beta" gives
		// "alpha". Returns null when the name cannot be found.
		String host = null;
		try {
			InetAddress addr = InetAddress.getLocalHost();
			host = addr.getHostName();
			int i = host.indexOf('.');
			if (0 < i)
				host = host.substring(0, i);
		} catch (Exception e) {
		}

		return host;
	}

	private void printJobStates() {
		Job job;
		Enumeration e;

		System.out.println("Jobs in " + name);
		for (e = jobs.elements(); e.hasMoreElements();) {
			job = (Job) e.nextElement();
			if (null != job) {
				System.out.println("  " + job.stateString());
				// Per-job details are printed only while the pool holds fewer than 30 jobs.
				if (30 > jobCnt)
					job.list();
			}
		}
	}

	public void configureAllActivityTracing(boolean enable) {
		this.configureActivityTracing("*", "*", "", enable);
	}

	public void configureAllProcessStarterTracing(boolean enable) {
		this.configureProcessStarterTracing("*", "", enable);
	}

	public void configureAllUserTracing(boolean enable) {
		this.configureUserDefinedTracing("*", enable);
	}

	/**
	 * This method provides an easy way to configure debugging for activities
	 *  
	 * 
	 * @param processDefName -
	 *            The name of the process (+ full path) Ex.
	 *            /Test/Test2/YourFile.process
	 *            <p>
	 *            Specify * for all processes Specify empty string ("") if you
	 *            want to configure based on activity class only
	 * @param activityName -
	 *            The name of the activity
	 *            <p>
	 *            Specify * for all activities
	 *            <p>
	 *            Specify empty string ("") if you want to configure based on
	 *            activity class only
	 * @param actClassName -
	 *            The name of the activity class <p>
	 *            Specify empty string ("") if you don't want to configure based
	 *            on activity class
	 * @param enable -
	 *            Specify true to enable, false to disable
	 */
	public void configureActivityTracing(String processDefName,
			String activityName, String actClassName, boolean enable) {
		// Enabling switches taskTracer on. Disabling never switches it off; it only writes the
		// false keys.
		if (enable)
			taskTracer.state = true;

		String name;
		// An empty process name skips the workflow key. Otherwise ("*", "*") gives "Task.*", ("*",
		// "Log") gives "Task.*.Log", and ("P", "") gives "Task.P.*".
		if (processDefName.equals("")) {
			name = null;
		} else {
			if (activityName.equals(""))
				activityName = "*";
			if (processDefName.equals("*")) {
				if (activityName.equals("*"))
					name = "Task.*";
				else
					name = "Task.*." + activityName;
			} else
				name = "Task." + processDefName + "." + activityName;
		}
		if (name != null) {
			taskTraceUpdate(name, enable);
		}

		// A class key "Task.<class>" goes through traceUpdate, which refreshes every tracer group
		// rather than only the task tracers.
		if (actClassName.length() > 0) {
			name = "Task." + actClassName;
			traceUpdate(name, enable);
		}
	}

	/**
	 * This method provides an easy way to configure debugging for process
	 * starters
	 * 
	 * @param starter -
	 *            The name of the starter (plugin)
	 * @param starterClass -
	 *            The name of the starter class (plugin specific)
	 * @param enable -
	 *            Specify true to enable, false to disable
	 */
	public void configureProcessStarterTracing(String starter,
			String starterClass, boolean enable) {
		// As with activities, enabling switches jcTracer on and disabling leaves it as it is. Both
		// the starter key and the class key map to "JC." plus the given name.
		if (enable)
			jcTracer.state = true;

		String name;
		if (starter.equals("")) {
			name = null;
		} else {
			name = "JC." + starter;
		}
		if (name != null) {
			jcTraceUpdate(name, enable);
		}

		if (starterClass.length() > 0) {
			name = "JC." + starterClass;
			jcTraceUpdate(name, enable);
		}
	}

	/**
	 * This method provides an easy way to configure debugging for user defined
	 * logging
	 * 
	 * @param role -
	 *            The name of the role
	 * @param enable -
	 *            Specify true to enable, false to disable
	 */
	public void configureUserDefinedTracing(String role, boolean enable) {
		if (role == null)
			return;

		String name = "Role." + role;
		userTraceUpdate(name, enable);
	}

	public void traceUpdate(String key, boolean value) {
		// Stores "true" or "false" under the key, then reapplies all tracer groups; the three
		// methods below reapply only their own group.
		traceProps.setProperty(key, new Boolean(value).toString());
		setWfTracers();
	}

	public void taskTraceUpdate(String key, boolean value) {
		traceProps.setProperty(key, new Boolean(value).toString());
		setTaskTracers();
	}

	public void jcTraceUpdate(String key, boolean value) {
		traceProps.setProperty(key, new Boolean(value).toString());
		setJCTracers();
	}

	public void userTraceUpdate(String key, boolean value) {
		traceProps.setProperty(key, new Boolean(value).toString());
		setUserDefinedTracers();
	}

	public void instrumentationUpdate(String key, boolean value) {
		instrumentationProps.setProperty(key, new Boolean(value).toString());
		setWfInstrumentation();
	}

	String formStringFromTraceProperties() {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		PrintWriter pw = new PrintWriter(buf);
		pw.println(name + " trace properties:");
		traceProps.list(pw);
		pw.flush();
		return buf.toString();
	}

	/**
	 * Both key and value set a trace key; both null lists the current trace properties; anything
	 * else is answered as an invalid command. A value other than "true", ignoring case, sets
	 * false.
	 */
	void traceUpdate(String key, String value, Addr replyAddr) {
		String reply;

		if ((key != null) && (value != null)) {
			traceUpdate(key, new Boolean(value).booleanValue());
			reply = name + " set trace: " + key + " " + value;
		} else if ((key == null) && (value == null)) {
			reply = formStringFromTraceProperties();
		} else {
			reply = name + " received invalid trace command: " + key
					+ " " + value;
		}

		if (null != replyAddr) {
			try {
				Bus.send(replyAddr, reply);
			} catch (Exception e) {
				handleException(e);
			}
		}
	}

	public void setWfTracers() {
		// Does nothing until traceProps is set. Otherwise it reapplies task, starter, user-role
		// and transaction-manager tracing and reads the Transitions flag.
		if (null == traceProps)
			return;

		setTaskTracers();
		setJCTracers();
		setUserDefinedTracers();
		setTMTracers();

		transitionTrace = traceProps.getBoolean("Transitions", false);
	}

	private void setTaskTracers() {
		processWildcardPropertiesForTasks(traceProps);
	}

	/**
	 * For each task, the first key present decides: "Task.<wf>.<task>", then "Task.*.<task>", then
	 * "Task.<activity class>", then "Task.<wf>.*", then "Task.*". With Task.*=true and
	 * Task.P.Log=false, every task is traced except Log in P.
	 */
	private void processWildcardPropertiesForTasks(WildcardMatchable engProps) {
		boolean wildClass = engProps.getBoolean("Task.*", false);

		WorkflowLoader wfLoader = this.getWorkflowLoader();
		for (Iterator it = wfLoader.getWorkflows(); it.hasNext();) {
			Workflow wf = (Workflow) it.next();
			String prefix = "Task." + wf.getName() + ".";
			boolean wildWf = engProps.getBoolean(prefix + "*", false);
			boolean wildWfExists = (null != engProps.getProperty(prefix + "*"));

			for (Iterator iterator = wf.getTasks(); iterator.hasNext();) {
				Task task = (Task) iterator.next();

				// Each task is first switched off, so a key that has been removed stops its
				// tracing.
				engProps.taskAction(task, false);

				String key = prefix + task.getName();

				if (null != engProps.getProperty(key)) {
					// When the key exists, its value decides, with the workflow wildcard as the
					// fallback value, and the remaining keys are not looked at.
					if (engProps.getBoolean(key, wildWf))
						engProps.taskAction(task, true);
					continue;
				}

				key = "Task.*." + task.getName();
				if (null != engProps.getProperty(key)) {
					if (engProps.getBoolean(key, wildWf))
						engProps.taskAction(task, true);
					continue;
				}

				key = "Task." + getShortClassName(task);
				if (null != engProps.getProperty(key)) {
					if (engProps.getBoolean(key, wildWf))
						engProps.taskAction(task, true);
					continue;
				}

				// An explicit "Task.<wf>.*" wins over "Task.*", even when it is false.
				if (wildWfExists) {
					if (wildWf)
						engProps.taskAction(task, true);
					continue;
				}

				if (wildClass)
					engProps.taskAction(task, true);
			}
		}
	}

	private void setJCTracers() {
		processWildcardPropertiesForJCs(traceProps);
	}

	private void processWildcardPropertiesForJCs(WildcardMatchable engProps) {
		boolean wild = engProps.getBoolean("JC.*", false);

		if (jcs != null) {
			int i;
			for (i = jcs.length - 1; 0 <= i; i--) {
				JobCreator jc = jcs[i];
				if (null != jc)
					handleJC(wild, engProps, jc);
			}
		}
		for (Iterator it = serviceAgents.values().iterator(); it.hasNext();) {
			AgentJobCreator agent = (AgentJobCreator) it.next();

			handleJC(wild, engProps, agent);
		}
	}

	private void setTMTracers() {
		// Each manager's own key "TM.<name>" decides first. Otherwise "TM.<short class name>" is
		// used, defaulting to the "TM.*" value. A traced manager gets debugTracer and an untraced
		// one gets null.
		boolean wild = traceProps.getBoolean("TM.*", false);
		TMWrapper tm;
		Enumeration enumeration = tmManagers.keys();
		while (enumeration.hasMoreElements()) {
			String name = (String) enumeration.nextElement();
			tm = (TMWrapper) tmManagers.get(name);

			String key = "TM." + name;

			if (null != traceProps.getProperty(key)) {
				if (traceProps.getBoolean(key, false))
					tm.tracer = debugTracer;
				else
					tm.tracer = null;
				continue;
			}
			key = tm.getClassName();
			int index = key.lastIndexOf('.');
			if (0 < index)
				key = key.substring(index + 1);
			key = "TM." + key;
			if (traceProps.getBoolean(key, wild))
				tm.tracer = debugTracer;
			else
				tm.tracer = null;
		}
	}

	static boolean validationOverride(Task task, boolean defaultValue,
			String direction) {
		// Without validation properties, the caller's default stands. Otherwise the first key
		// present decides, each key beginning with the direction and ".Task.": the workflow and
		// task, then "*." and the task, then the activity's short class name, then the workflow
		// with ".*", then "*".
		if (validationProps != null) {
			Workflow wf = task.getWorkflow();
			String prefix = direction + ".Task.";
			String key = prefix + wf.getName() + "." + task.getName();
			if (null != validationProps.getProperty(key)) {
				return validationProps.getBoolean(key, defaultValue);
			}

			key = prefix + "*." + task.getName();
			if (null != validationProps.getProperty(key)) {
				return validationProps.getBoolean(key, defaultValue);
			}

			key = prefix + getShortClassName(task);
			if (null != validationProps.getProperty(key)) {
				return validationProps.getBoolean(key, defaultValue);
			}

			key = prefix + wf.getName() + ".*";
			if (null != validationProps.getProperty(key)) {
				return validationProps.getBoolean(key, defaultValue);
			}

			key = prefix + "*";
			if (null != validationProps.getProperty(key)) {
				return validationProps.getBoolean(key, defaultValue);
			}
		}
		return defaultValue;
	}

	static boolean validationOverride(JobCreator jc, boolean defaultValue) {
		// Keys are tried in order: "JC.<name>", "JC.<short class name>", "JC.*". The first one
		// present decides.
		if (validationProps != null) {
			String key = "JC." + jc.getName();
			if (null != validationProps.getProperty(key)) {
				return validationProps.getBoolean(key, defaultValue);
			}

			key = jc.getClass().getName();
			int index = key.lastIndexOf('.');
			if (0 < index)
				key = key.substring(index + 1);

			key = "JC." + key;
			if (null != validationProps.getProperty(key)) {
				return validationProps.getBoolean(key, defaultValue);
			}

			key = "JC.*";
			if (null != validationProps.getProperty(key)) {
				return validationProps.getBoolean(key, defaultValue);
			}
		}
		return defaultValue;
	}

	static boolean isTraceValidation() {
		if (validationProps != null)
			return validationProps.getBoolean("Trace", false);
		return false;
	}

	private void handleJC(boolean wild, WildcardMatchable engProps,
			JobCreator jc) {
		// With "JC.*" true, every creator is enabled and its tracer is not reset first.
		if (wild) {
			engProps.jobCreatorAction(jc, true);
			return;
		}

		String key = "JC." + jc.getName();
		// The tracer is cleared before the keys are checked, so a creator with no true key ends up
		// untraced.
		jc.tracer = null;
		if (null != engProps.getProperty(key)) {
			if (engProps.getBoolean(key, false))
				engProps.jobCreatorAction(jc, true);
			return;
		}

		key = jc.getClass().getName();
		int index = key.lastIndexOf('.');
		if (0 < index)
			key = key.substring(index + 1);
		key = "JC." + key;

		if ((null != engProps.getProperty(key))
				&& engProps.getBoolean(key, false))
			engProps.jobCreatorAction(jc, true);
	}

	static String getShortClassName(Object obj) {
		// For a Task, the activity definition's class name is used, not the Task class. Only the
		// part after the last dot is kept, so "a.b.LogActivity" gives "LogActivity".
		String className = obj.getClass().getName();
		if (obj instanceof Task) {
			className = ((Task) obj).getActivityDefinition().getClassName();
		}
		int i = className.lastIndexOf('.');
		if (0 < i)
			className = className.substring(i + 1);
		return className;
	}

	public void setUserDefinedTracers() {
		Set<Trace.TraceKey> keys = userTracers.keySet();
		Iterator<Trace.TraceKey> it = keys.iterator();

		// "Role.*" defaults to true here, so roles without keys are traced unless "Role.*" is set
		// to false. isAllUserTracingEnabled reads the same key with a default of false.
		boolean wild = traceProps.getBoolean("Role.*", true);
		while (it.hasNext()) {
			String name = it.next().getRole();
			Trace trace = (Trace) userTracers.get(name);
			if (trace == null)
				continue;

			String key = "Role." + trace.getRoleName();
			String traceProp = traceProps.getProperty(key);
			// "Role.<role>" decides when present. Otherwise, while the wildcard is on,
			// "Role.<role>.*" is tried; with neither present, the role follows the wildcard.
			if (traceProp == null && wild) {
				key = key + ".*";
				traceProp = traceProps.getProperty(key);
			}

			if (traceProp != null) {
				if (traceProps.getBoolean(key, false))
					trace.on();
				else
					trace.off();
			} else if (wild)
				trace.on();
			else
				trace.off();
		}
	}

	public String[] listUserDefinedRoles() {
		// The roles come from the TraceKey keys that the put override stores.
		Set<Trace.TraceKey> keys = userTracers.keySet();
		String[] akeys = new String[keys.size()];

		int index = 0;
		for (Iterator<Trace.TraceKey> keysIter = keys.iterator(); keysIter
				.hasNext(); index++) {
			Trace.TraceKey traceKey = keysIter.next();
			akeys[index] = traceKey.getRole();
		}
		return akeys;
	}

	public String[] listAllRoles() {
		List names = new LinkedList();
		for (Iterator it = Trace.getAllTraceObjects(); it.hasNext();) {
			Trace tr = (Trace) it.next();
			names.add(tr.getRoleName());
		}
		return (String[]) names.toArray(new String[0]);
	}

	public void configureRole(String roleName, boolean enable) throws Exception {
		// Switches any known role on or off; an unknown role name throws.
		Trace tr = Trace.lookupTraceObject(roleName);
		if (tr != null) {
			if (enable)
				tr.on();
			else
				tr.off();
		} else
			throw new Exception("No such role " + roleName);
	}

	public boolean isRoleEnabled(String roleName) throws Exception {
		Trace tr = Trace.lookupTraceObject(roleName);
		if (tr != null) {
			return tr.isOn();
		} else
			throw new Exception("No such role " + roleName);
	}

	void setWfInstrumentation() {
		WorkflowLoader wfLoader = this.getWorkflowLoader();

		// "*" true enables instrumentation for every workflow. Otherwise each workflow is switched
		// off, then on again only when its name maps to true.
		boolean wild = instrumentationProps.getBoolean("*", false);

		for (Iterator iterator = wfLoader.getWorkflows(); iterator.hasNext();) {
			Workflow wf = (Workflow) iterator.next();
			if (wf == null)
				continue;
			if (wild)
				wf.setInstrumentationEnabled(true);
			else {
				String key = wf.getName();
				wf.setInstrumentationEnabled(false);
				if ((null != instrumentationProps.getProperty(key))
						&& instrumentationProps.getBoolean(key, false))
					wf.setInstrumentationEnabled(true);
			}
		}
	}

	public boolean isAllActivityTracingEnabled() {
		return traceProps.getBoolean("Task.*", false);
	}

	public boolean isAllProcessStarterTracingEnabled() {
		return traceProps.getBoolean("JC.*", false);
	}

	public boolean isAllUserTracingEnabled() {
		return traceProps.getBoolean("Role.*", false);
	}

	public int getRunningJobCount() {
		return jobCnt;
	}

	public int getActiveJobCount() {
		// Counts active jobs that are not paged, so it can be lower than getRunningJobCount.
		int count = 0;
		for (Enumeration enumeration = jobs.elements(); enumeration
				.hasMoreElements();) {
			Job job = (Job) enumeration.nextElement();
			if ((job.isActive()) && (!job.isPaged())) {
				count++;
			}
		}
		return count;
	}

	public String getVersion() {
		return String.valueOf(configVersion);
	}

	public long getStartTime() {
		return startTime;
	}

	public int getThreadCount() {
		return threadCount;
	}

	public TraceProperties getTraceProperties() {
		return this.traceProps;
	}

	public EngineProperties getInstrumentationProperties() {
		return this.instrumentationProps;
	}

	public long getErrorCount() {
		// Returns the error tracer's print count, or 0 when there is no error tracer.
		if (this.errTracer != null)
			return errTracer.getPrintCount();
		else
			return 0;
	}

	public LockManager getCriticalSection() {
		return criticalSection;
	}

	/**
	 * Start statistics collection.
	 * 
	 * @return The destination of the collected statistics.
	 */
	public String startStatsCollector() {
		// Only one collector may run at a time; the one this starts is closed by
		// stopStatsCollector or destroy.
		if (statsCollector != null)
			throw new IllegalStateException("Already started");
		statsCollector = new StatsCollector(false);
		return statsCollector.getFileName();
	}

	/**
	 * Stop statistics collection.
	 * 
	 * @throws IllegalStateException
	 *             if the stats collector is not started.
	 */
	public void stopStatsCollector() {
		if (statsCollector == null)
			throw new IllegalStateException("Not started");
		statsCollector.close();
		statsCollector = null;
	}

	/**
	 * Get the statistics collection destination.
	 * 
	 * @return The destination of the collected statistics, or null if none
	 *         exists. A possible destination is a file name.
	 */
	public String getStatsCollectorDestination() {
		if (statsCollector == null)
			return null;
		return statsCollector.getFileName();
	}

	/**
	 * Register an event timeout handler
	 * 
	 * @param handler
	 *            is the handler to receive timeout callbacks.
	 */
	public void registerEventTimeoutHandler(String key,
			EventTimeoutHandler handler) {
		// A key can be registered once; a second registration throws rather than replacing the
		// handler.
		if (eventTimeoutHandlers.containsKey(key))
			throw new IllegalStateException("Already registered");
		eventTimeoutHandlers.put(key, handler);
	}

	/**
	 * Get the registered event timeout handler specific to an event name.
	 * 
	 * @return The registered event timeout handler for "originatingProcess",
	 *         "originatingActivity" or the global event timeout handler
	 */
	public EventTimeoutHandler getEventTimeoutHandler(
			String originatingProcess, String originatingActivity) {
		// The key is "/", the process, "#activity." and the activity, so ("P/A.process", "Wait")
		// gives "/P/A.process#activity.Wait". When nothing is registered under it, the handler for
		// "All" is returned, or null.
		String key = "/" + originatingProcess + "#activity."
				+ originatingActivity;
		if (eventTimeoutHandlers.containsKey(key))
			return (EventTimeoutHandler) eventTimeoutHandlers.get(key);

		return (EventTimeoutHandler) eventTimeoutHandlers.get(ALL_EVENTS);
	}

	/**
	 * Register a notification event timeout handler
	 * 
	 * @param handler
	 *            is the handler to receive timeout callbacks.
	 */
	public void registerNotificationTimeoutHandler(String key,
			OnNotificationTimeoutEventSource handler) {
		// As for event handlers, a duplicate key throws instead of replacing.
		if (notificationTimeoutHandlers.containsKey(key))
			throw new IllegalStateException("Already registered");
		notificationTimeoutHandlers.put(key, handler);
	}

	/**
	 * Get the registered notification timeout handler specific by the group
	 * key.
	 * 
	 * @return The registered notification timeout handler for group name or
	 *         the global "All" timeout handler
	 */
	public NotificationTimeoutHandler getNotificationTimeoutHandler(String group) {
		// Falls back to the handler under "All", and returns null when neither is registered.
		if (notificationTimeoutHandlers.containsKey(group))
			return (NotificationTimeoutHandler) notificationTimeoutHandlers
					.get(group);

		return (NotificationTimeoutHandler) notificationTimeoutHandlers
				.get(ALL_EVENTS);
	}

	public RecoverableJobData[] getRecoverableJobs() throws Exception {
		// The values are copied into an array and sorted with a RecoverableJobData instance as the
		// ordering.
		RecoverableJobData[] result = (RecoverableJobData[]) recoverableJobs
				.values().toArray(new RecoverableJobData[0]);
		Sort.sort(result, new RecoverableJobData(0, null, null, null, null,
				null, false));
		return result;
	}

	public RecoverableJobData[] getHibernatedJobs() throws Exception {
		RecoverableJobData[] result = (RecoverableJobData[]) hibernatedJobs
				.values().toArray(new RecoverableJobData[0]);
		Sort.sort(result, new RecoverableJobData(0, null, null, null, null,
				null, false));
		return result;
	}

	public long[] getRecoverableJobIds() throws Exception {
		// Returns null rather than an empty array when nothing is recoverable.
		Long[] ids = (Long[]) recoverableJobs.keySet().toArray(
				new Long[0]);
		if (ids.length > 0) {
			long[] result = new long[ids.length];
			for (int i = 0; i < ids.length; i++) {
				result[i] = ids[i].longValue();
			}
			Sort.sort(result);
			return result;
		} else
			return null;
	}

	public void restartRecoverableJob(long jobId) throws Exception {
		// Without jobDataManager this does nothing. The entry is removed from the list before
		// loading, so a failed load leaves the job off the list.
		if (jobDataManager != null) {
			RecoverableJobData rjd = (RecoverableJobData) recoverableJobs
					.remove(new Long(jobId));
			if (rjd == null)
				throw new ActivityException(TraceMessageBW.build("BWENGINE-100094" , Long.toString(jobId) ));
			// A job that ended in error is recovered under the engine group before it is loaded
			// and added back to the pool.
			if (rjd.faulted)
				jobDataManager.recover(jobId, ftName);
			JobData jd = jobDataManager.load(jobId, ftName, true);

			if (jd != null) {
				addJob(jd);
				if (infoTracer.state)
					infoTracer.trace(TraceMessageBW.build("BWENGINE-300017", jd.name, jd.wf) );
			}

		}
	}

	public void restartHibernatedJob(long jobId) throws Exception {
		// The same steps as restartRecoverableJob, through hibernateDataManager and the hibernated
		// list.
		if (hibernateDataManager != null) {
			RecoverableJobData rjd = (RecoverableJobData) hibernatedJobs
					.remove(new Long(jobId));
			if (rjd == null)
				throw new ActivityException(TraceMessageBW.build("BWENGINE-100094" , Long.toString(jobId) ));
			if (rjd.faulted)
				hibernateDataManager.recover(jobId, ftName);
			JobData jd = hibernateDataManager.load(jobId, ftName, true);

			if (jd != null) {
				addJob(jd);
				if (infoTracer.state)
					infoTracer.trace(TraceMessageBW.build("BWENGINE-300017", jd.name, jd.wf) );
			}

		}
	}

	public void removeRecoverableJob(long jobId) throws Exception {
		// Deletes the stored checkpoint, passing the negation of the faulted flag as the last
		// argument. An id that is not on the list is ignored, and only a missing jobDataManager
		// throws.
		if (jobDataManager != null) {
			RecoverableJobData rjd = (RecoverableJobData) recoverableJobs
					.remove(new Long(jobId));
			if (rjd != null)
				jobDataManager.delete(jobId, ftName, rjd.dupKey, !rjd.faulted);
		} else
			throw new ActivityException(TraceMessageBW.build("BWENGINE-100094" , Long.toString(jobId) ));
	}
}
