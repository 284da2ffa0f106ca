/*
 * Calls another process definition from inside a running job. setConfigParms reads the referenced
 * process path and an optional zip of shared resources, loads the called ProcessModel, and
 * resolves its input, output and error schema terms, collecting problems in configErrors instead
 * of throwing. init repeats that resolution, throws if no model was found, and compiles optional
 * XPath expressions against the calling workflow. eval either validates the input and hands it to
 * job.callProcess, leaving the activity pending, or on the optimized path runs the called
 * process's end bindings inline. postEval turns a reply into validated output or an exception.
 */
package com.tibco.pe.core;

import com.tibco.bw.store.RepoAgent;
import com.tibco.objectrepo.NotAllowedException;
import com.tibco.objectrepo.NotFoundException;
import com.tibco.objectrepo.ObjectRepoException;
import com.tibco.objectrepo.object.ObjectProvider;
import com.tibco.objectrepo.vfile.VFileFactory;
import com.tibco.objectrepo.vfile.sharedlibrary.ImportVFileFactoryImpl;
import com.tibco.objectrepo.vfile.zipfile.ZipVFileFactory;
import com.tibco.pe.model.ProcessModel;
import com.tibco.pe.model.TransitionDefinition;
import com.tibco.pe.model.TypeReference;
import com.tibco.pe.plugin.Activity;
import com.tibco.pe.plugin.ActivityContext;
import com.tibco.pe.plugin.ActivityException;
import com.tibco.pe.plugin.ConfigErrorsHelperBW;
import com.tibco.pe.plugin.ProcessContext;
import com.tibco.pe.plugin.ProcessDefinitionContext;
import com.tibco.pe.plugin.TraceMessageBW;
import com.tibco.pe.util.TypeReferenceUtils;
import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.data.primitive.XmlAtomicValueCastException;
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

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipInputStream;

import org.xml.sax.SAXException;

public class CallCustomProcessActivity extends Activity {

	/**
	 * Config child element holding the path of the process to call.
	 */
	private static final ExpandedName REFERRENCED_PROCESS_NAME = ExpandedName.makeName("referedProcess");
	
    /**
     * Config child element holding the bytes of a zip of shared resources that the called process
     * may need.
     */
    private static final ExpandedName REFERRENCED_PROCESS_SHARED_RESOURCE_BYTES = ExpandedName.makeName("referedProcessResourcesByteArray");
	
	/**
	 * Called process name with any leading slash removed; compared against the dynamic name in
	 * eval.
	 */
	String processName = null;
	
	/**
	 * Repository URI of the called process, derived from the configured path before the slash is
	 * stripped.
	 */
	String processRef = null;

	/**
	 * Cached called model; getProcessModel only loads a model while this is null.
	 */
	ProcessModel pm = null;

	/**
	 * Collects configuration problems from every resolution step; cleared at the start of
	 * setConfigParms.
	 */
	ArrayList configErrors = new ArrayList();

	ExpandedName inputName = null;

	SmParticleTerm inputTerm = null;

	SmParticleTerm outputTerm = null;

	SmParticleTerm[] errorTerms = null;

	/**
	 * When non-empty, init compiles it into runner, whose string result in eval replaces the
	 * configured process name.
	 */
	String procNameXPath = null;

	XPathRunner runner = null;

	String customIdXPath = null;

	XPathRunner customIdRunner = null;

	/**
	 * Namespace provider scoped to the called process; used both to resolve its schema terms and
	 * to validate input and output.
	 */
	private SmNamespaceProvider calledPmScopedProvider;

	/**
	 * Both validation flags default to true and are replaced in init by the per-task JobPool
	 * override.
	 */
	boolean wantsInputValidation = true;

	boolean wantsOutputValidation = true;

	boolean hasObjectReference = false;

	/**
	 * When true, eval evaluates the called process's bindings inline instead of starting a
	 * sub-process call.
	 */
	boolean canBeOptimized = false;

	BindingRunner optimizedOutput = null;

	/**
	 * When true, the next optimized eval loads the called workflow and takes its end task's input
	 * bindings, then clears this flag.
	 */
	boolean finishOptimizeSetup = false;

	Workflow calledWf = null;
	
	/**
	 * Stays null when the config has no bytes or reading them fails, in which case getProcessModel
	 * leaves pm untouched.
	 */
	private byte[] sharedResourceBytes;

    /**
     * Created by getProcessModel and unregistered from the object provider in destroy.
     */
    private ImportVFileFactoryImpl importFactory;

	/**
	 * Runtime setup run after configuration; it needs the cached model from setConfigParms or a
	 * successful load here, plus a context from TaskImpl for the XPath and validation steps.
	 */
	public void init(ActivityContext context) throws ActivityException {
		super.init(context);
		
		// An empty name is rejected before any repository lookup.
		if (processName == null || processName.length() < 1) {
			throw new EngineSupportException(TraceMessageBW.build("BWENGINE-100018"));
		}
		
		if (processRef.length() > 0) {
			processRef = repoAgent.getRepoURI(processRef);
		}
        
		try {
			// Returns the model cached by setConfigParms when there is one, so the zip is only
			// imported once.
			pm = getProcessModel();
			if (pm == null)
				throw new ActivityException(TraceMessageBW.build("BWENGINE-100015", processRef), (XiNode) null, null);
			// A called process that has its own starter is recorded as a config error rather than
			// thrown, so the rest of the schemas still resolve.
			if (pm.getProcessStarter() != null)
				configErrors.add(ConfigErrorsHelperBW.createConfigError("BWENGINE-100070", processName));
			// Only the runtime registers the called model with the engine.
			if (repoAgent.isRuntime()) {
				Engine.addProcessModel(pm);
			}
			calledPmScopedProvider = pm.makeProcessScopeProvider(repoAgent.getVFileFactory().getRootDirectory().getFullURI(), repoAgent.getSmNamespaceProvider());
			// Input, output and error terms each sit in their own try so one failure still lets
			// the others resolve; errors arrive both through the handler callback and through the
			// catch.
			try {
				inputTerm = null;
				TypeReference tr = pm.getInputType();
				if (tr != null) {
					inputTerm = TypeReferenceUtils.resolveAndGetErrors(tr, repoAgent, pm.getNamespaceMapper(), calledPmScopedProvider, null, new TypeReferenceUtils.TypeReferenceErrorHandler() {
						public void error(String errorMsg) {
							configErrors.add(ConfigErrorsHelperBW.createConfigError(2, TraceMessageBW.build("BWENGINE-100052", processName, errorMsg), null));
						}
					});
				}
			} catch (Exception e) {
				configErrors.add(ConfigErrorsHelperBW.createConfigError(2,TraceMessageBW.build("BWENGINE-100052", processName, e.getMessage()), null));
			}
			try {
				outputTerm = null;
				TypeReference tr = pm.getOutputType();
				if (tr != null) {
					outputTerm = TypeReferenceUtils.resolveAndGetErrors(tr, repoAgent, pm.getNamespaceMapper(), calledPmScopedProvider, null, new TypeReferenceUtils.TypeReferenceErrorHandler() {
						public void error(String errorMsg) {
							configErrors.add(ConfigErrorsHelperBW.createConfigError(2, TraceMessageBW.build("BWENGINE-100053", processName, errorMsg), null));
						}
					});
				}
			} catch (Exception e) {
				configErrors.add(ConfigErrorsHelperBW.createConfigError(2,	TraceMessageBW.build("BWENGINE-100053", processName, e.getMessage()), null));
			}
			try {
				errorTerms = pm.getErrorOutputTerms(repoAgent, calledPmScopedProvider, null, new TypeReferenceUtils.TypeReferenceErrorHandler() {
					public void error(String errorMsg) {
						configErrors.add(ConfigErrorsHelperBW.createConfigError(2, TraceMessageBW.build("BWENGINE-100054", processName, errorMsg), null));
					}
				});
			} catch (Exception ex) {
				configErrors.add(ConfigErrorsHelperBW.createConfigError(2,	TraceMessageBW.build("BWENGINE-100054", processName, ex.getMessage()), null));
			}
		} catch (ActivityException e) {
			configErrors.add(ConfigErrorsHelperBW.createConfigError(2,new TraceMessageBW(e.getCode(), e.getMessage()),	null));
		}
		
		if (pm == null) {
			throw new EngineSupportException(TraceMessageBW.build("BWENGINE-100015",processRef));
		}

		// Assumes the context was built by TaskImpl; the task gives access to the calling
		// workflow.
		final Task task = ((TaskImpl.ActivityContextImpl) context).task;
		
		// The process-name expression is compiled against the calling workflow's process variables
		// and namespace mapper, with an empty context type.
		if (procNameXPath != null && procNameXPath.length() > 0) {
			final FunctionResolver functions = repoAgent.getFunctionResolver();
			Workflow wf = task.getWorkflow();
			VariableDefinitionList mtype = wf.getProcessReport().getProcessVariables();
			ExprContext exprContext = new ExprContext(mtype, SimpleXTypes.EMPTY, functions).createWithNamespaceMapper(wf.getNamespaceMapper());
			runner = new XPathRunner(exprContext, procNameXPath);
		}
		if (customIdXPath != null && customIdXPath.length() > 0) {
			final FunctionResolver functions = repoAgent.getFunctionResolver();
			Workflow wf = task.getWorkflow();
			VariableDefinitionList mtype = wf.getProcessReport().getProcessVariables();
			ExprContext exprContext = new ExprContext(mtype, SimpleXTypes.EMPTY, functions).createWithNamespaceMapper(wf.getNamespaceMapper());
			customIdRunner = new XPathRunner(exprContext, customIdXPath);
		}
		
		// The override may switch validation off per task; the default passed is true.
		wantsInputValidation = JobPool.validationOverride(task, true, "Input");
		wantsOutputValidation = JobPool.validationOverride(task, true, "Output");
		if (JobPool.isTraceValidation()) {
			Engine.DEBUG_TRACER.debug(((TaskImpl) task).traceSource + "Input validation " + wantsInputValidation);
			Engine.DEBUG_TRACER.debug(((TaskImpl) task).traceSource + "Output validation " + wantsOutputValidation);
		}
	}

	/**
	 * True only when not in test mode, the engine property allows it (default true), the model has
	 * no process variables and exactly one transition, running from start to end with no
	 * condition. Example: start to end with an empty expression gives true; a second transition or
	 * any condition text gives false.
	 */
	private boolean isOptimizable(final ProcessModel pm) {
		if (engine.isTestMode() || !Engine.props.getBoolean("bw.engine.allowOptimizedCall", true))
			return false;
		if (pm.transitionCount() != 1 || pm.hasProcessVariables())
			return false;
		TransitionDefinition trans = pm.getTransition(0);
		if (!trans.getFromActivity().equals(pm.getStartActivityName()) || !trans.getToActivity().equals(pm.getEndActivityName()))
			return false;
		if (trans.getExpression() != null && trans.getExpression().length() >= 1)
			return false;
		return true;
	}

	/**
	 * Reports true for any process context.
	 */
	public boolean cancelled(ProcessContext pc) {
		return true;
	}

	/**
	 * Always lists _processContext, plus every variable the dynamic process-name expression reads.
	 */
	public List getReferencedVariables() {
		ArrayList list = new ArrayList();
		list.add("_processContext");
		if (runner != null)
			runner.getAllVariables(list);
		return list;
	}

	/**
	 * All four return false because this activity validates input in eval and output in postEval
	 * itself, guided by wantsInputValidation and wantsOutputValidation.
	 */
	public boolean wantsAnnotatedInput() {
		return false;
	}

	public boolean wantsTypedInput() {
		return false;
	}

	public boolean wantsValidatedInput() {
		return false;
	}

	public boolean wantsOutputValidated() {
		return false;
	}

	public XiNode eval(ProcessContext pc, XiNode procInput) throws ActivityException {
		// Dropping the store singleton means the next getProcessModel starts from an empty list of
		// imported factories.
		ImportFactoryStore.destory();
		Job job = (Job) pc;
		String procName = processName;
		if (canBeOptimized) {
			// Lazy setup on the first optimized call: the called workflow comes from the job pool
			// and its end task's input bindings become the output.
			if (finishOptimizeSetup) {
				try {
					calledWf = job.getPool().loadWorkflow(procName);
				} catch (Exception e) {
					throw new EngineSupportException(TraceMessageBW.build("BWENGINE-100017"),null, e);
				}
				if (calledWf == null) {
					throw new EngineSupportException(TraceMessageBW.build("BWENGINE-100015",	procName));
				}
				Task calledTask = calledWf.getTask(pm.getEndActivityName());
				optimizedOutput = ((TaskImpl) calledTask).inputBinds;
				finishOptimizeSetup = false;
			}
			// Without end bindings the optimized call yields no output.
			if (optimizedOutput == null)
				return null;
			InputData min = null;
			VariableList attributes;
			// With input, a fresh variable list of the called process type gets the caller's
			// _processContext and _globalVariables, then the start task's output bindings fill it
			// from the input; without input the caller's own attributes are used directly.
			if (procInput != null) {
				attributes = new VariableList(calledWf.getProcessType());
				attributes.setVariable("_processContext", job.getCurrentAttributes().getVariable("_processContext"));
				attributes.setVariable("_globalVariables", job.getCurrentAttributes().getVariable("_globalVariables"));
				calledWf.getStartTask().getOutputBinds().run(procInput, attributes);
			} else {
				attributes = job.getCurrentAttributes();
			}
			try {
				// Runs the end bindings once; assertNoErrors raises a SAXException on binding
				// errors, and postEval validates the node.
				min = optimizedOutput.getOnceOnlyBinding(attributes);
				min.assertNoErrors();
				return postEval(pc, min.getXiNode());
			} catch (SAXException saxe) {
				// Reports the wrapped cause when the SAXException carries one, and attaches the
				// partly built node if it can still be read.
				Exception chained = saxe.getException();
				if (chained == null)
					chained = saxe;
				XiNode data = null;
				if (min != null)
					try {
						data = min.getXiNode();
					} catch (Exception e) {
					}
				throw new ActivityException(TraceMessageBW.build("BWENGINE-100068"), data, chained);
			} catch (Throwable t) {
				throw new ActivityException(TraceMessageBW.build("BWENGINE-100068"), null, t);
			}
		}
		// A null or empty result falls back to the configured name; otherwise a leading slash is
		// dropped, so "/Procs/Sub" becomes "Procs/Sub".
		if (runner != null) {
			procName = runner.runString(job.getCurrentAttributes());
			if (procName == null || procName.length() < 1) {
				procName = processName;
			} else {
				if (procName.startsWith("/"))
					procName = procName.substring(1);
			}
		}
		SmParticleTerm actualInputTerm = inputTerm;
		SmNamespaceProvider actualNamesSpaceProvider = calledPmScopedProvider;
		// Only when the called process has an input schema and the dynamic name differs is the
		// other workflow loaded, so validation uses that process's own schema and namespace
		// provider.
		if (inputTerm != null && !processName.equals(procName)) {
			Workflow wf = null;
			try {
				wf = job.getPool().loadWorkflow(procName);
			} catch (Exception e) {
				throw new EngineSupportException(TraceMessageBW.build("BWENGINE-100017"),null, e);
			}
			if (wf == null) {
				throw new EngineSupportException(TraceMessageBW.build("BWENGINE-100015",
						procName));
			}
			// The dynamically chosen process must not have a starter and must declare an input,
			// otherwise the call fails with the input attached.
			if (wf.getStarter() != null)
				throw new ActivityException(TraceMessageBW.build("BWENGINE-100070",procName), procInput, null);
			actualInputTerm = wf.getProcessInput();
			actualNamesSpaceProvider = wf.getProcessReport().getProcessScopeProvider();
			if (actualInputTerm == null)
				throw new ActivityException(TraceMessageBW.build("BWENGINE-100069",	procName, processName), procInput, null);
		}
		// Validation may return a changed node, which replaces the input passed on.
		if (procInput != null && wantsInputValidation) {
			try {
				procInput = BindingRunner.validate(procInput, actualNamesSpaceProvider, actualInputTerm);
			} catch (SAXException e) {
				throw new BindException(TraceMessageBW.build("BWENGINE-100067"), procInput, e);
			}
		}
		try {
			// Starts the sub-process, then marks this activity pending with 0L and returns null
			// rather than output.
			job.callProcess(procName, procInput, false);
			pc.getActivityController().setPending(0L);
			return null;
		} catch (Exception e) {
			throw new EngineSupportException(TraceMessageBW.build("BWENGINE-100017"), null, e);
		}
	}

	/**
	 * An ActivityException reply is rethrown as is, any other Exception is wrapped, an XiNode is
	 * validated against the called process's output term when enabled, and anything else gives
	 * null.
	 */
	public XiNode postEval(ProcessContext p, Object reply) throws ActivityException {
		if (reply instanceof ActivityException)
			throw (ActivityException) reply;
		if (reply instanceof Exception)
			throw new ActivityException((String) null, null, (Exception) reply);
		if (reply instanceof XiNode) {
			XiNode node = (XiNode) reply;
			try {
				if (wantsOutputValidation)
					node = BindingRunner.validate(node, calledPmScopedProvider, outputTerm);
				return node;
			} catch (SAXException e) {
				throw new BindException(TraceMessageBW.build("BWENGINE-100068"),
						node, e);
			}
		}
		return null;
	}

	public SmParticleTerm getOutputTerm() {
		return outputTerm;
	}

	/**
	 * Design-time and load-time configuration; clearing configErrors first keeps repeated calls
	 * from piling up old problems.
	 */
	public void setConfigParms(XiNode configParms,RepoAgent repoAgent, ProcessDefinitionContext contextProcDef)
			throws ActivityException {
		super.setConfigParms(configParms, repoAgent, contextProcDef);
		configErrors.clear();
	    processName = XiChild.getString(configParms, REFERRENCED_PROCESS_NAME, "");
	    
		 try {
	            // A failed read is only printed, leaving the shared resource bytes as they were.
	            sharedResourceBytes = XiChild.getBytes(configParms, REFERRENCED_PROCESS_SHARED_RESOURCE_BYTES);
	        } catch (XmlAtomicValueCastException e1) {
	            e1.printStackTrace();
	        }
	    // processRef keeps the configured form; for "/Sub/Proc.process" processName becomes
	    // "Sub/Proc.process" while processRef is built from the slashed path.
	    processRef = processName;
	    if(processName.startsWith("/")){
    		processName = processName.substring(1);
	    }
		if (processRef.length() > 0) {
			processRef = repoAgent.getRepoURI(processRef);
		}
		try {
			pm = getProcessModel();
			if (pm == null)
				throw new ActivityException(TraceMessageBW.build("BWENGINE-100015", processRef), (XiNode) null, null);
			if (pm.getProcessStarter() != null)
				configErrors.add(ConfigErrorsHelperBW.createConfigError("BWENGINE-100070",processName));
			if (repoAgent.isRuntime()) {
				Engine.addProcessModel(pm);
			}
			calledPmScopedProvider = pm.makeProcessScopeProvider(repoAgent.getVFileFactory().getRootDirectory().getFullURI(), repoAgent.getSmNamespaceProvider());
			try {
				inputTerm = null;
				TypeReference tr = pm.getInputType();
				if (tr != null) {
					inputTerm = TypeReferenceUtils.resolveAndGetErrors(tr, repoAgent, pm.getNamespaceMapper(), calledPmScopedProvider, null, new TypeReferenceUtils.TypeReferenceErrorHandler() {
						public void error(String errorMsg) {
							configErrors.add(ConfigErrorsHelperBW.createConfigError(2, TraceMessageBW.build("BWENGINE-100052", processName, errorMsg), null));
						}
					});
				}
			} catch (Exception e) {
				configErrors.add(ConfigErrorsHelperBW.createConfigError(2,TraceMessageBW.build("BWENGINE-100052", processName, e.getMessage()), null));
			}
			// Output and error terms go through the public helpers, which return null when no
			// model is loaded.
			outputTerm = getOutput();
			errorTerms = getErrors();
		} catch (ActivityException e) {
			configErrors.add(ConfigErrorsHelperBW.createConfigError(2,
					new TraceMessageBW(e.getCode(), e.getMessage()), null));
		}
	}

	/**
	 * Resolves the called process's error schemas; returns null when no model is loaded or
	 * resolution throws, recording the problem in configErrors.
	 */
	public SmParticleTerm[] getErrors() {
        SmParticleTerm[] result = null;
		if (pm != null) {
			try {
		        result = pm.getErrorOutputTerms(repoAgent, calledPmScopedProvider, null, new TypeReferenceUtils.TypeReferenceErrorHandler() {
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
		return result;
	}

	/**
	 * Resolves the called process's output schema; null when there is no model, no output type or
	 * resolution throws, with errors added to configErrors.
	 */
	public SmParticleTerm getOutput() {
		SmParticleTerm result = null;
		if (pm != null) {
			try {
				TypeReference tr = pm.getOutputType();
				if (tr != null) {
					result = TypeReferenceUtils.resolveAndGetErrors(tr, repoAgent, pm.getNamespaceMapper(), calledPmScopedProvider, null, new TypeReferenceUtils.TypeReferenceErrorHandler() {
						public void error(String errorMsg) {
							configErrors.add(ConfigErrorsHelperBW.createConfigError(2, TraceMessageBW.build("BWENGINE-100053", processName, errorMsg), null));
						}
					});
				}
			} catch (Exception e) {
				configErrors.add(ConfigErrorsHelperBW.createConfigError(2,TraceMessageBW.build("BWENGINE-100053",	processName, e.getMessage()), null));
			}
		}
		return result;
	}

	public SmParticleTerm getInputTerm() {
		return inputTerm;
	}

	public SmParticleTerm[] getErrorTerms() {
		return errorTerms;
	}

	  /**
	   * Unregisters the import project created by getProcessModel and drops the shared store of
	   * imported factories.
	   */
	  public void destroy()throws Exception{
	    	repoAgent.getObjectProvider().unregisterProject(importFactory);
	    	ImportFactoryStore.destory();
	    	
	    }
	 
		/**
		 * Loads the called model only while pm is null and shared resource bytes exist; otherwise
		 * it returns pm unchanged, which may be null.
		 */
		private ProcessModel getProcessModel() throws ActivityException {
	        
	        String customPaletteDir = "";
	        if(pm == null && sharedResourceBytes != null) {
	            ObjectProvider objectProvider = repoAgent.getObjectProvider();
	            try {
					// Even when this first lookup finds the model, the method still builds the
					// import factory and looks the model up again below.
					if (objectProvider.exists(processRef)) {
						pm = (ProcessModel) repoAgent.getObjectProvider().getObject(processRef, ProcessModel.class, false);
					}
				} catch (ObjectRepoException e) {
					throw new ActivityException(e.getMessage());
				}
	            // The zip bytes become a zip file factory, wrapped in an import factory layered
	            // over the repository's own factory.
	            ArrayList libraryList = new ArrayList();
	            //Wrap the shared resources zip in an import factory.
	            VFileFactory vFileFactory = repoAgent.getVFileFactory();
	            importFactory = new ImportVFileFactoryImpl(vFileFactory);
	            ZipInputStream zipInputStream = new ZipInputStream(new ByteArrayInputStream(sharedResourceBytes));
	            ZipVFileFactory zip = null;
	            try {
	                zip = new ZipVFileFactory(zipInputStream);
	            } catch (ObjectRepoException e1) {
	                throw new ActivityException(e1.getMessage());
	            }
	            libraryList.add(zip);
	            VFileFactory[] vFileFactories = (VFileFactory[])libraryList.toArray(new VFileFactory[0]);
	            ImportFactoryStore importedFactoryStore = ImportFactoryStore.getInstance();
	            VFileFactory[] storedVFileFactories = importedFactoryStore.getStoredVFileFactories();
	            // Stored factories come first and the new zip last; with two stored and one new,
	            // the combined array holds three, the new one at index 2. The result is also saved
	            // back to the store for later calls.
	            if ( storedVFileFactories != null ){
	                VFileFactory[] newStoredVFileFactories = new VFileFactory[vFileFactories.length + storedVFileFactories.length];
	                System.arraycopy(storedVFileFactories, 0, newStoredVFileFactories, 0, storedVFileFactories.length);
	                System.arraycopy(vFileFactories, 0, newStoredVFileFactories, storedVFileFactories.length, vFileFactories.length);
	                importFactory.setImportedFactories(newStoredVFileFactories);
	                importedFactoryStore.setImportedFactories(newStoredVFileFactories);
	            } else {
	                importFactory.setImportedFactories(vFileFactories);
	                importedFactoryStore.setImportedFactories(vFileFactories);
	            }
	        	// If the repository doesn't know the process yet, the import factory is registered
	        	// as a project under processName and the lookup is retried.
	        	try {
	        	    pm = (ProcessModel) repoAgent.getObjectProvider().getObject(processRef, ProcessModel.class, false);
	            } catch(NotFoundException nfe){
	                try {
	                    objectProvider.registerProject(importFactory, false, processName);
	                } catch (NotAllowedException nee){
	                    // A refused registration is only printed; the retry below then decides
	                    // whether loading fails.
	                    nee.printStackTrace();
	                }
	                try {
	                    pm = (ProcessModel) repoAgent.getObjectProvider().getObject(processRef, ProcessModel.class, false);
	                } catch (ObjectRepoException ore){
	                    throw new ActivityException(ore.getMessage());
	                }
	            } catch (ObjectRepoException e) {
					throw new ActivityException(e.getMessage());
				}
	        }
	        return pm;
	    }
	 
	 /**
	  * Process-wide holder of the current array of imported file factories, shared by every call
	  * activity until destory drops the instance.
	  */
	 public static class ImportFactoryStore {
	        
	        public static ImportFactoryStore singleton;
	        private VFileFactory[] vfileFactories;
	        
	        /**
	         * Creates the instance on first use and after each destory, starting with a null
	         * factory array.
	         */
	        public static ImportFactoryStore getInstance(){
	            if ( singleton == null){
	                singleton = new ImportFactoryStore();
	            }
	            return singleton;
	        }
	        public void setImportedFactories(VFileFactory[] fileFactories) {
	            vfileFactories = fileFactories;
	        }
	        public VFileFactory[] getStoredVFileFactories(){
	            return vfileFactories;
	        }
	        public static void destory() {
	            singleton = null;
	        }
	    }
}
