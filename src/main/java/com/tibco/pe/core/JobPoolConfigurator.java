/*
 * Builds and rebuilds a JobPool's runtime from the engine property tree in Engine.props.
 * configureJobPool reads the "Engine" branch, copies "tibco." settings into system properties, and
 * then does one of two things. With FT.UseFT set, it puts the pool in STANDBY and joins a
 * fault-tolerance group through Bus, Ft and a Backup handler. Otherwise it calls completeStartup
 * straight away. completeStartup creates data managers by reflection from configured class names,
 * builds service agents, loads workflows, builds the job-creator array, activates SignalIn
 * activities and then restores stored jobs. configChange reloads everything for a newer
 * configuration version, coordinating with other group members through a "token" lock and a
 * "configVersion" value kept in the internal data manager.
 */
package com.tibco.pe.core;

import com.tibco.pe.PEMain;
import com.tibco.pe.dm.DataManager;
import com.tibco.pe.dm.GlobalDataManager;
import com.tibco.pe.dm.JobDataManager;
import com.tibco.pe.plugin.ActivityException;
import com.tibco.pe.plugin.PluginProperties;
import com.tibco.pe.plugin.TraceMessageBW;
import com.tibco.pe.util.EngineProperties;
import com.tibco.pe.waitnotify.WaitNotifier;
import com.tibco.sdk.MTrackingInfo;
import com.tibco.share.bus.Bus;
import com.tibco.share.ft.Ft;
import com.tibco.share.util.LinkedException;
import com.tibco.share.util.Sort;
import com.tibco.share.util.Trace;
import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.datamodel.XiFactory;
import com.tibco.xml.datamodel.XiFactoryFactory;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.datamodel.XiParser;
import com.tibco.xml.datamodel.XiParserFactory;
import com.tibco.xml.datamodel.helpers.XiChild;
import com.tibco.xml.datamodel.helpers.XiSerializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import org.xml.sax.InputSource;

/**
 * Holds no per-pool state of its own: every method works on the JobPool passed in, on JobPool's
 * static fields (name, ftName and others) and on Engine.props.
 */
public class JobPoolConfigurator {
	public static Engine engine = null;
	/**
	 * Property-name prefix of the service agent that makeServiceAgents initializes ahead of all
	 * others and re-registers under "bw5.poa.serviceAgent".
	 */
	static String poaServiceAgentLoadKey = "poa.serviceagent";
	/**
	 * Used for initializing a novel instance of JobPool prior to activation. If the JobPool has the FT flag set, this
	 * method registers the JobPool as a member of an FT group. If the JobPool
	 * is not a member of an FT group, it carries on to load the workflows and
	 * its JobCreator instances.
	 * 
	 * @param pool
	 *            the JobPool to configure
	 * @param startupTracer
	 *            the JobPool's Trace instance
	 * @exception Exception
	 *                if an error occurs while configuring this JobPool instance
	 */
	static void configureJobPool(JobPool pool, Trace startupTracer) throws Exception {
		// Everything below reads from the "Engine" branch; a missing branch aborts before any pool
		// field is touched.
		EngineProperties props = Engine.props.getBranch("Engine");

		if (props == null) {
			throw new Exception("Startup error: unable to obtain configuration information");
		}

		// Passing the current value as the default keeps it unchanged when the property is absent;
		// the same pattern is used for every FT interval below.
		Job.maxSavedExceptions = props.getInt("Process.MaxSavedExceptions", Job.maxSavedExceptions);
		addToSysProps(props.getStartsWith("tibco."));

		// Stored on the pool; completeStartup writes it to the internal data manager, and
		// configChange ignores any request whose version is not greater than it.
		pool.configVersion = Engine.props.getLong("ConfigVersion", 0);

		String subjPrefix = props.getString("Subject.Prefix");
		pool.subjPrefix = subjPrefix;

		// Without FT the pool stays SUSPENDED until completeStartup finishes; the FT branch
		// switches it to STANDBY instead.
		pool.state = JobPool.SUSPENDED;
		// test for FT configuration
		pool.ftMode = props.getBoolean("FT.UseFT", false);

		// ftName is the group key used later for job-creator groups, stored-job queries and the
		// WaitNotifier, so it must be settled before completeStartup runs.
		JobPool.ftName = JobPool.name;

		if (pool.ftMode) {
			JobPool.ftName = props.getString("FT.GroupName", JobPool.name);
			// For example, a pool named "E1" with no FT.GroupName or FT.Subject gets ftName "E1"
			// and subject "FT.E1".
			pool.ftSubject = props.getString("FT.Subject", "FT." + JobPool.ftName);
			pool.ftHeartbeatInterval = props.getInt("FT.HeartbeatInterval", pool.ftHeartbeatInterval);
			pool.ftPrepInterval = props.getInt("FT.PrepInterval", pool.ftPrepInterval);
			pool.ftActivationInterval = props.getInt("FT.ActivationInterval", pool.ftActivationInterval);
			pool.ftWeight = props.getInt("FT.Weight", pool.ftWeight);
			pool.ftActivationDelay = props.getInt("FT.ActivationDelay", pool.ftActivationDelay);

			// This branch does not call completeStartup, so data managers, workflows and job
			// creators are not built here.
			pool.state = JobPool.STANDBY;

			// Bus and Ft are initialized from the full property tree before Ft.member is called,
			// since membership uses them.
			Bus.init(Engine.props, "Bus");
			Ft.init(Engine.props);
			pool.ftActionHandler = new Backup(pool, startupTracer);
			try {
				// A failure to join the group is wrapped, logged on the pool and rethrown, so
				// startup stops here.
				Ft.member(	pool.ftActionHandler, pool.ftSubject, pool.ftWeight, 1,
							pool.ftHeartbeatInterval, pool.ftPrepInterval, pool.ftActivationInterval, pool);
			} catch (Exception e) {
				EngineSupportException ex =
					new EngineSupportException(TraceMessageBW.build("BWENGINE-100026"), null, e);
				pool.logException(ex);
				throw ex;
			}
			
			if (pool.infoTracer.isOn())
				pool.infoTracer.trace(TraceMessageBW.build("BWENGINE-300003", JobPool.name));	
			
		} else
			completeStartup(pool, startupTracer);
	}

	/**
	 * For FT. Used to complete this JobPool instance's start up. If the
	 * JobPool has the FT flag set, this method is called only when a given
	 * engine instance becomes active.
	 * 
	 * @param pool
	 *            the JobPool to start
	 * @param startupTracer
	 *            the JobPool's Trace instance
	 * @exception Exception
	 *                if an error occurs while configuring this JobPool instance
	 */
	static void completeStartup(JobPool pool, Trace startupTracer) throws Exception {
		EngineProperties props = Engine.props.getBranch("Engine");

		// idle timeout for dedicated connections, 5 by default
		JDBCPoolManager.idleTimeout = props.getInt("DBConnection.idleTimeout", 5);
		String idleTimeoutStr = PluginProperties.getProperty(JDBCPoolManager.IDLE_TIMEOUT);
		if (idleTimeoutStr != null) {
			JDBCPoolManager.idleTimeout = Integer.parseInt(idleTimeoutStr);
		}

		/**
		 * -------------------------------------------------------------
		 * Initialize databases and related objects. Can throw an exception.
		 * -------------------------------------------------------------
		 */
		try {
			// This data manager is optional: with no class name configured, nothing is created.
			// Any failure in creating or initializing it aborts startup as a LinkedException.
			String className = props.getString("DataManager.Hook.Class");
			if (null != className) {
				pool.dataManager = (DataManager) Class.forName(className).newInstance();
				pool.dataManager.init(props.getBranch("Database"), pool.repoLoader.repoAgent, startupTracer, pool);
			}
		} catch (Exception e) {
			throw new LinkedException("Startup error: System database not initialized", e);
		}

		try {
			// Unlike the hook above, this class name is required. The field is reset to null
			// before rethrowing, so callers never see a half-initialized manager. clearAllLocks
			// runs right after init.
			pool.internalDataManager = (GlobalDataManager) Class.forName(props.getString("DataManager.Internal.Hook.Class")).newInstance();
			pool.internalDataManager.init(props.getBranch("DataManager.Internal.Hook"));
			pool.internalDataManager.clearAllLocks();
		} catch (Exception e) {
			pool.internalDataManager = null;
			throw new LinkedException("Startup error: InternalDataManager not initialized", e);
		}
		try {
			// The store of the jobs' global locks and values (Job.globalLock and the others).
			pool.globalDataManager = (GlobalDataManager) Class.forName(props.getString("DataManager.Global.Hook.Class")).newInstance();
			pool.globalDataManager.init(props.getBranch("DataManager.Global.Hook"));
			pool.globalDataManager.clearAllLocks();
		} catch (Exception e) {
			pool.globalDataManager = null;
			throw new LinkedException("Startup error: GlobalDataManager not initialized", e);
		}
		// Set before the remaining managers are built; the restore block near the end of this
		// method runs only while it is still true.
		pool.first = true;
		try {
			pool.jobDataManager = (JobDataManager) Class.forName(props.getString("DataManager.Job.Hook.Class")).newInstance();
			pool.jobDataManager.init(props.getBranch("DataManager.Job.Hook"));
		} catch (Exception e) {
			pool.jobDataManager = null;
			throw new LinkedException("Startup error: JobDataManager not initialized", e);
		}
		try {
			// Only the class name and property branch are kept here and jcDataManager stays null.
			// An IllegalArgumentException is ignored and other errors go to handleException, so
			// neither stops startup.
			pool.jcClass = props.getString("DataManager.JC.Hook.Class");
			pool.jcProperties = props.getBranch("DataManager.JC.Hook");
			pool.jcDataManager = null;
		} catch (IllegalArgumentException e) {
			pool.jcDataManager = null;
		} catch (Exception e) {
			pool.jcDataManager = null;
			pool.handleException(e);
		}
		
		// Initialize Hibernate
		try {
			// The database manager is created only when Hibernate.UseDatabase is true, but the
			// Hibernate job manager is always required; a failure in either aborts startup.
			if (props.getBoolean("Hibernate.UseDatabase", false)) {
				pool.hibernateDBManager = (DataManager) Class.forName(props.getString("Hibernate.Hook.Class")).newInstance();
				pool.hibernateDBManager.init(props.getBranch("Hibernate"), pool.repoLoader.repoAgent, startupTracer, pool);
			}
			pool.hibernateDataManager = (JobDataManager) Class.forName(props.getString("Hibernate.Job.Hook.Class")).newInstance();
			pool.hibernateDataManager.init(props.getBranch("Hibernate.Job.Hook"));
		} catch (Exception e) {
			pool.hibernateDataManager = null;
			throw new LinkedException("Startup error: HibernateDataManager not initialized", e);
		}
		
		// Runs only after every data manager exists, using the pool's configured thread count.
		pool.init(pool.threadCount, startupTracer);

		// Both names are interned once here, after any FT group name has been settled.
		JobPool.name = JobPool.name.intern();
		JobPool.ftName = JobPool.ftName.intern();
		pool.traceProps = new TraceProperties(Engine.props.getBranch("Trace").getDefaults(), pool);
		pool.instrumentationProps = Engine.props.getBranch("Instrumentation");
		JobPool.validationProps = Engine.props.getBranch("Validate");

		// Created with ftName, so all members of one FT group share the same wait/notify group
		// name.
		pool.wn = WaitNotifier.CreateWaitNotifier(pool, props.getBranch("WaitNotify"), JobPool.ftName);

		// Service agents are built before workflows load; agents that fail are recorded in
		// errorWorkflows rather than stopping startup.
		makeServiceAgents(pool, startupTracer);
		/**
		 * ---------------------------------------------------------------------
		 * Load workflows.
		 * ---------------------------------------------------------------------
		 */
		pool.wfLoader.loadWorkflows();
		// When false (the default), workflow build errors are tolerated and startup continues with
		// the workflows that did build.
		boolean stopOnError = props.getBoolean("ShutdownOnStartupError", false);
		if (stopOnError) {
			Exception[] loadErrors = pool.wfLoader.getWorkflowBuildErrors();

			// If there were any workflow creation errors throw a exception
			if (loadErrors != null && loadErrors.length > 0) {
				throw new ShutdownException(TraceMessageBW.build("BWENGINE-100046"));
			}
		}

		/**
		 * ---------------------------------------------------------------- So
		 * far, so good. Continue initializing and then construct JC array.
		 * ----------------------------------------------------------------
		 */
		JobPool.stepCount = props.getInt("StepCount", JobPool.stepCount);

		// These two flags and enableJobRecovery are read from the root property tree, not from the
		// "Engine" branch.
		JobPool.showInput = Engine.props.getBoolean("bw.engine.showInput", false);
		JobPool.showOutput = Engine.props.getBoolean("bw.engine.showOutput", false);

		// Boolean property to enable Job Recovery, by default it is false
		pool.enableJobRecovery = Engine.props.getBoolean("bw.engine.enableJobRecovery", false);

		pool.jidBlockSize = props.getInt("JobIdBlockSize", pool.jidBlockSize);

		// Must follow loadWorkflows, because job creators come from the loaded workflows'
		// starters; SignalIns are activated only after that.
		makeJobCreators(pool);
		activateSignalIns(pool);

		/**
		 * Suspend initialization here if "-noinit" option was selected.
		 */
		if (Engine.noinit) {
			// Embedded (non-main) callers get back a loaded but never resumed pool. As a main
			// program, the shutdown hook is removed before System.exit(1) so it does not run
			// during this deliberate exit.
			if (!PEMain.isMain)
				return;
			System.out.println("Engine " + JobPool.name + " terminating, load complete and noinit option specified");
			Runtime.getRuntime().removeShutdownHook(pool.shutDownHook);
			System.exit(1);
		}
		pool.setWfTracers();
		pool.setWfInstrumentation();

		/**
		 * ------------------------------------------------------------------ If
		 * this is the first engine instance to start, reset state values and
		 * assign JCs to the group.
		 * ------------------------------------------------------------------
		 */
		if (pool.first) {
			// Stores the version that configChange later compares against each requested
			// configuration version.
			if (null != pool.internalDataManager) {
				// the configuration version a later configChange compares with
				pool.internalDataManager.set("configVersion", new Long(pool.configVersion));
			}
			if (null != pool.jcDataManager)
				pool.jcDataManager.deleteAll();
			// The state is forced back to SUSPENDED before the job creators' initial state is
			// derived from it just below.
			pool.state = JobPool.SUSPENDED;
			// Assign JCs to LogicalGroup and set initial state
			if (null != pool.jcs) {
				// If this is the first instance in the group, intialize all JCs to ACTIVE.
				// If the group already exists, initialize to INACTIVE to process recovery jobs.
				int initState = (0 == pool.state) ? 0 : 1;

				// Walks the array from last to first; each creator's state is set only after its
				// group assignment.
				for (int i = pool.jcs.length - 1; 0 <= i; --i) {
					JobCreator jc = pool.jcs[i];
					jc.setGroup(JobPool.ftName, false); // now, before job data manager
					if (pool.jcDataManager != null)
						pool.jcDataManager.setGroup(jc.getName(), JobPool.ftName);
					jc.setState(initState);
				}
			}

			// Called after the job creators are grouped and before any stored job is loaded or
			// restarted.
			pool.getJidBlock();

			if (null != pool.jobDataManager) {
				// Validate the group, then load the stored jobs into the Job pool.
				pool.jobDataManager.validateGroup(JobPool.ftName);

				loadCheckpoints(pool);
			} else {
				// With no job data manager there is nothing to restore, so only the ready message
				// is traced.
				if (pool.infoTracer.state) {
					pool.infoTracer.trace(TraceMessageBW.build("BWENGINE-300002", JobPool.name));
				}
			}

			if (null != pool.hibernateDataManager)
				loadHibernatedJobs(pool);

			try {
				// Releases the token lock if one is still held. A failure is passed to
				// handleException and does not stop startup.
				if (null != pool.tokenLock) {
					pool.internalDataManager.release("token", pool.tokenLock);
					pool.tokenLock = null;
				}
			} catch (Exception e) {
				pool.handleException(e);
			}
			
			// A fresh list collects the errors from this resume, so errors from an earlier startup
			// are not carried over.
			if(pool.activeOnStart){
				JobPoolCreator.resumeErrors = new ArrayList<>();
				pool.resume(true, JobPoolCreator.resumeErrors);
			}
		}
	}

	/**
	 * Restores stored jobs in two passes over ftName's group. Pass one (non-checkpointed ids) only
	 * records each job as hibernated or recoverable. Pass two (checkpointed ids) either rebuilds
	 * live jobs, when bw.engine.autoCheckpointRestart is true, or records them as recoverable with
	 * the flag false. A failure on one job is logged and the loop moves on.
	 */
	private static void loadCheckpoints(JobPool pool) throws Exception {
		long[] jids = pool.jobDataManager.groupJobs(JobPool.ftName, false);
		if (null != jids) {
			JobData jd = null;

			/**
			 * Jobs in a non-init (non-checkpointed) state that were left in the
			 * data store are registered as hibernated or recoverable jobs.
			 */
			if (jids.length > 0) {

				// Sorting makes jobs load in ascending job-id order, for example ids {42, 7, 19}
				// load as 7, 19, 42.
				Sort.sort(jids);
				if (pool.infoTracer.state) {
					pool.infoTracer.trace(TraceMessageBW.build("BWENGINE-300020", Integer.toString(jids.length)));
				}

				for (int i = 0; i < jids.length; ++i) {
					try {
						jd = pool.jobDataManager.load(jids[i], JobPool.ftName, false);
						if (jd != null) {
							String trackingId = "";
							// Assumes every stored job has a "_processContext" variable; if it
							// does not, the exception is caught below and only that job is
							// skipped. Jobs without tracking info keep an empty tracking id.
							MTrackingInfo trackingInfo = Job.getTrackingInfo(jd.attributes.getVariable("_processContext").getValue());
							if (trackingInfo != null)
								trackingId = trackingInfo.getTrackingId();
							if (jd.ishibernated) {
								pool.hibernatedJobs.put(new Long(jd.jid), new RecoverableJobData(jd.jid, jd.wf,
																									trackingId, jd.customId,
																									jd.task, jd.dupKey,
																									true));
								continue;
							}
							// Both maps are keyed by job id, so a later entry for the same id
							// replaces an earlier one, including one added in the second pass.
							pool.recoverableJobs.put(new Long(jd.jid), new RecoverableJobData(jd.jid, jd.wf,
																									trackingId, jd.customId,
																									jd.task, jd.dupKey,
																									true));
						}
					} catch (Throwable t) {
						// Catches Throwable, so even an Error from one corrupt record is logged
						// with its job id instead of aborting the restore.
						ActivityException ex =
							new EngineSupportException(TraceMessageBW.build("BWENGINE-100022", Long.toString(jids[i])),
													   null, t);
						pool.logException(ex);
					}
				}
			}
		}
		
		/**
		 * -------------------------------------------------------------------
		 * Now, reconstruct the checkpointed jobs. Save all reference-type
		 * variables in a shared data set to subsequently resolve them.
		 * -------------------------------------------------------------------
		 */
		jids = pool.jobDataManager.groupJobs(JobPool.ftName, true);
		if (null != jids) {
			// Defaults to true, so checkpointed jobs are restarted unless this property turns it
			// off.
			boolean autoRestart = Engine.props.getBoolean("bw.engine.autoCheckpointRestart", true);

			JobData jd = null;
			if (jids.length > 0) {
				if (autoRestart) {
					if (pool.infoTracer.state) {
						pool.infoTracer.trace(TraceMessageBW.build("BWENGINE-300018", Integer.toString(jids.length)));
					}
				} else {
					if (pool.infoTracer.state) {
						pool.infoTracer.trace(TraceMessageBW.build("BWENGINE-300019", Integer.toString(jids.length)));
					}
				}
			}

			// Traced whether or not any checkpointed jobs were found.
			if (pool.infoTracer.state) {
				pool.infoTracer.trace(TraceMessageBW.build("BWENGINE-300002", JobPool.name));
			}

			Sort.sort(jids);

			// One collector spans every job in this pass, and resolve runs only after the loop, so
			// references are resolved only once all restored jobs have been added.
			ObjectRefInfo objectRefInfo = new ObjectRefInfo();
			Job job = null;
							
			for (int i = 0; i < jids.length; ++i) {
				try {
					jd = pool.jobDataManager.load(jids[i], JobPool.ftName, true);
					if (autoRestart) {
						// A null load result is skipped silently in both branches.
						if (jd != null && !jd.ishibernated) {
							job = pool.addJob(jd);
							objectRefInfo.add(jd, job);
							if (pool.infoTracer.state) {
								pool.infoTracer.trace(TraceMessageBW.build("BWENGINE-300017", jd.name, jd.wf));
							}

						} 
						
						if (jd != null && jd.ishibernated) {
							String trackingId = "";
							MTrackingInfo trackingInfo = Job.getTrackingInfo(jd.attributes.getVariable("_processContext").getValue());
							if (trackingInfo != null)
								trackingId = trackingInfo.getTrackingId();
							pool.hibernatedJobs.put(new Long(jd.jid), new RecoverableJobData(jd.jid, jd.wf,
																									trackingId, jd.customId,
																									jd.task, jd.dupKey,
																									true));
						}
						
					} else {
						if (jd != null) {
							String trackingId = "";
							MTrackingInfo trackingInfo = Job.getTrackingInfo(jd.attributes.getVariable("_processContext").getValue());
							if (trackingInfo != null)
								trackingId = trackingInfo.getTrackingId();
							
							if (jd.ishibernated) {
								pool.hibernatedJobs.put(new Long(jd.jid), new RecoverableJobData(jd.jid, jd.wf,
																									trackingId,
																									jd.customId, jd.task, jd.dupKey,
																									true));
								continue;
							}
							
							// Recorded with false, unlike the first pass, which marks every
							// recoverable entry true.
							pool.recoverableJobs.put(new Long(jd.jid), new RecoverableJobData(jd.jid, jd.wf,
																									trackingId, jd.customId,
																									jd.task, jd.dupKey,
																									false));
						}
					}
				} catch (Throwable t) {
					ActivityException ex =
						new EngineSupportException(TraceMessageBW.build("BWENGINE-100022", Long.toString(jids[i])),
												   null, t);
					pool.logException(ex);
				}
			}
			// Resolve the reference-type variables collected above
			objectRefInfo.resolve();
			
		} else {
			if (pool.infoTracer.state) {
				pool.infoTracer.trace(TraceMessageBW.build("BWENGINE-300002", JobPool.name));
			}
		}
	}

	/**
	 * Reads only the checkpointed ids from the Hibernate job store and records the entries flagged
	 * hibernated; other entries are ignored. Per-job failures are logged, and any other exception
	 * is printed to standard output, so this method never fails startup.
	 */
	private static void loadHibernatedJobs(JobPool pool) {
		try {
			long[] jids = pool.hibernateDataManager.groupJobs(JobPool.ftName, true);
			if (null != jids) {
				JobData jd = null;
				if (jids.length > 0) {
					Sort.sort(jids);
					if (pool.infoTracer.state) {
						// The literal text is passed as the message key, with the job count as its
						// argument.
						pool.infoTracer.trace(TraceMessageBW.build("Found Hibernated Jobs", Integer.toString(jids.length)));
					}
					for (int i = 0; i < jids.length; ++i) {
						try {
							jd = pool.hibernateDataManager.load(jids[i], JobPool.ftName, true);
							if (jd != null) {
								String trackingId = "";
								MTrackingInfo trackingInfo = Job.getTrackingInfo(jd.attributes.getVariable("_processContext").getValue());
								if (trackingInfo != null)
									trackingId = trackingInfo.getTrackingId();
								if (jd.ishibernated) {
									pool.hibernatedJobs.put(new Long(jd.jid), new RecoverableJobData(jd.jid, jd.wf,
																										trackingId, jd.customId,
																										jd.task, jd.dupKey,
																										true));
								}
							}
						} catch (Throwable t) {
							ActivityException ex = new EngineSupportException(TraceMessageBW.build("Loading of Hibernated Jobs failed", Long.toString(jids[i])),
																			  null,
																			  t);
							pool.logException(ex);
						}
					}
				}
			}

		} catch (Exception e) {
			System.out.println("Error while loading hibernated jobs");
			e.printStackTrace();
		}
	}

	/**
	 * Activates every pending SignalIn, then clears the list so none is activated twice, and sets
	 * signalInsActivated so the pool knows activation has happened.
	 */
	static void activateSignalIns(JobPool pool) {
		// Tell SignalIn activities to start listening/receiving
		Iterator it = pool.signalIns.iterator();
		while (it.hasNext()) {
			SignalInActivity signalIn = (SignalInActivity) it.next();
			signalIn.activate();
		}
		pool.signalInsActivated = true;
		pool.signalIns.clear();
	}

	/**
	 * Reads the "ServiceAgent" branch, where keys take two forms: "<name>.Definition" gives an XML
	 * file path, and "<name>.Class" gives a class name. For example, key "Foo.Definition" creates
	 * agent "Foo" from the parsed file. All agents are then initialized, the POA-key agent first.
	 * Any agent whose init fails is removed and recorded in errorWorkflows.
	 */
	static void makeServiceAgents(JobPool pool, Trace startupTracer) {
		EngineProperties props = Engine.props.getBranch("ServiceAgent");
		XiNode nd = null;

		Enumeration e = props.propertyNames();
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			final String dot_defn = ".Definition";
			if (key.endsWith(dot_defn)) {
				String agentName = key.substring(0, key.length() - dot_defn.length());
				String fileName = props.getString(key);
				File tempf = new File(fileName);
				// A relative path is resolved against the process's working directory.
				File file = new File(tempf.getAbsolutePath());
				FileInputStream in = null;
				try {
					in = new FileInputStream(file);
					XiParser parser = XiParserFactory.newInstance();
					InputSource src = new InputSource(in);
					nd = parser.parse(src);

					if (Engine.isStartupTracing())
						startupTracer.print("ServiceAgent spec for  " + agentName + " = " + XiSerializer.serialize(nd));

					AgentJobCreator agent = new AgentJobCreator(pool, agentName, nd);
					pool.serviceAgents.put(agentName, agent);

				} catch (Exception ex) {
					// A missing or unparsable file is logged and that agent is skipped; the
					// finally block still closes the stream.
					pool.logException(TraceMessageBW.build("BWENGINE-100011", agentName), ex);
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException ignored) {
						}
					}
				}
				// Skips the ".Class" check for keys already handled as definitions.
				continue;
			}
			
			final String dot_class = ".Class";
			if (key.endsWith(dot_class)) {
				String agentName = key.substring(0, key.length() - dot_class.length());
				String className = props.getString(key);

				// create a in-memory XML object
				XiFactory factory = XiFactoryFactory.newInstance();
				nd = factory.createElement(ExpandedName.makeName("ServiceAgent"));
				XiChild.appendString(nd, ExpandedName.makeName("class"), className);
				// The element is wrapped in a new document, and the document, not the element, is
				// passed to the agent; the file path above passes the parser's result instead.
				XiNode doc = factory.createDocument();
				doc.appendChild(nd);
				if (Engine.isStartupTracing())
					System.out.println("ServiceAgent spec for  " + agentName + " = " + XiSerializer.serialize(nd));

				AgentJobCreator agent = new AgentJobCreator(pool, agentName, doc);
				pool.serviceAgents.put(agentName, agent);
			}
			
		}
		AgentJobCreator poaServiceAgent = null;
		// Removing and re-adding the agent under a new key keeps the map key apart from the
		// agent's own name. Its name still equals poaServiceAgentLoadKey, which is how the loop
		// below knows to skip it.
		Object serviceAgent = pool.serviceAgents.remove(poaServiceAgentLoadKey);
		// The null and instanceof checks let a missing POA agent, or a non-agent value, pass
		// without action.
		if (null != serviceAgent && serviceAgent instanceof AgentJobCreator) {
			poaServiceAgent = (AgentJobCreator) serviceAgent;
			try {
				poaServiceAgent.init();
				pool.serviceAgents.put("bw5.poa.serviceAgent", poaServiceAgent);
			} catch (Exception e1) {
				pool.logException(TraceMessageBW.build("BWENGINE-100011", poaServiceAgent.getName()), e1);
				// On failure the agent is not put back, so it takes no further part in startup.
				pool.errorWorkflows.put(poaServiceAgent.getName(), e1);
			}
		}

		Iterator it = pool.serviceAgents.values().iterator();
		while (it.hasNext()) {

			AgentJobCreator agent = (AgentJobCreator) it.next();
			try {
				// the POA service agent has already been initialized above
				if (!agent.getName().equals(poaServiceAgentLoadKey))
					agent.init();
			} catch (Exception ex) {
				// Removal goes through the iterator, so the map can shrink safely while it is
				// being traversed.
				it.remove();
				pool.logException(TraceMessageBW.build("BWENGINE-100011", agent.getName()), ex);
				pool.errorWorkflows.put(agent.getName(), ex);
			}

		}
	}

	/**
	 * Splits the loaded workflows' starters into three groups: OnStartup sources, OnShutdown
	 * sources, and all others. Only the others become pool.jcs; with none, jcs is null rather than
	 * empty, which is why callers check it for null. Workflows without a starter are ignored.
	 */
	static void makeJobCreators(JobPool pool) {
		Vector starters = new Vector();
		// Clearing first lets configChange call this again without duplicating entries.
		pool.onStartupStarters.clear();
		pool.onShutdownStarters.clear();

		Iterator iterator = pool.wfLoader.getWorkflows();
		while (iterator.hasNext()) {
			Workflow wf = (Workflow) iterator.next();
			ProcessStarter ps = wf.getStarter();
			if (ps != null) {
				if (ps.eventSource instanceof OnStartupEventSource) {
					pool.onStartupStarters.add(ps);
				} else if (ps.eventSource instanceof OnShutdownEventSource) {
					pool.onShutdownStarters.add(ps);
				} else
					starters.addElement(ps);
			}
		}

		int i = starters.size();
		if (0 >= i) {
			pool.jcs = null;
		} else {
			pool.jcs = new JobCreator[i];
			// copyInto stores ProcessStarter objects into a JobCreator array, so each one must
			// also be a JobCreator or an ArrayStoreException is thrown.
			starters.copyInto(pool.jcs);
		}
	}

	/**
	 * Copies each property into the JVM system properties, overwriting any existing value with the
	 * same key; a null branch does nothing.
	 */
	static void addToSysProps(EngineProperties props) {
		if (props == null)
			return;
		Properties sysProps = System.getProperties();
		Enumeration keys = props.propertyNames();
		while (keys.hasMoreElements()) {
			String k = (String) keys.nextElement();
			sysProps.put(k, props.getProperty(k));
		}
	}

	/**
	 * For FT. Used to perform a configuration change on the given JobPool
	 * instance.
	 * 
	 * @param pool
	 *            the JobPool to reconfigure
	 * @param data
	 *            the ConfigChangeData instance to use during the configuration
	 *            change
	 */
	public static void configChange(JobPool pool, ConfigChangeData data) throws Exception {
		
		Engine.props.getBoolean("Quiet", false);

		
		 if (pool.infoTracer.state) pool.infoTracer.println("Repository Update Version = " +
		data.configVersion);
	
		// Stale or repeated requests are dropped; for example, with version 5 loaded, a request
		// for 5 or 4 returns at once.
		if (data.configVersion <= pool.configVersion)
			return;

		// Without the internal data manager there is no token lock or stored version, so the
		// change is skipped entirely.
		if (pool.internalDataManager == null)
			return;

	
		// Pending reminders are cancelled before the pool is suspended, so they do not fire
		// against a pool being rebuilt.
		JobPool.reminderQ.cancel("StatusKicker");
		JobPool.reminderQ.cancel("JC");
		/**
		 * ---------------------------------------------------------------------------
		 * Suspend for config change.
		 * ---------------------------------------------------------------------------
		 */
		pool.suspend();
		try {
			/**
			 * Stop all jobs, destroy all JobCreators, reinitialize the data
			 * managers and reload the workflows.
			 */
			if ( null != pool.wfLoader) {
				// Jobs are killed and job creators destroyed before the workflows are
				// uninitialized, so nothing still runs on the old definitions.
				pool.killAllJobs(null, false);
				if (pool.jcs != null) {
					for (int i = 0; i < pool.jcs.length; ++i) {
						pool.jcs[i].destroy();
					}
				}

				if (pool.jobDataManager != null) {
					// Purge duplicate key entries from old configuration
					pool.jobDataManager.purgeDupKeyEntries();
					// Uninit and the data manager reinit happen while holding the job data
					// manager's monitor, so other code that synchronizes on it never sees them
					// half done.
					synchronized (pool.jobDataManager) {
						pool.wfLoader.uninitWorkflows();
						if (pool.dataManager != null) {
							pool.dataManager.reinit();
						}
						pool.jobDataManager.reinit();
					}
				} else {
					pool.wfLoader.uninitWorkflows();
					if (pool.dataManager != null)
						pool.dataManager.reinit();
				}
				if (pool.globalDataManager != null) {
					pool.globalDataManager.reinit();
				}
				if (pool.internalDataManager != null) {
					pool.internalDataManager.reinit();
				}

				/**
				 * ------------------------------------------------------------------------
				 * Need to regenerate this instance's workflows.
				 * ------------------------------------------------------------------------
				 */
				pool.wfLoader.removeAll();
				// The old workflows are removed before the reload, so only the new configuration's
				// workflows remain.
				pool.wfLoader.loadWorkflows();
			}
			// Job creators are rebuilt even when there is no workflow loader.
			makeJobCreators(pool);

			pool.setWfTracers();
			pool.setWfInstrumentation();
		} catch (Exception e) {
			// On failure the pool stays suspended and the token lock has not yet been taken.
			e.printStackTrace();	
			throw e;
		}
		
		// Taken after the rebuild and held until the group assignment below is done.
		pool.tokenLock = pool.internalDataManager.lock("token");

		/**
		 * ---------------------------------------------------------------------------
		 * Get config version from DB and compare with current version.
		 * Note: configVersion is the version that we're being asked to configure
		 * to. v is the version currently loaded in the database.
		 * ---------------------------------------------------------------------------
		 */

		boolean first = false;
		// The stored value must be a Long, as completeStartup writes it. For example, with a
		// request for 7: a stored 6 sets first to true, a stored 7 leaves it false, and a stored 8
		// is an error that releases the lock and returns with the pool still suspended.
		long v = ((Long) pool.internalDataManager.get("configVersion")).longValue();
		if (data.configVersion == v) {
			first = false;
		} else if (data.configVersion > v) {
			first = true;
		} else {
			try {
				if (pool.errTracer.isOn()) {
					pool.errTracer.timeStamp();
					pool.errTracer.println("In configChange: configuration version error");
					pool.errTracer.flush();
				}
				pool.internalDataManager.release("token", pool.tokenLock);
				pool.tokenLock = null;
			} catch (Exception e) {
				pool.handleException(e);
			}
			return;
		}

		// Reached only when the stored version is equal to or lower than the request.
		pool.configVersion = data.configVersion;

		/**
		 * ---------------------------------------------------------------------------
		 * Assign JCs to LogicalGroup. Assign jc DataManager group name.
		 * ---------------------------------------------------------------------------
		 */
		if (first) {
			if (null != pool.jcs) {
				// When first, this instance assigns each creator to ftName and records that group
				// in the job-creator store.
				for (int i = pool.jcs.length - 1; 0 <= i; --i) {
					JobCreator jc = pool.jcs[i];
					jc.setGroup(JobPool.ftName, false);
					if (pool.jcDataManager != null)
						pool.jcDataManager.setGroup(jc.getName(), JobPool.ftName);
				}
			}
		} else {
			/**
			 * -----------------------------------------------------------------
			 * This is not the first member of the LogicalGroup. Retrieve group
			 * name from DataManager.
			 * -----------------------------------------------------------------
			 */

			if (null != pool.jcs && null != pool.jcDataManager) {
				// Otherwise each creator takes the group recorded for its name, which is possible
				// only when the job-creator store exists.
				for (int i = pool.jcs.length - 1; 0 <= i; --i) {
					JobCreator jc = pool.jcs[i];
					jc.setGroup(pool.jcDataManager.getGroup(jc.getName()), true);
				}
			}
		}

		try {
			// The lock is released before resume; a failed release is passed to handleException
			// and does not block the resume below.
			pool.internalDataManager.release("token", pool.tokenLock);
			pool.tokenLock = null;
		} catch (Exception e) {
			pool.handleException(e);
		}

		// Activate PEs
		if (pool.infoTracer.state)
			pool.infoTracer.println("Activating Process Starters");
		// Unlike completeStartup's resume(true, ...), no error list is collected here.
		pool.resume(false);
	}

}
