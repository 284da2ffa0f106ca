/*
 * Builds and runs one activity step of a process definition. `init` creates the activity instance,
 * the input, output and error binding runners, an optional join-condition evaluator and the advice
 * pipelines of the aspect service agent, then calls the activity's own init (group start and end
 * are wired and initialized together). `eval` runs once per job visit: join test, input binding or
 * input variable, listener notification, optional hibernate and resume, then the activity call
 * inline or on a shared thread pool, and finally `handleOutput`. `handleOutput` validates the
 * result and writes it into job variables. Failures go through retry and suspend checks to
 * `handleError`, which builds a report with `formatException`, binds declared faults, runs
 * after-throwing and after advices, and stores `_error`. `setActivity` must come before `init`,
 * and `init` before `eval`; thread pools live in a static map shared by every task.
 */
package com.tibco.pe.core;

import com.tibco.bw.store.RepoAgent;
import com.tibco.pe.model.ActivityDefinition;
import com.tibco.pe.model.ActivityReport;
import com.tibco.pe.model.ProcessReport;
import com.tibco.pe.model.TransitionDefinition;
import com.tibco.pe.plugin.Activity;
import com.tibco.pe.plugin.ActivityContext;
import com.tibco.pe.plugin.ActivityController;
import com.tibco.pe.plugin.ActivityException;
import com.tibco.pe.plugin.ActivityRepeatException;
import com.tibco.pe.plugin.ActivityRuntimeException;
import com.tibco.pe.plugin.ActivityTimedOutException;
import com.tibco.pe.plugin.EngineContext;
import com.tibco.pe.plugin.PluginProperties;
import com.tibco.pe.plugin.ProcessContext;
import com.tibco.pe.plugin.ThreadResource;
import com.tibco.pe.plugin.TraceMessageBW;
import com.tibco.pe.util.ActivityInfo;
import com.tibco.pe.util.ThreadPool;
import com.tibco.sdk.MTrackingInfo;
import com.tibco.share.io.TimeoutException;
import com.tibco.share.util.Trace;
import com.tibco.util.Debug;
import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.data.primitive.values.XsLong;
import com.tibco.xml.datamodel.XiFactory;
import com.tibco.xml.datamodel.XiFactoryFactory;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.datamodel.helpers.XiChild;
import com.tibco.xml.datamodel.helpers.XiSerializer;
import com.tibco.xml.nsutils.NamespaceImporter;
import com.tibco.xml.schema.SmParticleTerm;
import com.tibco.xml.schema.helpers.NoNamespace;
import com.tibco.xml.xdata.InputData;
import com.tibco.xml.xdata.XMLNameUtilities;
import com.tibco.xml.xdata.bind.Binding;
import com.tibco.xml.xdata.bind.BindingElementInfo;
import com.tibco.xml.xdata.bind.BindingRunner;
import com.tibco.xml.xdata.bind.ElementBinding;
import com.tibco.xml.xdata.bind.OutputBindingRunner;
import com.tibco.xml.xdata.bind.RepoResolver;
import com.tibco.xml.xdata.bind.StylesheetContext;
import com.tibco.xml.xdata.bind.TemplateBinding;
import com.tibco.xml.xdata.bind.XPathRunner;
import com.tibco.xml.xdata.xpath.ExprContext;
import com.tibco.xml.xdata.xpath.FunctionResolver;
import com.tibco.xml.xdata.xpath.Variable;
import com.tibco.xml.xdata.xpath.VariableDefinition;
import com.tibco.xml.xdata.xpath.VariableDefinitionList;
import com.tibco.xml.xdata.xpath.VariableList;
import com.tibco.xml.xdata.xpath.type.SimpleXTypes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.xml.transform.URIResolver;

import org.xml.sax.SAXException;

/**
 * TaskImpl contains all the "static" information for a Task in a ProcessDefinition.
 * This class represents the "base" definition of a Task. That is, the activity does not receive
 * a data/context that is specific to the process that it invokes. It is only given data/context
 * for a Job at runtime.
 *
 */
public final class TaskImpl implements Task {
    /**
     * Shared by every TaskImpl and keyed by pool name. `useSeparateThread` adds pools, the static
     * `destroy` empties the map, and `stats` reads it, so tasks that ask for the same pool name
     * get the same `ThreadPool`.
     */
    static Hashtable threadPools = new Hashtable();
    /**
     * Element name used to wrap a single fault when the activity declares more than one error
     * term. This makes the bound data match the choice type built in `init`.
     */
    static ExpandedName activityErrors = ExpandedName.makeName("ActivityErrors");

    /**
     * Task name, set from `init`. It is used for the process report lookup, trace prefixes, error
     * messages and the hibernated activity URI.
     */
    String name;
    ActivityDefinition activityDef = null;
    Activity activity = null;
    ActivityContextImpl context;
    /**
     * For group activities, the task at the other end of the same group; `groupStart` tells
     * whether this task is the start end. `init` of the end task links both activities and runs
     * both inits.
     */
    TaskImpl groupPartner = null;
    boolean groupStart = false;
    /**
     * When this is set before transitions are added, `addTransition` marks every new transition as
     * an or-transition. Transitions added earlier are left as they were.
     */
    boolean pickFirstGroup = false;
    boolean ifThenElseGroup = false;

    /**
     * Stays null until `addPredecessors` is first called; `isMergePoint` only tests whether it has
     * been created.
     */
    HashSet predecessors = null;

    // the workflow this task is part of
    Workflow wf;
    /**
     * Assigned the startup tracer in `init` and replaceable through `setTracer`.
     * `ActivityContextImpl.isTracing` reads its state flag once init is over.
     */
    Trace tracer;

    // these are constants to mark special transitions
    Transition errorTransition = null;
    /**
     * `addTransition` records these from the expressions `##ERROR` and `##OTHERWISE`. If a second
     * transition carries the same expression, it replaces the first.
     */
    Transition otherwiseTransition = null;

    // the list of Transition descriptors
    private ArrayList transitions = null;
    // for speed, this is the number of Transition's - store in case there are nulls in 'transitions'
    private int size = 0;

    /**
     * Built in `init` as "from <activity class> for [<process>/<task>] ". It prefixes every trace
     * record written through the activity context.
     */
    String traceSource = null;

    /** the binding to use to produce input values */
    BindingRunner inputBinds = null;
    /** the binding to use to consume output values */
    OutputBindingRunner outputBinds = null;
    /** the binding to use to consume a possible error */
    OutputBindingRunner errorOutputBinds = null;
    /** the output type we declare */
    SmParticleTerm expectedOutput = null;
    /** the error type we declare */
    SmParticleTerm expectedErrorOutput = null;
    /** the input type we declare */
    SmParticleTerm expectedInput = null;

    // a flag that indicates whether or not this activity wants declared types
    // and if the bindings are valid
    boolean wantsValidation = false;

    // a flag that indicates whether this task represents the end of
    // process/firstgroup/secondgroup etc.
    boolean isEndActivity = false;

    // a flag that indicates whether we are within the init method
    boolean callInitMethod = false;

    /**
     * Set only by `useSeparateThread` while `init` runs the activity's init. `eval` then schedules
     * the call on `separateThreadPool` and returns STAY_HERE instead of calling inline.
     */
    boolean usingSeparateThread = false;

    /**
     * Pool taken from, or newly added to, the static `threadPools` map under the requested name.
     */
    ThreadPool separateThreadPool = null;

    /**
     * Maximum delay passed to `ActivityControl.setPending` each time a separate-thread call is
     * scheduled.
     */
    long separateThreadMaxDelay = 0;

    /**
     * Name of the nearest enclosing transaction group, as "<process>/<group>". `init` computes it
     * only for non-group activities, and it is null when there is no report or no such group.
     */
    String transactionScope = null;

    int retryLimit = 0;

    /**
     * Job variable that receives bound fault data. Each non-recall `eval` clears it first so a
     * fault from an earlier run does not survive.
     */
    String outErrorSlotName = null;
    /**
     * Mangled name of the job variable receiving this task's output. `init` falls back to the
     * activity name when the definition gives none, and `handleError` clears the variable on
     * failure.
     */
    String outslotName = null;
    /**
     * flag for when more than 1 error being sent to a given activity
     * CALLED PROCESSES cannot pick a single error, so it's a choice of all outgoing errors
     */
    boolean multipleErrors = false;

    /**
     * Set to true in `init` for non-group activities and cleared only after `activity.init`
     * returns. `uninit` skips `destroy` while it is true; group activities keep the default false.
     */
    boolean initSkipped = false;

    // true if this activity is the start of a process definition
    boolean processStart = false;

    // workflow variables used in the input or output bindings
    Set referencedVars = null;
    
    // true if this activity is part of a deleted orphan path
    boolean isOrphan = false;
    
    // true if this activity is managed by EM advisor
    private boolean isEMAdvisorManaged;

    // true if input comes instead (or in addition to) inputBinds
    boolean usesInputVariable = false;
    /**
     * Name of a job variable the activity reads its input from. When it is non-null, `eval` copies
     * that variable's value instead of running `inputBinds`.
     */
    String inputVariableName = null;
    /**
     * When the join condition evaluates false, true makes `eval` return BYPASS and false makes it
     * throw `JoinFailureException`. `init` sets it from the definition's join toggle.
     */
    boolean suppressJoinFailure = true; // default
    /**
     * XPath evaluator for the join condition, with one boolean variable per incoming transition.
     * `init` builds it only for score workflows with a report and a join condition.
     */
    XPathRunner joinRunner = null;
    
    /** Record elapsedTime for activity
     * 
     */
    private long startTime;
    /**
     * `startTime` and `endTime` bracket the activity call when elapsed-time output is enabled. The
     * difference is appended to the output by `setElapsedTime`.
     */
    private long endTime;
    /**
     * flag that indicates whether elapsed time is turn off
     */
    private boolean  elapsedTimeOff;
    
    /** Flag to optimize around advice execution
     * 
     */
    private boolean hasAroundAdvices;
    
    /** ELAPSETIME_TURN_OFF global property
     * 
     */
    private static final String ELAPSEDTIME_TURNOFF_PROPERTY = "bw.activity.output.stats.elapsedTime.turnoff";
    
    /**
     * ctor only initializes private data - use init() to initialize
     * instances properly.
     */
    public TaskImpl() {
        // `size` mirrors this list's size so `getTransitionCount` avoids calling into the list.
        transitions = new ArrayList();
        // The context reads this task's fields at call time. Calls that need `wf`, such as
        // `getProcessModelName`, only work after `init` has set it.
        context = new ActivityContextImpl(this);
        // Read once per task. Elapsed time is recorded only when this is false and the activity
        // itself reports `isElaspseTimeOn`.
        elapsedTimeOff = PluginProperties.getBoolean(ELAPSEDTIME_TURNOFF_PROPERTY, false);
    }

    /**
     * Wires this task to its workflow and activity and runs the activity's init. It needs
     * `setActivity` first; without it an exception is raised inside the try. Every failure is
     * rethrown as `EngineSupportException` naming the process and either this task or, if the
     * group partner's init failed, the derived group name.
     */
    public void init(String name, XiNode config, Workflow wf, RepoAgent repoAgent) throws Exception {
        // True only while the group partner's init runs, so the catch block can report the failure
        // against the group instead of this task.
        boolean initGroupPartner = false;
        setName(name);
        this.wf = wf;
        // Startup tracer, so trace output during init follows startup tracing.
        // `ActivityContextImpl.isTracing` applies the same rule while `callInitMethod` is set.
        tracer = WorkflowUtils.getStartupTracer();
        try {
            // Thrown inside the try so it is wrapped in the same `EngineSupportException` as any
            // other init failure.
            if (activityDef == null) {
                throw new Exception("no activity to load");
            }
            ActivityReport report = null;
            // process report may not be ready yet if this is the processstart
            if (wf.getProcessReport() != null) {
                report = wf.getProcessReport().getActivity(name);
            }
            // Group classes (process, loop, transaction, critical section and the score process
            // group) always get a fresh instance by class name, as does any task without a report.
            // Other activities reuse the instance the report already built.
            if ((report == null) || ProcessGroup.class.getName().equals(activityDef.getClassName())
                    || LoopGroup.class.getName().equals(activityDef.getClassName())
                    || TransactionGroup.class.getName().equals(activityDef.getClassName())
                    || CriticalSectionGroup.class.getName().equals(activityDef.getClassName())
                    || "com.tibco.pe.core.ScoreProcessGroup".equals(activityDef.getClassName())) {
                this.activity = (Activity) JobPool.newInstance(this.activityDef.getClassName());
                // set is group start flag
                if (groupPartner != null && !this.groupStart) {
                    isOrphan = groupPartner.isOrphan;
                }
                else if (report != null) {
                    isOrphan = report.isOrphan();
                }
            } else {
                // The report's activity instance is used as is. `setConfigParms` is not called for
                // it further down, because that only happens for groups or when there is no
                // report.
                this.activity = (Activity) report.getActivity();
                isOrphan = report.isOrphan();
            }

            if (this.activity == null) {
                throw new Exception("failed to create activity instance " + activityDef.getClassName());
            }

            this.activity.setName(name);

            String cl = this.activityDef.getClassName();
            // Example: activity class a.B in process P with task name T gives "from a.B for [P/T]
            // ".
            traceSource = "from " + cl + " for [" + context.getProcessModelName() + "/" + getName() + "] ";

            // Reset on every `init`; only the group branch below can set it.
            isEndActivity = false;
            // Validation is wanted if the activity asks for validated, typed or annotated input.
            // JobPool.validationOverride can still change this further down in init.
            wantsValidation = this.activity.wantsValidatedInput() || this.activity.wantsTypedInput()
                    || this.activity.wantsAnnotatedInput();
            // Groups get the workflow and their start/end role before configuration. The end task
            // of a group (groupStart false) is marked as an end activity, which later suppresses
            // output binding for a ProcessGroup end and the join test in `eval`.
            if (this.activity instanceof ActivityGroup) {
                ((ActivityGroup) this.activity).setWorkflow(wf);
                ((ActivityGroup) this.activity).startOfGroup = groupStart;
                isEndActivity = (!groupStart);
                activity.setConfigParms(config, repoAgent, wf.getProcessReport());
                // Only the start end of a ProcessGroup is marked as the process start. `eval` uses
                // that to handle output while an asynchronous call is still pending.
                if (groupStart) {
                    if (activity instanceof ProcessGroup) {
                        processStart = true;
                    }
                }
                if (!(activity instanceof ProcessGroup)) {
                    // Groups other than ProcessGroup use the derived group name as their output
                    // slot. For example "a/b/c" yields "/b", which is mangled further down like
                    // any slot name.
                    this.activityDef.setOutputSlotName(deriveGroupName(name));
                }
            } else if (report == null) {
                String URIPrefix = "http://www.tibco.com/TNT/pe/activityschemas/" + this.wf.getName() + "/";
                this.activity.setURI(XMLNameUtilities.makeValidName(URIPrefix + this.activityDef.getName(), true));
                activity.setConfigParms(config, repoAgent, wf.getProcessReport());
            }

            // The input term and input variable name must be read after configuration, since they
            // depend on `setConfigParms`.
            expectedInput = this.activity.getInputTerm();
            inputVariableName = this.activity.getInputVariableName();
            if (inputVariableName != null) {
                usesInputVariable = true;
            } else {
                usesInputVariable = false;
            }

            // setup our XPath object that we will use to compute join conditions, if needed
            if (this.wf.isScore() && report != null) {
                if (this.activityDef.getJoinToggle() != null) {
                    // A toggle of "bypass" suppresses join failures, any other non-null value
                    // makes them throw, and a null toggle keeps the default true.
                    suppressJoinFailure = "bypass".equals(this.activityDef.getJoinToggle());
                }
                String joinCondition = this.activityDef.getJoinCondition();
                if (joinCondition != null) {
                    // variable def list = 1 per incoming transition
                    VariableDefinitionList vardeflist = new VariableDefinitionList();
                    // Each incoming transition becomes one boolean XPath variable named by its
                    // mangled transition name. `eval` supplies the matching values as a
                    // VariableList in `job.transitionStates`.
                    TransitionDefinition[] incomingTransitions = report.getParentReport().getGroupDefinition()
                            .getTransitionsTo(getName());
                    if (incomingTransitions.length > 0) {
                        for (int i = 0; i < incomingTransitions.length; i++) {
                            String varName = OutputBindingRunner.mangleActivityName(incomingTransitions[i].getName());
                            VariableDefinition vdef = new VariableDefinition(varName, SimpleXTypes.BOOLEAN);
                            vardeflist.add(vdef);
                        }
                    }
                    // The expression context combines the transition variables, the repository
                    // function resolver and the workflow's namespace mapper, so prefixes in the
                    // join condition resolve.
                    FunctionResolver functions = repoAgent.getFunctionResolver();
                    NamespaceImporter nm = context.task.getWorkflow().getNamespaceMapper();
                    ExprContext exprContext = new ExprContext(vardeflist, SimpleXTypes.EMPTY, functions)
                            .createWithNamespaceMapper(nm);
                    joinRunner = new XPathRunner(exprContext, joinCondition);
                }
            }

            // if the user didn't specify anything, a default binding must be created
            if (!usesInputVariable && this.activityDef.getInputBinds() != null) {
                // An empty template with a known input type gets one element binding named after
                // the expected input. With no binding at all, the activity would receive no input
                // element.
                if (this.activityDef.getInputBinds().getChildCount() == 0 && expectedInput != null) {
                    // create a default binding for the expected input
                    TemplateBinding templateBinding = (TemplateBinding) this.activityDef.getInputBinds();
                    BindingElementInfo bindingElementInfo = new BindingElementInfo(wf.getNamespaceMapper());
                    ElementBinding inputBinding = new ElementBinding(bindingElementInfo, expectedInput
                            .getExpandedName());
                    templateBinding.addChild(inputBinding);
                } else if (activity instanceof CheckpointActivity) {
                    // replace a "root" or "empty" placeholder binding with the expected input element
                    TemplateBinding templateBinding = (TemplateBinding) this.activityDef.getInputBinds();
                    // For checkpoint activities, a first child named `root` or `empty` is treated
                    // as a placeholder and replaced by an element binding for the expected input.
                    Binding binding = (Binding) this.activityDef.getInputBinds().getChild(0);
                    ExpandedName exName = binding.getName();
                    if (exName.getLocalName().equals("root") || exName.getLocalName().equals("empty")) {
                        BindingElementInfo bindingElementInfo = new BindingElementInfo(wf.getNamespaceMapper());
                        ElementBinding inputBinding = new ElementBinding(bindingElementInfo, expectedInput
                                .getExpandedName());
                        templateBinding.setChildAt(0, inputBinding);
                    }
                }
            }
            // No BindingRunner is built when input comes from a variable, when there is no
            // template or no input type, or for orphan tasks. `inputBinds` then stays null and
            // `eval` skips binding.
            if (usesInputVariable || this.activityDef.getInputBinds() == null || (this.expectedInput == null)
                    || isOrphan) {
                // do nothing
            } else {
                // The pool-level override may turn validation on or off regardless of what the
                // activity asked for.
                wantsValidation = JobPool.validationOverride(this, wantsValidation, "Input");

                // Validation tracing is skipped for `CallProcessActivity`.
                if (JobPool.isTraceValidation()) {
                    if (!(this.activity instanceof CallProcessActivity)) {
                        Engine.DEBUG_TRACER.debug(traceSource + "Input validation " + wantsValidation);
                    }
                }
                // The stylesheet context gives the binding access to process-scope variables and
                // repository functions.
                StylesheetContext sc = new StylesheetContext(
                    this.wf.getProcessReport().getProcessScopeProvider(),
                    repoAgent.getFunctionResolver(),
                    null);

                // Documents referenced from bindings are resolved through the repository's file
                // factory.
                URIResolver resolver = new RepoResolver(null,repoAgent.getVFileFactory());
                // Without a report there is no list of process input variable names, so null is
                // passed in its place.
                if (report == null) {
                    inputBinds = new BindingRunner(this.activityDef.getInputBinds(), sc, this.wf
                            .getNamespaceMapper(), this.expectedInput, resolver, wantsValidation, null);
                } else {
                    inputBinds = new BindingRunner(this.activityDef.getInputBinds(), sc, this.wf
                            .getNamespaceMapper(), this.expectedInput, resolver, wantsValidation,
                            report.getProcessInputVariables().getVariableNames());
                }
            }

            expectedOutput = this.activity.getOutputTerm();
            outslotName = this.activityDef.getOutputSlotName();

            if ((outslotName == null) || (outslotName.length() == 0)) {
                outslotName = this.activityDef.getName(); // fall back to the activity name
            }
            // The slot name is always mangled, whether it came from the definition or from the
            // activity-name fallback.
            outslotName = OutputBindingRunner.mangleActivityName(outslotName);

            // if the user didn't specify an output, a default was created
            // for us
            if (expectedOutput != null && (!(activity instanceof ProcessGroup) || !isEndActivity)) {
                // Output validation starts from the activity's own wish and is then subject to the
                // same override used for input.
                boolean outputValidation = JobPool.validationOverride(this, this.activity.wantsOutputValidated(),
                        "Output");

                if (JobPool.isTraceValidation()) {
                    if (!(activity instanceof CallProcessActivity)) {
                        Engine.DEBUG_TRACER.debug(traceSource + "Output validation " + outputValidation);
                    }
                }

                outputBinds = new OutputBindingRunner(outslotName, this.wf.getProcessReport().getProcessScopeProvider(),
                        expectedOutput, outputValidation);
            }

            // `constructChoiceOf` merges all declared error terms into one term. With more than
            // one, `multipleErrors` makes `handleError` wrap each fault in an `ActivityErrors`
            // element to match that choice.
            expectedErrorOutput = ProcessReport.constructChoiceOf(this.activity.getErrorTerms());
            if (expectedErrorOutput != null) {
                multipleErrors = this.activity.getErrorTerms().length > 1;
            }

            // The error runner follows the same exclusion as the output runner and always
            // validates.
            if (expectedErrorOutput != null && (!(activity instanceof ProcessGroup) || !isEndActivity)) {
                outErrorSlotName = this.activityDef.getErrorOutputSlotName();
                errorOutputBinds = new OutputBindingRunner(outErrorSlotName, this.wf.getProcessReport()
                        .getProcessScopeProvider(), expectedErrorOutput, true);
            }

            // set up the advices of the aspect service agent for this activity
            Bw5AspectServiceAgent poaServiceAgent = (Bw5AspectServiceAgent) Engine.getEngineContext().getServiceAgent("bw5.poa.serviceAgent");
            // Reset on every `init` so a stale value cannot bypass the direct `activity.init` call
            // below.
            hasAroundAdvices = false;
            // Before and around advices are set up before the activity's init, and after advices
            // after it. `hasAroundAdvices` then decides whether init is called directly.
            if (poaServiceAgent != null) {
                // initialize the before & around advices
                poaServiceAgent.initAdvicesBeforeActivity(this);
                poaServiceAgent.initAdvicesAroundActivity(this);
                // check whether any advice of type "Around" exists
                hasAroundAdvices = poaServiceAgent.isAroundAdviceAvailable(this);
            }
            // For groups, only the non-start, non-orphan end task does the wiring. It gives each
            // end a transition to the other and runs the partner's (start) init before its own, so
            // both group inits happen here.
            if (this.activity instanceof ActivityGroup) {
                if (groupPartner != null && !this.groupStart && !isOrphan) {
                    Transition toStart = new Transition("toGroupStart", this.groupPartner);
                    ActivityGroup ag = (ActivityGroup) this.activity;
                    ag.setGroup(this.groupPartner.activity, false, toStart);
                    Transition toEnd = new Transition("toGroupEnd", this);
                    ((ActivityGroup) this.groupPartner.activity).setGroup(this.activity, true, toEnd);

                    initGroupPartner = true;
                    // `callInitMethod` is raised around each init call so `useSeparateThread` is
                    // allowed and `isTracing` follows startup tracing. It is lowered again right
                    // after.
                    this.groupPartner.callInitMethod = true;
                    this.groupPartner.activity.init(this.groupPartner.context);
                    this.groupPartner.callInitMethod = false;
                    initGroupPartner = false;
                    this.callInitMethod = true;
                    this.activity.init(this.context);
                    this.callInitMethod = false;
                }
            } else {
                // The transaction scope is resolved only for non-group activities.
                transactionScope = this.getTransactionScope(report);
                // Assume init is skipped until `activity.init` actually returns. This keeps
                // `uninit` from destroying an activity that never started.
                initSkipped = true;
                // No init runs when the engine's noinit flag is set or when around advices exist
                // for this task.
                if (!Engine.noinit) {
                    if (!hasAroundAdvices) {
                        this.callInitMethod = true;
                        // Orphan activities from the report are not initialized, and a line is
                        // printed to standard output instead.
                        if (report != null && report.isOrphan()) {
                            System.out.println("orphan; skipping init for " + getName());
                        } else {
                            this.activity.init(this.context);
                            initSkipped = false;
                        }
                        this.callInitMethod = false;
                    }
                }
            }
            // After advices are set up even when the activity's init was skipped.
            if (poaServiceAgent != null) {
                poaServiceAgent.initAdvicesAfterActivity(this); // initialize all the after advices
            }
            // A formflow activity's configured initial value is registered as a process variable
            // initial value, named from the mangled output slot.
            if (this.activity instanceof FormflowActivity) {
                // check to see if there's an initial value configured in
                // activity
                XiNode value = ((FormflowActivity) this.activity).getInitialValue();
                if (value != null) {
                    wf.addProcessVariableInitialValue(ProcessReport.getPVName(outslotName), value);
                }
            }
        } catch (Exception e) {
            // `initGroupPartner` is still true only when the partner's init threw. The error then
            // names the group derived from the partner's name.
            if (initGroupPartner) {
                // means the init of the group partner failed
                String groupName = deriveGroupName(groupPartner.name);
                throw new EngineSupportException(TraceMessageBW.build("BWENGINE-100012", wf.getName(), groupName),
                        null, e);
            }
            throw new EngineSupportException(TraceMessageBW.build("BWENGINE-100012", wf.getName(), name), null, e);
        }

    }

    /**
     * Derives the group name based on the activity name. The activity name is
     * of the format [scope/]name where scope and name can be further scoped.
     *
     * @param name
     * @return group name after de-scoping
     */
    private String deriveGroupName(String name) {

        // Drops the last path segment, then keeps from the last remaining slash. For example
        // "outer/grp/end" becomes "outer/grp" and then "/grp", while "grp/end" becomes "grp". A
        // name without a slash is returned unchanged.
        String groupName;
        // remove the last segment (substring till last "/")
        groupName = name;
        int index = groupName.lastIndexOf("/");
        if (index > -1) {
            groupName = groupName.substring(0, index);
        }
        // get the unscoped name by finding the index of last "/"
        index = groupName.lastIndexOf("/");
        if (index > -1) {
            groupName = groupName.substring(index);
        }
        return groupName;
    }

    /**
     * Releases this task's advices and, when its init actually ran, the activity. Any exception is
     * logged through the engine context rather than thrown.
     */
    public void uninit() {
        try {
            
            // UnInitialize Before, Around & After Advices
            Bw5AspectServiceAgent poaServiceAgent = (Bw5AspectServiceAgent) Engine.getEngineContext().getServiceAgent("bw5.poa.serviceAgent");
            // All three advice kinds are destroyed before the activity, the reverse of the setup
            // order in `init`.
            if (poaServiceAgent != null) {
                poaServiceAgent.destroyAdvicesBeforeActivity(this);
                poaServiceAgent.destroyAdvicesAroundActivity(this);
                poaServiceAgent.destroyAdvicesAfterActivity(this);
            }
            if (activity != null && !initSkipped) {
                activity.destroy();
            }
        } catch (Exception e) {
            context.getEngineContext().logException(
                    TraceMessageBW.build("BWENGINE-100013",wf.getName(), name), e);
        }
    }

    /**
     * Evaluate this Task for a given Job.
     *
     * @param pc
     *            the runtime context of the Job
     * @return one of the list {CONTINUE, ERROR, DEAD, STAY_HERE, DEBUG, BYPASS}
     */
    public String eval(ProcessContext pc) {
        // the aspect service agent, or null if advices are not in use
        Bw5AspectServiceAgent poaServiceAgent = (Bw5AspectServiceAgent) Engine.getEngineContext().getServiceAgent("bw5.poa.serviceAgent");

        // The context must be a Job; the job's tracks, variables and listener state drive the
        // whole evaluation.
        Job job = (Job) pc;
        boolean debugMode = job.debug();
        if (debugMode) {
            job.debug("        TaskImpl.eval begin");
        }
        String retValue;
        InputData min = null;
        XiNode mout = null;
        Track track = job.getCurrentTrack();
        EngineHibernateContext hibernateContext = null;
        // -1 means no resume at this activity. When a hibernated job resumes here, it holds the
        // advice pipeline stage that already ran, and the steps below skip that stage and any
        // earlier one.
        byte lastPipelineExecuted = -1;
        XiNode hibernatedXiNode = null;
        // Resume handling only exists when the aspect service agent is present.
        if (poaServiceAgent != null) {
            //Check if current context is hibernated
            if ((job.ishibernated) || (job.isResuming)) {
                hibernateContext = (EngineHibernateContext) job.getRestartContext();
                if (hibernateContext != null) {
                    String processURI = this.getWorkflow().getProcessReport().getProcessURI();
                    String activtyURI = processURI + "/" + this.getActivityDefinition().getName();
                    // The stored stage and data apply only if the hibernated activity URI equals
                    // the process URI plus "/" plus this activity's name. The restart context is
                    // then cleared so later activities do not pick it up.
                    if (hibernateContext.getHibernatedActivityURI().equals(activtyURI)) {
                        lastPipelineExecuted = hibernateContext.getLastExecutedPipeline();
                        hibernatedXiNode = (XiNode) hibernateContext.getProcessedData();
                        if (poaServiceAgent.isDebugTracing()) {
                            Engine.pool.debugTracer.trace("", "debugRole", "BWAA-DEBUG", "Job-" + job.getId()
                                    + "BW Engine Resumed Job from Hibernation with hibernatedData = "
                                    + XiSerializer.serialize(hibernatedXiNode));
                        }
                        job.isResuming = false;
                        job.setRestartContext(null);
                    }
                    try {
                        // A still-hibernated job is resumed through the agent. The returned data
                        // becomes the hibernated input unless the job is still resuming, in which
                        // case it replaces the data kept in the context.
                        if (job.ishibernated) {
                            Object data;
                            data = poaServiceAgent.resumeFromHibernateFor(hibernateContext
                                    .getHibernatedActivityURI(), processURI, hibernateContext.getProcessedData(),
                                    pc, hibernateContext.getLastExecutedPipeline(), hibernateContext
                                            .getHibernateAdviceId());
                            //Current context is not hibernated

                            job.ishibernated = false;
                            if (!job.isResuming) {
                                hibernatedXiNode = (XiNode) data;
                            } else {
                                hibernateContext.changeProcessedData(data);
                            }
                        }
                    } catch (ActivityException e) {
                        // A resume failure is printed and evaluation goes on with whatever state
                        // was set above.
                        e.printStackTrace();
                    }
                }
            }
        }
        try {
            if (activity != null) {
                // Records the running activity in ActivityInfo.
                ActivityInfo.setActivity(activity);

                if (debugMode) {
                    job.debug("        " + track.getFullTaskName());
                }

                String invokeName = job.getCurrentTrack().getFullTaskName();
                // True when an earlier visit left an active controller on the track, meaning a
                // reply to an asynchronous call has arrived. The join test and input binding are
                // skipped and the activity's `postEval` runs instead.
                boolean doRecall = ((track.ac != null) && track.ac.active);
                XiNode errorReport = null;
                BindException be = null;
                XiNode inputFromVariable = null;

                // perform join test
                if ((!doRecall) && (!isEndActivity) && wf.isScore()) {
                    // if there is a suppress join failure flag then we will "join" if there is no "join condition"
                    // otherwise we must satisfy the condition
                    Object obj = job.transitionStates.get(getName());
                    // Each task's entry in `transitionStates` is either a plain Boolean or a
                    // VariableList of incoming transition values evaluated by `joinRunner`. With
                    // no entry, no join test is made.
                    if (obj != null) {
                        boolean join;
                        if (obj instanceof Boolean) {
                            join = ((Boolean) obj).booleanValue();
                        } else {
                            VariableList list = (VariableList) obj;
                            join = joinRunner.runBoolean(list);
                        }
                        if (join == false) {
                            if (suppressJoinFailure) {
                                // Listeners are told the task was bypassed, and BYPASS is returned
                                // without running input binding or the activity.
                                job.notifyListeners(job.wf.getName(), invokeName);
                                return BYPASS;
                            }
                            throw new JoinFailureException(TraceMessageBW.build("BWENGINE-100105"));
                        }
                    }
                }
                
                // run input binding
				if (this.inputBinds != null) {
					// Input is bound only on the first visit; a recall uses the reply instead of
					// new input.
					if (!doRecall) {
						try {
							// breakData holds input that was bound before listeners declined to
							// run the activity (the DEBUG return below). Resuming from that stop reuses the same
							// bound input instead of evaluating the binding a second time.
							if (track.breakData != null) {
								min = track.breakData;

							} else if ((job.listenersNeedData() == false) && !isShowInput()) {
								min = this.inputBinds.getOnceOnlyBinding(job.getCurrentAttributes());
							} else {
								min = this.inputBinds.getReusableBinding(job.getCurrentAttributes());
								// Input tracing serializes the bound node; any failure there is
								// ignored so tracing cannot stop the step.
								if (min != null && isShowInput()) {
									// dangerically reach for input node:
									try {
										XiNode node = min.getXiNode();
										this.tracer.out.println(this.name + "(" + job + ") Input: "
												+ XiSerializer.serialize(node));
									} catch (Throwable t) {
									}
								}
							}

							// Binding errors surface here as `SAXException`. The chained cause, if
							// any, becomes the cause of the BindException below.
							min.assertNoErrors();

						} catch (SAXException saxe) {
							// Binding errors are not thrown here. They are kept in be and
							// errorReport so listeners see the error report first; be is thrown
							// after the listener block once listeners let execution go on.
							Exception chained = saxe.getException();
							if (chained == null) {
								chained = saxe;
							}
							be = new BindException(TraceMessageBW.build("BWENGINE-100030"), chained);
							errorReport = formatException(
									TraceMessageBW.build("BWENGINE-100047", job, this.wf.getName(), this.getName()).getMsgText(),
									be, track.getFullCallName(job));
						} catch (Throwable t) {
							// Any other failure while binding is wrapped in the same BindException
							// and error report.
							be = new BindException(TraceMessageBW.build("BWENGINE-100030"), t);
							errorReport = formatException(
									TraceMessageBW.build("BWENGINE-100047", job, this.wf.getName(), this.getName()).getMsgText(),
									be, track.getFullCallName(job));
						}
					}
				} 
				
				// new way to access input - grab copy of variable
				else if (this.usesInputVariable) {
					// The variable's value is passed to the activity as its input. A missing
					// variable is an error, and it is thrown here before listeners are told.
					Variable inputVar = job.getCurrentAttributes().getVariable(inputVariableName);
					if (inputVar == null) {
						throw new UninitializedVariableException(TraceMessageBW.build("BWENGINE-100104", inputVariableName));
					}
					inputFromVariable = inputVar.getValue();
				}

				if (job.hasListeners()) {
                    boolean callActivity;
                    // Listeners get the bound input node only when they asked for data and binding
                    // produced an InputData.
                    boolean reuseInput = ((min != null) && job.listenersNeedData());
                    if (reuseInput) {
                        XiNode input = min.getXiNode();
                        try {
                            // The errors are checked again after reading the node. Errors raised
                            // by that read replace `be` and `errorReport` before listeners see
                            // them.
                            min.assertNoErrors();

                        } catch (SAXException saxe) {
                            Exception chained = saxe.getException();
                            if (chained == null) {
                                chained = saxe;
                            }
                            be = new BindException(TraceMessageBW.build("BWENGINE-100030"), chained);
                            errorReport = formatException(
                                    TraceMessageBW.build("BWENGINE-100047", job, this.wf.getName(), this.getName()).getMsgText(),
                                    be, track.getFullCallName(job));
                        }
                        // The return value says whether the activity may run; false stops
                        // evaluation with DEBUG.
                        callActivity = job.notifyListeners(0L, job.wf.getName(), invokeName, job.getCurrentAttributes(),
                                input, doRecall, errorReport, job.getCurrentTrack());
                    } 
                    else if (usesInputVariable) {
                        callActivity = job.notifyListeners(0L, job.wf.getName(), invokeName, job.getCurrentAttributes(),
                                inputFromVariable, doRecall, errorReport, job.getCurrentTrack());
                    } 
                    else {
                        callActivity = job.notifyListeners(0L, job.wf.getName(), invokeName, job.getCurrentAttributes(),
                                null, doRecall, errorReport, job.getCurrentTrack());
                    }
                    if (callActivity == false) {
                        // assert: min != null
                        if (reuseInput) {
                            // Saving the bound input lets the retry after a debug stop skip
                            // rebinding. breakData is cleared just below as soon as the activity is
                            // allowed to run.
                            track.breakData = min;
                        }
                        // The job stops at this task. With `breakData` set, the next visit reuses
                        // the same bound input.
                        return DEBUG;
                    }
                }
                // Cleared once the activity may run so a later visit binds fresh input.
                track.breakData = null;
                if (be != null) {
                    // A binding error is thrown only now, after listeners have seen `errorReport`.
                    // The catch block routes it straight to `handleError` without retry or
                    // suspend.
                    throw be;
                }

                if (debugMode) {
                    job.debug("TaskImpl.eval: got current track=" + track);
                    job.debug("        track.ac=" + track.ac);
                    if (track.ac != null)
                        job.debug("        track.ac.active=" + track.ac.active);
                }
                // A reply holding an EngineHibernateContext asks the agent to hibernate the job.
                // DEAD ends this pass if the job is now hibernated.
                if (poaServiceAgent != null) {
                    if ((track.reply != null) && (track.reply instanceof EngineHibernateContext)) {
                        if (poaServiceAgent.isDebugTracing()) {
                            Engine.pool.debugTracer.trace("", "debugRole", "BWAA-DEBUG", "Job-" + job.getId()
                                    + "BW Engine about to Hibernate Job");
                        }
                        poaServiceAgent.hibernate(job, (EngineHibernateContext) track.reply);
                        if (job.ishibernated) {
                            return DEAD;
                        }
                    }
                }
                // Recall path: the reply on the track decides whether this is a timeout, an empty
                // reply or a real result.
                if (doRecall) {
                    if (debugMode) {
                        job.debug("        track.ac is active");
                    }
                    // reply of null came either from external cancellation or
                    // timeout.
                    // we need to throw ActivityTimedOut
                    Object obj = track.reply;
                    try {
                        // A timeout with a pending advice cancels the advice and throws a timeout.
                        // Otherwise the activity's `cancelled` decides; when it returns false,
                        // `mout` stays null and output handling still runs with null.
                        if (obj instanceof TimeoutException) {
                            if (poaServiceAgent != null && poaServiceAgent.hasPending(this, pc)) {
                                poaServiceAgent.cancelled(this, pc);
                                throw new ActivityTimedOutException(TraceMessageBW.build("BWENGINE-100029"));
                            }
                            if (activity.cancelled(job)) {
                                throw new ActivityTimedOutException(TraceMessageBW.build("BWENGINE-100029"));
                            }
                        } else if (obj == NULL_REPLY) {
                            // NULL_REPLY stands for an empty reply, so `postEval` gets null
                            // instead of the marker object.
                            mout = this.activity.postEval(job, null);
                        } 
                        else if(!this.elapsedTimeOff && this.activity.isElaspseTimeOn()) {
                                    
                            // With elapsed time on, `startTime` was set when the asynchronous call
                            // was made. The stats node is added only when `postEval` returns
                            // output.
                            mout = this.activity.postEval(job,obj);
                            if(mout != null) {
                                this.endTime = System.currentTimeMillis();
                                this.setElapsedTime(this.endTime-this.startTime, mout);
                            }
                        }
                        else { 
                            mout = this.activity.postEval(job, obj);
                        }
                        // Output from the start of a group is not bound here. Blocked advices
                        // leave the track waiting with STAY_HERE.
                        if (!groupStart) {
                            mout = handleOutput(mout, job, lastPipelineExecuted);
                            if ((poaServiceAgent != null) && (job.currentTrack.blocked == true)) {
                                return STAY_HERE;
                            }
                        }

                    } finally {
                        // Clearing the controller and reply in `finally` makes sure the next visit
                        // starts a new call even if `postEval` or output handling throws.
                        track.ac = null;
                        track.reply = null;
                    }
                } else {
                    // make sure we don't leave bits of faults laying around:
                    if (this.outErrorSlotName != null) {
                        // A fault left in the error slot by an earlier run is cleared before the
                        // activity runs again.
                        job.getCurrentAttributes().clearVariable(this.outErrorSlotName);
                    }
                    // See what we must do with separateThread
                    if (usingSeparateThread) {
                        // If we ask for a separate thread, then we must wait
                        track.ac = new ActivityControl(job, track.id);
                        track.ac.setPending(separateThreadMaxDelay);

                        // Prepare to launch activity on separate thread
                        separateThreadPool.schedule(new SeparateThreadEval(job, this, min, track));
                        // We ask caller to stay here (since we are asynchronous)
                        // and we will move on when ready
                        return STAY_HERE;
                    } else {
                        // Inline call: no controller unless the activity creates one during
                        // `eval`.
                        track.ac = null;
                        if (debugMode) {
                            job.debug("    about to call activity.eval()");
                        }
                        // Call the activity
                        if (lastPipelineExecuted <= EngineHibernateContext.WHERE_BEFORE) {
                            if (!usesInputVariable) {
                                // A failure from the activity is held until the input binding
                                // errors are checked below. A binding error found there is thrown
                                // instead of the activity's own exception.
                                Throwable actEx = null;
                                try {
                                    // Elapsed-time path: the clock starts before any advice, so
                                    // before and around advices are included in the recorded time.
                                    if(!this.elapsedTimeOff && activity.isElaspseTimeOn()) {
                                        this.startTime = System.currentTimeMillis();
                                    if(poaServiceAgent != null) {
                                        XiNode input = null;
                                        try {
                                            if (min != null) {
                                                input = min.getXiNode();
                                                min.assertNoErrors();
                                            }
                                            // Resuming after the before stage uses the hibernated
                                            // input instead of running the before advices again.
                                            if (lastPipelineExecuted == EngineHibernateContext.WHERE_BEFORE) {
                                                input = hibernatedXiNode;
                                            } else {
                                                if (poaServiceAgent.isDebugTracing()) {
                                                    Engine.pool.debugTracer.trace("", "debugRole", "BWAA-DEBUG", "Job-"
                                                            + job.getId()
                                                            + "BW Engine to call Aspect Engine for executing Before Pipeline ");
                                                }
                                                        
                                                // Before advices may replace the input node,
                                                // hibernate the job (DEAD) or block the track
                                                // (STAY_HERE with the controller made inactive).
                                                input = poaServiceAgent.executeAdvicesBeforeActivity(this,input, job);
                                                if (min != null) {
                                                    min.assertNoErrors();
                                                }
                                                // DEAD ends this pass of a job that the before
                                                // advices hibernated.
                                                if (job.ishibernated) {
                                                    return DEAD;
                                                }
                                                if (track.blocked) {
                                                    track.ac.active = false;
                                                    return STAY_HERE;
                                                }
                                            }
                                        }
                                        catch (SAXException e) {
                                            e.printStackTrace();
                                        }
                                        // Around advices take the place of the direct
                                        // `activity.eval` call and return the output themselves.
                                        if (hasAroundAdvices) {
                                            //Ask Aspect Engine to execute Around Advice
                                            mout = poaServiceAgent.executeAdvicesAroundActivity(this,input, job);
                                            if (job.ishibernated) {
                                                return DEAD;
                                            }
                                            if (track.blocked) {
                                                track.ac.active = false;
                                                return STAY_HERE;
                                            }
                                        } else {
                                            mout = activity.eval(job,input);
                                        }
                                    }
                                        else {
                                    // Without the agent, the activity gets the InputData itself
                                    // rather than its node.
                                    mout = activity.eval(job, min);
                                        }
                                    // The stats node is appended only when the activity returned
                                    // output.
                                    if(mout != null) {
                                        this.endTime = System.currentTimeMillis();
                                        this.setElapsedTime(this.endTime-this.startTime, mout);
                                    }    
                                }
                                else if(poaServiceAgent != null) {
            
                                // Advice path without elapsed time; it also checks for a timeout
                                // before running the before advices.
                                XiNode input = null;
                                try {
                                    if (min != null) {
                                        input = min.getXiNode();
                                        min.assertNoErrors();
                                    }
                                    if (lastPipelineExecuted == EngineHibernateContext.WHERE_BEFORE) {
                                        input = hibernatedXiNode;
                                    } else {
                                        // A timeout reply with a pending advice cancels the advice
                                        // and raises a timeout before the before pipeline runs.
                                        Object obj = track.reply;
                                        if (obj instanceof TimeoutException
                                                && poaServiceAgent.hasPending(this, pc)) {
                                            poaServiceAgent.cancelled(this, pc);
                                            throw new ActivityTimedOutException(TraceMessageBW
                                                    .build("BWENGINE-100029"));
                                        }
                                                if (poaServiceAgent.isDebugTracing()) {
                                                    Engine.pool.debugTracer.trace("", "debugRole", "BWAA-DEBUG", "Job-"
                                                            + job.getId()
                                                            + "BW Engine to call Aspect Engine for executing Before Pipeline ");
                                                }
                                        input = poaServiceAgent.executeAdvicesBeforeActivity(this,input, job);
                                        if (min != null) {
                                        min.assertNoErrors();
                                        }
                                        if (job.ishibernated) { return DEAD; }
                                        if (track.blocked) {
                                            track.ac.active = false;
                                            return STAY_HERE;
                                        }
                                    }
                                    // The track's reply is saved and cleared while the around
                                    // advice or the activity runs, then put back. The call
                                    // therefore runs with an empty reply.
                                    Object savedReply = job.currentTrack.reply;
                                    boolean resetReply = false;
                                    if (job.currentTrack.reply != null) {
                                        //Reset reply in OLTN
                                        job.currentTrack.reply = null;
                                        resetReply = true;
                                    }
                                    if (hasAroundAdvices) {
                                        //Ask Aspect Engine to execute Around Advice
                                        mout = poaServiceAgent.executeAdvicesAroundActivity(this,input, job);
                                        if (job.ishibernated) { return DEAD; }
                                        if (track.blocked) {
                                            track.ac.active = false;
                                            return STAY_HERE; }
                                        } else {
                                        mout = activity.eval(job,input);
                                    }
                                    if (resetReply) {
                                        //Set the reply back
                                        job.currentTrack.reply = savedReply;
                                    }
                                }
                                catch (SAXException e) {
                                    e.printStackTrace();
                                }
                            }
                                    else {
                        // Plain path with no agent and no elapsed time.
                        mout = activity.eval(job, min);
                                    }
                                } catch (Throwable t) {
                                    // Any Throwable, including Errors, is held here and rethrown
                                    // after the binding check.
                                    actEx = t;
                                }
                                // Binding errors found after the call take precedence over the
                                // activity's own exception.
                                if (min != null) {
                                    try {
                                        min.assertNoErrors();
                                    } catch (SAXException saxe) {
                                        Exception chained = saxe.getException();
                                        if (chained == null) {
                                            chained = saxe;
                                        }
                                        throw new BindException(TraceMessageBW.build("BWENGINE-100030"), chained);
                                    }
                                }
                                // exception thrown above; rethrow it now
                                if (actEx != null) {
                                    // The held failure reaches the outer catch, where retry,
                                    // suspend and `handleError` apply.
                                    throw actEx;
                                }
                            } 
                            // invoke activity with input variable instead of computed binding
                        
                            else if(!this.elapsedTimeOff && this.activity.isElaspseTimeOn()) {
                    
                            // Input-variable path: the timing covers only `activity.eval`, as no
                            // advices run here.
                            this.startTime = System.currentTimeMillis();
                            mout = activity.eval(job,inputFromVariable);
                            if(mout != null) {
                                this.endTime = System.currentTimeMillis();
                                this.setElapsedTime(this.endTime-this.startTime, mout);
                                }
                            } else {
                            mout = activity.eval(job, inputFromVariable);
                            }
                        }
                        else if (poaServiceAgent != null) {
                            // Resuming past the before stage with the agent present. At -1 nothing
                            // more happens, and `mout` stays null.
                            if (lastPipelineExecuted == -1) {

                            } else {
                                // A job hibernated in the after-throwing stage goes straight to
                                // `handleError`, with the hibernated node as the ready-made error
                                // report.
                                if (lastPipelineExecuted == EngineHibernateContext.WHERE_AFTER_THROWING) {
                                    return handleError(job, TraceMessageBW
                                            .build("BWENGINE-100047", job, this.wf.getName(), this.getName()).getMsgText(), null,
                                            lastPipelineExecuted, hibernatedXiNode);
                                } else {
                                    // Otherwise the hibernated node is the activity output, and
                                    // `handleOutput` skips the stages already run.
                                    mout = hibernatedXiNode;
                                }
                            }
                        }
                        // An activity that left an active controller is still running
                        // asynchronously, so the job waits with STAY_HERE. A process start that
                        // already produced output has it bound now.
                        if (track.ac != null) {
                            if (track.ac.active) {
                                if((mout != null) && processStart) {
                                    handleOutput(mout,job,lastPipelineExecuted);
                                }
                                return STAY_HERE;
                            }
                            track.ac = null;
                        }

                        // Output is bound for tasks that are not end activities, except the start
                        // of a ProcessGroup inside a called process (parentId other than -1).
                        if (!isEndActivity && (!groupStart || !(activity instanceof ProcessGroup)
                                || job.getCurrentTrack().parentId == -1)) {
                            mout = handleOutput(mout, job, lastPipelineExecuted);
                            if ((poaServiceAgent != null) && (job.currentTrack.blocked == true)) {
                                return STAY_HERE;
                            }
                        } else if ((poaServiceAgent != null) && !isEndActivity) {
                            // For a group start with the agent present, the variable named after
                            // the activity is passed through the after advices and written back.
                            // When that variable holds no node, the advices run with null.
                            ExpandedName startName = ExpandedName.makeName(activity.getName());
                            Object startNodeObj = job.getCurrentAttributes().getVariableValue(startName);
                            if ((startNodeObj != null) && (startNodeObj instanceof XiNode)) {
                                XiNode startDataNode = (XiNode) startNodeObj;
                                XiNode startDataModified = handleOutput(startDataNode, job, lastPipelineExecuted);
                                job.getCurrentAttributes().setVariableValue(startName, startDataModified);
                            } else {
                                handleOutput(null, job, lastPipelineExecuted);
                            }
                        }
                        // `jump` is consumed here and ends the track, just like a dead job.
                        if (job.jump) {
                            job.jump = false;
                            return DEAD;
                        }
                        if (job.dead) {
                            return DEAD;
                        }
                    }
                }
            }
            // Reached only when no earlier return fired; success may still be turned into DEAD
            // below at the end of the workflow.
            retValue = CONTINUE;
        } catch (Throwable e) {
            // first, make sure we don't stay in some pending state
            if (track.ac != null) {
                if (track.ac.active) {
                    // `replied` is set while holding the controller's lock.
                    synchronized (track.ac)

                    {
                        track.ac.replied = true;
                    }
                    track.blocked = false;
                    track.reply = null;
                    track.napTime = 0;
                }
                track.ac = null;
            }
            // For anything but a binding error: a repeat request stays here; otherwise the task
            // retries up to the definition's limit, then suspends the job if configured. Example
            // with limit 2: the first two failures return STAY_HERE (count 1, then 2), and the
            // third suspends or reaches `handleError`.
            if (!(e instanceof BindException)) {
                if (e instanceof ActivityRepeatException) {
                    return STAY_HERE;
                }
                if (track.retryCount < this.activityDef.getRetryLimit()) {
                    track.retryCount++;
                    return STAY_HERE;
                }
                if (this.activityDef.isSuspendOnError()) {
                    // The retry count is reset before suspending so a resumed job gets its full
                    // retries again.
                    track.retryCount = 0;
                    job.suspend(false);
                    return STAY_HERE;
                }
            }
            if (this.context.isTracing()) {
                this.tracer.out.println(job + " Error in [" + this.wf.getName() + "/" + getName() + "] " + e);
            }
            // Errors from this task become ERROR, and the task's error transitions decide where
            // the job goes next.
            return handleError(job, TraceMessageBW.build("BWENGINE-100047",job, wf.getName(), getName()).getMsgText(), e,
                    lastPipelineExecuted, null);
        }
        // Success resets the retry count for the next failure on this track.
        track.retryCount = 0;
        // The end of the workflow group with no outgoing transitions finishes the track. For a
        // called process the output goes to the parent track, which is woken; at top level it
        // becomes the job's final output.
        if (getTransitionCount() == 0 && this == wf.getGroupEnd(wf.getName())) {
            if (track.parentId > -1) {

                job.setReply(track.parentId, mout);
                if (debugMode) {
                    job.debug("        TaskImpl.eval waking up invoking track");
                }
                job.moveOn(track.parentId);
            } else {
                job.finalOutput = mout;
            }
            if (debugMode) {
                job.debug("        TaskImpl.eval returning DEAD");
            }
            // DEAD stops the current track after its result has been handed on.
            return DEAD;
        }

        return retValue;
    }

    /**
     * Input is traced only when this task is tracing and the pool's show-input flag is set.
     */
    private boolean isShowInput() {
        if (this.isTracing() && JobPool.showInput) {
            return true;
        }
        return false;
    }
    /**
     * Output is traced only when this task is tracing and the pool's show-output flag is set.
     */
    private boolean isShowOutput() {
        if (this.isTracing() && JobPool.showOutput) {
            return true;
        }
        return false;
    }

    /**
     * Runs the after-returning and after advices (unless a resume has already passed them), then
     * validates the output and binds it into the job's variables. It returns the node, possibly
     * changed by advices or validation. Binding failures are raised as BindException.
     */
    private XiNode handleOutput(XiNode mout, Job job, byte lastPipelineExecuted) throws BindException {
        try {
            Bw5AspectServiceAgent poaServiceAgent = (Bw5AspectServiceAgent) Engine.getEngineContext().getServiceAgent("bw5.poa.serviceAgent");
            if (poaServiceAgent != null) {
                // Stages at or past the stored resume point are skipped, as in `eval`.
                if (lastPipelineExecuted != EngineHibernateContext.WHERE_AFTER_RETURNING) {
                    if (poaServiceAgent.isDebugTracing()) {
                        Engine.pool.debugTracer.trace("", "debugRole", "BWAA-DEBUG", "Job-" + job.getId()
                                + "BW Engine about to call Aspect Engine to execute AFTER RETURNING pipeline");
                    }
                    // The reply is cleared while the advices run and restored afterwards so
                    // advices see an empty reply.
                    Object savedReply = job.currentTrack.reply;
                    //Reset reply in OLTN
                    job.currentTrack.reply = null;
                    mout = poaServiceAgent.executeAfterReturningAdvicesforActivity(this, mout, job);
                    //Set the reply back
                    job.currentTrack.reply = savedReply;
                    // A hibernated or blocked job returns right away without binding. `eval` sees
                    // the block and returns STAY_HERE.
                    if (job.ishibernated || job.currentTrack.blocked) {
                        return mout;
                    }
                }
                if (lastPipelineExecuted != EngineHibernateContext.WHERE_AFTER) {
                    if (poaServiceAgent.isDebugTracing()) {
                        Engine.pool.debugTracer.trace("", "debugRole", "BWAA-DEBUG", "Job-" + job.getId()
                                + "BW Engine about to call Aspect Engine to execute AFTER pipeline");
                    }
                    Object savedReply = job.currentTrack.reply;
                    //Reset reply in OLTN
                    job.currentTrack.reply = null;
                    mout = poaServiceAgent.executeAfterAdvicesforActivity(this, mout, job);
                    //Set the reply back
                    job.currentTrack.reply = savedReply;
                    if (job.ishibernated || job.currentTrack.blocked) {
                        return mout;
                    }
                }
            }
        } catch (Exception e) {
            // Advice failures are printed and the output is still validated and bound.
            e.printStackTrace();
            System.out.println("[BWAA] After Advice Execution Exception occured");
        }
        // `retNode` keeps the advised output unless the output runner replaces it.
        XiNode retNode = mout;

        // dangerically reach for output node - will cause errors if output is invalid but it should be
        // we need pre-validated value
        if (mout != null && isShowOutput()) {
            try {
                this.tracer.out.println(this.name + "(" + job + ") Output: "
                    + XiSerializer.serialize(mout));
            } catch (Throwable t) {
            }
        }

        try {
            // With no output runner, null output passes through, but non-null output is an error.
            if (this.outputBinds != null) {
                // Validation may return null, and a null node is not bound.
                mout = outputBinds.validate(mout);
                if (mout != null) {
                    outputBinds.run(mout, job.getCurrentAttributes());
                }
                retNode = mout;
            } else if (mout != null) {
                throw new ActivityException(TraceMessageBW.build("BWENGINE-100033"));
            }
        } catch (Throwable t) {
            // Every failure here, including the missing-runner error above, becomes a
            // BindException. In `eval` that goes to `handleError` without retry.
            throw new BindException(TraceMessageBW.build("BWENGINE-100031"), t);
        }
        return retNode;
    }

    /**
     * Records a task failure on the job and returns ERROR, or DEAD when an advice hibernates the
     * job. Called-process and activity errors have their fault data bound into the error slot. The
     * report is passed through the advices and stored in the `_error` variable.
     */
    public String handleError(ProcessContext pc, String message, Throwable e, byte lastPipelineExecuted, XiNode report) {
        Job job = (Job) pc;
        Track currentTrack = job.getCurrentTrack();
        XiNode errorReport;
        // Any output this task wrote is removed so the next tasks cannot see it after a failure.
        if (this.outslotName != null) {
            job.getCurrentAttributes().clearVariable(this.outslotName);
        }
        // A called process already carries a full report. Its fault data is kept as the job's most
        // recent error.
        if (e instanceof CalledProcessException) {
            errorReport = ((CalledProcessException) e).getData();
            XiNode errorData = ((CalledProcessException) e).getErrorData();
            // Store data portion of the exception as most recent error
            job.mostRecentError = errorData;
            // Fault binding failures for called processes are ignored, and the report is still
            // stored.
            if ((errorData != null) && (expectedErrorOutput != null)) {
                try {
                    // When an activity declares more than one error, the fault is wrapped in an
                    // ActivityErrors element inside a new "Fault" document to match the choice
                    // type built by ProcessReport.constructChoiceOf in init.
                    if (multipleErrors) {
                        // wrap this error in a choice group
                        XiNode faultNode = errorData.getFirstChild().copy();
                        // Example: fault data whose first child is <X/> becomes a "Fault" document
                        // holding <ActivityErrors><X/></ActivityErrors>. Only the first child is
                        // copied.
                        XiFactory factory = errorData.getNodeFactory();
                        XiNode choiceNode = factory.createElement(activityErrors);
                        choiceNode.appendChild(faultNode);
                        errorData = factory.createDocument("Fault");
                        errorData.appendChild(choiceNode);
                    }
                    errorData = this.errorOutputBinds.validate(errorData);
                    this.errorOutputBinds.run(errorData, job.getCurrentAttributes());
                } catch (Throwable t) {
                } // ignore this problem
            }
        } else {
            // For activity exceptions, the fault data is bound only when an error type exists, the
            // exception is not a binding error and the workflow is not a score workflow.
            if (e instanceof ActivityException) {
                // As formatException builds the errorReport, it's still good to
                // store it.

                ActivityException ae = (ActivityException) e;
                XiNode errorData = ae.getData();
                // Store error that may be thrown to the process starter
                job.mostRecentError = ae.getData();
                if ((errorData != null) && (expectedErrorOutput != null) && !(e instanceof BindException)
                        && !wf.isScore()) {
                    try {
                        if (multipleErrors) {
                            // wrap this error in a choice group
                            XiNode faultNode = errorData.getFirstChild().copy();
                            XiFactory factory = errorData.getNodeFactory();
                            XiNode choiceNode = factory.createElement(activityErrors);
                            choiceNode.appendChild(faultNode);
                            errorData = factory.createDocument("Fault");
                            errorData.appendChild(choiceNode);
                        }
                        errorData = this.errorOutputBinds.validate(errorData);
                        this.errorOutputBinds.run(errorData, job.getCurrentAttributes());
                        // we might have modified the error data, so use it in the report
                        job.mostRecentError = errorData;
                    } catch (Throwable t) {
                        // report a binding problem unless this is a runtime exception
                        if (!(e instanceof ActivityRuntimeException)) {
                            // A failed fault binding turns the error into a BindException, except
                            // for runtime exceptions, which keep their own type.
                            e = new BindException(TraceMessageBW.build("BWENGINE-100032"), t);
                        }
                    }
                }
                // The report is built after binding so a BindException raised above is what the
                // report describes.
                errorReport = formatException(message, e, currentTrack.getFullCallName(job));
                job.addException(errorReport);
            } else {
                // special case - we want to retain the stack trace of the
                // remote exception so allow
                // formatException() to be bypassed
                if (report != null) {
                    // A report that was passed in is used unchanged and not reformatted. On the
                    // resume path in eval (lastPipelineExecuted WHERE_AFTER_THROWING), this is the hibernated node.
                    errorReport = report;
                } else {
                    // Other throwables get a report built from the message, the exception and the
                    // process stack.
                    errorReport = formatException(message, e, currentTrack.getFullCallName(job));
                }
                job.addException(errorReport);
            }
        }

        // After-throwing and after advices can rewrite the report. When the agent is present, the
        // data is taken back out of the report and rebound.
        try {
            Bw5AspectServiceAgent poaServiceAgent = (Bw5AspectServiceAgent) Engine.getEngineContext().getServiceAgent(
                    "bw5.poa.serviceAgent");
            if (poaServiceAgent != null) {
                // Stages already run before hibernation are skipped, as in `handleOutput`.
                if (lastPipelineExecuted != EngineHibernateContext.WHERE_AFTER_THROWING) {
                    if (poaServiceAgent.isDebugTracing()) {
                        Engine.pool.debugTracer.trace("", "debugRole", "BWAA-DEBUG", "Job-" + job.getId()
                                + "BW Engine about to call Aspect Engine to execute AFTER Throwing pipeline");
                    }
                    errorReport = poaServiceAgent.executeAfterThrowingAdvicesforActivity(this, errorReport, job);
                    if (job.ishibernated) {
                        return DEAD;
                    }
                }
                if (lastPipelineExecuted != EngineHibernateContext.WHERE_AFTER) {
                    if (poaServiceAgent.isDebugTracing()) {
                        Engine.pool.debugTracer.trace("", "debugRole", "BWAA-DEBUG", "Job-" + job.getId()
                                + "BW Engine about to call Aspect Engine to execute AFTER pipeline");
                    }
                    errorReport = poaServiceAgent.executeAfterAdvicesforActivity(this, errorReport, job);
                    if (job.ishibernated) {
                        return DEAD;
                    }
                }
                // Reads the data element's content: document, then error root, then its last child
                // (formatException appends data last), then that child's first child.
                XiFactory factory = errorReport.getNodeFactory();
                XiNode errorData = factory.createDocument();
                errorData.appendChild(errorReport.getFirstChild().getLastChild().getFirstChild());
                // Store error that may finally be thrown to the process
                // starter.
                job.mostRecentError = errorData;
                // The same wrapping as above, needed when more than one error is declared.
                // Validation or binding failures here reach the SAXException or ActivityException
                // handlers.
                if (multipleErrors) {
                    // wrap this error in a choice group
                    XiNode faultNode = errorData.getFirstChild().copy();
                    XiNode choiceNode = factory.createElement(activityErrors);
                    choiceNode.appendChild(faultNode);
                    errorData = factory.createDocument("Fault");
                    errorData.appendChild(choiceNode);
                    errorData = this.errorOutputBinds.validate(errorData);
                    this.errorOutputBinds.run(errorData, job.getCurrentAttributes());
                }
            }
        } catch (ActivityException e1) {
            System.out
                    .println("[BWAA] Exception while executing after throwing or after advice. Need better handling here!");
            e1.printStackTrace();
        } catch (SAXException e2) {
            e2.printStackTrace();
        }
        // `_error` is left unchanged when the failing activity is a RethrowActivity.
        if (!(this.activity instanceof RethrowActivity)) {
            job.getCurrentAttributes().setVariable("_error", new Variable(errorReport));
        }
        return ERROR;
    }

    /**
     * Builds a document whose root error element holds, in order: stack trace, message, full class
     * name, short class name, process stack and, for ActivityException, the code and data. The
     * data element must stay last, because `handleError` reads it as the last child.
     */
    static XiNode formatException(String message, Throwable e, String processStack) {
        String errClass = e.getClass().getName();
        XiFactory factory = XiFactoryFactory.newInstance();

        XiNode errorReport = factory.createElement(Engine.ERROR_TYPE.getExpandedName());

        // add stack trace of invoke fault name
        XiChild.appendString(errorReport, Engine.STACK_TRACE, message + "\n" + Debug.getStackTrace(e));

        // The throwable's localized message is preferred; the given message is used when it is
        // null.
        if (e.getLocalizedMessage() != null)
            XiChild.appendString(errorReport, Engine.MESSAGE, e.getLocalizedMessage());
        else
            XiChild.appendString(errorReport, Engine.MESSAGE, message);

        XiChild.appendString(errorReport, Engine.FULLCLASS_NAME_ELEMENT, errClass);

        // Example: "a.b.FooException" gives "FooException". A name without a dot has index -1 and
        // is kept whole.
        int i = errClass.lastIndexOf('.');
        if (0 < i) {
            errClass = errClass.substring(i + 1);
        }

        XiChild.appendString(errorReport, Engine.CLASS_NAME_ELEMENT, errClass);

        // add process stack
        XiChild.appendString(errorReport, Engine.PROCESS_STACK_NAME_ELEMENT, processStack);

        // if this is an ActivityException, add code:
        if (e instanceof ActivityException) {
            // The data element is appended last, which handleError relies on when it reads the
            // fault back (errorReport.getFirstChild().getLastChild()).
            String code = ((ActivityException) e).getCode();
            // The code element is added only when the exception has a code.
            if (null != code) {
                XiChild.appendString(errorReport, Engine.MESSAGE_CODE, code);
            }
            XiNode exceptionData = ((ActivityException) e).getData();
            if ((null != exceptionData)) {
                XiNode dataNode = errorReport.appendElement(Engine.DATA_NAME_ELEMENT);
                // append the stuff from the detail node here
                XiNode copyChildNode = XiChild.getFirstChild(exceptionData).copy();
                dataNode.appendChild(copyChildNode);
            }
        }
        // The root element is wrapped in a document, which is what `handleError` and job error
        // handling expect.
        XiNode doc = factory.createDocument();
        doc.appendChild(errorReport);
        return doc;

    }

    /**
     * Appends the transition and updates the count. It records `##ERROR` and `##OTHERWISE`
     * transitions, and in a pick-first group marks the transition as an or-transition.
     */
    public void addTransition(Transition trans) {
        this.transitions.add(trans);
        this.size = transitions.size();
        if ("##ERROR".equals(trans.getExpression())) {
            this.errorTransition = trans;
        }
        if ("##OTHERWISE".equals(trans.getExpression())) {
            this.otherwiseTransition = trans;
        }
        if (pickFirstGroup) {
            trans.setOrTransition(true);
        }
    }

    /**
     * Count kept in step with the list by `addTransition`.
     */
    public int getTransitionCount() {
        return size;
    }

    public Transition getTransition(int index) {
        return (Transition) transitions.get(index);
    }

    /**
     * Creates the set on first use, so duplicates collapse and the task becomes a merge point.
     */
    public void addPredecessors(Collection c) {
        if (predecessors == null) {
            predecessors = new HashSet(c);
        } else {
            predecessors.addAll(c);
        }
    }

    /**
     * Returns null, not an empty iterator, when no predecessors were added.
     */
    public Iterator getPredecessors() {
        if (predecessors != null) {
            return predecessors.iterator();
        }
        return null;
    }

    public boolean isPredecessor(Task t) {
        // Expects `addPredecessors` to have been called first, since the set starts out null.
        return predecessors.contains(t);
    }

    /**
     * A task is a merge point exactly when some predecessors have been added.
     */
    public boolean isMergePoint() {
        if (predecessors == null)
            return false;
        return true;
    }

    /**
     * The job decides whether all branches into this task have arrived.
     */
    public boolean isReadyToMerge(Job job, Track currentTrack) {
        return job.isReadyToMerge(this, currentTrack);
    }

    /**
     * Determine the name of the first Transactional Group that encompasses this
     * activity. Format will be the name relative the process.
     *
     * @param report
     *            ActivityReport
     * @return String
     */
    private String getTransactionScope(ActivityReport report) {
        // get parent report
        ProcessReport groupReport;

        // Process-start tasks have no report and so no transaction scope.
        if (report == null) {
            return null;
        }

        // Walks outward from the immediate parent group, so the innermost transaction group wins.
        // For example, a transaction group "tx" in process "P" gives "P/tx".
        groupReport = report.getParentReport();
        // search through entire hierarchy to determine if this activity is
        // nested in a transactional group
        while (groupReport != null) {
            // is this report a transaction group?
            if (groupReport.getGroupDefinition().getClassName().equals("com.tibco.pe.core.TransactionGroup")) {
                return this.wf.getName() + "/" + groupReport.getGroupDefinition().getName();
            }
            // move to parent
            groupReport = groupReport.getParentReport();
        }
        return null;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Example output: "TaskImpl { name=A, transitions={ t1, t2 }}".
     */
    public String toString() {
        StringBuffer buf = new StringBuffer("TaskImpl { name=");
        int cnt = getTransitionCount();

        buf.append(this.name);
        buf.append(", transitions={ ");

        for (int i = 0; i < cnt; i++) {
            Transition t = getTransition(i);
            if (0 < i) {
                buf.append(", ");
            }
            buf.append(t.getName());
        }

        buf.append(" }}");
        return new String(buf);
    }

    /**
     * Must be called before `init`, which fails without a definition.
     */
    public void setActivity(ActivityDefinition activityDef) {
        this.activityDef = activityDef;
    }

    public String getActivityClass() {
        return this.activityDef.getClassName();
    }

    /**
     * The partner must be a TaskImpl, since `init` reaches into its fields and activity.
     */
    public void setGroup(Task groupPartner, boolean groupStart) {
        this.groupPartner = (TaskImpl) groupPartner;
        this.groupStart = groupStart;
    }

    public void setPickFirstGroup(boolean pickFirstGroup) {
        this.pickFirstGroup = pickFirstGroup;
    }

    public boolean isIfThenElseGroup() {
        return ifThenElseGroup;
    }

    public void setIfThenElseGroup(boolean ifThenElseGroup) {
        this.ifThenElseGroup = ifThenElseGroup;
    }

    public void setTracer(Trace tracer) {
        this.tracer = tracer;
    }

    public Trace getTracer() {
        return tracer;
    }

    /**
     * @see com.tibco.pe.core.Task#getErrorTransition()
     */
    public Transition getErrorTransition() {
        return errorTransition;
    }

    /**
     * @see com.tibco.pe.core.Task#getOtherwiseTransition()
     */
    public Transition getOtherwiseTransition() {
        return otherwiseTransition;
    }

    /**
     * @see com.tibco.pe.core.Task#getWorkflow()
     */
    public Workflow getWorkflow() {
        return wf;
    }

    /**
     * Cancels a pending advice for this job when there is one. Otherwise the activity's
     * `cancelled` decides. An ActivityException counts as not cancelled.
     */
    public boolean cancelled(ProcessContext pc, XiNode inputData) {
        try {
            Bw5AspectServiceAgent poaServiceAgent = (Bw5AspectServiceAgent) Engine.getEngineContext().getServiceAgent(
                    "bw5.poa.serviceAgent");
            // A pending advice takes priority, and cancelling it always reports true.
            if ((poaServiceAgent != null) && poaServiceAgent.hasPending(this, pc)) {
                if (Engine.isDebugTracing()) {
                    tracer.trace("", "debugRole", "BWAA-DEBUG", "Calling Cancelled for job:[" + pc.getId() + "] ");
                }
                poaServiceAgent.cancelled(this, pc);
                // a pending advice of the job was cancelled
                return true;
            } else {
                // let the activity decide
                return activity.cancelled(pc);
            }
        } catch (ActivityException e) {
            // treat a failed cancellation as not cancelled
        }
        return false;
    }

    /**
     * Define if this Task uses a separate thread
     * 
     * @return true if the activity requested a separate thread during init
     */
    public boolean isUsingSeparateThread() {
        return usingSeparateThread;
    }

    public String getTransactionScope() {
        return transactionScope;
    }

    public void setTransactionScope(String transactionScope) {
        this.transactionScope = transactionScope;
    }

    /**
     * get the output binding runner.
     * 
     * @return the output binding runner
     */
    public OutputBindingRunner getOutputBinds() {
        return outputBinds;
    }

    /**
     * Determine which exit transition should be taken for Activity group.
     * 
     * @param abort
     *            if the group is aborting.
     * @return transition to follow.
     */
    public Transition groupExit(ProcessContext pc, boolean abort) {
        // Only valid for group activities; the cast requires an ActivityGroup.
        return ((ActivityGroup) this.activity).groupExit(pc, abort);
    }

    /**
     * Get the Activity
     * 
     * @return the Activity
     */
    public Activity getActivity() {
        return this.activity;
    }

    /**
     * Get the underlying ActivityDefinition
     * 
     * @return ActivityDefinition
     */
    public ActivityDefinition getActivityDefinition() {
        return this.activityDef;
    }

    public boolean isTracing() {
        return context.isTracing();
    }

    public Set getReferencedVars() {
        return referencedVars;
    }

    public void setReferencedVars(Set referencedVars) {
        this.referencedVars = referencedVars;
    }

    /**
     * Stops every shared pool and empties the map. A later `useSeparateThread` creates new pools.
     */
    public static void destroy() {
        Enumeration e = threadPools.elements();
        while (e.hasMoreElements()) {
            ((ThreadPool) e.nextElement()).destroy();
        }
        threadPools.clear();
    }

    /**
     * Asks each shared pool to report its own stats.
     */
    protected static void stats() {
        Enumeration e = threadPools.elements();
        while (e.hasMoreElements()) {
            ((ThreadPool) e.nextElement()).stats();
        }
    }

    /**
     * Appends each pool's stats followed by the line separator, or "\n" when the property is
     * missing.
     */
    protected static void stats(StringBuffer buf) {
        String lineSep = System.getProperty("line.separator");
        if (null == lineSep) {
            lineSep = "\n";
        }
        Enumeration e = threadPools.elements();
        while (e.hasMoreElements()) {
            ((ThreadPool) e.nextElement()).stats(buf);
            buf.append(lineSep);
        }
    }

    /**
     * This is the implementation of the ActivityContext.
     */
    public class ActivityContextImpl implements ActivityContext {
        /**
         * Always this same task, as the outer constructor passes `this`. The methods use it and
         * `TaskImpl.this` interchangeably.
         */
        TaskImpl task;

        public ActivityContextImpl(TaskImpl task) {
            this.task = task;
        }

        public String getName() {
            return task.getName();
        }

        public String getProcessModelName() {
            return TaskImpl.this.wf.getName();
        }

        public String getDescription() {
            return task.getActivityDefinition().getDescription();
        }

        public EngineContext getEngineContext() {
            // All contexts return the same engine context held by JobPoolConfigurator.
            return JobPoolConfigurator.engine;
        }

        /**
         * During an init call, tracing follows the engine's startup tracing. Afterwards it follows
         * this task's tracer, which must be non-null and switched on.
         */
        public boolean isTracing() {
            if (TaskImpl.this.callInitMethod) {
                return Engine.isStartupTracing();
            }
            return ((null != TaskImpl.this.tracer) && TaskImpl.this.tracer.state);
        }

        public String getTraceSource() {
            return TaskImpl.this.traceSource;
        }

        /**
         * Trace messages.
         *
         * @param traceRecord
         *            The trace message.
         */
        public void trace(String traceRecord, MTrackingInfo tracking) {

            // if we're not tracing, we're done here:
            if (!isTracing()) {
                // Records are dropped entirely when tracing is off.
                return;
            }

            // If the tracer throws, the record is printed to standard output instead.
            try {
                task.tracer.debugActivity(TaskImpl.this.traceSource + traceRecord);
            } catch (Exception e) {
                // probably occurred after shutdown
                System.out.println(TaskImpl.this.traceSource + traceRecord);
            }
        }

        /**
         * Trace messages.
         *
         * @param traceRecord
         *            The trace message.
         */
        public void trace(String traceRecord) {
            // Same rule as the tracking-info overload; the tracking info is not used there either.
            if (!isTracing()) {
                return;
            }

            try {
                task.tracer.debugActivity(TaskImpl.this.traceSource + traceRecord);
            } catch (Exception e) {
                // probably occurred after shutdown
                System.out.println(TaskImpl.this.traceSource + traceRecord);
            }
        }

        /**
         * Trace messages.
         *
         * @param traceMsg
         *            The trace message.
         */
        public void trace(TraceMessageBW traceMsg) {
            // The message is prefixed and tagged with component, process and class, then written
            // only if the tracer registered for its role exists and is on.
            traceMsg.setMsgText(TaskImpl.this.traceSource + traceMsg.getMsgText());
            traceMsg.setComponentName(getName());
            traceMsg.setProcessName(TaskImpl.this.context.getProcessModelName());
            traceMsg.setClassName(TaskImpl.this.getActivityClass());
            Trace tracer = Trace.lookupTraceObject(traceMsg.getMsgRole());
            if ((tracer != null) && tracer.isOn()) {
                tracer.trace(traceMsg);
            }
        }

        /**
         * Trace messages.
         *
         * @param traceRecord
         *            The trace message.
         */
        public void trace(String traceRecord, ProcessContext pc) {
            // Prefixes the job's text form and then follows the plain string trace rules.
            this.trace(pc.toString() + ": " + traceRecord);
        }

        /**
         * Trace messages.
         *
         * @param traceMsg
         *            The trace message.
         */
        public void trace(TraceMessageBW traceMsg, ProcessContext pc) {
            // Job id, custom id and tracking info are added so the record can be tied to one job.
            traceMsg.setMsgText(pc.toString() + ": " + traceMsg.getMsgText());
            traceMsg.setComponentName(getName());
            traceMsg.setProcessName(TaskImpl.this.context.getProcessModelName());
            traceMsg.setJobId(pc.getId());
            traceMsg.setCustomId(((Job) pc).customId);
            traceMsg.setClassName(TaskImpl.this.getActivityClass());
            Trace tracer = Trace.lookupTraceObject(traceMsg.getMsgRole());
            if ((tracer != null) && tracer.isOn()) {
                tracer.trace(traceMsg, pc.getTrackingInfo());
            }
        }

        /**
         * Allowed only while the activity's init is running (`callInitMethod`). Any other call
         * raises EngineSupportException.
         */
        public void useSeparateThread(String threadPoolName, int threadPoolSize, long maxDelay) throws ActivityException {
            if (TaskImpl.this.callInitMethod) {
                TaskImpl.this.usingSeparateThread = true;
                if (threadPoolName == null) {
                    // A null pool name means the default shared pool.
                    threadPoolName = DEFAULT_THREAD_POOL_NAME;
                }

                // The thread pool has to be shared
                synchronized (threadPools) {
                    // The map is locked so two tasks asking for the same name get one pool. The
                    // first request fixes its size, and later sizes for that name are ignored.
                    if (threadPools.containsKey(threadPoolName)) {
                        separateThreadPool = (ThreadPool) threadPools.get(threadPoolName);
                    } else {
                        // Allocate the pool size based on this maximum
                        if (threadPoolSize == 0) {
                            // Size resolution example: a requested size of 0 with neither property
                            // set gives 8. A "<pool>.ThreadCount" property then overrides whatever
                            // size was chosen.
                            threadPoolSize = Engine.props.getInt("Engine.DefaultThreadPoolSize", Engine.props.getInt(
                                    "SeparateThreadCount", 8));
                        }

                        // See if user named his own thread pool size
                        threadPoolSize = Engine.props.getInt(threadPoolName + ".ThreadCount", threadPoolSize);

                        separateThreadPool = new ThreadPool(threadPoolSize, threadPoolName);
                        threadPools.put(threadPoolName, separateThreadPool);
                    }
                }

                // The delay is kept per task, even when the pool is shared.
                separateThreadMaxDelay = maxDelay;
            } else {
                throw new EngineSupportException("BWENGINE-100007");
            }
        }

        public Object getThreadLocalVariable(boolean unique) throws Exception {
            Thread myThread = Thread.currentThread();
            // Only engine threads that carry a variable map are supported. Unique variables are
            // keyed by this context, and shared ones by the activity class, so tasks with the same
            // activity class share them.
            if (myThread instanceof ThreadLocalVariables) {
                Map vars = ((ThreadLocalVariables) myThread).getThreadLocalVariables();
                if (unique)
                    return vars.get(this);
                return vars.get(TaskImpl.this.activity.getClass());
            }
            throw new IllegalAccessException("getThreadLocalVariable not invoked correctly");
        }

        /**
         * Same keying rule as the getter: this context for unique values, the activity class
         * otherwise.
         */
        public void setThreadLocalVariable(Object var, boolean unique) throws Exception {

            Thread myThread = Thread.currentThread();
            if (myThread instanceof ThreadLocalVariables) {
                Map vars = ((ThreadLocalVariables) myThread).getThreadLocalVariables();
                if (unique)
                    vars.put(this, var);
                else
                    vars.put(TaskImpl.this.activity.getClass(), var);
                return;
            }
            throw new IllegalAccessException("setThreadLocalVariable not invoked correctly");

        }

        /**
         * Named thread-local values are delegated to the engine context.
         */
        public Object getThreadLocalVariable(String var) throws Exception {
            return Engine.getEngineContext().getThreadLocalVariable(var);
        }

        public void setThreadLocalVariabe(ThreadResource var, String key) throws Exception {
            Engine.getEngineContext().setThreadLocalVariable(var, key);
        }

        /**
         * Stores the object with the process and task names so it can be found again for this
         * activity on restart.
         */
        public void saveForRestart(ProcessContext pc, Serializable object) {
            pc.checkinObject(new ActivityRestart(TaskImpl.this.wf.getName(), getName(), object));
        }
    }

    /**
     * Runs the activity's `eval` on a pool thread and hands the result, or the exception, to the
     * controller set on the track.
     */
    private class SeparateThreadEval implements Runnable {
        Job job;

        TaskImpl task;

        InputData min;

        ActivityController ac;

        Track track;

        public SeparateThreadEval(Job job, TaskImpl task, InputData min, Track track) {
            this.job = job;
            this.task = task;
            this.min = min;
            this.track = track;
            // The controller is captured when the runnable is built, so it must be set on the
            // track first (see the separate-thread branch of eval).
            ac = track.ac;
        }

        /**
         * `eval` already returned STAY_HERE, and the job picks up the reply through the recall
         * path.
         */
        public void run() {

            if (job.debug()) {
                job.debug("    about to call [" + task.wf.getName() + "/" + task.getName()
                        + "].eval() on separate thread");
            }
            try {
                // The activity gets a process context built from the job and track, not the job
                // itself.
                XiNode mout = task.activity.eval(new SeparateThreadProcessContext(job, track), min);
                // The output is passed to the controller captured at construction.
                ac.setReady(mout);
            } catch (Exception e) {
                try {
                    // Failures are passed on the same way. If that hand-off itself fails, it is
                    // logged to the pool with the task name.
                    ac.setReady(e);
                } catch (ActivityException e2) {
                    job.pool.logException(job + "Error with setReply when using separateThread in ["
                            + task.wf.getName() + "/" + task.getName() + "]", e2);
                }
            }
        }
    }

    /**
     * Gets the EmAdvisor Managed Task flag
     * 
     * @return true if the activity is EmAdvisor managed else false
     */
    public boolean isEMAdvisorManaged() {
        // Flag set from outside through `setIsEmAdvisorManaged`; nothing in this class reads it
        // otherwise.
        return this.isEMAdvisorManaged;
    }

    /**
     * @param isEMAdvisorManaged
     *            the isEMAdvisorManaged flag to set
     */
    public void setIsEmAdvisorManaged(boolean isEMAdvisorManaged) {
        this.isEMAdvisorManaged = isEMAdvisorManaged;
    }
    /**
     * Add the activity elapsed time output to activity output at top level
     * @param elapsedTime 
     * @param mout 
     */
    public void setElapsedTime(long elapsedTime, XiNode mout) {
        
        // Appends a "Process-Stats" element holding "ElapsedTimeinMs" under the output's first
        // child. The output must have a root element, and the value is the given milliseconds as
        // an xs:long.
        String localURI = NoNamespace.URI;
        XiFactory factory = XiFactoryFactory.newInstance();
        
        // The stats element is named without a namespace URI argument, while the time element is
        // placed in no namespace explicitly.
        XiNode Statnode = factory.createElement(new ExpandedName("Process-Stats"));
        XiNode elapsedTimeNode = factory.createElement(ExpandedName.makeName(localURI, "ElapsedTimeinMs"));
        elapsedTimeNode.setTypedValue(new XsLong(elapsedTime));
        Statnode.appendChild(elapsedTimeNode);
        mout.getFirstChild().appendChild(Statnode);
    
    }
}
