package com.tibco.pe.core;

import com.tibco.bw.store.RepoAgent;
import com.tibco.pe.model.ProcessModel;
import com.tibco.pe.model.TransitionDefinition;
import com.tibco.pe.model.TypeReference;
import com.tibco.pe.plugin.Activity;
import com.tibco.pe.plugin.ActivityContext;
import com.tibco.pe.plugin.ActivityController;
import com.tibco.pe.plugin.ActivityException;
import com.tibco.pe.plugin.ConfigError;
import com.tibco.pe.plugin.ConfigErrorsHelperBW;
import com.tibco.pe.plugin.ProcessContext;
import com.tibco.pe.plugin.ProcessDefinitionContext;
import com.tibco.pe.plugin.StarterEventContext;
import com.tibco.pe.plugin.TraceMessageBW;
import com.tibco.pe.util.TypeReferenceUtils;
import com.tibco.xml.conversion.javaschema.ObjectRefSchema;
import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.datamodel.helpers.XiChild;
import com.tibco.xml.schema.SmNamespaceProvider;
import com.tibco.xml.schema.SmParticleTerm;
import com.tibco.xml.xdata.InputData;
import com.tibco.xml.xdata.bind.BindingRunner;
import com.tibco.xml.xdata.bind.XPathRunner;
import com.tibco.xml.xdata.xpath.ExprContext;
import com.tibco.xml.xdata.xpath.FunctionResolver;
import com.tibco.xml.xdata.xpath.VariableDefinitionList;
import com.tibco.xml.xdata.xpath.VariableList;
import com.tibco.xml.xdata.xpath.type.SimpleXTypes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.SAXException;

/**
* Activity to invoke a Process
*/
public class CallProcessActivity
        extends Activity
{
    // config parameter names
    private static final ExpandedName SPAWN = ExpandedName.makeName("spawn");
    public static final ExpandedName PROCESS_NAME = ExpandedName.makeName("processName");
    private static final ExpandedName PROCESS_NAME_XPATH = ExpandedName.makeName("processNameXPath");
    public static final ExpandedName CUSTOM_ID = ExpandedName.makeName("customId");
    public static final ExpandedName WAIT_FOR_COMPLETION = ExpandedName.makeName("waitForCompletion");

    // our config parm + other settings
    protected String processName = null;
    String processRef = null;
    protected boolean spawn = false;
    protected ProcessModel pm = null;
    protected ArrayList configErrors = new ArrayList();
    
    ExpandedName inputName = null;
    SmParticleTerm inputTerm = null;
    SmParticleTerm outputTerm = null;
    SmParticleTerm[] errorTerms = null;      
    String procNameXPath = null;
    XPathRunner runner = null;
    String customIdXPath = null;
    XPathRunner customIdRunner = null;

    /**
     * Caching of the scoped provider used for creating called process input and output terms as scoped
     * to the called process model.
     */
    protected SmNamespaceProvider calledPmScopedProvider;

    // run time state
    boolean wantsInputValidation = true;
    boolean wantsOutputValidation = true;
    boolean hasObjectReference = false;
    boolean canBeOptimized = false;
    BindingRunner optimizedOutput = null;
    boolean finishOptimizeSetup = false;
    Workflow calledWf = null;
    protected boolean waitForCompletion = false;

    /**
     * Activity implementation method
     */
    public void init(ActivityContext context)
      throws ActivityException {
        super.init(context);

        if (processName == null || processName.length() < 1) { // paranoia
            throw new EngineSupportException(TraceMessageBW.build("BWENGINE-100018"));
        }

        // the model must have been loaded during configuration
        if (pm == null) {
            throw new EngineSupportException(TraceMessageBW.build("BWENGINE-100015", processRef));
        }
        
        // The task gives the calling workflow, whose process variables and namespace mapper are
        // the scope for both XPaths below. The cast expects the context to be a
        // TaskImpl.ActivityContextImpl.
        Task itask = ((TaskImpl.ActivityContextImpl)context).task;

        // The process name XPath is compiled once here against the calling process's variables,
        // with no input type. It is run on every call in eval.
        if (procNameXPath != null && procNameXPath.length() > 0) {
        	FunctionResolver fr = repoAgent.getFunctionResolver();
        	Workflow wf = itask.getWorkflow();
        	VariableDefinitionList vdl = wf.getProcessReport().getProcessVariables();
        	ExprContext context2 = new ExprContext(vdl, SimpleXTypes.EMPTY, fr);
        	context2 = context2.createWithNamespaceMapper( wf.getNamespaceMapper() );
        	runner = new XPathRunner(context2, procNameXPath);
        }
        
        // add an XPATH for custom id
        if (customIdXPath != null && customIdXPath.length() > 0) {
        	FunctionResolver fr = repoAgent.getFunctionResolver();
        	Workflow wf = itask.getWorkflow();
        	VariableDefinitionList vdl = wf.getProcessReport().getProcessVariables();
        	ExprContext context2 = new ExprContext(vdl, SimpleXTypes.EMPTY, fr);
        	context2 = context2.createWithNamespaceMapper( wf.getNamespaceMapper() );
        	customIdRunner = new XPathRunner(context2, customIdXPath);
        }

        // cache up some system properties for optimization
        wantsInputValidation = JobPool.validationOverride(itask, true, "Input");
        wantsOutputValidation = JobPool.validationOverride(itask, true, "Output");
        if (JobPool.isTraceValidation()) {
            Engine.DEBUG_TRACER.debug(((TaskImpl)itask).traceSource+"Input validation "+wantsInputValidation);
            Engine.DEBUG_TRACER.debug(((TaskImpl)itask).traceSource+"Output validation "+wantsOutputValidation);
        }

        // setup further according to whether we spawn or whether we can optimize
        if (isSpawn()) { 
            // does the schema have any non empty java objects in it ?
            if (inputTerm != null) {
                // Only a spawned job needs its java object references moved, and only when the
                // called process declares an input.
                hasObjectReference = ObjectRefSchema.hasObjectReference(inputTerm.getSchema());
            }
        } else if (procNameXPath == null || procNameXPath.length() == 0){
            // check for optimization.
            if (isOptimizable(pm)){
                canBeOptimized = true; // for now
                finishOptimizeSetup = true;
            }else{
                canBeOptimized = false;
                finishOptimizeSetup = false;
            }
        } // else do the other tests at runtime
    }
    
    /**
     * A called process qualifies only if it has exactly one transition, from start to end, with no
     * condition and no process variables. Its result is then just the end activity's input
     * bindings applied to the mapped input. Test mode, or bw.engine.allowOptimizedCall set to
     * false, turns this off.
     */
    private boolean isOptimizable(ProcessModel processModel) {
    	// simplest condition first
        if (engine.isTestMode() || !Engine.props.getBoolean("bw.engine.allowOptimizedCall", true)) {
            return false; // no optimization in test mode or when disabled by property
        }
        if (processModel.transitionCount() == 1 && !processModel.hasProcessVariables()) {
            TransitionDefinition trans = processModel.getTransition(0);
            if (trans.getFromActivity().equals(processModel.getStartActivityName()) &&
                trans.getToActivity().equals(processModel.getEndActivityName())) {
                // make sure the single transition has no condition
                if (trans.getExpression() != null && trans.getExpression().length()>=1) {
                    return false;
                } else {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Tell the engine whether we wish to support a cancel call. We always do.
     */
    public boolean cancelled(ProcessContext pc) {
        return true;
    }

    /**
     * Get the names of any variables we might be using.
     */
    public List getReferencedVariables() {
    	ArrayList result = new ArrayList();
    	// A non-spawned call reads the caller's _processContext. A spawned job runs on its own and
    	// does not.
    	if (!isSpawn()) result.add("_processContext");
    	
    	if (runner != null) {
    		runner.getAllVariables(result);
    	}
    	return result; 
    }

    /**
     * Returning false here means we get our input (ie, call) as an XiNode.
     */
    public boolean wantsAnnotatedInput() {
        // Input arrives unvalidated. eval validates it against the called process's input term,
        // which can change when the name is computed at run time.
        return false;
    }

    public boolean wantsTypedInput() {
        return false;
    }

    public boolean wantsValidatedInput() {
        return false;
    }
    
    /**
     * Tell the engine if we wish to have the output validated.
     * @return false since we do our own validation based on the called outputTerm.
     */
    public boolean wantsOutputValidated() {
        return false;
    }

 
    /**
     * The standard eval call will be used for this activity, whether there's an async continuation
     * or not.
     */
    public XiNode eval(ProcessContext pc, XiNode procInput)
        throws ActivityException
    {
        String procName = this.processName;
        Job job = (Job)pc;

        // optimization for when we can do this
        if (canBeOptimized) {
            // This setup runs on the first optimized call only. It loads the called workflow,
            // caches its end task's input bindings, and clears the flag so later calls reuse them.
            if (finishOptimizeSetup) {
                // load the workflow so that we can inspect its input, output etc.
                try {
                    calledWf = job.getPool().loadWorkflow(procName);
                } catch (Exception e) {
                    throw new EngineSupportException(TraceMessageBW.build("BWENGINE-100017"), null, e);
                }
                if (calledWf == null) {
                    throw new EngineSupportException(TraceMessageBW.build("BWENGINE-100015", procName));
                }

                // The end activity's input bindings build the called process's output, so running
                // them directly gives the call's result without starting a job.
                Task calledTask = calledWf.getTask(pm.getEndActivityName());
                optimizedOutput = ((TaskImpl) calledTask).inputBinds;
                finishOptimizeSetup = false;
            }

            // now run what we can of the input to a variable list
            if (optimizedOutput == null) {
                // Null bindings mean the end activity maps nothing, so the call has no output.
                return null; // i.e., the output has no bindings in it
            }

            InputData result = null;
            VariableList tempVal = null;
            // With input, the start task's output bindings fill a variable list of the called
            // process type, seeded with the caller's _processContext and _globalVariables, as a
            // started job would. Without input, the caller's own variables are used.
            if (procInput != null) {
                tempVal = new VariableList(calledWf.getProcessType());
                tempVal.setVariable("_processContext",
                                            job.getCurrentAttributes().getVariable("_processContext"));
                tempVal.setVariable("_globalVariables",
                                            job.getCurrentAttributes().getVariable("_globalVariables"));
                                            
                calledWf.getStartTask().getOutputBinds().run(procInput, tempVal);
            } else {
                tempVal = job.getCurrentAttributes();
            }

            try {
                // assertNoErrors raises binding errors as a SAXException. A good result still goes
                // through postEval for output validation.
                result = optimizedOutput.getOnceOnlyBinding(tempVal);
                result.assertNoErrors();
                return postEval(pc, result.getXiNode());
            } catch(SAXException saxe) {
                // The nested exception is reported as the cause when there is one. Any partial XML
                // from the binding is attached as the error data.
                Exception loc = saxe.getException();
                if (loc == null) loc = saxe;

                XiNode info = null; // try for the xml, since its the "real" reason for the error
                if (result != null) {
                    try {
                        info = result.getXiNode();
                    } catch (Exception e) {
                        //ignored
                    }                                   
                }
                throw new ActivityException(TraceMessageBW.build("BWENGINE-100068"), info, loc);
            } catch(Throwable thr) {
                throw new ActivityException(TraceMessageBW.build("BWENGINE-100068"), null, thr);
            }
        } 
                
        // May have to calculate the procName here
        if (runner != null) {
       		// The name is computed from the caller's variables on each call. A null or empty
       		// result falls back to the configured name. A leading "/" is stripped to match
       		// processName, e.g. "/Processes/Sub.process" becomes "Processes/Sub.process".
       		procName = runner.runString(job.getCurrentAttributes());
       		if (procName == null || procName.length() < 1) {
       			procName = processName; // reset
        	} else {
        		if (procName.startsWith("/")) procName = procName.substring(1);
        	}
        }
        SmParticleTerm actualInputTerm = inputTerm;
        SmNamespaceProvider actualNamesSpaceProvider = calledPmScopedProvider;
        // The configured input term and provider describe only the configured process. When the
        // computed name differs, both are taken from the target workflow instead.
        if (inputTerm != null && !processName.equals(procName)){
	        // the name we will use as the target, has changed, so we get input Term of the new name
	        Workflow wf = null;
	        try {
				wf = job.getPool().loadWorkflow(procName);
			
			} catch (Exception e) {
				throw new EngineSupportException(TraceMessageBW.build("BWENGINE-100017"), (XiNode)null, e);
			}
			if (wf == null) {
             throw new EngineSupportException(TraceMessageBW.build("BWENGINE-100015", procName));
         }
			
			// A process with its own starter cannot be called. This raises the same code that
			// setConfigParms reports.
			if (wf.getStarter() != null){
				throw new ActivityException(TraceMessageBW.build("BWENGINE-100070", procName), procInput, null);
			}
			actualInputTerm = wf.getProcessInput(); 
			actualNamesSpaceProvider = wf.getProcessReport().getProcessScopeProvider();
			// A target with no input schema cannot receive the mapped input.
			if (actualInputTerm == null){
				throw new ActivityException(TraceMessageBW.build("BWENGINE-100069", procName, processName), procInput, null);
				
			}        	
        }
        // ok, really run
        if (procInput != null && wantsInputValidation) { // NOTE: only applies to non-optimized call
            try {
                // Validation replaces procInput with the validated node, and that node is what
                // gets passed on.
                procInput = BindingRunner.validate(procInput, actualNamesSpaceProvider,
                                                        actualInputTerm);
            } catch(SAXException se) {
                throw new BindException(TraceMessageBW.build("BWENGINE-100067"), procInput, se);
            }
        }

        // now for the spawned or non-spawned call
        if (isSpawn()) {
            // The name is the caller's job name plus the spawn count plus one, e.g. job "Job-5"
            // with spawn count 2 gives "Job-5-3", interned as JobPool.findJob matches names by identity.
            String jobName = (job.getName() + "-" + (job.getSpawnCount() + 1)).intern();
            Job spawnedJob = null;
            String customId = null;
            if (customIdRunner != null) {
            	customId = customIdRunner.runString(job.getCurrentAttributes());
            }
            try {
                spawnedJob = job.spawnJob(jobName, procName, procInput, getName(), customId);
                // Ok, do we have any objects in the schema ??
                if (hasObjectReference){
                    //scan for (java obj "prefix") leafs
                    List list = ObjectRefSchema.getJavaObjects(procInput);
                    if (list != null){
                        Iterator it = list.iterator();
                        while (it.hasNext()){
                            XiNode el = (XiNode) it.next();
                            String objId = el.getStringValue();
                            //we need to move the object instance to the new spawned job
                            Serializable obj = pc.getCheckedObject(objId); //check it out to pass on.
                            spawnedJob.checkinObject(obj, objId);// keep same id alloc.
                        }
                    }
                }
                if (waitForCompletion) {
                    // return nothing back until process is finished               
                    // For the waitForCompletion option, we get the activity controller so that we can save
                    // it until the process has finished
                    ActivityController ac = pc.getActivityController();
                    // The activity stays pending. The context registered under
                    // "$waitForCompletion" completes it when the spawned job finishes or fails.
                    // Without this option nothing is set pending and eval returns null.
                    ac.setPending(0); // set pending
                    SpawnEventContext ec = new SpawnEventContext(ac);
                    spawnedJob.setEventContext("$waitForCompletion", ec);
                }
                
            } catch (Exception e) {
                throw new EngineSupportException(TraceMessageBW.build("BWENGINE-100016"), (XiNode)null, e);
            }

            // The spawned job is resumed only after its objects and event context are in place.
            spawnedJob.resume(); // start the spawned job
        } else {
            try {
                // The called process runs inside this job, and the activity is left pending until
                // its reply arrives.
                job.callProcess(procName, procInput, false);
                pc.getActivityController().setPending(0); // set pending
            } catch(Exception e) {
                throw new EngineSupportException(TraceMessageBW.build("BWENGINE-100017"), (XiNode)null, e);
            }
        }

        return null;
    }

    /**
      * Implementation of the "spawned" call.
      */
     public class SpawnEventContext extends StarterEventContext {
         /**
          * The spawned job calls back into this context. Failures in setReady are logged rather
          * than thrown, since the callback runs outside this activity's eval.
          */
         ActivityController ac;

         SpawnEventContext(ActivityController ac) {
             this.ac = ac;
         }

         /**
          * This implementation of the event interface handles the spawned
           process finished callback.
          */
         public void finished(XiNode finalVars) {
             try {
                 ac.setReady(finalVars); // and return the data
             } catch (ActivityException ae) {
                 engine.logException((String)null, ae);
             }
         }

         public void failed(XiNode fault) {
            // This is called when the target gets a fault. The fault is handed back to this
            // activity as a CalledProcessException; failures while doing so are logged.
            try {
                XiNode newFault = null;
                // The fault holds an error info element, which holds a _data element. The first
                // child of _data is copied into a new document so the caller sees it at root
                // level. With no _data, the error data stays null.
                XiNode f = XiChild.getFirstChild(fault); // error info child node
                XiNode fault2 = XiChild.getChild(f, Engine.DATA_NAME_ELEMENT); // _data Node
                if (fault2 != null) {
                    // move the _data sub children to a new document node, with the new child being at
                    // root level.
                    fault2 = XiChild.getFirstChild(fault2).copy(); // copy the required sub-node
                    newFault = f.getNodeFactory().createDocument();
                    newFault.appendChild(fault2);
                }
                // The whole fault goes in as the report and the extracted content as the error
                // data.
                ac.setReady(new CalledProcessException("error in invoked process", fault, newFault));
            } catch (ActivityException ae) {
               engine.logException((String)null, ae);
            }
        }
     }

    /**
     * Handles the reply of the called process: rethrows exceptions and validates XML output.
     */
    public XiNode postEval(ProcessContext pc, Object raw)
        throws ActivityException {

        // check for exceptions
       
        if (raw instanceof ActivityException) {
            // raw may be an exception, an XiNode or anything else. An ActivityException is
            // rethrown as it is, other exceptions are wrapped, and any non-XiNode gives null.
            throw (ActivityException)raw;
        }
        if (raw instanceof Exception) {
            throw new ActivityException((String)null, (XiNode)null, (Exception)raw);
        }
        if (!(raw instanceof XiNode)) {
            return null;
        }
        XiNode out = (XiNode)raw;
        try {
        	if (wantsOutputValidation) {
        		// Output is checked against the configured called process's output term and
        		// provider.
        		out = BindingRunner.validate(out, this.calledPmScopedProvider, this.outputTerm);
        	}
        }catch(SAXException se) {
        	throw new BindException(TraceMessageBW.build("BWENGINE-100068"), out, se);
        }
        
        return out;
    }

    /**
     * Get the output term of the process we call. This is later used as input to the various
     * 'copy()' and 'validate()' calls. If null, its treated within the engine as being an
     * xiNode type already.
     * @return SmParticleTerm
     */
    public SmParticleTerm getOutputTerm() {
        return outputTerm;
    }

    /**
     * Set the config information for this activity: the process to invoke and how to call it.
     * @param configParms XiNode
     * @param repoAgent RepoAgent
     * @param contextProcDef ProcessDefinitionContext
     * @throws ActivityException
     */
    public void setConfigParms(XiNode configParms, RepoAgent repoAgent, ProcessDefinitionContext contextProcDef)
        throws ActivityException
    {
        super.setConfigParms(configParms, repoAgent, contextProcDef);
        // Errors and the model are reset so a reconfigure reloads the model and drops old errors.
        configErrors.clear();
        pm = null;
        
        spawn = XiChild.getBoolean(configParms, SPAWN, spawn);
        processName = XiChild.getString(configParms, PROCESS_NAME, "");
        procNameXPath = XiChild.getString(configParms, PROCESS_NAME_XPATH, "");
		customIdXPath = XiChild.getString(configParms, CUSTOM_ID);
		waitForCompletion = XiChild.getBoolean(configParms, WAIT_FOR_COMPLETION, waitForCompletion);
        // processRef keeps the raw name for repository lookup, while processName loses its leading
        // "/", e.g. "/a/b.process" gives processName "a/b.process".
        processRef = processName;
        if (processName.startsWith("/")) processName = processName.substring(1);
        // An empty name is not resolved. getConfigErrors reports it before any other error.
        if (processRef.length() > 0) {
            processRef = repoAgent.getRepoURI(processRef);
        }
        
        // validate
        try {
            // pm was just set to null, so this always reloads the model.
            pm = getProcessModel();
            if (pm.getProcessStarter() != null) {
                configErrors.add(ConfigErrorsHelperBW.createConfigError("BWENGINE-100070", processName));
            }
            if (repoAgent.isRuntime()) {
                Engine.addProcessModel(pm);
            }
            
            // The scoped provider must exist before the input, output and error terms are
            // resolved, since all three use it.
            calledPmScopedProvider = pm.makeProcessScopeProvider(repoAgent.getVFileFactory().getRootDirectory()
                    .getFullURI(), repoAgent.getSmNamespaceProvider());

            // resolve the input type of the called process
            try {
            	// Reset so that a failed resolution does not keep the previous configuration's
            	// term.
            	inputTerm = null;
                TypeReference tr = pm.getInputType();
                if (tr != null) {
                    inputTerm = TypeReferenceUtils.resolveAndGetErrors(tr, repoAgent, pm.getNamespaceMapper(),
                            	this.calledPmScopedProvider, null,
                        new TypeReferenceUtils.TypeReferenceErrorHandler() {
                            public void error(String errorMsg) {
                                configErrors.add(ConfigErrorsHelperBW.createConfigError(2,
                                    TraceMessageBW.build("BWENGINE-100052", processName, errorMsg), null));
                            }
                        });
                }
            } catch (Exception e) {
                configErrors.add(ConfigErrorsHelperBW.createConfigError(2,
                        TraceMessageBW.build("BWENGINE-100052", processName, e.getMessage()), null));
            }
            // if we asked to spawn, don't get data if we didn't ask to wait for completion
            if (isSpawn() && !waitForCompletion) {
                outputTerm = null;
                errorTerms = null;
            } else { 
                outputTerm = this.getOutput();
                errorTerms = this.getErrors();
            }
        } catch (ActivityException ae) {
            // A load failure becomes a config error and pm stays null, so getConfigErrors reports
            // the missing model.
            configErrors.add(ConfigErrorsHelperBW.createConfigError(2,
            		new TraceMessageBW(ae.getCode(), ae.getMessage()), null));
            
        }
        
    }

    public boolean isSpawn() {
        return spawn;
    }

    /**
     * Resolution problems are added to configErrors, not thrown. The result is null when there is
     * no model or resolution throws.
     */
    public SmParticleTerm[] getErrors() {
     
        SmParticleTerm[] term = null;
        if (pm != null) {  // paranoia 
            try {
                term = pm.getErrorOutputTerms(repoAgent, this.calledPmScopedProvider,
                                                      null,
                        new TypeReferenceUtils.TypeReferenceErrorHandler() {
                    public void error(String errorMsg) {
                        configErrors.add(ConfigErrorsHelperBW.createConfigError(2,
                            TraceMessageBW.build("BWENGINE-100054", processName, errorMsg), null));
                    }
                });
            } catch (Exception ex) {
                 configErrors.add(ConfigErrorsHelperBW.createConfigError(2,
                     TraceMessageBW.build("BWENGINE-100054", processName, ex.getMessage()), null));                
            }
        }
        return term;
    }

    /**
     * Same rules as getErrors. The result is also null when the called process declares no output
     * type.
     */
    public SmParticleTerm getOutput() {

        SmParticleTerm term = null;
        if (pm != null) {   // paranoia check
            // the errors for resolution of called types go to the config errors for the calling process..
            try {
            	TypeReference tr = pm.getOutputType();
                if (tr != null) {
                	term = TypeReferenceUtils.resolveAndGetErrors(tr, repoAgent, pm.getNamespaceMapper(),
                        this.calledPmScopedProvider, null, 
                        new TypeReferenceUtils.TypeReferenceErrorHandler() {
                        public void error(String errorMsg) {
                            configErrors.add(ConfigErrorsHelperBW.createConfigError(2,
                                TraceMessageBW.build("BWENGINE-100053", processName, errorMsg), null));
                         }
                    });
                }
            } catch (Exception e) {
                configErrors.add(ConfigErrorsHelperBW.createConfigError(2,
                    TraceMessageBW.build("BWENGINE-100053", processName, e.getMessage()), null));
            }

        }
        return term;
    }

    /**
     * Get the input term of what we call
     * @return SmParticleTerm
     */
    public SmParticleTerm getInputTerm() {
        return inputTerm;
    }

    /**
     * Get the list of errors we need to report directly to the engine
     * @return ConfigError[]
     */
    public ConfigError[] getConfigErrors()
    {
        // A missing name, then a missing model, each replace every other error. No errors gives
        // null, not an empty array.
        if (processName == null || processName.length() <= 0) {
            return new ConfigError[] { ConfigErrorsHelperBW.createConfigError(2,
            		TraceMessageBW.build("BWENGINE-100018"), null ) };
        }
        if (pm == null) {
            return new ConfigError[] { ConfigErrorsHelperBW.createConfigError(2,
            		TraceMessageBW.build("BWENGINE-100015", processRef), null ) };
        }   
        return configErrors.isEmpty() ? null : (ConfigError[])configErrors.toArray(new ConfigError[0]);
    }

    /**
     * Get the xml data for catching any errors of the called process.
     * @return SmParticleTerm[]
     */
    public SmParticleTerm[] getErrorTerms() {
        return errorTerms;
    }
    
    public void destroy() throws Exception {
    }

    /**
     * @return this activity as the partner info
     */
    public Object getPartnerInfo() {
        return this;
    }

    /**
     * Get the incoming process model, and resolve URL refs if applicable
     * @return ProcessModel
     */
    private ProcessModel getProcessModel() throws ActivityException {
        // loaded only once
        if (pm == null) {
            try {
				// The model is looked up by repository URI and named with the stripped
				// processName. Any failure becomes BWENGINE-100015 with the reference, without the
				// original cause attached.
				pm = (ProcessModel)repoAgent.getObjectProvider().getObject(processRef, ProcessModel.class, false);
				pm.setName(processName); // the process name
			} catch (Exception e) {
            throw new EngineSupportException(TraceMessageBW.build("BWENGINE-100015", processRef));
        }
        }
        
        return pm;
    }

    // returns the called process model, or null if it cannot be loaded
    public ProcessModel getPm() {
        try {
            // Load failures are swallowed here, so callers must handle null.
            return getProcessModel(); // rehash as necessary
        } catch (Exception e) {
            return null;  // too bad
        }
    }
}
