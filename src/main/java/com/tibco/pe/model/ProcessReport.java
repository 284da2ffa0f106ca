/*
 * Builds a static analysis of a process definition, or of a group nested inside one. It walks the
 * transition graph from the start pseudo-activity, works out which variables are in scope before
 * and after each activity and on each transition, and stores the results as ActivityReport and
 * TransitionReport objects. Each group gets its own child ProcessReport, which shares the parent's
 * process variable list and activity-defined variable list and map, and climbs to the top-level
 * report for the namespace mapper, scope providers, project id and score flag. The top-level
 * constructor must run initPartners, runStarter and computeProjectId before runit, because the
 * analysis reads the starter output type and the project id. Configuration and XPath problems are
 * collected in error lists and reported through hasConfigError, getConfigErrors and
 * getConfigErrorsRecursive.
 */
package com.tibco.pe.model;

import com.tibco.bw.helper.SchemaUtilities;
import com.tibco.bw.service.config.factory.DefaultServiceConstants;
import com.tibco.bw.service.config.pc.Partner;
import com.tibco.bw.store.RepoAgent;
import com.tibco.bwpd.configuration.impl.DefaultBWPartner;
import com.tibco.io.xml.XMLStringUtilities;
import com.tibco.objectrepo.NotAllowedException;
import com.tibco.objectrepo.object.ObjectProvider;
import com.tibco.objectrepo.vfile.VFileFactory;
import com.tibco.pe.core.AssignActivity;
import com.tibco.pe.core.CatchActivity;
import com.tibco.pe.core.Engine;
import com.tibco.pe.core.Groupable;
import com.tibco.pe.core.OnErrorHandler;
import com.tibco.pe.core.OnEventHandler;
import com.tibco.pe.core.RepoAgentImpl;
import com.tibco.pe.core.ScoreUtilities;
import com.tibco.pe.core.SignalInActivity;
import com.tibco.pe.core.UnknownEventSource;
import com.tibco.pe.load.ProcessModelSchema;
import com.tibco.pe.plugin.ConfigError;
import com.tibco.pe.plugin.ConfigErrorsHelperBW;
import com.tibco.pe.plugin.DataModel;
import com.tibco.pe.plugin.DataModelValidator;
import com.tibco.pe.plugin.EventSource;
import com.tibco.pe.plugin.GlobalVariablesUtils;
import com.tibco.pe.plugin.ProcessDefinitionContext;
import com.tibco.pe.plugin.TraceMessageBW;
import com.tibco.pe.util.TypeReferenceUtils;
import com.tibco.score.configuration.impl.DefaultInputPartner;
import com.tibco.score.configuration.impl.DefaultPartner;
import com.tibco.score.configuration.impl.DefaultScoreConstants;
import com.tibco.score.configuration.impl.DefaultScoreModel;
import com.tibco.util.RuntimeWrapException;
import com.tibco.util.coll.Iterators;
import com.tibco.xml.channel.error.helpers.ErrorThrower;
import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.datamodel.helpers.XiChild;
import com.tibco.xml.nsutils.NamespaceImporter;
import com.tibco.xml.nsutils.WsLocationSieveFromImportRegistry;
import com.tibco.xml.schema.SmElement;
import com.tibco.xml.schema.SmException;
import com.tibco.xml.schema.SmFactory;
import com.tibco.xml.schema.SmNamespaceProvider;
import com.tibco.xml.schema.SmParticleTerm;
import com.tibco.xml.schema.build.MutableElement;
import com.tibco.xml.schema.build.MutableSchema;
import com.tibco.xml.schema.build.MutableSupport;
import com.tibco.xml.schema.build.MutableType;
import com.tibco.xml.validation.impl.SchemaErrorHandler;
import com.tibco.xml.ws.wsdl.WsNamespace;
import com.tibco.xml.ws.wsdl.WsNamespaceProvider;
import com.tibco.xml.ws.wsdl.WsOperation;
import com.tibco.xml.ws.wsdl.WsPortType;
import com.tibco.xml.ws.wsdl.helpers.WsNamespaceProviderLocationSifted;
import com.tibco.xml.xdata.XMLNameUtilities;
import com.tibco.xml.xdata.bind.OutputBindingRunner;
import com.tibco.xml.xdata.xpath.ErrorMessage;
import com.tibco.xml.xdata.xpath.ErrorMessageList;
import com.tibco.xml.xdata.xpath.ExprContext;
import com.tibco.xml.xdata.xpath.FunctionResolver;
import com.tibco.xml.xdata.xpath.Lexer;
import com.tibco.xml.xdata.xpath.Parser;
import com.tibco.xml.xdata.xpath.VariableDefinition;
import com.tibco.xml.xdata.xpath.VariableDefinitionList;
import com.tibco.xml.xdata.xpath.XPathTypeReport;
import com.tibco.xml.xdata.xpath.type.SimpleXTypes;
import com.tibco.xml.xdata.xpath.type.XType;
import com.tibco.xml.xdata.xpath.type.XTypeFactory;
import com.tibco.xml.xdata.xpath.type.XTypeFactoryIntf;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Passes itself as the ProcessDefinitionContext when runStarter configures the starter's data
 * model. DefaultScoreConstants supplies the INPUT_PARTNER_*_QN element names that addInputPartner
 * reads.
 */
public class ProcessReport implements ProcessDefinitionContext, DefaultScoreConstants {
	/**
	 * The top-level mURIPrefix is this constant plus the model name and a slash, so a model named
	 * Orders gets a prefix ending in Orders/. A nested group Loop1 appends Loop1/ to that prefix
	 * in turn.
	 */
	static public final String rootURIPrefix = "http://www.tibco.com/TNT/pe/activityschemas/";
	static public final String activityProcessVariables = "activityProcessVariables";
	/**
	 * Same text as the type and element name that createArraySchema gives to an accumulated loop
	 * output.
	 */
	static public final String accumulatedOutputName = "AccumulatedOutput";
	/**
	 * Element name of each repeated child in the partner, input-partner and correlation
	 * configuration nodes; the loops step through them with XiChild.getChildAfter.
	 */
	static public final ExpandedName ROW = ExpandedName.makeName("row");
	/**
	 * Child of each correlation row that holds the correlation id; ScoreUtilities turns the id
	 * into a variable name.
	 */
	static public final ExpandedName CORRELATION_NAME = ExpandedName.makeName("correlationName");

	/**
	 * Must not be null; both the top-level and the nested constructors throw NullPointerException
	 * before any repository call is made.
	 */
	private final RepoAgent mRepoAgent;

	/**
	 * Built lazily, and only on a report whose model is a ProcessModel; reports for nested groups
	 * ask their parent instead.
	 */
	private SmNamespaceProvider mScopedSmNsProvider;
    private WsNamespaceProvider mScopedWsNsProvider;  
	private final GroupDefinition mModel;
	/**
	 * Activity name to ActivityReport for this scope only. The start and end pseudo-activities are
	 * included, and nested group contents live in each group's own report.
	 */
	private final HashMap mActivityReports = new HashMap();
	/**
	 * Activity names in the order addActivityReport registered them, which is analysis order;
	 * getActivities returns this order.
	 */
	private final ArrayList mOrderedActivities = new ArrayList();
	/**
	 * Source activity name mapped to a HashMap of target activity name to TransitionReport, filled
	 * by analyzeOutbound and analyzeOutboundTransition.
	 */
	private final HashMap mOutboundTransitions = new HashMap();
	/**
	 * Every variable declared in this scope. A nested group receives the parent's list object
	 * itself, so variables a group declares are added to the parent's list as well.
	 */
	private VariableDefinitionList mProcessVariables;
	private final ActivityDefinition mStartPseudoActivity;
	private final ActivityDefinition mEndPseudoActivity;
	private final ProcessStarterReport mStarterReport;
	private final String mURIPrefix;
	private final String mPath;
	private SmParticleTerm mInputType;
	private SmParticleTerm mOutputType;
	private SmParticleTerm[] mErrorOutputElements;
	private Map mErrorOutputMap;
	private SmParticleTerm [] mUserProcessVariableElements;
    private Map mUserProcessVariableMap;
	/**
	 * Null only on the top-level report; every delegating getter such as getNamespaceMapper relies
	 * on this to stop at the ProcessModel report.
	 */
	private final ProcessReport mParent;
	private static final VariableDefinitionList NULL_VARIABLE_LIST = new VariableDefinitionList();
	private final String mDescription;
	/**
	 * These four lists are filled by the anonymous TypeReferenceUtils error handlers that
	 * initInputOutput and analyzeGroup pass in while they resolve types.
	 */
	private List mStartSchemaErrors = new ArrayList();
	private List mEndSchemaErrors = new ArrayList();
	private ArrayList mFaultSchemaErrors = new ArrayList();
	private ArrayList mUserProcessVariableSchemaErrors = new ArrayList();
	private String mProjectId;
	/**
	 * ERROR_CHECK_ALL adds transition-condition checks, join-condition checks, data model
	 * validation and the missing-index-slot error on top of the minimum level.
	 */
	private final int mErrorCheckingLevel;
	/**
	 * Controls whether analyze waits for every incoming transition before it analyzes an activity,
	 * and how runOrphans treats activities whose predecessors were never reached.
	 */
	private boolean mTransitionCycleAllowed;
    private boolean mScore;
    /**
     * Correlation ids declared on this scope; stays null until initInputOutput or analyzeGroup
     * finds a model with correlations.
     */
    private ArrayList correlations;
	private boolean mSerializable;
    /**
     * Created by initPartners on the top-level report and shared by the copy constructor. The
     * nested-group constructor leaves it unset, so partner lookups go through getTopLevelReport.
     */
    private DefaultScoreModel scoreModel;
    private boolean preserveGV = false;
    
	/**
	* Keeps track of all of the activities in the process that have a
	* defined process var. The "all of the activities" is limited by
	* the scope of this report.
	*/
	private ArrayList mActivityDefinedProcessVariables;
	/**
	 * Activity-defined variable name mapped to its SmParticleTerm; shared by reference with every
	 * nested report, like the list above.
	 */
	private HashMap mActivityDefinedProcessVariableTypes;
	static {
		NULL_VARIABLE_LIST.lock();
	}
		
	/**
	* General errors that do not apply to any more specific context.
	* Used to report only general errors encountered while building this object.
	*/
	private ArrayList m_generalErrors = new ArrayList();
	
	/**
	 * Activity name mapped to a ProcessReportInputInfo that records the states arriving on each
	 * incoming transition; created on first visit in analyze.
	 */
	private HashMap mInputInfos = new HashMap();

	/**
	 * Used by loadClass to instantiate starter data models. A null loader passed to a constructor
	 * falls back to the loader of this class.
	 */
	private final ClassLoader mClassLoader;

	/**
	 * Pass one of these as errorCheckingLevel; they are compared by equality with ERROR_CHECK_ALL,
	 * so any other value behaves like the minimum level.
	 */
	public static final int ERROR_CHECK_MINIMUM = 0;
	public static final int ERROR_CHECK_ALL = 1;

	/**
	 * The three shorter constructors fill in ERROR_CHECK_MINIMUM and/or preserveGV false and
	 * delegate to the five-argument constructor.
	 */
	public ProcessReport(GroupDefinition model, ClassLoader loader,
			RepoAgent repo) {
		this(model, loader, repo, ERROR_CHECK_MINIMUM, false);
	}

	public ProcessReport(GroupDefinition model, ClassLoader loader,
			RepoAgent repo, boolean preserveGV) {
		this(model, loader, repo, ERROR_CHECK_MINIMUM, preserveGV);
	}

	public ProcessReport(GroupDefinition model, ClassLoader loader,
			RepoAgent repo, int errorCheckingLevel) {
		this(model, loader, repo, errorCheckingLevel, false);
	}

	/**
	 * Top-level constructor. The casts to ProcessModel below mean that any other GroupDefinition
	 * fails here with a ClassCastException.
	 */
	public ProcessReport(GroupDefinition model, ClassLoader loader,
			RepoAgent repo, int errorCheckingLevel, boolean preserveGV) {
	    
        // Assigned first because runStarter, called further down, reads it to decide whether
        // global variables are substituted in the starter configuration.
        this.preserveGV = preserveGV;
		mErrorCheckingLevel = errorCheckingLevel;
		mURIPrefix = rootURIPrefix + model.getName() + '/';
		mPath = "";
		mRepoAgent = repo;
		mModel = model;
		mDescription = model.getDescription();
		mTransitionCycleAllowed = ((ProcessModel) model).isTransitionCycleAllowed();
        mScore = ((ProcessModel) model).isScore();
		mParent = null;
		if (repo == null)
			throw new NullPointerException("Null repo agent");
		// Fresh list for this process; every nested group report built during runit receives this
		// same object.
		mProcessVariables = new VariableDefinitionList();
		mActivityDefinedProcessVariables = new ArrayList();
		mActivityDefinedProcessVariableTypes = new HashMap();
		mClassLoader = loader == null ? getClass().getClassLoader() : loader;
		// The start and end pseudo-activities are not among model.getActivities(); they carry the
		// class names start and end and exist so the graph walk has a fixed entry point and exit.
		mStartPseudoActivity = new ActivityDefinition(model
				.getStartActivityName(), "start", null, model
				.getStartActivityDescription());
		mEndPseudoActivity = new ActivityDefinition(model.getEndActivityName(),
				"end", null, model.getEndActivityDescription());
		if (model instanceof ProcessModel) {
			// Gives the end pseudo-activity the process stop bindings, so it is analyzed and
			// checked like any activity that has input.
			mEndPseudoActivity.setInputBinds(((ProcessModel) model).getStopInputBindings());
		}
		// Incoming state for the start pseudo-activity; initInputOutput adds _globalVariables,
		// _processContext, correlation and user variables to it before the walk begins.
		VariableDefinitionList vars = new VariableDefinitionList();
		// The order matters: partners first, then the starter, because initInputOutput takes the
		// start type from mStarterReport, then the project id, because initInputOutput asks the
		// repo for the deployed type of getProjectId().
		initPartners();
		mStarterReport = runStarter();
		computeProjectId();
		runit(vars);		
		// Locked only after runit, and after every nested report that shares this list, has
		// finished adding variables.
		mProcessVariables.lock();
		mSerializable = false;
	}

	/**
	 * Input partner rows are always added to the score model. Partner rows go into the score model
	 * for a score process and are resolved into the ProcessModel otherwise. A missing or empty
	 * node adds nothing.
	 */
	private void initPartners() {
	    scoreModel = new DefaultScoreModel();
	    String namespace = mModel.getTargetNamespace();
	    
        if (mModel.hasInputPartners()) {
            XiNode interfaceNode = mModel.getInputPartners(); 
            if (interfaceNode != null) {
              for (XiNode row = XiChild.getChild(interfaceNode, ROW); row != null; row = XiChild.getChildAfter(interfaceNode, row, ROW)) {
                  addInputPartner(scoreModel, getName(), namespace, row);
              }
            }
        }
	    if (mModel.hasPartners()) {
            XiNode partnerNode = mModel.getPartners(); 
            if (partnerNode != null) {
              for (XiNode row = XiChild.getChild(partnerNode, ROW); row != null; row = XiChild.getChildAfter(partnerNode, row, ROW)) {
                  if (isScore()) {
                      addPartner(scoreModel, getName(), namespace, row);
                  } else {
                      resolveAndAddPartner(getProcessModel(), namespace, row);
                  }
              }
            }
	    }
    }

	/**
	 * Builds the report for a group nested in parent. For a parent with path "" and group Loop1,
	 * mPath becomes Loop1, and a group Inner inside it gets Loop1/Inner. Partners, starter and
	 * project id are not computed here; the getters for them delegate up through mParent.
	 */
	private ProcessReport(VariableDefinitionList processVars,
			VariableDefinitionList incoming, GroupDefinition model,
			ClassLoader loader, RepoAgent repo, String URIPrefix,
			ProcessReport parent, boolean serializable, boolean preserveGV) {
		
	    this.preserveGV = preserveGV;
		mURIPrefix = URIPrefix + model.getName() + '/';
		mPath = (parent.mPath.length() > 0 ? parent.mPath + '/' : "")
				+ model.getName();
		mRepoAgent = repo;
		mModel = model;
		mErrorCheckingLevel = parent.mErrorCheckingLevel;
		mDescription = model.getDescription();
		// processVars is the parent's own mutable list, so declarations made while analyzing the
		// group are visible to the parent afterwards.
		mProcessVariables = processVars;
		mActivityDefinedProcessVariables = parent.mActivityDefinedProcessVariables;
		mActivityDefinedProcessVariableTypes = parent.mActivityDefinedProcessVariableTypes;	
		mParent = parent;
		mTransitionCycleAllowed = parent.mTransitionCycleAllowed;
        mScore = parent.mScore;
		if (repo == null)
			throw new NullPointerException("Null repo agent");
		mClassLoader = loader == null ? getClass().getClassLoader() : loader;
		// Nested pseudo-activities get empty class names and descriptions, unlike the start and
		// end ones of the top-level constructor.
		mStartPseudoActivity = new ActivityDefinition(model
				.getStartActivityName(), "", null, "");
		mEndPseudoActivity = new ActivityDefinition(model.getEndActivityName(),
				"", null, "");
		mStarterReport = null;
		
		mSerializable = serializable;
		// incoming is the state reaching the group activity, so the group's start sees the
		// variables available where the group sits in the parent graph.
		runit(incoming);
	}

	/**
	 * Clones copyFromReport under parent, wrapping every ActivityReport and TransitionReport so
	 * that each also carries addVariables. analyzeGroup uses it after adding loop index,
	 * accumulated output, iteration element, group variable or correlation variables. Fields not
	 * assigned here, such as mInputInfos and the schema error lists, start out empty.
	 */
	ProcessReport(ProcessReport parent, VariableDefinition addVariables[],
			ProcessReport copyFromReport) {
		mErrorCheckingLevel = copyFromReport.mErrorCheckingLevel;
		mProcessVariables = parent.getProcessVariables();
		mActivityDefinedProcessVariables = parent.mActivityDefinedProcessVariables;
		mActivityDefinedProcessVariableTypes = parent.mActivityDefinedProcessVariableTypes;		
		mUserProcessVariableElements = copyFromReport.mUserProcessVariableElements;
        mUserProcessVariableMap = copyFromReport.mUserProcessVariableMap;
		mModel = copyFromReport.mModel;
		mDescription = copyFromReport.mDescription;
		mParent = parent;
		mTransitionCycleAllowed = copyFromReport.mTransitionCycleAllowed;
        mScore = copyFromReport.mScore;
		mClassLoader = copyFromReport.mClassLoader;
		mStarterReport = null;
		mStartPseudoActivity = copyFromReport.mStartPseudoActivity;
		mEndPseudoActivity = copyFromReport.mEndPseudoActivity;
		mRepoAgent = copyFromReport.mRepoAgent;
		mURIPrefix = copyFromReport.mURIPrefix;
		mPath = copyFromReport.mPath;
        correlations = copyFromReport.correlations;
        scoreModel = copyFromReport.scoreModel;
		mSerializable = copyFromReport.mSerializable;
		String[] anames = copyFromReport.getActivities();
		for (int i = 0; i < anames.length; i++) {
			String activityName = anames[i];			
			ActivityReport ar = copyFromReport.getActivity(activityName);
			ActivityReport updatedReport = new ActivityReport(this, addVariables, ar);
			// addActivityReport rebuilds mOrderedActivities in the same order as the source
			// report, because the loop follows getActivities().
			addActivityReport(updatedReport);
			HashMap copyFromOutbound = (HashMap) copyFromReport.mOutboundTransitions.get(activityName);
			HashMap newOutbound = new HashMap();
			mOutboundTransitions.put(activityName, newOutbound);
			TransitionReport[] tr = (TransitionReport[]) copyFromOutbound.values().toArray(new TransitionReport[0]);
			for (int j = 0; j < tr.length; j++) {
				TransitionReport rep = tr[j];
				TransitionReport newReport = new TransitionReport(addVariables, rep);
				// Keyed by the transition's target activity, the same key
				// analyzeOutboundTransition uses, so getTransition keeps working on the copy.
				newOutbound.put(rep.getTransition().getToActivity(), newReport);
			}
		}
	}

	/**
	 * Called by analyzeGroup when a group already has a report and is reached again; runit
	 * re-walks the group with the new incoming state, and the existing mInputInfos decide which
	 * activities are re-analyzed.
	 */
	public void update(VariableDefinitionList processVars,
			VariableDefinitionList incoming) {
		mProcessVariables = processVars;
		runit(incoming);
	}

	/**
	 * Inserts newVars into the process list, into the input and output lists of every activity
	 * report and into every transition report, so that variables declared by activities during the
	 * walk are visible everywhere in this scope.
	 */
	private void update(VariableDefinition[] newVars) {
		mProcessVariables = sortVars(mProcessVariables, newVars);
		Iterator it = mActivityReports.values().iterator();
		while (it.hasNext()) {
			ActivityReport ar = (ActivityReport) it.next();
			ar.setProcessInputVars(sortVars(ar.getProcessInputVariables(),
					newVars));
			ar.setProcessOutputVars(sortVars(ar.getProcessOutputVariables(),
					newVars));
			// Only assign activities have their input type refreshed, by re-reading the term from
			// the activity after the variable lists changed.
			if (ar.getActivity() instanceof AssignActivity)
				ar.setActivityInputType(ar.getActivity().getInputTerm());
		}
		it = mOutboundTransitions.values().iterator();
		while (it.hasNext()) {
			HashMap transitionMap = (HashMap) it.next();
			Iterator it2 = transitionMap.keySet().iterator();
			while (it2.hasNext()) {
				String toActivityName = (String) it2.next();
				TransitionReport oldTR = (TransitionReport) transitionMap
						.get(toActivityName);
				oldTR.setProcessInputVariables(sortVars(oldTR
						.getProcessInputVariables(), newVars));
				oldTR.setProcessOutputVariables(sortVars(oldTR
						.getProcessOutputVariables(), newVars));
			}
		}
	}

	/**
	 * Collects the leading run of variables whose names start with an underscore and stops at the
	 * first other name; for [_processContext, _error, A, _x] only the first two are taken. These
	 * and newVars are combined into one list, and oldList's variables are combined with that; the
	 * merging itself is done by VariableDefinitionList's constructors.
	 */
	private static VariableDefinitionList sortVars(VariableDefinitionList oldList,
			VariableDefinition[] newVars) {
		VariableDefinitionList firstPart = new VariableDefinitionList();
		VariableDefinition[] oldVars = oldList.getVariables();
		for (int i = 0; i < oldVars.length; i++) {
			VariableDefinition var = oldVars[i];
			if (!var.getName().startsWith("_"))
				break;
			firstPart.add(var);
		}
		firstPart = new VariableDefinitionList(newVars, firstPart);
		return new VariableDefinitionList(oldList.getVariables(), firstPart);
	}
	
	public RepoAgent getRepoAgent() {
		return mRepoAgent;
	}
	
	/**
	 * Resolves three name forms. Loop1/start and Loop1/end give that group's pseudo-activity; the
	 * 6 and 4 are the lengths of the suffixes. Any other name with a slash after index 0, such as
	 * Loop1/Log, is searched by its last segment Log in any group. A plain name is looked up in
	 * this scope only.
	 */
	public ActivityReport getActivity(String activityName) {
		String groupName = null;
		if (activityName.endsWith("/start")) {
			groupName = activityName.substring(0, activityName.length() - 6);
			ActivityReport ar = getActivity(groupName);
			if (ar != null && ar.getGroupReport() != null) {
				return ar.getGroupReport().getActivity("start");
			}
		}
		else if (activityName.endsWith("/end")) {
			groupName = activityName.substring(0, activityName.length() - 4);
			ActivityReport ar = getActivity(groupName);
			if (ar != null && ar.getGroupReport() != null) {
				return ar.getGroupReport().getActivity("end");
			}
		}
		
		 
		// Also reached when a /start or /end group is not found or has no group report; such a
		// name is then searched by its last segment.
		int s1 = activityName.lastIndexOf('/');
		if (s1 > 0) {
			String shortName = activityName.substring(s1 + 1);
			return getActivityAnyGroup(shortName);
		}
		
		
		return (ActivityReport) mActivityReports.get(activityName);
	}

	/**
	 * Depth-first: each key of this scope is compared, and a group is searched before the next key
	 * of this scope is tried. Iteration follows HashMap order, so when two groups contain the same
	 * short name, which one is returned is not fixed.
	 */
	public ActivityReport getActivityAnyGroup(String activityName) {
		Iterator it = mActivityReports.keySet().iterator();
		while (it.hasNext()) {
			String name = (String) it.next();
			ActivityReport ar = (ActivityReport) mActivityReports.get(name);
			if (activityName.equals(name)) {
				return ar;
			}
			if (ar.getGroupReport() != null) {
				ar = ar.getGroupReport().getActivityAnyGroup(activityName);
				if (ar != null)
					return ar;
			}
		}
		return null;
	}
	public String[] getActivities() {
		return (String[]) mOrderedActivities.toArray(new String[0]);
	}

	public String getStartActivityName() {
		return mStartPseudoActivity.getName();
	}

	public String getEndActivityName() {
		return mEndPseudoActivity.getName();
	}
	
	public boolean isSerializable() {
		return mSerializable;
	}
	
	/**
	 * True when any ancestor report is serializable; analyzeGroup uses it to reject a serializable
	 * group nested anywhere inside another.
	 */
	public boolean isParentSerializable(){
		if(getParentReport() != null){
			ProcessReport p = getParentReport();
			if(p.isSerializable() || p.isParentSerializable())
				return true;
		}
		return false;
	}

	public ProcessStarterReport getStarter() {
		return mStarterReport;
	}
	
	/**
	 * Returns the starter only when its definition name equals starterName; nested reports have no
	 * starter and always return null.
	 */
	public ProcessStarterReport getStarter(String starterName) {
		if ((mStarterReport != null) && (mStarterReport.getProcessStarterDefinition().getName().equals(starterName))) {
			return mStarterReport;
		}
		return null;
	}

	/**
	 * Null when fromActivityName was never analyzed, or when it has no transition to
	 * toActivityName.
	 */
	public TransitionReport getTransition(String fromActivityName,
			String toActivityName) {
		HashMap out = (HashMap) mOutboundTransitions.get(fromActivityName);
		if (out == null)
			return null;
		return (TransitionReport) out.get(toActivityName);
	}

	public ProcessReport getParentReport() {
		return mParent;
	}

	/**
	 * Runs one analysis pass over this scope: declare the built-in and typed variables, walk from
	 * start, pick up unreached activities, push activity-defined variables into every list, check
	 * that each model activity got a report, then validate XPaths. Because the activity-defined
	 * list is shared, a nested report's update also inserts variables collected earlier in the
	 * parent.
	 */
	private void runit(VariableDefinitionList variables) {
		initInputOutput(variables);
		ActivityDefinition start = mStartPseudoActivity;
		analyze(variables, start, true, null, new HashSet());
		runOrphans(variables);
		if (mActivityDefinedProcessVariables.size() > 0) {
			VariableDefinition newVars[] = (VariableDefinition[]) mActivityDefinedProcessVariables
					.toArray(new VariableDefinition[0]);
			update(newVars);
		}

		// sanity check
		ActivityDefinition[] defs = mModel.getActivities();
		for (int i = 0; i < defs.length; i++) {	
			if (!mActivityReports.containsKey(defs[i].getName()))
				throw new RuntimeException(
						"Internal error in process report, no report built for "
								+ defs[i].getName());
		}
		// Only the top-level report starts XPath checking; nested reports are checked through
		// checkReport, which calls checkXPaths on each group report.
		if (mModel instanceof ProcessModel) {
			checkXPaths();
		}
	}

	/**
	 * Walks model activities rather than mActivityReports, so the pseudo-activities are not passed
	 * to checkReport. The transitions leaving start are therefore checked separately, and only at
	 * ERROR_CHECK_ALL.
	 */
	private void checkXPaths() {
		ActivityDefinition[] defs = mModel.getActivities();
		for (int i = 0; i < defs.length; i++) {
			ActivityReport ar = getActivity(defs[i].getName());
			checkReport(ar);			
		}

		if (mErrorCheckingLevel == ERROR_CHECK_ALL) {
			Map m = (Map) mOutboundTransitions.get(mModel.getStartActivityName());
			checkOutboundTransitionConditions(m);
		}
	}


	/**
	 * Group activities get their group-level XPaths checked and then their contents, recursively.
	 * Outbound conditions, and for score processes join conditions and data model validation, run
	 * only at ERROR_CHECK_ALL.
	 */
	private void checkReport(ActivityReport ar) {
		if (ar.getGroupReport() != null) {
		    NamespaceImporter ni = getNamespaceMapper();
		    GroupReportGenerator.checkGroupXPaths(mRepoAgent, ni, ar, mErrorCheckingLevel);
			ar.getGroupReport().checkXPaths();
		}
		
		if (mErrorCheckingLevel == ERROR_CHECK_ALL) {
			Map m = (Map) mOutboundTransitions.get(ar.getName());
			checkOutboundTransitionConditions(m);
		}
		if (isScore() && mErrorCheckingLevel == ERROR_CHECK_ALL) {
		    checkJoinCondition(ar);
		    if (ar.getActivity() instanceof DataModelValidator) {
		        DataModelValidator dmv = (DataModelValidator)ar.getActivity();
		        dmv.validate(ar);
		    }
		}		
	}
	

	/**
	 * Validates the activity's join condition as a boolean XPath. Each incoming transition becomes
	 * a boolean variable named by mangling the transition name, so with incoming transitions t1
	 * and t2 the expression may refer to those two mangled names. The context item type is
	 * SimpleXTypes.EMPTY. A null condition is skipped.
	 */
	private void checkJoinCondition(ActivityReport ar) {
	    String expr = ar.getActivityDefinition().getJoinCondition();
	    if (expr != null) {
	        VariableDefinitionList vardeflist = new VariableDefinitionList();
	        TransitionDefinition [] incomingTransitions = ar.getParentReport().getGroupDefinition().getTransitionsTo(ar.getName());
	        if (incomingTransitions.length > 0) {
	            for (int i = 0; i < incomingTransitions.length; i++) {
	                String varName = OutputBindingRunner.mangleActivityName(incomingTransitions[i].getName());
	                VariableDefinition vdef = new VariableDefinition(varName, SimpleXTypes.BOOLEAN);
	                vardeflist.add(vdef);
	            }
	        }
	        FunctionResolver functions = mRepoAgent.getFunctionResolver();
	        ExprContext ec = new ExprContext(vardeflist, SimpleXTypes.EMPTY, functions).createWithNamespaceMapper(getNamespaceMapper());  
	        XPathTypeReport report = XPathValidation.getErrors(ec, SimpleXTypes.BOOLEAN, expr);
	        ErrorMessageList list = report.errors;	        
            ErrorMessage[] errors = list.getErrorAndWarningMessages();
            if (errors != null && errors.length > 0) {
                for (ErrorMessage msg : errors) {
                    ConfigError ce;
                    // Messages of type 1 become config errors of level 2 under one message key;
                    // all other messages become level 1 under another key. Each error is located
                    // at the activity name.
                    if (msg.getType() == 1) {
                        ce = ConfigErrorsHelperBW.createConfigError(2, TraceMessageBW.build("BWENGINE-100106"), msg.getMessage());
                    } else {
                        ce = ConfigErrorsHelperBW.createConfigError(1, TraceMessageBW.build("BWENGINE-200005"), msg.getMessage());
                    }
                    ce.setLocation(ar.getName());                    
                    ar.addError(ce);
                }                
            }
	    }
	}
	
	/**
	 * Skips transitions with no expression, the ALWAYS marker, ##OTHERWISE and ##ERROR, since none
	 * of them is an XPath. Every other condition is checked against the variables the transition
	 * receives and located at the transition name. A null map, for an activity with no recorded
	 * outbound transitions, is ignored.
	 */
	private void checkOutboundTransitionConditions(Map m) {

		if (m == null)
			return;

		Iterator iv = m.values().iterator();
		while (iv.hasNext()) {
			TransitionReport tr = (TransitionReport) iv.next();
			TransitionDefinition trans = tr.getTransition();
            if (trans.getExpression() == null
                    || trans.getExpression().equals(TransitionDefinition.ALWAYS)
                    || trans.getExpression().equals("##OTHERWISE")
                    || trans.getExpression().equals("##ERROR"))
                continue;

			String xp = trans.getExpression();
			ExprContext ec = new ExprContext(tr.getProcessInputVariables(),
					mRepoAgent.getFunctionResolver()).createWithNamespaceMapper(getNamespaceMapper());
			String location = trans.getName(); 
			ProcessReportGeneratorXPaths.checkXPathError(tr, xp, ec, "BWENGINE-100100", location);
		}

	}

	/**
	 * Declares the built-in variables and, for a process model, resolves the process input,
	 * output, fault and variable types. Built-ins go into mProcessVariables only when absent,
	 * which makes a second call, or a call on a nested report sharing the parent's list, add
	 * nothing twice.
	 */
	private void initInputOutput(VariableDefinitionList variables) {		
        SmElement deployedType = mRepoAgent.getDeployedType(getProjectId());	    
        XiNode deployedVars = mRepoAgent.getDeployedVars(getProjectId());
		// _globalVariables is declared only when the repo returns deployed variables for the
		// project; its type comes from the deployed type. A failure is converted to a
		// RuntimeException carrying the exception's text.
		if (!mProcessVariables.hasVariable("_globalVariables")) {
		    try {
                if (deployedVars != null) {
                    mProcessVariables.add(new VariableDefinition("_globalVariables", XTypeFactory.createDocument(XTypeFactory.create(deployedType))));
                }                
            } catch (Exception e) {
                throw new RuntimeException("Error: " + e);
            }
	    }	    
		if (!mProcessVariables.hasVariable("_processContext")) {
			mProcessVariables.add(new VariableDefinition("_processContext",
					XTypeFactory
							.createDocument(XTypeFactory.create(Engine.PROCESS_CONTEXT_TYPE))));
		}
				
		// _error is declared as optional in the process list but is not put in the start state;
		// error transitions add a non-optional _error to their own state in
		// analyzeOutboundTransition.
		if (!mProcessVariables.hasVariable("_error")) {
			mProcessVariables.add(new VariableDefinition("_error",
						XTypeFactory
								.createDocument(XTypeFactory.createOptional(Engine.ERROR_TYPE))));
		}

		if (mModel instanceof ProcessModel) {
			try {
			    if (deployedVars != null) {
                    // The start state receives _globalVariables and _processContext so they flow
                    // out of the start pseudo-activity along every transition.
                    variables.add(new VariableDefinition("_globalVariables", XTypeFactory.createDocument(XTypeFactory.create(deployedType))));
                }                
            } catch (Exception e) {
                throw new RuntimeException("Error: " + e);
            } 
			variables
					.add(new VariableDefinition("_processContext",
							XTypeFactory
									.createDocument(XTypeFactory.create(Engine.PROCESS_CONTEXT_TYPE))));
			ProcessModel model = (ProcessModel) mModel;
			// Every correlation row's id is recorded in correlations. The variable derived from it
			// is added to both lists only when the name is not already declared.
			if (mModel.hasCorrelations()) {
			    if (correlations == null) {
			        correlations = new ArrayList();
			    }
			    XiNode correlationNode = mModel.getCorrelations(); 
			    if (correlationNode != null) {
			        for (XiNode row = XiChild.getChild(correlationNode, ROW); row != null; row = XiChild.getChildAfter(correlationNode, row, ROW)) {
			            String correlationId = XiChild.getString(row, CORRELATION_NAME);
			            String varName = ScoreUtilities.makeVariableName(correlationId);
			            correlations.add(correlationId);
			            if (!mProcessVariables.hasVariable(varName)) {
			                mProcessVariables.add(new VariableDefinition(varName, XTypeFactory.createDocument(XTypeFactory.create(Engine.CORRELATION_TYPE))));
			                variables.add(new VariableDefinition(varName, XTypeFactory.createDocument(XTypeFactory.create(Engine.CORRELATION_TYPE))));
			            }
			        }
			    }
			}
 
			SmParticleTerm[] processVarType = null;
            Map processVarMap = null;
		    
			if (!model.hasProcessVariables()) {
				processVarType = null;
                processVarMap = null;
			} else {
			    // Resolution errors for user variables go to mUserProcessVariableSchemaErrors. The
			    // map is fetched with a null handler, so each problem is reported once, by the
			    // terms call.
			    TypeReferenceUtils.TypeReferenceErrorHandler errorHandler = new TypeReferenceUtils.TypeReferenceErrorHandler() {
			        public void error(String errorMsg) {
			            mUserProcessVariableSchemaErrors.add(ConfigErrorsHelperBW.createConfigError(2, TraceMessageBW.build("BWENGINE-100063"), errorMsg));
			        }
			    };
			    processVarType = model.getProcessVariableTerms(mRepoAgent, model
						.getNamespaceMapper(), getProcessScopeProvider(), getProcessScopeWsNsProvider(),
						errorHandler);
                processVarMap = model.getProcessVariableMap(mRepoAgent, model
                        .getNamespaceMapper(), getProcessScopeProvider(), getProcessScopeWsNsProvider(),
                        null);			
			}	
			mUserProcessVariableElements = processVarType;
            mUserProcessVariableMap = processVarMap;

            // A user variable is declared in both lists only when its name is free and
            // getUserProcessVariable finds a term for it; a name already taken is skipped without
            // an error.
            if (mUserProcessVariableMap != null) {
                    Iterator it = mUserProcessVariableMap.keySet().iterator();
                    while (it.hasNext()) {
                        String varName = (String)it.next();
                        SmParticleTerm term = getUserProcessVariable(varName);
                        if (!mProcessVariables.hasVariable(varName)) {
                            try {
                                if (term != null) {
                                    mProcessVariables.add(new VariableDefinition(varName, XTypeFactory.createDocument(XTypeFactory.create(term))));
                                    variables.add(new VariableDefinition(varName, XTypeFactory.createDocument(XTypeFactory.create(term))));
                                }
                            } catch (Exception e) {
                                throw new RuntimeException("Error: " + e);
                            }
                        }
                    }
            }			
			SmParticleTerm startType;
			// With a starter the start type is the starter's output term; otherwise it is the
			// configured input type, and resolution errors for it go to mStartSchemaErrors.
			if (mStarterReport == null) {
				TypeReference inputTypeConfig = model.getInputType();
				if (inputTypeConfig == null) {
					startType = null;
				} else {
				    TypeReferenceUtils.TypeReferenceErrorHandler errorHandler = new TypeReferenceUtils.TypeReferenceErrorHandler() {
				        public void error(String errorMsg) {
				            mStartSchemaErrors.add(ConfigErrorsHelperBW.createConfigError(2, TraceMessageBW.build("BWENGINE-100064"), errorMsg));
				        }
				    };
					startType = TypeReferenceUtils.resolveAndGetErrors(
							inputTypeConfig, 
							mRepoAgent, 
							getNamespaceMapper(), 
							getProcessScopeProvider(), getProcessScopeWsNsProvider(), 
							errorHandler);
				}
			} else {
				startType = mStarterReport.getStarterOutputType();
			}
			SmParticleTerm endType;
			TypeReference outputTypeConfig = model.getOutputType();
			if (outputTypeConfig == null) {
				endType = null;
			} else {
			    TypeReferenceUtils.TypeReferenceErrorHandler errorHandler = new TypeReferenceUtils.TypeReferenceErrorHandler() {
			        public void error(String errorMsg) {
			            mEndSchemaErrors.add(ConfigErrorsHelperBW.createConfigError(2, TraceMessageBW.build("BWENGINE-100065"), errorMsg));
			        }
			    };
				endType = TypeReferenceUtils.resolveAndGetErrors(
						outputTypeConfig, 
						mRepoAgent, 
						getNamespaceMapper(), 
						getProcessScopeProvider(), getProcessScopeWsNsProvider(), errorHandler);
			}
			
			SmParticleTerm [] errorType;
            Map errorTypeMap;
            if (!model.hasErrorOutputTypes()) {
                errorType = null;
                errorTypeMap = null;
            } else {
                TypeReferenceUtils.TypeReferenceErrorHandler errorHandler = new TypeReferenceUtils.TypeReferenceErrorHandler() {
                    public void error(String errorMsg) {
                        mFaultSchemaErrors.add(ConfigErrorsHelperBW.createConfigError(2, TraceMessageBW.build("BWENGINE-100066"), errorMsg));
                    }
                };
                errorType = model.getErrorOutputTerms(mRepoAgent, getProcessScopeProvider(), getProcessScopeWsNsProvider(), errorHandler);
                errorTypeMap = model.getErrorOutputMap(mRepoAgent, getProcessScopeProvider(), getProcessScopeWsNsProvider(), null);
            }

			
			// Set only for a ProcessModel; reports for nested groups keep these types null.
			mInputType = startType;
			mOutputType = endType;
			mErrorOutputElements = errorType;
			mErrorOutputMap = errorTypeMap;			
					
		}
	}
	
    /**
     * Reads alias, interface name, namespace and location from one row and registers an input
     * partner whose name is the alias in the process namespace. The port type is null when it
     * cannot be resolved.
     */
    private void addInputPartner(DefaultScoreModel scoreModel, String sourceFileName, String namespace, XiNode row) {
        if (row == null)
            return;
        String name = XiChild.getString(row, INPUT_PARTNER_ALIAS_QN);
        ExpandedName inputPartnerName = ExpandedName.makeName(namespace, name);
        String intfName = XiChild.getString(row, INPUT_PARTNER_NAME_QN);
        String intfNs = XiChild.getString(row, INPUT_PARTNER_NS_QN);
        WsPortType portType = resolvePortType(intfNs, intfName);
        DefaultInputPartner partner = new DefaultInputPartner(scoreModel, inputPartnerName, portType, sourceFileName);
        String interfaceLocation = XiChild.getString(row, INPUT_PARTNER_LOCATION_QN);
        scoreModel.addInputPartner(partner, interfaceLocation);        
    }
    
    /**
     * Same shape as addInputPartner for an ordinary partner in a score process; the interface
     * location is stored with the partner in the score model.
     */
    private void addPartner(DefaultScoreModel scoreModel, String sourceFileName, String namespace, XiNode row) {
        if (row == null)
            return;
        String name = XiChild.getString(row, DefaultServiceConstants.PARTNER_NAME_QN);
        ExpandedName partnerName = ExpandedName.makeName(namespace, name);
        String intfName = XiChild.getString(row, DefaultServiceConstants.PARTNER_INTERFACE_NAME_QN);
        String intfNs = XiChild.getString(row, DefaultServiceConstants.PARTNER_INTERFACE_NS_QN);
        String intfLocation = XiChild.getString(row, DefaultServiceConstants.PARTNER_INTERFACE_LOCATION_QN);
        WsPortType portType = resolvePortType(intfNs, intfName);
        DefaultPartner partner = new DefaultPartner(scoreModel, partnerName, portType, sourceFileName);
        scoreModel.addPartner(partner, intfLocation);        
    }

    /**
     * For a non-score process the partner is built as a DefaultBWPartner that also carries its
     * configuration location, and is added to the ProcessModel instead of the score model.
     */
    private void resolveAndAddPartner(ProcessModel processModel, String namespace, XiNode row) {
        if (row == null)
            return;
        String name = XiChild.getString(row, DefaultServiceConstants.PARTNER_NAME_QN);
        ExpandedName partnerName = ExpandedName.makeName(namespace, name);
        String intfName = XiChild.getString(row, DefaultServiceConstants.PARTNER_INTERFACE_NAME_QN);
        String intfNs = XiChild.getString(row, DefaultServiceConstants.PARTNER_INTERFACE_NS_QN);
        WsPortType portType = resolvePortType(intfNs, intfName);
        String configLocation = XiChild.getString(row, DefaultServiceConstants.PARTNER_CONFIGURATION_LOCATION_QN);
        DefaultBWPartner partner = new DefaultBWPartner(partnerName, portType);
        partner.setConfigurationLocation(configLocation);
        String interfaceLocation = XiChild.getString(row, DefaultServiceConstants.PARTNER_INTERFACE_LOCATION_QN);
        processModel.addPartner(partner, interfaceLocation);        
    }
    
    /**
     * Returns null when either name is null or blank, or when the namespace is unknown. It uses
     * the repo-wide WS namespace provider, not the process-scoped one.
     */
    private WsPortType resolvePortType(String intfNs, String intfName) {
        if (intfNs == null || intfNs.trim().equals("") || intfName == null || intfName.trim().equals(""))
            return null;

        WsNamespaceProvider wsNsProvider = mRepoAgent.getWsNamespaceProvider();
        WsNamespace wsNs = wsNsProvider.getNamespace(intfNs);
        if (wsNs != null) {
            return wsNs.getPortType(intfName);
        }
        return null;
    }

	/**
	 * Analyzes activities the walk from start did not reach. Only the first incoming transition
	 * from a real activity is considered. Without cycles, such a transition means the activity is
	 * not a root. With cycles, the activity is marked as a potential loop, and a later activity
	 * whose predecessor is marked becomes a root. Example: X and Y feed each other and nothing
	 * else; X is marked, and Y then starts a walk that reaches X.
	 */
	private void runOrphans(VariableDefinitionList inputState) {
		ActivityDefinition[] defs = mModel.getActivities();
		Set potentialLoop = new HashSet();

		// Snapshot of the whole scope's variables after the main walk; each handler starts from
		// its own clone of it, so handlers see everything declared elsewhere but cannot change
		// each other's starting state.
		VariableDefinitionList handlersStart = (VariableDefinitionList) mProcessVariables
				.clone();

		for (int i = 0; i < defs.length; i++) {
			ActivityDefinition def = defs[i];

			if (mActivityReports.containsKey(def.getName()))
				continue;
			TransitionDefinition transTo[] = mModel.getTransitionsTo(def
					.getName());
			boolean allMissing = true;
			for (int j = 0; j < transTo.length; j++) {
				// Transitions from names that are not model activities, such as the start
				// pseudo-activity, are ignored here.
				if (mModel.getActivity(transTo[j].getFromActivity()) == null)
					continue;

				if (!mTransitionCycleAllowed)
					allMissing = false;
				else if (!potentialLoop.contains(transTo[j].getFromActivity())) {
					allMissing = false;
					potentialLoop.add(def.getName());
				}
				break;
			}
			if (allMissing) {
				if (def.isHandler()) {
					// Handlers are analyzed with isAlwaysReached false; other roots use the
					// process input state as if reached from start.
					analyze((VariableDefinitionList) handlersStart.clone(),
							def, false, null, new HashSet());
				} else
					analyze(inputState, def, true, null, new HashSet());
			}
		}

		// Ensures the end pseudo-activity gets a report even when no transition leads to it, so
		// getEndActivityName always resolves in getActivity.
		if (!mActivityReports.containsKey(mEndPseudoActivity.getName())) {
			analyze(inputState, mEndPseudoActivity, true, null, new HashSet());
		}

	}

	private static String mangleName(String name) {
		return OutputBindingRunner.mangleActivityName(name);
	}

	/**
	 * Builds the starter's event source and output types. A null data model, when the class could
	 * not be created, becomes an UnknownEventSource with no output. Any Throwable raised while
	 * configuring is captured in the ConfigurationReport instead of propagating. Reports without a
	 * ProcessModel or without a starter get null.
	 */
	private ProcessStarterReport runStarter() {
		if (! (mModel instanceof ProcessModel))
			return null;
		ProcessStarterDefinition def = ((ProcessModel) mModel)
				.getProcessStarter();
		if (def == null) {
			return null;
		}
		ConfigurationReport configReport = null;
		DataModel dm = createDataModel(def);	
		SmParticleTerm output = null;
		SmParticleTerm errorOutput = null;
		try {
		    
		    if (dm != null) {
                String projectId = mRepoAgent.getObjectProvider().getProjectId(mRepoAgent.getVFileFactory());

                // Unless preserveGV is set, global variable references in the starter properties
                // are resolved against the project before the data model sees them.
                if (!preserveGV) {
                    XiNode substConfig = GlobalVariablesUtils.resolveGlobalVariables(def.getProperties(), mRepoAgent.getObjectProvider(), projectId);
                    dm.setConfigParms(substConfig, mRepoAgent, this); 
                } else {
                    dm.setConfigParms(def.getProperties(), mRepoAgent, this);
                }								
				ConfigError errs[] = dm.getConfigErrors();

				if (errs != null && errs.length > 0) {
					configReport = new ConfigurationReport(errs);
				}				
				output = dm.getOutputTerm();
				// Several error terms are wrapped in one choice element, a single term is used as
				// is, and none gives null.
				errorOutput = constructChoiceOf(dm.getErrorTerms());
			} else {
				output = null;
				dm = new UnknownEventSource();
			}
		} catch (Throwable t) {
			configReport = new ConfigurationReport(t);
			output = null;
			dm = new UnknownEventSource();
		}
		return new ProcessStarterReport((EventSource) dm,
				def, output, configReport, errorOutput);
	}

	public GroupDefinition getGroupDefinition() {
		return mModel;
	}
	
	/**
	 * Climbs parents until a report whose model is a ProcessModel is found; null only for a chain
	 * that has none.
	 */
	public ProcessModel getProcessModel() {
		if (mModel instanceof ProcessModel)
			return (ProcessModel) mModel;
		if (getParentReport()==null){
			return null;
		}
		return getParentReport().getProcessModel();		
	}

	public VariableDefinitionList getProcessVariables() {
		return mProcessVariables;
	}
	
	/**
	 * Names from this report's own user variable map, without the ancestors' names.
	 */
	public ArrayList getGroupVariables() {
		ArrayList result = new ArrayList();
		if(mUserProcessVariableMap!=null){
			result.addAll(mUserProcessVariableMap.keySet());		
		}
		return result;
	}
	
	/**
	 * For a group, its own variable schema names followed by those of each enclosing group. For
	 * Inner inside Loop1 the result is Inner's names then Loop1's. The ProcessModel report
	 * contributes nothing, so the climb adds nothing at the top.
	 */
	public ArrayList getVisibleGroupVariables() {
		ArrayList result = new ArrayList();
		if (!(mModel instanceof ProcessModel)){
			 HashMap map = mModel.getProcessVariableSchemas();
			 if(map !=null){
				 result.addAll(map.keySet());
			 }
		
			if (getParentReport()!=null) {
				 ArrayList list2 = getParentReport().getVisibleGroupVariables();
				 if(list2 != null)
					result.addAll(list2);
			}
		}
		return result;
	}
	
	/**
	 * A group looks in its own map and otherwise asks its parent, so the nearest declaration wins;
	 * the top-level report always answers null.
	 */
	public SmParticleTerm getGroupVariable(String variableName) {	
		if (!(mModel instanceof ProcessModel)) {			
			if (mUserProcessVariableMap != null && mUserProcessVariableMap.containsKey(variableName))  {
				return (SmParticleTerm) mUserProcessVariableMap.get(variableName);
			} else
				return getParentReport().getGroupVariable(variableName);
		} 
		return null;
	}
		
	/**
	 * For each activity in this scope, in HashMap order: an activity whose mangled output slot
	 * name matches returns its output type; then the user variables of the activity's parent
	 * report are checked; then the activity's group, if any, is searched recursively.
	 */
	public SmParticleTerm getVariableAnyGroup(String variableName) {
		Iterator it = mActivityReports.keySet().iterator();
        while (it.hasNext()) {
            String name = (String) it.next();
            ActivityReport ar = (ActivityReport) mActivityReports.get(name);
            if(variableName.equals(getOutputSlotName(ar)))
            	return ar.getActivityOutputType();
			ProcessReport pr = ar.getParentReport();
			if((pr.mUserProcessVariableMap) != null
					&& (pr.mUserProcessVariableMap).containsKey(variableName)){
					return (SmParticleTerm) pr.mUserProcessVariableMap.get(variableName);
			}
            if (ar.getGroupReport() != null) {
                SmParticleTerm term = ar.getGroupReport().getVariableAnyGroup(variableName);
                if (term != null)
                    return term;
            }
        }
		return null;
	}
	
	/**
	 * Same naming rule analyzeActivity uses for output variables: the configured slot, or the
	 * activity name when it is null or empty, passed through mangleActivityName.
	 */
	private String getOutputSlotName(ActivityReport ar){
		String outslotName = ar.getActivityDefinition().getOutputSlotName();        
		if (outslotName == null || outslotName.length() == 0) {
			outslotName = ar.getActivityDefinition().getName();
		}
		outslotName = OutputBindingRunner.mangleActivityName(outslotName);
		return outslotName;
	}	

    /**
     * Looks up the partner on the top-level report, re-reads its port type from the recorded
     * interface location, and looks up the operation in the port type's namespace. Returns null
     * when the partner or its port type is missing.
     */
    public WsOperation getPartnerOperation(String partnerName, String operationName) {
        WsOperation operation = null;
        Partner partner = getTopLevelReport().getPartner(partnerName);
        if (partner != null) {
            WsPortType partnerPortType = partner.getPortType();
            if (partnerPortType != null) {
                WsPortType portType = SchemaUtilities.getWsPortTypeFromResource((RepoAgentImpl)mRepoAgent, partnerPortType.getName(), getTopLevelReport().getPartnerInterfaceLocation(partner.getLocalName()));
                ExpandedName operationQn = ExpandedName.makeName(partnerPortType.getName().getNamespaceURI(), operationName);
                operation = portType.getOperation(operationQn);
            }
        }
        return operation;
    }
    
    /**
     * Same lookup as getPartnerOperation, for an input partner of the score model.
     */
    public WsOperation getInputPartnerOperation(String inputPartnerName, String operationName) {
        WsOperation operation = null;
        DefaultInputPartner inputPartner = getTopLevelReport().getInputPartner(inputPartnerName);
        if (inputPartner != null) {
            WsPortType inputPartnerPortType = inputPartner.getPortType();
            if (inputPartnerPortType != null) {
                WsPortType portType = SchemaUtilities.getWsPortTypeFromResource((RepoAgentImpl)mRepoAgent, inputPartnerPortType.getName(), getTopLevelReport().getInputPartnerInterfaceLocation(inputPartner.getLocalName()));
                ExpandedName operationQn = ExpandedName.makeName(inputPartnerPortType.getName().getNamespaceURI(), operationName);
                operation = portType.getOperation(operationQn);
            }
        }
        return operation;
    }    

    /**
     * Returns the ids of enclosing groups first, then this scope's own. A group with ids c2 inside
     * a process with c1 gives [c1, c2]. The top-level report skips the climb.
     */
    public ArrayList getVisibleCorrelationIds() {
        ArrayList result = new ArrayList();
        if (!(mModel instanceof ProcessModel)){
             if(getParentReport() != null){
                 ArrayList list = getParentReport().getVisibleCorrelationIds();
                 if(list != null)
                    result.addAll(list);
             }                
        }        
        if (getCorrelations() != null)
            result.addAll(getCorrelations());        
        return result;

    }    

	public ArrayList getCorrelations() {
	    return correlations;
	}

	public List getInputPartners() {
	    return Iterators.getList(scoreModel.getInputPartners());
	}

	public DefaultInputPartner getInputPartner(String name) {
	    return (DefaultInputPartner)scoreModel.getInputPartner(name);
	}

	/**
	 * Score processes read partners from scoreModel, others from the ProcessModel found by
	 * getProcessModel.
	 */
	public List getPartners() {
	    if (isScore())
	        return Iterators.getList(scoreModel.getPartners());
	    else return Iterators.getList(getProcessModel().getPartnersIterator());
	}
        
    public Partner getPartner(String name) {
        if (isScore())
            return scoreModel.getPartner(name);
        else return getProcessModel().getPartner(name);
    }

	public String getPartnerInterfaceLocation(String name) {
	    if (isScore())
	        return scoreModel.getPartnerInterfaceLocation(name);
	    else return getProcessModel().getPartnerInterfaceLocation(name);
	}

	/**
	 * Input partners exist only in score processes; other processes get null.
	 */
	public String getInputPartnerInterfaceLocation(String name) {
	    if (isScore())
	        return scoreModel.getInputPartnerInterfaceLocation(name);
	    else return null;
	}
	
	public void setProcessVariables(VariableDefinitionList vars) {
		mProcessVariables = vars;
	}

	public SmParticleTerm getInputType() {
		return mInputType;
	}

	public SmParticleTerm getOutputType() {
		return mOutputType;
	}

	public SmParticleTerm[] getErrorOutputTerms() {
		return mErrorOutputElements;
	}

	/**
	 * Returns null when the process declares no error outputs or none is named faultName.
	 */
	public SmParticleTerm getErrorOutputTerm(String faultName) {
		if (mErrorOutputMap != null)
			return (SmParticleTerm)mErrorOutputMap.get(faultName);
		else
			return null;
	}
	
	/**
	 * For a score process at top level, nothing is an orphan. Otherwise an activity is an orphan
	 * when no chain of incoming transitions reaches start. Error and event handlers with no
	 * incoming transitions are not orphans. visitList, which the caller supplies and this method
	 * fills, stops cycles: for A and B feeding only each other, isOrphan(A) visits B, B finds A
	 * already visited and returns true, so A is an orphan too.
	 */
	public boolean isOrphan(ActivityReport activity, Set visitList) {
	    if (isScore() && (getGroupDefinition() instanceof ProcessModel)) {
	        return false;
	    } else {	        
	        visitList.add(activity);
	        String activityName = activity.getActivityDefinition().getName();
	        TransitionDefinition[] intoTrans = getGroupDefinition().getTransitionsTo(activityName);
	        if (intoTrans.length == 0) {
	            if (activityName.equals(getGroupDefinition().getStartActivityName()))
	                return false;
	            if (activity.getActivity() instanceof OnErrorHandler) {
	                return false; // error handler
	            }
	            if (activity.getActivity() instanceof OnEventHandler) {
	            	return false;
	            }
	            return true;
	        }	        
	        for (int i = 0; i < intoTrans.length; i++) {
	            // A transition straight from the start pseudo-activity settles the answer
	            // immediately.
	            if (intoTrans[i].from.equals(getStartActivityName()))
	                return false;
	            ActivityReport fromActivity = getActivity(intoTrans[i].from);
	            if (!visitList.contains(fromActivity) && !isOrphan(fromActivity, visitList))
	                return false;
	        }
	        return true;
	    }
	} 
    

	/**
	 * Only the top-level map is consulted; a group report forwards the call to its parent until it
	 * reaches the ProcessModel report.
	 */
	public SmParticleTerm getUserProcessVariable(String variableName) {
		if(mModel instanceof ProcessModel){
		  if (mUserProcessVariableMap != null)
                return (SmParticleTerm) mUserProcessVariableMap.get(variableName);
            else
                return null;
		}else{
			return mParent.getUserProcessVariable(variableName);
		}
	}

	/**
	 * The shared map of activity-defined variables is read on the ProcessModel report; groups
	 * forward the call to their parent.
	 */
	public SmParticleTerm getActivityDefinedProcessVariable(String variableName) {
		if(mModel instanceof ProcessModel){
			if (mActivityDefinedProcessVariableTypes != null)
				return (SmParticleTerm) mActivityDefinedProcessVariableTypes
						.get(variableName);
			else
				return null;
		}else{
			return mParent.getActivityDefinedProcessVariable(variableName);
		}
	}

	/**
	 * Resolves activityName with getActivity, including slash paths, and asks that activity report
	 * for the variable.
	 */
	public SmParticleTerm getGroupVariable(String variableName, String activityName) {		
		ActivityReport activityReport = getActivity(activityName);
		return activityReport.getGroupVariable(variableName);		
	}

	/**
	 * Any schema error of this report counts whatever onlyErrors says. Activity configuration
	 * reports are counted through getErrorCount(onlyErrors), and group reports are checked
	 * recursively.
	 */
	public boolean hasConfigError(boolean onlyErrors) {
		if (mStartSchemaErrors.size() != 0) {
			return true;
		}
		if (mEndSchemaErrors.size() != 0) {
			return true;
		}
		if (mFaultSchemaErrors.size() > 0) {
			return true;
		}
		if (mUserProcessVariableSchemaErrors.size() > 0) {
			return true;
		}
				
		Iterator it = mActivityReports.values().iterator();
		while (it.hasNext()) {
			ActivityReport report = (ActivityReport) it.next();
			if ((report.getConfigurationReport() != null)
					&& (report.getConfigurationReport()
							.getErrorCount(onlyErrors) > 0))
				return true;
			if (report.getGroupReport() != null && report.getGroupReport().hasConfigError(onlyErrors)) 
				return true;
		}
		return false;
	}

	/**
	 * Prints the four schema error lists, then a header and the formatted errors of each activity
	 * that has errors, then nested group output; details are printed only when reportDetails is
	 * set and an error has them.
	 */
	public String getConfigErrors(boolean reportDetails) {
		StringWriter sw = new StringWriter();
		PrintWriter ps = new PrintWriter(sw);
		for (int i = 0; i < mStartSchemaErrors.size(); i++) {
			ConfigError error = (ConfigError) mStartSchemaErrors.get(i);
			ps.println(error.getSummary());
			if (reportDetails && error.getDetails() != null)
				ps.println(error.getDetails());
		}

		for (int i = 0; i < mEndSchemaErrors.size(); i++) {
			ConfigError error = (ConfigError) mEndSchemaErrors.get(i);
			ps.println(error.getSummary());
			if (reportDetails && error.getDetails() != null)
				ps.println(error.getDetails());
		}
		for (int i = 0; i < mFaultSchemaErrors.size(); i++) {
            ConfigError ce = (ConfigError) mFaultSchemaErrors.get(i);
            ps.println(ce.getSummary());
            if(reportDetails && ce.getDetails() != null)
                ps.println(ce.getDetails());
        }
		for (int i = 0; i < mUserProcessVariableSchemaErrors.size(); i++) {
			ConfigError ce = (ConfigError) mUserProcessVariableSchemaErrors.get(i);
			ps.println(ce.getSummary());
			if (reportDetails && ce.getDetails() != null)
				ps.println(ce.getDetails());
		}
		Iterator it = mActivityReports.values().iterator();
		while (it.hasNext()) {
			ActivityReport report = (ActivityReport) it.next();

			if (report.hasErrors()) {
				ps.println(TraceMessageBW.build("BWENGINE-100048", getName(), report.getActivityDefinition().getName()).getMsgText());				
				ps
						.println(report.getConfigurationReport().formatErrors(
								reportDetails));
			}
			if (report.getGroupReport() != null && report.getGroupReport().hasConfigError(false)) {
				ps.print(report.getGroupReport().getConfigErrors(reportDetails));
			}
		}
		return sw.toString();
	}

	/**
	 * Sets a location on the stored errors themselves before listing them: start errors at the
	 * start name, end and fault errors at the end name, user variable errors at null. It then
	 * appends general, activity and transition errors through collectConfigErrors.
	 */
	public ConfigError[] getConfigErrorsRecursive() {
		ArrayList list = new ArrayList();
		if (mStartSchemaErrors != null) {
			for (int i = 0; i < mStartSchemaErrors.size(); i++) {
				ConfigError error = (ConfigError) mStartSchemaErrors.get(i);
				error.setLocation(mModel.getStartActivityName());
				list.add(error);
			}
		}

		if (mEndSchemaErrors != null) {
			for (int i = 0; i < mEndSchemaErrors.size(); i++) {
				ConfigError error = (ConfigError) mEndSchemaErrors.get(i);
				error.setLocation(mModel.getEndActivityName());
				list.add(error);
			}

		}
		for (int i = 0; i < mFaultSchemaErrors.size(); i++) {
			ConfigError ce = (ConfigError) mFaultSchemaErrors.get(i);
			ce.setLocation(mModel.getEndActivityName());
			list.add(ce);
		}
		for (int i = 0; i < mUserProcessVariableSchemaErrors.size(); i++) {
			ConfigError ce = (ConfigError) mUserProcessVariableSchemaErrors.get(i);
			ce.setLocation(null);
			list.add(ce);
		}
        collectConfigErrors(this, list);
		return (ConfigError[]) list.toArray(new ConfigError[0]);
	}

	/**
	 * Appends general errors, then each activity report's errors, then the errors of each
	 * transition the model defines; a transition that was never analyzed has no report and is
	 * skipped.
	 */
	static void collectConfigErrors(ProcessReport pr, List list) {
		ConfigError e[] = pr.getGeneralErrors();
		for (int i = 0; i < e.length; i++) {
			list.add(e[i]);
		}
		Iterator it = pr.mActivityReports.values().iterator();
		while (it.hasNext()) {
			ActivityReport report = (ActivityReport) it.next();
			report.getConfigErrors(list);
		}
		TransitionDefinition[] tds = pr.getGroupDefinition().getTransitions();
		for (int i = 0; i < tds.length; i++) {
			TransitionDefinition td = tds[i];
			TransitionReport tr = pr.getTransition(td.getFromActivity(), td
					.getToActivity());
			if (tr != null)
				tr.getConfigErrors(list);
		}
	}

	/**
	 * A name matching the top-level starter gets the starter's partner info. Otherwise the name is
	 * resolved with getActivity in this report, then in each parent in turn. A null or unknown
	 * name throws an Exception naming it.
	 */
	public Object getPartnerInfo(String partnerName) throws Exception {
		if (partnerName != null) 
		{
			ProcessReport topLevel = getTopLevelReport();
		
			ProcessStarterReport starter = topLevel.getStarter();
			if (starter != null) {
				if (partnerName.equals(starter.getProcessStarterDefinition().getName())) {
					return starter.getEventSource().getPartnerInfo();
				}
			}
			ActivityReport ar = null;
			ProcessReport current = this;
			while (current != null) {
				ar = current.getActivity(partnerName);
				if (ar != null) {
					break;
				}
				current = current.getParentReport();
			}
			
			if (ar != null)
				return ar.getActivity().getPartnerInfo();
		}
		throw new Exception("partner name [" + partnerName + "] not found");
	}

	/**
	 * getDescription always reports the top-level model's description, while getCurrentDescription
	 * reports this scope's own.
	 */
	public String getDescription() {
		return getTopLevelReport().mDescription;
	}

	public String getCurrentDescription() {
		return mDescription;
	}

	public String getName() {
		return getTopLevelReport().mModel.getName();
	}

	public String getNamespace() {
		return getTopLevelReport().mModel.getTargetNamespace();
	}

	public ProcessReport getTopLevelReport() {
		ProcessReport topLevel = this;
		while (topLevel.getParentReport() != null) {
			topLevel = topLevel.getParentReport();
		}
		return topLevel;
	}

	public ArrayList getAllEventSources() {
		return getAllEventSources(null);
	}

	/**
	 * A null groupName matches everything. The starter is checked first, then each activity in
	 * analysis order. Group activities contribute their contents recursively and are not tested
	 * themselves. For the others only the first matching type decides: SignalInActivity via its
	 * event source's reply group, then Groupable, then StartActivity.
	 */
	public ArrayList getAllEventSources(String groupName) {
		String allAct[] = this.getActivities();
		ArrayList matches = new ArrayList();
		if (this.getStarter() != null) {
			if ((groupName == null) || groupName.equals(this.getStarter().getEventSource().getReplyGroup())) {
				String name = this.getStarter().getProcessStarterDefinition().getName();
				matches.add(name);
			}
		}
		for (int ii=0; ii < allAct.length; ii++) {
			ActivityReport ar = this.getActivity(allAct[ii]);
			if (ar.getGroupReport() != null) {					
				ArrayList groupMatches = ar.getGroupReport().getAllEventSources(groupName);
				matches.addAll(groupMatches);
				continue;
			}
			if (this.getActivity(allAct[ii]).getActivity() instanceof SignalInActivity) {
				if ((groupName == null) || groupName.equals(((SignalInActivity)this.getActivity(allAct[ii]).getActivity()).getEventSource().getReplyGroup())) {
					matches.add(allAct[ii]);
				}
				continue;
			} else if (this.getActivity(allAct[ii]).getActivity() instanceof Groupable) {					
				if ((groupName == null) || groupName.equals(((Groupable)this.getActivity(allAct[ii]).getActivity()).getReplyGroup())) {
					matches.add(allAct[ii]);
				}
				continue;
			} else if (this.getActivity(allAct[ii]).getActivity() instanceof StartActivity) {
				if ((groupName == null) || groupName.equals(((StartActivity)this.getActivity(allAct[ii]).getActivity()).getReplyGroup())) {
					matches.add(allAct[ii]);
				}
				continue;
			}
		}
		return matches;
	}	

	/**
	 * Analyzes one activity when a state reaches it, then follows its outbound transitions.
	 * Revisiting an activity on the current path marks it as not always reached. Without cycles,
	 * an activity with incoming A and B is skipped when A arrives and analyzed once, with the
	 * merged state, when B arrives. A call whose recorded state does not change returns early,
	 * which ends loops in a cyclic graph.
	 */
	private void analyze(VariableDefinitionList previousState,
			ActivityDefinition activity, boolean isAlwaysReached,
			String fromName, HashSet activityPath) {
		ProcessReportInputInfo ii = (ProcessReportInputInfo) mInputInfos
				.get(activity.getName());
		if (ii == null) {
			ii = new ProcessReportInputInfo(mModel.getTransitionsTo(activity
					.getName()));
			mInputInfos.put(activity.getName(), ii);
		}

		if (activityPath.contains(activity.getName()))
			isAlwaysReached = false;

		VariableDefinitionList inputState;
		// An activity without incoming transitions takes the given state unchanged, after
		// recording it.
		if (ii.isOrphan()) {
			ii.recordOrhpanState(previousState);
			inputState = previousState;
		} else {
			boolean stateUpdated = ii.recordIncomingTransition(fromName,
					previousState, isAlwaysReached, activityPath);
			if (stateUpdated) {
				if (!mTransitionCycleAllowed
						&& !ii.hasRecordedAllIncomingTransitions())
					return;
			} else {
				return;
			}
			// Combines the states recorded from all incoming transitions, using the scope's
			// variable list for the types.
			inputState = ii.mergeTypes(mProcessVariables);
		}
		try {

			if (isGroupActivity(activity)) {
				analyzeGroup(inputState, (GroupDefinition) activity);
			} else {
				analyzeActivity(inputState, activity);
			}
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage());
		}
		// The path passed on comes from the input info and now includes this activity, so a
		// transition leading back to any activity on it is seen as a loop.
		HashSet newActivityPath = ii.getActivityPath();
		newActivityPath.add(activity.getName());
		analyzeOutbound(activity.getName(), ii.isAlwaysOutbound(),
				newActivityPath);
	}

	/**
	 * Declares a group's variables and builds or refreshes its nested report. On the first visit
	 * the group's output, error, correlation, group, loop index, accumulated output and iteration
	 * element variables are validated and declared, and a child report is built. On a later visit
	 * the existing child is re-run with the new state. The variables leaving the group are then
	 * assembled. Returns the report found before analysis, which is null on the first visit.
	 */
	private ActivityReport analyzeGroup(VariableDefinitionList inputState,
			GroupDefinition loopActivity) throws Exception {
		ConfigurationReport groupReport = new ConfigurationReport();

		String loopOutputVar = null;
		String activityOutputName = null;
		boolean accumulateOutput = false;
		String loopIndexSlot = null;
		boolean loopIndexSet = false;

		XiNode loopProps = loopActivity.getProperties();

		SmParticleTerm groupInput = null;
		SmParticleTerm groupOutput = null; //output variable
		SmParticleTerm groupErrorOutput = null;
		VariableDefinition activityOutput = null; //outgoing output variable
		
		String iterationElementSlot = null;

		ActivityReport loopReport = getActivity(loopActivity.getName());
		DataModel dm;

		ProcessReport groupProcessReport;
		
		if (loopReport == null) {
				ActivityData ad = ActivityReportGenerator.computeActivityData(
						mRepoAgent, loopActivity, this, mURIPrefix);
				
				groupInput = ad.input;
				
				groupOutput = ad.output;
				groupErrorOutput = ad.errorOutput;
				
				// For a group Loop1 without an output slot name, the output variable is
				// mangleName("Loop1").
				String outslot = mangleName(loopActivity.getOutputSlotName() != null
						&& loopActivity.getOutputSlotName().length() != 0 ? loopActivity.getOutputSlotName()
						: loopActivity.getName());
				String outErrorSlot = loopActivity.getErrorOutputSlotName();
				if (ad.output != null) {
					activityOutput = new VariableDefinition(outslot, XTypeFactory.createDocument(XTypeFactory.create(ad.output)));
					// A name clash is reported at level 2 with the slot name, and the existing
					// declaration is kept.
					if (mProcessVariables.hasVariable(activityOutput.getName())) {
					    groupReport.addError(ConfigErrorsHelperBW.createConfigError(2, TraceMessageBW.build("BWENGINE-100062", outslot), null));						
					} else {
						mProcessVariables.add(activityOutput);
					}
				}				
				if (ad.errorOutput != null) {
					VariableDefinition error = new VariableDefinition(outErrorSlot, XTypeFactory.createDocument(XTypeFactory.createOptional(ad.errorOutput)));
					
					if (mProcessVariables.hasVariable(error.getName())) {
					    groupReport.addError(ConfigErrorsHelperBW.createConfigError(2, TraceMessageBW.build("BWENGINE-100062", outErrorSlot), null));
						
					} else {
						mProcessVariables.add(error);
					}
				}
				
				if (ad.configReport != null) {
					int errorCount = ad.configReport.getErrorCount();
					for (int i=0; i < errorCount; i++) {
						groupReport.addError(ad.configReport.getError(i));
					}
				}
				dm = ad.dataModel;

				boolean serializable = false;

				// Nested serializable scopes are rejected, at any depth, through isSerializable
				// and isParentSerializable.
				if(loopProps !=null && XiChild.getBoolean(loopProps,ProcessModelSchema.SERIALIZABLE_SCOPE,false)) {
					if (this.isSerializable() || this.isParentSerializable()) {
						groupReport
								.addError(new ConfigError(
										2,
										"nested serializable groups not allowed",
										null));

					} else
						serializable = true;
				}

				ArrayList correlations = null;
				if (loopActivity.hasCorrelations()) {
				    correlations = new ArrayList();

				    XiNode correlationNode = loopActivity.getCorrelations(); 
				    if (correlationNode != null) {
				        for (XiNode row = XiChild.getChild(correlationNode, ROW); row != null; row = XiChild.getChildAfter(correlationNode, row, ROW)) {
				            String correlationId = XiChild.getString(row, CORRELATION_NAME);
				            String varName = ScoreUtilities.makeVariableName(correlationId);
				            
				            correlations.add(correlationId);
				            if (!mProcessVariables.hasVariable(varName)) {
				                mProcessVariables.add(new VariableDefinition(varName, XTypeFactory.createDocument(XTypeFactory.create(Engine.CORRELATION_TYPE))));
				            } else {
				                groupReport.addError(ConfigErrorsHelperBW.createConfigError(2, TraceMessageBW.build("BWENGINE-100062", varName), null)); 
				            }
				        }
				    }
				}
				String groupType = GroupReportGenerator.computeGroupType(
						loopProps, dm);

                SmParticleTerm[] processVarType;
                Map processVarMap;
                                
                if (!loopActivity.hasProcessVariables()) {
				    processVarType = null;
                    processVarMap = null;
				} else {
				    // The anonymous handler belongs to this report, so schema errors of a group's
				    // variables are listed on the enclosing report, not on the group's own report.
				    TypeReferenceUtils.TypeReferenceErrorHandler errorHandler = new TypeReferenceUtils.TypeReferenceErrorHandler() {
				        public void error(String errorMsg) {
				            mUserProcessVariableSchemaErrors.add(ConfigErrorsHelperBW.createConfigError(2, TraceMessageBW.build("BWENGINE-100063"), errorMsg));
				        }
				    };
				    processVarType = loopActivity.getProcessVariableTerms(mRepoAgent,
				            getNamespaceMapper(), getProcessScopeProvider(), getProcessScopeWsNsProvider(), errorHandler);
                    processVarMap = loopActivity.getProcessVariableMap(mRepoAgent,
                            getNamespaceMapper(), getProcessScopeProvider(), getProcessScopeWsNsProvider(), null);					
				}
				
                if (processVarMap != null) {
                    Iterator it = processVarMap.keySet().iterator();
                    while (it.hasNext()) {
                        String varName = (String)it.next();
                        SmParticleTerm term = (SmParticleTerm) processVarMap.get(varName);
                        if (!mProcessVariables.hasVariable(varName)) {
                            try {
                                if (term != null) {
                                    VariableDefinition var = new VariableDefinition(varName, XTypeFactory.createDocument(XTypeFactory.create(term)));
                                    mProcessVariables.add(var);
                                }
                            } catch (Exception e) {
                                throw new RuntimeException("Error: " + e);
                            }
                        } else {
                            groupReport.addError(ConfigErrorsHelperBW.createConfigError(2, TraceMessageBW.build("BWENGINE-100062", varName), null));                            
                        }     
                    }
                }				    
				
				// Only these four group types declare an index variable. An empty slot is an error
				// only at ERROR_CHECK_ALL and never for while. Invalid or taken names are
				// reported. A valid free name is declared as a double and sets loopIndexSet.
				if (groupType.equals("inputLoop") || groupType.equals("repeat") || groupType.equals("errorLoop") || groupType.equals("while")) {
					loopIndexSlot = XiChild.getString(
							loopProps, ProcessModelSchema.GROUP_INDEX_SLOT);
					if (loopIndexSlot == null || loopIndexSlot.length() == 0) {
					    if (mErrorCheckingLevel == ERROR_CHECK_ALL && !groupType.equals("while"))
					    	groupReport.addError(ConfigErrorsHelperBW.createConfigError(2, TraceMessageBW.build("BWENGINE-100057", " "), null));
					}
					else if (!XMLStringUtilities.isNCName(loopIndexSlot)) {
					    groupReport.addError(ConfigErrorsHelperBW.createConfigError(2, TraceMessageBW.build("BWENGINE-100057", loopIndexSlot), null));
					} else if (mProcessVariables.hasVariable(loopIndexSlot)) {
					    groupReport.addError(ConfigErrorsHelperBW.createConfigError(2, TraceMessageBW.build("BWENGINE-100056", loopIndexSlot), null));
					} else {
						mProcessVariables.add(new VariableDefinition(
								loopIndexSlot, SimpleXTypes.DOUBLE));
						loopIndexSet = true;
					}
					
					
					loopOutputVar = XiChild.getString(
                            loopProps, ProcessModelSchema.GROUP_OUT_SLOT);
					activityOutputName = XiChild.getString(loopProps, ProcessModelSchema.GROUP_ACTIVITY_OUTPUT_NAME);						
                    // Accumulation needs an output variable name that is a valid NCName and not
                    // yet declared; otherwise it stays off and an error is recorded.
                    if (XiChild.getBoolean(loopProps, ProcessModelSchema.GROUP_ACCUMULATE_OUTPUT, false)) {						
                        if (loopOutputVar == null || !XMLStringUtilities.isNCName(loopOutputVar)) {
                            groupReport.addError(ConfigErrorsHelperBW.createConfigError(2, TraceMessageBW.build("BWENGINE-100059", loopOutputVar), null));
                        } else if (mProcessVariables.hasVariable(loopOutputVar)) {
                            groupReport.addError(ConfigErrorsHelperBW.createConfigError(2, TraceMessageBW.build("BWENGINE-100058", loopOutputVar), null));
                        } else {
                            accumulateOutput = true;
                        }
                    }
				}
				if (loopProps != null) {
					iterationElementSlot = XiChild.getString(loopProps, 
							ProcessModelSchema.GROUP_ITERATION_ELEMENT_SLOT);
				}				
				// The iteration element's type is taken from the loop-over XPath: the expression
				// is evaluated against the current variables, and its first child component
				// becomes the variable's type. A parse error, or a type without a child term, adds
				// neither a variable nor an error here.
				if (iterationElementSlot != null && iterationElementSlot.length() > 0) {
					String loopOverXPath = XiChild.getString(loopProps, ProcessModelSchema.GROUP_OVER);
					if (loopOverXPath != null && loopOverXPath.length() > 0) {
						ExprContext ec = new ExprContext(getProcessVariables(), mRepoAgent.getFunctionResolver()).createWithNamespaceMapper(getNamespaceMapper());
						Parser p = new Parser(Lexer.lex(loopOverXPath));
						if (p.getErrorMessageList().size() <= 0) {
							XPathTypeReport xpt = p.getExpression().evalType(ec);
							XType childType = xpt.xtype.getFirstChildComponent();
							if (childType != null) {
								SmParticleTerm iterationElementTerm = childType.getParticleTerm(); 
								if (iterationElementTerm != null) {
									if (!XMLStringUtilities.isNCName(iterationElementSlot)) {
										groupReport.addError(ConfigErrorsHelperBW.createConfigError(2, TraceMessageBW.build("BWENGINE-100057", iterationElementSlot), null));
									} else if (mProcessVariables.hasVariable(iterationElementSlot)) {
										groupReport.addError(ConfigErrorsHelperBW.createConfigError(2, TraceMessageBW.build("BWENGINE-100062", iterationElementSlot), null));
									} else {
										mProcessVariables.add(new VariableDefinition(iterationElementSlot, XTypeFactory.createDocument(childType)));								
									}								
								}							
							}
						}
					}
				}

				// The child receives this scope's variable list itself and runs its whole analysis
				// inside the constructor. The group variable map and correlations are assigned to
				// it only after that analysis has run.
				groupProcessReport = new ProcessReport(mProcessVariables,
						inputState, loopActivity, mClassLoader, mRepoAgent,
						mURIPrefix, this, serializable, isPreserveGV());
				groupProcessReport.mUserProcessVariableElements = processVarType;
                groupProcessReport.mUserProcessVariableMap = processVarMap;
                groupProcessReport.correlations = correlations;
		} else {
			dm = loopReport.getActivity();
			groupInput = loopReport.getActivityInputType();
			groupOutput = loopReport.getActivityOutputType();
			groupErrorOutput = loopReport.getActivityErrorOutputType();
			String outslot = mangleName(loopActivity.getOutputSlotName() != null
					&& loopActivity.getOutputSlotName().length() != 0 ? loopActivity.getOutputSlotName()
					: loopActivity.getName());
			if (groupOutput != null) {
				activityOutput = new VariableDefinition(outslot, XTypeFactory.createDocument(XTypeFactory.create(groupOutput)));
			}			
			// On a later visit the flags come from whether the slots are non-empty; no name
			// validation is repeated.
			loopIndexSlot = XiChild.getString(loopProps, ProcessModelSchema.GROUP_INDEX_SLOT, "");
			if (loopIndexSlot.length() > 0)
				loopIndexSet = true;
			loopOutputVar = XiChild.getString(loopProps, ProcessModelSchema.GROUP_OUT_SLOT, "");
			if (loopOutputVar.length() > 0)
				accumulateOutput = true;
			iterationElementSlot = XiChild.getString(loopProps, ProcessModelSchema.GROUP_ITERATION_ELEMENT_SLOT);			
			activityOutputName = XiChild.getString(loopProps, ProcessModelSchema.GROUP_ACTIVITY_OUTPUT_NAME);
			groupProcessReport = loopReport.getGroupReport();
			groupProcessReport.update(mProcessVariables, inputState);
			
		}
		
		// The variables leaving the group start from what reaches the group's end pseudo-activity.
		// The clone lets the set calls below change the outgoing state without touching the inner
		// end report.
		VariableDefinitionList loopOutputState = groupProcessReport
				.getActivity(groupProcessReport.getEndActivityName())
				.getProcessInputVariables();

		loopOutputState = (VariableDefinitionList)loopOutputState.clone();
		VariableDefinition accumulateVariable = null;
		if (accumulateOutput) {						
			// activityOutputName names the inner activity whose output is collected. An unknown
			// name and an activity without output are reported with different message keys, and no
			// accumulated variable is created in either case.
			ActivityReport ar = groupProcessReport.getActivity(activityOutputName);
			SmParticleTerm outEl;
			
			if (ar != null) 
			{
				outEl = ar.getActivityOutputType();										
				if (outEl == null) {
					groupReport.addError(ConfigErrorsHelperBW.createConfigError(2, TraceMessageBW.build("BWENGINE-100060", activityOutputName), null));
				} 
			} else {
				groupReport.addError(ConfigErrorsHelperBW.createConfigError(2, TraceMessageBW.build("BWENGINE-100061", activityOutputName), null)); 
				outEl = null;
			} 
			if (outEl != null) {
				SmElement arrayEl = createArraySchema(outEl);
				accumulateVariable = new VariableDefinition(loopOutputVar,
						XTypeFactory
								.createDocument(XTypeFactory
										.create(arrayEl)));
			}
			
		}	
		// The parent's own correlations also trigger this block; the child is rebuilt only when at
		// least one new variable was collected.
		if ((accumulateOutput || loopIndexSet) || groupProcessReport.mUserProcessVariableMap != null || this.correlations != null || groupProcessReport.correlations != null) {
			ArrayList newVariables = new ArrayList();
			if (accumulateVariable != null) {
				loopOutputState.set(accumulateVariable);
				if (!mProcessVariables.hasVariable(accumulateVariable.getName())) {
					mProcessVariables.add(accumulateVariable);
				}
				newVariables.add(accumulateVariable);
			}
			if (loopIndexSet) {
				VariableDefinition indexVar = new VariableDefinition(XiChild.getString(loopProps, ProcessModelSchema.GROUP_INDEX_SLOT), SimpleXTypes.DOUBLE);
				loopOutputState.set(indexVar);
				newVariables.add(indexVar);
			}	
			if (iterationElementSlot != null && iterationElementSlot.length() > 0) {
				VariableDefinition valueVar = mProcessVariables.getVariable(iterationElementSlot);
				if (valueVar != null) {
					loopOutputState.set(valueVar);
					newVariables.add(valueVar);
				}				
			}
			
            if (groupProcessReport.mUserProcessVariableMap != null) {
                Iterator it = groupProcessReport.mUserProcessVariableMap
                        .keySet().iterator();
                while (it.hasNext()) {
                    String varName = (String) it.next();
                    VariableDefinition valueVar = mProcessVariables.getVariable(varName);
                    if (valueVar != null) 
                        newVariables.add(valueVar);                    
                }
            }
            if (groupProcessReport.correlations != null) {
                Iterator it = groupProcessReport.correlations.iterator();
                while (it.hasNext()) {
                    String correlationId = (String)it.next();
                    String varName = ScoreUtilities.makeVariableName(correlationId);
                    VariableDefinition valueVar = mProcessVariables.getVariable(varName);
                    if (valueVar != null) 
                        newVariables.add(valueVar);                    
                }
            }

			VariableDefinition[] newVariablesArray = (VariableDefinition[])newVariables.toArray(new VariableDefinition[0]);
			if (newVariablesArray.length > 0) 
				groupProcessReport = new ProcessReport(this, newVariablesArray, groupProcessReport);
		}
		if (activityOutput != null) {
			loopOutputState.set(activityOutput);
		}

		// The group's activity report records the incoming state and the outgoing state as locked
		// copies.
		ActivityReport newLoopReport = new ActivityReport(loopActivity, mPath,
				ActivityReport.TYPE_GROUP, dm, groupInput, groupOutput, groupErrorOutput,
				groupProcessReport, groupReport, this, mRepoAgent, mErrorCheckingLevel);
		newLoopReport.setProcessInputVars(inputState.createLockedCopy());
		newLoopReport.setProcessOutputVars(loopOutputState.createLockedCopy());
		// First visit registers the report. A later visit replaces the map entry only, so the
		// activity keeps its position in mOrderedActivities.
		if (loopReport == null) {
			addActivityReport(newLoopReport);
		} else
			mActivityReports.put(loopActivity.getName(), newLoopReport);
		return loopReport;
	}

	/**
	 * Wraps wraps in an AccumulatedOutput element whose type allows it from zero to
	 * Integer.MAX_VALUE times; a loop accumulating Log outputs gets AccumulatedOutput with any
	 * number of Log children.
	 */
	public static SmElement createArraySchema(SmParticleTerm wraps) {
		MutableSchema ms = SmFactory.newInstance()
				.createMutableSchema();
		MutableType mt = MutableSupport.createType(ms,
				"AccumulatedOutput");

		MutableSupport.addParticleTerm(mt, wraps, 0, Integer.MAX_VALUE);
		return MutableSupport.createElement(ms, "AccumulatedOutput",
				mt);
	}

	/**
	 * Holder filled by ActivityReportGenerator.computeActivityData; any field may be null when the
	 * activity has no such type.
	 */
	static class ActivityData {
		DataModel dataModel;
		SmParticleTerm input;
		SmParticleTerm output;
		SmParticleTerm errorOutput;
		SmParticleTerm processVariable;
		ConfigurationReport configReport;
	}

	/**
	 * Computes what an activity adds to the state. On the first visit: apply input coercions,
	 * declare the output variable, record any activity-defined process variable and declare the
	 * error output slot. On a later visit the output variable is replaced in a copy of the new
	 * incoming state. The end pseudo-activity never adds variables.
	 */
	private ActivityReport analyzeActivity(VariableDefinitionList variables,
			ActivityDefinition activity) {
		ActivityReport report = getActivity(activity.getName());
		String outslot = mangleName(activity.getOutputSlotName() != null
				&& activity.getOutputSlotName().length() != 0 ? activity
				.getOutputSlotName() : activity.getName());
		boolean isEnd = activity == mEndPseudoActivity;
		if (report == null) {
				ActivityData ad = ActivityReportGenerator.computeActivityData(
						mRepoAgent, activity, this, mURIPrefix);
				String outErrorSlot = activity.getErrorOutputSlotName();

				VariableDefinitionList newvars = (VariableDefinitionList) variables
						.clone();

				// Input coercions rewrite the types of existing variables; the coerced list
				// becomes the output state, while the report's input state keeps the uncoerced
				// variables.
				if ((activity.getInputCoercions() != null) && (activity.getInputCoercions().getCount() > 0)) {
					ExprContext ec = new ExprContext(newvars, mRepoAgent.getFunctionResolver()).createWithNamespaceMapper(getNamespaceMapper());
					ec = ec.createWithInputAndOutputSchemaProvider(getProcessScopeProvider());
					newvars = (VariableDefinitionList)activity.getInputCoercions().applyTo(ec).getVariables().clone();
				}

				
				ConfigError configError = null;
				if (!isEnd && ad.output != null) {
					// Chooses the runtime or design-time type factory according to the repo, only
					// for this output variable.
					XTypeFactoryIntf factory = XTypeFactory.getFactory(mRepoAgent.isRuntime());
					VariableDefinition output = new VariableDefinition(outslot, factory.createDocument(factory.create(ad.output)));					
					// A duplicate output name is silently ignored for score processes; otherwise
					// it becomes a level 2 error merged into the activity's configuration report.
					if (mProcessVariables.hasVariable(output.getName())) {
						if (isScore()) {
							// a duplicate output variable is not reported for score processes
						} else {
							configError = ConfigErrorsHelperBW.createConfigError(2, TraceMessageBW.build("BWENGINE-100062", outslot), null);
						}
					} else {
						newvars.add(output);
						mProcessVariables.add(output);
					}
				}
				// Activity-defined process variables are not put into the outgoing state here;
				// they are collected in the shared list and inserted into every list by update at
				// the end of runit.
				if (!isEnd && ad.processVariable != null) {
					String slotName = getPVName(outslot, isScore());
					VariableDefinition pv = new VariableDefinition(
							slotName, 
							XTypeFactory.createDocument(
									XTypeFactory.create(
											ad.processVariable)));
					if (mProcessVariables.hasVariable(pv.getName())) {
						if (isScore()) {
							if (!mActivityDefinedProcessVariableTypes.containsKey(slotName)) {
							    // activity output variable name and process variable name are conflicting
							}
						} else {
							configError = ConfigErrorsHelperBW.createConfigError(2, TraceMessageBW.build("BWENGINE-100062", slotName), null);
						}
					} else {												
						mActivityDefinedProcessVariables.add(pv);
						mActivityDefinedProcessVariableTypes.put(slotName, ad.processVariable);
					}
				}
				// The error output slot goes into the scope list only, not into newvars; error
				// transitions add it to their own state in analyzeOutboundTransition.
				if (!isEnd && ad.errorOutput != null) {
					VariableDefinition error = new VariableDefinition(outErrorSlot, XTypeFactory.createDocument(XTypeFactory.createOptional(ad.errorOutput)));					
					mProcessVariables.add(error);
				}

				int type = activity == mEndPseudoActivity ? ActivityReport.TYPE_END
						: activity == mStartPseudoActivity ? ActivityReport.TYPE_START
								: ActivityReport.TYPE_ACTIVITY;

				ConfigurationReport cr = new ConfigurationReport ();
					
				// When the activity already has a configuration report, the duplicate-name error
				// is appended to it; otherwise a new report holds just that error.
				if (configError != null) {
					if (ad.configReport != null) {
						ad.configReport.addError(configError);
						cr = ad.configReport;
					} else {
						cr = new ConfigurationReport ();
						cr.addError(configError);
					}
				} else {
					cr = ad.configReport;
				}
				
				
				report = new ActivityReport(activity, mPath, type, ad.dataModel, ad.input,
						ad.output, ad.errorOutput, null, cr, this, mRepoAgent, mErrorCheckingLevel);
				report.setProcessInputVars(variables.createLockedCopy());
				report.setProcessOutputVars(newvars);
				addActivityReport(report);
		} else {
			VariableDefinitionList newvars = (VariableDefinitionList) variables
					.clone();
			if (!isEnd && report.getActivityOutputType() != null) {
				VariableDefinition output = new VariableDefinition(outslot,
						XTypeFactory.createDocument(XTypeFactory.create(report
								.getActivityOutputType())));
				// set replaces a variable of the same name already present in the incoming state,
				// so a repeated visit does not fail on a duplicate.
				newvars.set(output);
			}

			report.setProcessInputVars(variables.createLockedCopy());
			report.setProcessOutputVars(newvars);			
		}
		return report;
	}

	/**
	 * The process variable of output slot Log is named _pv_Log.
	 */
	public static String getPVName(String outSlotName) {
		return "_pv_" + outSlotName;
	}
	
	/**
	 * In score processes the process variable keeps the slot name; otherwise it gets the _pv_
	 * prefix, as in the single-argument form.
	 */
	public static String getPVName(String outSlotName, boolean score) {
	    if (score) {
	        return outSlotName;
	    }
		return "_pv_" + outSlotName; 
	}
	
	/**
	 * Names from the shared list, in the order activities declared them across this report and
	 * every nested one analyzed so far.
	 */
	public ArrayList getActivityDefinedProcessVariableNames() {
		ArrayList result = new ArrayList();
		if (mActivityDefinedProcessVariables != null && mActivityDefinedProcessVariables.size() > 0) {
			for (int i = 0; i < mActivityDefinedProcessVariables.size(); i++) {
				result.add(((VariableDefinition)mActivityDefinedProcessVariables.get(i)).getName());
			}
		}
		return result;
	}
	
	/**
	 * The transitions are copied before sorting, so the model's own array keeps its order. If any
	 * outgoing transition is ##ERROR, none of the targets counts as always reached. The empty map
	 * is stored under the original name before a null name is changed to an empty string.
	 */
	private void analyzeOutbound(String fromActivityName,
			boolean isAlwaysReached, HashSet activityPath) {
		HashMap treports = new HashMap();
		mOutboundTransitions.put(fromActivityName, treports);
		if (fromActivityName == null)
			fromActivityName = "";
		ActivityReport fromActivity = getActivity(fromActivityName);
		TransitionDefinition[] outgoing = mModel
				.getTransitionsFrom(fromActivityName);
		outgoing = (TransitionDefinition[]) outgoing.clone();
		ProcessReportTransitionSupport.sortTransitions(outgoing);
		if (isAlwaysReached) {
			for (int i = 0; i < outgoing.length; i++) {
				if ("##ERROR".equals(outgoing[i]
						.getExpression())) {
					isAlwaysReached = false;
					break;
				}
			}
		}
		for (int i = 0; i < outgoing.length; i++) {
			TransitionDefinition td = outgoing[i];
			analyzeOutboundTransition(td, fromActivity, isAlwaysReached,
					treports, activityPath);
		}
	}

	/**
	 * Builds the report for one transition and analyzes its target with the state it carries. A
	 * target that is neither a model activity nor the end pseudo-activity is recorded as a general
	 * error, and a report with empty lists is returned without being stored or analyzed further.
	 */
	private TransitionReport analyzeOutboundTransition(
			TransitionDefinition trans, ActivityReport fromActivity,
			boolean isAlwaysReached, HashMap treports, HashSet activityPath) {

		String toName = trans.getToActivity();

		ActivityDefinition def = mModel.getActivity(toName);
		if (def == null) {
			if (toName.equals(mModel.getEndActivityName())) {
				def = mEndPseudoActivity;
			}
			if (def == null) {
			    String msg = "Dest. Activity not found, trans from " +fromActivity.getName() + " to " +  toName + " inside " + mModel.getName();
			    addGeneralError(msg);
				return new TransitionReport(trans,
						new VariableDefinitionList(),
						new VariableDefinitionList());
			}
		}

		VariableDefinitionList transitionIn;
		VariableDefinitionList transitionOut;

		// An error transition starts from the source's input state, since the failed activity's
		// output never exists, and adds _error and the source's error output slot. For a group
		// source the group's output state is used instead, plus every error slot declared inside
		// it.
		if (trans.getExpression() != null
				&& trans.getExpression().equals("##ERROR")) {
			VariableDefinitionList errorState = (VariableDefinitionList)fromActivity.getProcessInputVariables().clone();

			if (!errorState.hasVariable("_error")) {
				errorState.add(new VariableDefinition("_error",
						XTypeFactory
								.createDocument(XTypeFactory
										.create(Engine.ERROR_TYPE))));
			}
            ActivityDefinition fromDef = fromActivity.getActivityDefinition(); 
            String outErrorSlot = fromDef.getErrorOutputSlotName();

			if (fromActivity.getType() == ActivityReport.TYPE_GROUP) {
				errorState = (VariableDefinitionList) fromActivity
						.getProcessOutputVariables().clone();
				if (!errorState.hasVariable("_error")) {
					errorState.add(new VariableDefinition("_error",
							XTypeFactory
									.createDocument(XTypeFactory
											.create(Engine.ERROR_TYPE))));
				}
				addActivityErrorOutputs(fromActivity.getGroupReport(),
						errorState);

			}
			if (fromActivity.getActivityErrorOutputType() != null
					&& !errorState.hasVariable(outErrorSlot)) {
				errorState.add(new VariableDefinition(
						outErrorSlot,
						XTypeFactory
								.createDocument(XTypeFactory
										.create(fromActivity
												.getActivityErrorOutputType()))));
			}
			transitionIn = errorState;
			transitionOut = errorState;
		} else {
			VariableDefinitionList outputState = fromActivity
					.getProcessOutputVariables();
			transitionIn = outputState;
			transitionOut = outputState;
		}

		// The target counts as always reached only when this transition has no condition and the
		// source was always reached.
		boolean newIsAlwaysReached = (trans.getExpression() == null && isAlwaysReached);
		TransitionReport tr = new TransitionReport(trans, transitionIn,
				transitionOut);
		treports.put(trans.getToActivity(), tr);

		analyze(transitionOut, def, newIsAlwaysReached, fromActivity.getName(),
				activityPath);
		return tr;
	}

	/**
	 * Adds a general error message to the list
	 */
	private void addGeneralError(String msg) {
		m_generalErrors.add(new ConfigError(2, msg, null));
	}
		
	/**
	* Obtain the general error messages (not tied to more specific context within this object)
	* This does not obtain any error messages in the context of activity reports 
	*
	* @return the report errors or an empty array if there are none
 	*/
	public ConfigError[] getGeneralErrors() {
		return (ConfigError[])m_generalErrors.toArray(new ConfigError[m_generalErrors.size()]);
	}

	/**
	 * Walks groups depth-first and adds each inner activity's error output slot once; a name
	 * already present in accumulation keeps its existing type.
	 */
	private void addActivityErrorOutputs(ProcessReport groupReport,
			VariableDefinitionList accumulation) {
		Iterator it = groupReport.mActivityReports.values().iterator();
		while (it.hasNext()) {
			ActivityReport ar = (ActivityReport) it.next();
			if (ar.getType() == ActivityReport.TYPE_GROUP) {
				addActivityErrorOutputs(ar.getGroupReport(), accumulation);
			}
			if (ar.getActivityErrorOutputType() != null
					&& !accumulation.hasVariable(ar.getActivityDefinition().getErrorOutputSlotName())) {
				accumulation.add(new VariableDefinition(
								ar.getActivityDefinition().getErrorOutputSlotName(),
								XTypeFactory.createDocument(XTypeFactory
										.create(ar
												.getActivityErrorOutputType()))));
			}
		}
	}

	/**
	 * Gathers the error terms of activities that declare error output, keyed by expanded name, so
	 * a later term replaces an earlier one with the same name. With all false, activities
	 * reachable from a catch activity are skipped. Nested groups are always gathered with all
	 * true.
	 */
	public void getErrorTerms(HashMap errors, boolean all) {
		Iterator it = mActivityReports.values().iterator();
		while (it.hasNext()) {
			ActivityReport ar = (ActivityReport) it.next();
			if (!all && inErrorHandler(ar))
				continue;
			if (ar.getType() == ActivityReport.TYPE_GROUP)
				ar.getGroupReport().getErrorTerms(errors, true);
			if (ar.getActivityErrorOutputType() != null) {
				SmParticleTerm terms[] = ar.getActivity().getErrorTerms();
				for (int i = 0; i < terms.length; i++) {
					SmParticleTerm term = terms[i];
					errors.put(term.getExpandedName(), term);
				}
			}
		}
	}

	/**
	 * An activity counts as in an error handler when some catch activity in this scope reaches it
	 * through recorded outbound transitions.
	 */
	private boolean inErrorHandler(ActivityReport target) {
		Iterator it = mActivityReports.values().iterator();
		while (it.hasNext()) {
			ActivityReport ar = (ActivityReport) it.next();
			if (ar.getActivity() instanceof CatchActivity) {
				if (isConnected(ar.getName(), target.getName(), new HashSet())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Depth-first search over mOutboundTransitions. For Catch to Log to Reply, isConnected(Catch,
	 * Reply) succeeds through Log. visited stops cycles, and a source with no recorded transitions
	 * ends its branch.
	 */
	private boolean isConnected(String from, String to, Set visited) {
		if (visited.contains(from))
			return false;
		visited.add(from);
		Map m = (Map) mOutboundTransitions.get(from);
		if (m == null)
			return false;
		Iterator it = m.keySet().iterator();
		while (it.hasNext()) {
			String next = (String) it.next();
			if (next.equals(to))
				return true;
			if (isConnected(next, to, visited))
				return true;
		}
		return false;
	}

	/**
	 * Only these three class names are analyzed as groups; a definition without a class name is an
	 * ordinary activity.
	 */
	private static boolean isGroupActivity(ActivityDefinition def) {
		String name = def.getClassName();
		if (name == null)
			return false;
		return name.equals("com.tibco.pe.core.LoopGroup")
				|| name.equals("com.tibco.pe.core.TransactionGroup")
				|| name.equals("com.tibco.pe.core.CriticalSectionGroup");
	}

	Class loadClass(String name) throws ClassNotFoundException {
		return mClassLoader.loadClass(name);
	}

	ClassLoader getPluginClassLoader() {
		return mClassLoader;
	}

	/**
	 * Construct an schema element of the form: 
	 * 
	 * 	<element name='ActivityErrors'>
	 *		<complexType>
	 *			<choice>
	 *				<element name='fault1'> ... </element>
	 *				.
	 *				.
	 *				<element name='faultN'> ... </element>
	 *			</choice>
	 *		</complexType>
	 *	</element>
	 * out of the terms which are specified as elements[].
	 */
	public static SmParticleTerm constructChoiceOf(SmParticleTerm[] elements) {
		if (elements == null)
			return null;
		if (elements.length == 0)
			return null;
		if (elements.length == 1)
			return elements[0];
		MutableSchema schema;
		try {
			schema = SmFactory.newInstance().createMutableSchema();
		} catch (Exception e) {
			throw new RuntimeWrapException(e);
		}
		MutableType errorReport = MutableSupport.createType(schema, "choice",
				1);

		for (int i = 0; i < elements.length; i++) {
			if (elements[i] == null)
				continue;
			MutableSupport.addParticleTerm(errorReport, elements[i], 1, 1);
		}
		MutableElement element = MutableSupport.createElement(schema,
				"ActivityErrors", errorReport);
		try {
			schema.lock(new SchemaErrorHandler(ErrorThrower.INSTANCE_EAT_WARNINGS));
			return element;
		} catch (SmException e) {
			System.out.println(e.getMessage());
			if (e.getCulprit() == null)
				throw new RuntimeWrapException(e);
			throw new RuntimeWrapException(e.getCulprit());
		}
	}

	/**
	 * Instantiates the starter class through this report's class loader and gives it a URI made
	 * from the prefix and starter name. Any failure yields null, which runStarter turns into an
	 * UnknownEventSource.
	 */
	private DataModel createDataModel(ProcessStarterDefinition def) {
		try {
			String cname = def.getClassName();
			Class clz = loadClass(cname);
			Object obj = clz.newInstance();
			DataModel dm = (DataModel) obj;
			String dmURI = mURIPrefix + def.getName();
			dm.setURI(XMLNameUtilities.makeValidName(dmURI, true));
			return dm;
		} catch (Throwable e) {
			return null;
		}
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("ProcessReport {\n");

		sb.append("  ");
		getProcessVariables().format(sb);
		sb.append("\n}");
		return sb.toString();
	}

	/**
	 * Each name may be registered once per scope; a second registration throws, so re-analysis has
	 * to replace map entries directly, as analyzeGroup does.
	 */
	private void addActivityReport(ActivityReport report) {
		String name = report.getActivityDefinition().getName();
		if (mActivityReports.containsKey(name)) {
			throw new RuntimeException("Internal Error: Adding duplicate: "
					+ name);
		}
		mActivityReports.put(name, report);
		mOrderedActivities.add(name);
	}

	/**
	 * The ProcessModel report answers from its model; nested reports forward the call through
	 * mParent.
	 */
	public NamespaceImporter getNamespaceMapper() {
		if (mModel instanceof ProcessModel) {
			return  ((ProcessModel)mModel).getNamespaceMapper();
		} else {
			return mParent.getNamespaceMapper();
		}
	}

	/**
	 * Created on first use from the project root URI and the repo's schema provider, then cached
	 * on the ProcessModel report; nested reports use that instance through their parents.
	 */
	public SmNamespaceProvider getProcessScopeProvider() {
		if (mModel instanceof ProcessModel) {
			if (mScopedSmNsProvider==null) {
				mScopedSmNsProvider = this.getTopLevelReport().getProcessModel().makeProcessScopeProvider(this.mRepoAgent.getVFileFactory().getRootDirectory().getFullURI(), this.mRepoAgent.getSmNamespaceProvider());
			}
			return this.mScopedSmNsProvider;
		} else {
			return mParent.getProcessScopeProvider();
		}
	}

    /**
     * The base is the process URI followed by the process name. Namespaces from the repo provider
     * are filtered through the process's WSDL import registry, and the result is cached like the
     * schema provider.
     */
    public WsNamespaceProvider getProcessScopeWsNsProvider() {
        if (mModel instanceof ProcessModel) {
            if (mScopedWsNsProvider == null) {
                String xmlBase = getProcessURI();
                xmlBase = xmlBase + getName();

                String projectBase = this.mRepoAgent.getVFileFactory().getRootDirectory().getFullURI();
                WsLocationSieveFromImportRegistry sieve = new WsLocationSieveFromImportRegistry(projectBase, xmlBase, ((ProcessModel)mModel).getWsdlImportRegistry());
                mScopedWsNsProvider = new WsNamespaceProviderLocationSifted(this.mRepoAgent.getWsNamespaceProvider(), sieve);
            }
            return this.mScopedWsNsProvider;
        } else {
            return mParent.getProcessScopeWsNsProvider();
        }
    }

	/**
	 * Set by computeProjectId on the ProcessModel report; groups read it from their parent.
	 */
	public String getProjectId() {
		if (mModel instanceof ProcessModel) {
			return mProjectId;
		} else {
			return mParent.getProjectId();
		}
	}

	public boolean isScore() {
	    if (mModel instanceof ProcessModel) {
	        return mScore;
	    } else {
	        return mParent.isScore();
	    }
	}	

	public String getProcessURI() {
		if (mModel instanceof ProcessModel) {
			return ((ProcessModel) mModel).getProcessURI();
		} else {
			return mParent.getProcessURI();
		}	
	}	

	/**
	 * When the object provider raises NotAllowedException for the process URI, the trace is
	 * printed and getProjectId is called with a null factory.
	 */
	private void computeProjectId()  {
		if (mModel instanceof ProcessModel) {
			ObjectProvider op  = mRepoAgent.getObjectProvider();
			String uri =  ((ProcessModel) mModel).getProcessURI() ;
			VFileFactory vff = null;
			
			try {
				vff = op.getVFileFactoryForURI(uri);
			} catch (NotAllowedException e) {
				e.printStackTrace();
			}
			
			this.mProjectId = op.getProjectId(vff);
		}
	}

	/**
	 * @return the preserveGV
	 */
	public boolean isPreserveGV() {
		return preserveGV;
	}
	
}
