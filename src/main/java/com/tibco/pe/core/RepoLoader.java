/*
 * Connects the process engine to a project repository and loads its process definitions and
 * service agents. The constructor picks a VFileFactory from the tibco.repourl property: a remote
 * repo client, a local directory, or a local .dat repository. Alternatively, setRepoReference
 * installs a factory that the caller supplies. Both paths end in finishSetup, which sets the
 * client variables, the RV string encoding and the RepoAgent. init then attaches the JobPool and
 * calls loadRepo, whose VFileLoader calls back added, skipped, detected and errorReported as it
 * reads the partitions. A repository commit, or a changed file in a hot-updated directory project,
 * runs onCommitEvent, which reloads and pushes a new config version to the pool.
 */
package com.tibco.pe.core;

import com.tibco.bw.store.RepoAgent;
import com.tibco.infra.repository.InstanceInfo;
import com.tibco.infra.repository.RepoClient;
import com.tibco.infra.repository.RepoCommitListener;
import com.tibco.infra.repository.RepoEvent;
import com.tibco.infra.repository.RepoFactory;
import com.tibco.objectrepo.mapper.MapperClassLoader;
import com.tibco.objectrepo.mapper.MapperLoader;
import com.tibco.objectrepo.object.ObjectProvider;
import com.tibco.objectrepo.vfile.ImportVFileFactory;
import com.tibco.objectrepo.vfile.VFile;
import com.tibco.objectrepo.vfile.VFileFactory;
import com.tibco.objectrepo.vfile.memfile.MemVFileFactory;
import com.tibco.objectrepo.vfile.sharedlibrary.ImportVFileFactoryImpl;
import com.tibco.objectrepo.vfile.streamfile.FileFactory;
import com.tibco.objectrepo.vfile.tibrepo.RepoVFileFactory;
import com.tibco.objectrepo.vfile.zipfile.ZipVFileFactory;
import com.tibco.pe.load.VFileComponent;
import com.tibco.pe.load.VFileDetector;
import com.tibco.pe.load.VFileLoader;
import com.tibco.pe.model.ProcessModel;
import com.tibco.pe.plugin.TraceMessageBW;
import com.tibco.pe.util.EngineProperties;
import com.tibco.share.util.FileChangeDetector;
import com.tibco.share.util.FileChangeListener;
import com.tibco.share.util.Trace;
import com.tibco.tibrv.TibrvMsg;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.datamodel.helpers.XiSerializer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

public class RepoLoader implements RepoCommitListener, VFileComponent, VFileDetector {
	Trace errTracer = null;
	Trace startupTracer = null;
	/**
	 * False for tibcr, http and https repositories, and only a local directory repository is
	 * polled for hot update.
	 */
	boolean local = true;
	boolean allowHotUpdate = false;
	String repoSpec;
	String parent;

	VFileFactory vFileFactory = null;
	ObjectProvider objectProvider = null;
	RepoClient repoClient = null;
	FileChangeDetector detector = null;
	String rvMessageEncoding;
	String withKey;
	JobPool pool = null;
	/**
	 * When true, destroy leaves the factory for its supplier to destroy.
	 */
	boolean externalVFileFactory = false; // if input to setRepoReference
	/**
	 * Set only when setRepoReference adopts the caller's provider unchanged; destroy then skips
	 * destroying it.
	 */
	boolean externalObjectProvider = false;
	boolean defaultSubstitution = false;
	boolean quietMode;

	/**
	 * Maps each detector id from the Engine.fileDetector property branch to the class name whose
	 * static fileDetected method detected invokes.
	 */
	HashMap fileDetectors = new HashMap();

	//
	// EXTERNAL ACCESSOR: YES
	//
	public RepoAgent repoAgent;

	public RepoLoader(
			Trace errTracer,
			Trace startupTracer,
			List<String> projectLibs) throws Exception {

		this.errTracer = errTracer;
		this.startupTracer = startupTracer;
		allowHotUpdate = Engine.props.getBoolean("Config.Repo.allowHotUpdate", false);
		repoSpec = Engine.props.getString("tibco.repourl");
		quietMode = Engine.props.getBoolean("Quiet", false);

		// Without a repo URL nothing is set up and vFileFactory stays null; init then expects
		// Engine to already hold the process models.
		if (repoSpec == null) {
			return;
		}

		MapperLoader.setMapperClassLoader(new MapperClassLoader(
				this.getClass().getClassLoader()));

		// Chooses the factory by the spec's form: tibcr or http(s) uses a remote RepoClient, a
		// directory or exactly vcrepo.dat uses a FileFactory, and any other .dat name opens a
		// local RepoClient; e.g. "proj/app.dat" takes the last branch.
		if (repoSpec.startsWith("tibcr")) {
			local = false;

			// A tibcr spec lacking an embeddedTicket parameter gets one appended before the client
			// is created.
			if (repoSpec.indexOf(":embeddedTicket=") < 0) {
				repoSpec += ":embeddedTicket=<EMBEDDED_TICKET>";
			}

			repoClient = RepoFactory.newClient(repoSpec);

			if (repoClient != null) {
				vFileFactory = new RepoVFileFactory(repoSpec, repoClient);
			}

		} else if (repoSpec.startsWith("http://") || repoSpec.startsWith("https://")) {
			local = false;
			repoClient = RepoFactory.newClient(repoSpec);

			if (repoClient != null) {
				vFileFactory = new RepoVFileFactory(repoSpec, repoClient);
			}

		} else if ((!repoSpec.endsWith(".dat")) || repoSpec.equals("vcrepo.dat")) {

			local = true;

			// A non-.dat path that is not a directory builds no factory, so the check below
			// throws.
			if (new File(repoSpec).isDirectory() || repoSpec.equals("vcrepo.dat")) {
				vFileFactory = new FileFactory(repoSpec);
				vFileFactory = handleImports(vFileFactory, projectLibs);
			}
		} else {
			local = true;
			repoClient = RepoFactory.newClient(repoSpec);

			if (repoClient != null) {
				vFileFactory = new RepoVFileFactory(repoSpec, repoClient);
			}
		}

		if (vFileFactory == null) {
			throw new EngineSupportException(TraceMessageBW.build(
					"BWENGINE-100037", 
					Engine.props.getString("tibco.repourl")));
		}

		// always set Object Provider / project ID mapping
		objectProvider = new ObjectProvider(vFileFactory);
		// objectProvider must exist before this call, because setupClientVars writes runtime
		// variables into it.
		finishSetup();
	}

	public RepoLoader(
			Trace errTracer,
			Trace startupTracer) throws Exception {
		this(errTracer, startupTracer, null);
	}

	/**
	 * Wraps the base in an import factory over each project library that exists as a file, and
	 * silently drops a library that fails to open as a zip. With no libraries the base comes back
	 * unchanged; with libraries given but none usable, the import factory wraps an empty array.
	 */
	private VFileFactory handleImports(VFileFactory base, List<String> projectLibs) throws Exception {

		ArrayList<VFileFactory> vffs = new ArrayList();

		if ((projectLibs != null) && (projectLibs.size() > 0)) {

			ImportVFileFactoryImpl result = new ImportVFileFactoryImpl(base);

			for (String libName : projectLibs) {
				File lib = new File(libName);

				if (lib.exists()) {
					try {
						vffs.add(new ZipVFileFactory(libName));
					} catch (Exception ignored) {}	    
				}
			}

			((ImportVFileFactory) result).setImportedFactories(vffs.toArray(new VFileFactory[0]));
			return result;
		}

		return base;
	}

	/**
	 * Shared last step of both setup paths: the encoding comes from the instance property
	 * "encoding" and defaults to ISO8859-1. It is published as RV_Encoding and set for all
	 * TibrvMsg strings before the RepoAgent is built over the current provider and factory.
	 */
	private void finishSetup() throws Exception {

		setupClientVars();

		InstanceInfo ii = vFileFactory.getInstanceInfo();

		if (ii != null) {
			rvMessageEncoding = ii.getProperty("encoding");

		} else {
			rvMessageEncoding = null;
		}

		if (rvMessageEncoding == null) {
			rvMessageEncoding = "ISO8859-1";
		}

		Engine.props.setProperty("RV_Encoding", rvMessageEncoding);
		TibrvMsg.setStringEncoding(rvMessageEncoding);
		repoAgent = new RepoAgentImpl(objectProvider, vFileFactory, true);
	}

	private void setupClientVars() throws Exception {
		// Each default under the tibco.clientVar branch becomes a runtime variable of the object
		// provider.
		Properties defaults = Engine.props.getBranch("tibco.clientVar").getDefaults();
		String clientVar = null;

		for (Enumeration i = defaults.keys(); i.hasMoreElements();) {
			clientVar = (String)i.nextElement();
			String val = (String)defaults.get(clientVar);
			objectProvider.setRuntimeVar(clientVar, val);
		}
	}	

	public void setRepoReference(
			VFileFactory vff, 
			ObjectProvider op) throws Exception {

		this.vFileFactory = vff;

		// A memory factory that is not a zip factory keeps the caller's provider. Any other
		// factory gets a fresh provider into which each project of op is registered again under
		// its same id.
		if ((vff instanceof MemVFileFactory) && (!(vff instanceof ZipVFileFactory))) {
			objectProvider = op;
			externalObjectProvider = true;
		
		} else {
			objectProvider = new ObjectProvider(vff);

			if (op != null) {
				Iterator iter = op.getAllProjects();

				while (iter.hasNext()) {
					VFileFactory pvff = (VFileFactory)iter.next();
					String id = op.getProjectId(pvff);
					objectProvider.registerProject(pvff, false, id);
				}
			}
		}

		this.externalVFileFactory = true;
		finishSetup();
	}

	public void init(JobPool p) throws Exception {

		// The pool is stored before loadRepo so that added can register service agents and skipped
		// can record unloaded processes.
		this.pool = p;

		if (vFileFactory == null) {
			if (Engine.getModels() == null) {
				throw new EngineSupportException(TraceMessageBW.build("BWENGINE-100038"));
			}

			// With no factory there is nothing to load; startup tracing only lists each model
			// already held by Engine.
			if (Engine.isStartupTracing()) {

				Vector models = Engine.getModels();
				for (int i=0;i<models.size();i++){
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					PrintStream out = new PrintStream(bos);
					out.println("process model " +  ((ProcessModel) models.get(i)).getName());
					((ProcessModel) models.get(i)).list(out);
					startupTracer.print(bos.toString());
				}
			}
			return;
		}

		if (Engine.isStartupTracing()) {
			if (!externalVFileFactory) {
				startupTracer.println("tibco.repourl = " + Engine.props.getString("tibco.repourl"));
			}

			startupTracer.println("global variables in use = " + XiSerializer.serialize(repoAgent.getDeployedVars(objectProvider.getProjectId(vFileFactory))));
			startupTracer.println("partitions to load = " + Engine.props.getString("Config.Primary.Partitions"));
		}

		// loadRepo logs its failures instead of throwing, so init carries on and records the
		// version it returns, which that method leaves at 0.
		int version = loadRepo();
		Engine.props.setProperty("ConfigVersion", Integer.toString(version));

		// With hot update, the process and service agent files of a directory project are polled
		// (every Config.Repo.pollInterval ms): a changed file reloads the project as a commit does.
		if (allowHotUpdate && local && detector == null && repoSpec != null && new File(repoSpec).isDirectory()) {
			ArrayList files = new ArrayList();
			listFiles(new File(repoSpec), files);
			// Every changed file calls onCommitEvent(null), which reloads the whole repository
			// rather than the single file; the detector==null test keeps a second init from
			// starting another poller.
			detector = new FileChangeDetector((String[]) files.toArray(new String[0]),
					Engine.props.getLong("Config.Repo.pollInterval", 10000), new FileChangeListener() {
						public void fileChanged(File f) {
							onCommitEvent(null);
						}
					}, true);
		}
	}

	/**
	 * Recursively collects the paths of files ending in .process, .formflow, .orchestration or
	 * .serviceagent; a directory whose listing returns null contributes nothing.
	 */
	private static void listFiles(File dir, List files) {
		File[] children = dir.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			if (children[i].isDirectory()) {
				listFiles(children[i], files);
			} else if (children[i].getName().matches(".*\\.(process|formflow|orchestration|serviceagent)")) {
				files.add(children[i].getPath());
			}
		}
	}

	/**
	 * Each reference is nulled after release, so a repeated call does no more work. The repo
	 * client is destroyed whenever present, while a factory or provider received from outside is
	 * left to its owner.
	 */
	void destroy() {
		if (objectProvider != null) {
			if (!externalObjectProvider) {
				objectProvider.destroy();
			}

			objectProvider = null;
		}

		if (vFileFactory != null) {
			if (!externalVFileFactory) {
				vFileFactory.destroy();
			}

			vFileFactory = null;
		}

		if (repoClient != null) {
			repoClient.destroy();
			repoClient = null;
		}

		pool = null;

		if (detector != null) {
			detector.stop();
			detector = null;
		}
	}

	/**
	 * Loads all needed processes and service agents from the configured partitions.
	 * @return config version
	 */
	int loadRepo() {
		int version = 0;

		// With no factory nothing loads and 0 is returned.
		if (vFileFactory != null) {

			// The models vector must exist before loading, because added appends process models to
			// it.
			if (Engine.getModels() == null) {
				Engine.setModels(new Vector());
			}

			try {
				VFileLoader vFileLoader = new VFileLoader(
						vFileFactory,
						objectProvider);

				// The three process-like extensions are loaded as ProcessModel objects and service
				// agents as XiNode trees; each result reaches added or skipped on this object.
				vFileLoader.registerComponent("process", this, ProcessModel.class);
				vFileLoader.registerComponent("formflow", this, ProcessModel.class);
				vFileLoader.registerComponent("orchestration", this, ProcessModel.class);
				vFileLoader.registerComponent("serviceagent", this, XiNode.class);
				registerDetectors(vFileLoader);

				String[] partitions = Engine.props.getStringArray("Config.Primary.Partitions");

				// A leading slash is dropped, so "/Orders" is matched as "Orders".
				for (int i = 0; i < partitions.length; i++) {
					if (partitions[i].startsWith("/")) {
						partitions[i] = partitions[i].substring(1);
					}
				}

				Set loadedPartitions = new HashSet();

				// An empty partition list means "*", and a lone "*" passes a null set so no
				// missing-partition check follows.
				if ((partitions == null) || (partitions.length == 0)) {
					partitions = new String[] { "*" };
				}

				if ((partitions.length == 1) && ("*".equals(partitions[0]))) {
					loadedPartitions = null;
				}

				vFileLoader.start(
						partitions,
						loadedPartitions);

				// E.g. requested {"A","B"} with only "A" recorded as loaded logs BWENGINE-200001
				// for "B".
				if (loadedPartitions != null) {
					for (int i = 0; i < partitions.length; i++) {
						if (!loadedPartitions.contains(partitions[i])) {
							Engine.getEngineContext().logException(TraceMessageBW.build("BWENGINE-200001", partitions[i]), null);
						}
					}
				}

			} catch (Exception e) {
				// Any failure is logged as BWENGINE-100005 and ends loading, still returning 0.
				Engine.getEngineContext().logException(TraceMessageBW.build("BWENGINE-100005"), e);
			}
		}

		return version;
	}

	/**
	 * Registers every property name under Engine.fileDetector with the loader, with this object as
	 * the callback, and remembers the class name configured for it.
	 */
	private void registerDetectors(VFileLoader vLoader)
	{
		EngineProperties tp = Engine.props.getBranch("Engine.fileDetector");

		for (Enumeration<?> e = tp.propertyNames(); e.hasMoreElements();) {
			String aKey = (String)e.nextElement();
			fileDetectors.put(aKey, tp.getString(aKey));
			vLoader.registerDetector(aKey, this);
		}
	}

	public void added(Object obj, String path) {

		if (obj instanceof ProcessModel) {
			ProcessModel model = (ProcessModel)obj;
			// The model is named by its repo path, which isDefined and the refresh loop below
			// match on.
			model.setName(path);
			// A model reloaded under a loaded name (hot update) updates the loaded one.
			boolean didAdd = false;
			if (isDefined(path, Engine.getModels())) {
				for (int i = 0; i < Engine.getModels().size(); i++) {
					ProcessModel loaded = (ProcessModel) Engine.getModels().get(i);
					// Skips the same instance so a model is not refreshed from itself; didAdd
					// stays false on this path, so a refresh traces no "loaded" line.
					if (loaded != model && path.equals(loaded.getName())) {
						loaded.refresh(model);
					}
				}
			} else {
				didAdd = Engine.addProcessModel(model);
			}

			if (didAdd) {
				if (Engine.isStartupTracing()) {
					startupTracer.println("loaded " + path);
				}
			}
		
		} else if (obj instanceof XiNode) {

			if (Engine.isStartupTracing()) {
				startupTracer.println("loaded " + path);
			}

			// Service agents are kept only once a pool exists, keyed by path; before init they are
			// traced but not stored.
			if (pool != null) {
				pool.serviceAgents.put(path, new AgentJobCreator(pool, path, (XiNode)obj));
			}
		
		} else {
			Engine.getEngineContext().handleException(
					"bad object from VFileLoader: " +
							obj.getClass().getName(),
							null);
		}
	}

	public void skipped(String path, Object type) {

		// Only skipped process-type components are recorded for the pool; a skipped service agent
		// leaves no record.
		if (type.equals(ProcessModel.class)) {
			if (pool != null) {
				pool.notLoadedList.add(path);
			}
		}
	}

	public void detected(String id, String path, VFile file, ObjectProvider objectProvider) {
		// Creates an instance of the configured class only to reach its class, then invokes its
		// declared fileDetected(VFile, ObjectProvider) with a null receiver. Any failure,
		// including a missing method, is printed to stderr and ignored.
		String aStr = (String)fileDetectors.get(id);

		try {
			Object obj = JobPool.newInstance(aStr);
			Class buildClass = obj.getClass();
			Method m = buildClass.getDeclaredMethod("fileDetected", new Class[]{VFile.class, ObjectProvider.class});

			if (m != null) {
				m.invoke(null, new Object[]{file, objectProvider});
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * An error has occurred within the loader.
	 * The error was thrown for an object of clazz name,
	 * described as name, with exception ex.
	 *
	 * The name argument may be the local name of an object or the
	 * full path, depending on the original vFile entry.
	 */
	public void errorReported(String name, String clazz,
			Exception e) {

		Engine.getEngineContext().logException(TraceMessageBW.build("BWENGINE-100006", name, clazz), e);
	}

	/**
	 * Will be called when a commit happens on the RepoClient.
	 */
	public void onCommitEvent(RepoEvent[] evArray) {
		// With hot update off or no pool attached yet, commits are ignored.
		if (allowHotUpdate && pool != null) {
			try {
				// E.g. with pool.configVersion 3 and loadRepo returning 0, updateConfig receives
				// 4.
				int version = loadRepo();
				// A project without versions of its own (a directory) counts each reload as the
				// next version, since the pool takes only newer ones.
				updateConfig(version > pool.configVersion ? version : pool.configVersion + 1);
			} catch (Exception e) {
				Engine.getEngineContext().handleException(null,e);
			}
		}
	}

    /**
     * Update the configuration after repo event
     * @param version
     * @throws Exception
     */
    public void updateConfig(long version) throws Exception{
        // Hands the pool the current engine properties, tagged with the new version, for
        // reconfiguration.
        JobPoolConfigurator.configChange(pool,new ConfigChangeData(Engine.props,version));
    }

	/**
	 * Will be called when a rollback happens on the RepoClient.
	 */
	public void onRollbackEvent(RepoEvent[] evArray) {
	}

	ProcessModel loadProcess(String path) throws Exception {
		// Needs repoAgent from finishSetup. The path is resolved to a repo URI, and the fetched
		// model goes through added, so a name already loaded refreshes the existing model instead
		// of being added twice.
		String uri = repoAgent.getRepoURI(path);
		ProcessModel model
		= (ProcessModel) objectProvider.getObject(
				uri, ProcessModel.class, false);

		this.added(model, path);
		return model;
	}

	private boolean isDefined(String modelName, Vector models) {

		// Null inputs count as not defined; null entries in the vector are skipped, and a match is
		// by model name only.
		if (models == null || modelName == null) {
			return false;
		}

		for (int i = 0; i < models.size(); i++) {
			ProcessModel model = (ProcessModel)models.get(i);

			if ((model != null) && modelName.equals(model.getName())) {
				return true;
			}
		}
		return false;
	}
}
