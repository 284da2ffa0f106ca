/*
 * Runs a group of activities inside one JTA, XA or local JMS transaction. setConfigParms reads the
 * transaction type, manager reference and checkpoint options. init builds the shared transaction
 * manager and, for the end-of-group instance, the XPath runner for the checkpoint duplicate key.
 * eval runs once at the start of the group and once when the job leaves its end: the start raises
 * the Job's counters, pushes a scope onto job.transactionStack and registers a transaction
 * resource. The end commits or rolls back every resource whose key has the job's transaction-id
 * prefix, then undoes the counters and the stack push; groupExit does the same undo but always
 * rolls back.
 */
package com.tibco.pe.core;

import com.tibco.bw.store.RepoAgent;
import com.tibco.objectrepo.object.ObjectProvider;
import com.tibco.pe.dm.DBConnectionPool;
import com.tibco.pe.load.ProcessModelSchema;
import com.tibco.pe.plugin.ActivityContext;
import com.tibco.pe.plugin.ActivityException;
import com.tibco.pe.plugin.ActivityExceptionsLoader;
import com.tibco.pe.plugin.ConfigError;
import com.tibco.pe.plugin.ConfigErrorsHelperBW;
import com.tibco.pe.plugin.EventContext;
import com.tibco.pe.plugin.PluginProperties;
import com.tibco.pe.plugin.ProcessContext;
import com.tibco.pe.plugin.TraceMessageBW;
import com.tibco.pe.plugin.TransactionResource;
import com.tibco.pe.plugin.transaction.BWTransaction;
import com.tibco.pe.plugin.transaction.BWTransactionManager;
import com.tibco.pe.plugin.transaction.BWXAResource;
import com.tibco.pe.plugin.transaction.JMSTransactionResource;
import com.tibco.pe.plugin.transaction.TransactionTypeResource;
import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.datamodel.helpers.XiChild;
import com.tibco.xml.nsutils.NamespaceImporter;
import com.tibco.xml.schema.SmElement;
import com.tibco.xml.schema.SmParticleTerm;
import com.tibco.xml.xdata.bind.XPathRunner;
import com.tibco.xml.xdata.xpath.ExprContext;
import com.tibco.xml.xdata.xpath.FunctionResolver;
import com.tibco.xml.xdata.xpath.type.SimpleXTypes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Stack;

/**
 * TransactionGroup is a logical grouping of one or more activities that run in a
 * JTA, XA or local JMS transaction. At the start of the group a transaction is begun
 * (or taken over from the event source); at the end of the group the transaction
 * resources of the group are committed, optionally together with a checkpoint, or
 * rolled back.
 **/
public class TransactionGroup extends ActivityGroup {
    /**
     * the config for this transaction group
     */
    private boolean jtaTransaction = false;
    /**
     * At most one of the three type flags is true, because each compares the same configured
     * string with a different literal.
     */
    private boolean xaTransaction = false;
    private boolean includeCheckpoint = false;
    private String tmManagerRef = null; //transaction manager resource reference
    private XiNode tmConfig = null; //tm config
    /**
     * Manager for JTA/XA groups, taken from the engine-wide registry through TransactionUtils; it
     * stays null for JMS groups or when no manager reference is configured.
     */
    private TMWrapper tm = null;
    /**
     * Cleared at the start of setConfigParms and appended to by deriveConfig and getErrorTerms.
     */
    private List configErrors = new ArrayList();
    /**
     * Name of the event source whose EventContext supplies the XA resource, the XA transaction or
     * the JMS local resource; a null or empty value skips those steps in eval.
     */
    private String eventSourceName = null;
    private String checkpointDupKey = null;
    /**
     * Built only in init, and only for the end-of-group instance with a checkpoint and a non-empty
     * duplicate-key expression; otherwise the duplicate key passed to checkpointJob is null.
     */
    XPathRunner runner = null;
    /**
     * When true, txComplete on the event source's XA resource is delayed from the start of the
     * group until after commit or rollback (see txComplete).
     */
    private boolean RAC_XA_CompatibleMode=false;
    private boolean localTransaction = false;
	
    /**
     * set parsed config parms and verify the transaction configuration.
     * @param configParms
     */
    public void setConfigParms(XiNode configParms, RepoAgent repoAgent) throws ActivityException {
		// The superclass is configured first; the flags below are then recomputed from scratch on
		// each call.
		super.setConfigParms(configParms, repoAgent);
	
		configErrors.clear();
		if(configParms != null) {
			String transactionType = XiChild.getString(configParms, ProcessModelSchema.TRANSACTION_TYPE);
			// For example "XATransaction" sets only xaTransaction; null or any other string leaves
			// all three false, so the manager lookup below is skipped.
			jtaTransaction = ("JTATransaction".equals(transactionType));
			xaTransaction = ("XATransaction".equals(transactionType));
            localTransaction = ("JMSTransaction".equals(transactionType));
			includeCheckpoint = XiChild.getBoolean(configParms, ProcessModelSchema.TRANSACTION_INCLUDE_CHECKPOINT, false);
            checkpointDupKey=XiChild.getString(configParms, ProcessModelSchema.TRANSACTION_CHECKPOINT_DUPKEY);

			if((jtaTransaction||xaTransaction||localTransaction)) {
				tmManagerRef = TransactionGroup.deriveName(XiChild.getString(configParms, ProcessModelSchema.TRANSACTION_MGR));
                                // JMS local transactions need no manager, so a missing reference
                                // is an error only for JTA or XA; in that case tmConfig is not
                                // derived.
                                if( tmManagerRef == null && localTransaction == false) {
                                    configErrors.add(ConfigErrorsHelperBW.createConfigError(2, TraceMessageBW.build("BWENGINE-100078"), null));
                                } else {
                                    // For a JMS group with no reference, deriveConfig returns null
                                    // at once.
                                    tmConfig = TransactionGroup.deriveConfig(tmManagerRef, repoAgent, configErrors);
                                }
				//event source name needed to setup XA resources
				eventSourceName = XiChild.getString(configParms, ProcessModelSchema.TRANSACTION_ACK);

			}
		}
    }

    public ConfigError[] getConfigErrors() {
        // Callers get null, not an empty array, when there are no errors.
        if(configErrors.isEmpty()) {
            return null;
        }
        return (ConfigError[]) configErrors.toArray(new ConfigError[0]);
    }

    /**
     * init -- set up the transaction manager and the checkpoint duplicate key runner.
     * @param context
     */
    public void init(ActivityContext context) throws ActivityException {
		super.init(context);
		// The context must be a TaskImpl.ActivityContextImpl, or the cast throws; the scope has
		// the form "workflowName/groupName".
		Task task = ((TaskImpl.ActivityContextImpl)context).task;
		task.setTransactionScope( task.getWorkflow().getName()+"/"+getGroupName() );

		// JMS groups skip this, so tm stays null and eval takes its localTransaction branch.
		if ((jtaTransaction || xaTransaction) && tmManagerRef != null) {
		     tm = TransactionUtils.setupTransactionManager(tmConfig, tmManagerRef, jtaTransaction);
		}

		//setup runner
        if (!startOfGroup && includeCheckpoint) {
            if(!Engine.useDB) {
                throw new ActivityException(TraceMessageBW.build ( "BWENGINE-100085" ) );
            }
            if(!jtaTransaction && !DBConnectionPool.isXA()) {
                throw new ActivityException(TraceMessageBW.build ( "BWENGINE-100085" ) );
            }
            if(checkpointDupKey!=null && checkpointDupKey.length()>0) {
            	
                FunctionResolver functions = repoAgent.getFunctionResolver();
                NamespaceImporter nm = ((TaskImpl.ActivityContextImpl)context).task.getWorkflow().getNamespaceMapper();
                // The duplicate-key expression is compiled against the process type and the
                // workflow's namespace mapper, and evaluated at commit time against the job's
                // current attributes.
                ExprContext exprContext = new ExprContext(wf.getProcessType(), SimpleXTypes.EMPTY, functions).createWithNamespaceMapper(nm);
                runner = new XPathRunner(exprContext, checkpointDupKey);
            }
            
        }
        
        

		// Read once per init, so a change to the property takes effect only after reinitialising.
		RAC_XA_CompatibleMode = PluginProperties.getBoolean("bw.engine.transaction.RACXACompatibleMode", false);
	}

    /**
     * eval
     * @param pc
     * @param input
     * @return
     * @throws ActivityException
     * @note the eval will be called when job comes to (start of)transaction group and when job runs out of right end of transaction group
     */
    public XiNode eval(ProcessContext pc, XiNode input) throws ActivityException {
		super.eval(pc, input);

		// The process context is assumed to be the Job itself, since the counters and stacks below
		// live on it.
		Job job = (Job)pc;
		if (startOfGroup) {
            // Each increment made here must be matched by the decrement in the end-of-group
            // finally block or in groupExit.
            job.inTransactionMode++;
			if (jtaTransaction) {
			    job.jtaTransaction++;
			}

            //setup transaction stack, suspending the transactions of an enclosing group
		    if (job.transactionStack == null) {
		        job.transactionStack = new Stack();
		    } else if(job.transactionResources != null ) {
                 Enumeration enumeration = job.transactionResources.elements();
                      while( enumeration.hasMoreElements() ) {
                          TransactionResource tr = (TransactionResource)enumeration.nextElement();
                          if (tr instanceof BWTransaction) {
                              ((BWTransaction)tr).suspend();
                          }
                      }
                  }
			// Popped again at the end of the group or in groupExit.
			job.transactionStack.push(job.getTransactionScope(job.getCurrentTrack(), false));

			BWTransaction bwTrans = null;
			EventContext evContext = null;
			if (tm != null) {
				TMWrapper jobTm = tm;

				boolean receiverCreatedXATM = false;
			     // With an event source configured, its context must exist; a missing context
			     // fails the group start.
			     if ((eventSourceName != null) && (eventSourceName.length() > 0)) {
                    evContext = pc.getEventContext(pc.getContextKey(eventSourceName));
                     if (evContext == null) {
                         throw new ActivityException(TraceMessageBW.build("BWENGINE-100082", eventSourceName));
                     } else if (evContext.getXATMKey() != null) {
                         //take over the transaction started by the event source
                         jobTm = TransactionUtils.getTransactionManger(evContext.getXATMKey());
                         // If the event source created the XA transaction, the group resumes it
                         // under that source's manager instead of beginning its own, and marks the
                         // source's XA resource complete.
                         bwTrans = evContext.getXATransaction();
                         if(bwTrans != null) {
			                 receiverCreatedXATM = true;
			                 bwTrans.resume();
			                 BWXAResource xaRes = evContext.getXAResource();
			                 xaRes.txComplete();
			              }
			         }
			     }

                 // When nothing was taken over, a fresh transaction is begun on the group's own
                 // manager.
                 if(receiverCreatedXATM == false) {
                     //start a transaction if we didn't hijack one!
					 jobTm.begin(pc);
					 bwTrans = jobTm.getTransaction(pc);

                     // The event source's XA resource is enlisted and immediately delisted with
                     // the success flag, so it joins the new transaction's outcome. Outside RAC/XA
                     // compatible mode it is marked complete now; otherwise txComplete does that
                     // after commit or rollback.
                     if (evContext != null) {
					   BWXAResource resource = evContext.getXAResource();
					   if(resource == null) {
					       throw new ActivityException(TraceMessageBW.build("BWENGINE-100081", eventSourceName));
					   }
                       bwTrans.enlistResource(resource);
                       bwTrans.delistResource(resource, BWXAResource.getDelistResourceSuccessFlag());
                       if(!RAC_XA_CompatibleMode) 
                           resource.txComplete();
                     }
                 }

				// The end of the group picks resources whose key starts with
				// job.getTransactionId(""), so this key is expected to carry that prefix.
				String id = pc.getTransactionId("BWTransaction");
				bwTrans.setTransactionId(id);
				pc.addTransactionResource(id, bwTrans);
			} else if (localTransaction) {
                // Marker resource recording a JMS transaction type; it is removed in the
                // end-of-group finally block and in groupExit.
                pc.addToHeldResource(pc.getTransactionId("BWTransactionTransactionType"), new TransactionTypeResource(BWTransaction.JMSType));

			    if ((eventSourceName != null) && (eventSourceName.length() > 0)) {
			    	EventContext context = pc.getEventContext(pc.getContextKey(eventSourceName));
			        if (context != null) {
				        JMSTransactionResource ltr = (JMSTransactionResource)context.getLocalTransactionResource();
    			        if (ltr != null) {
    				        ltr.setCloseSession(false);
    				        // The resource key is appended so that each JMS resource gets its own
    				        // key under the same prefix.
    				        String id = pc.getTransactionId("BWTransaction") + ltr.getResourceKey();
    				        pc.addTransactionResource(id, ltr);
    			        }
    			    }
    			}


			}
		} else {
		     //checkpoint check, look for the dup
		    if (job.getRestartContext() != null ) {
		        try {
	                JobPool pool=job.getPool();
	                pool.verifyCheckpoint(job, getName());
	            } catch (ActivityException ex) {
	                // ActivityExceptions pass through unchanged; any other failure is wrapped with
	                // a generic checkpoint message.
	                throw ex;
	            } catch (Throwable t) {
	                throw new ActivityException(TraceMessageBW.build("BWENGINE-100083"), null, t);
		        } finally {
		            job.setRestartContext(null);
		        }
		        return null;
		    }
		    try {
    			//commit or rollback TR in limited scope
    			String idPrefix = job.getTransactionId("");
    			if(job.transactionResources != null) {
                    // Holds the first commit failure; once it is set, every remaining matching
                    // resource is rolled back instead of committed.
                    Throwable ex = null;
    			    Enumeration e = job.transactionResources.keys();
    			    while(e.hasMoreElements()) {
    	                String elementKey = (String)e.nextElement();
			    if (elementKey.startsWith(idPrefix)) {
			        TransactionResource tr = (TransactionResource)job.transactionResources.remove(elementKey);
        			        if (ex == null) {
			            if (context.isTracing()) {
			                context.trace("to commit " + elementKey);
			            }
			            //database checkpoint logic
			            if (includeCheckpoint) {
			                	
                                String dupKey = null;
                                if(runner!=null) {
                                    // Duplicate key evaluated against the job's current
                                    // attributes, for example to detect a repeated message.
                                    dupKey = runner.runString(job.getCurrentAttributes());
                                }
                                
			                	// with the engine database the checkpoint is written within the BW transaction itself
			            		if (Engine.useDB && tr instanceof BWTransaction) {
                                    try {
                                        job.getPool().checkpointJob(job, getName(), "TransactionGroup", null, (BWTransaction)tr, true, dupKey);
                                    } catch (ActivityException me) {
                                        throw me;
                                    } catch (Throwable t) {
                                        throw new EngineSupportException(TraceMessageBW.build ( "BWENGINE-100021" ), null, t);
                                    }
                                    continue;
								} else {
                                    // Otherwise the checkpoint is written first and then the
                                    // resource is committed. A commit failure is recorded in ex,
                                    // while a checkpoint failure rolls this resource back and is
                                    // thrown at once.
                                    try {
                                        job.getPool().checkpointJob(job, getName(), "TransactionGroup", true, dupKey);
                                        try {
                                            tr.commit(pc);
                                        } catch (Exception ee) {
                                            ex = ee;
                                        }
                                    } catch (Throwable t) {
                                        //failed during checkpoint, rollback the transaction
                                        rollback(pc, tr);
                                        if (t instanceof ActivityException) {
                                            throw (ActivityException)t;
                                        } else {
                                            throw new EngineSupportException(TraceMessageBW.build ( "BWENGINE-100021" ), null, t);
                                        }
                                    }
									continue;
								}
                              }
			            try {
			                tr.commit(pc);
			                
                        } catch (Exception ee) {
                            ex = ee;
                        }
        			        } else {
			            if (context.isTracing()) {
			                context.trace("to rollback " + elementKey);
			            }
        				        rollback(pc, tr);
        			    }
    			    }
			    }
                            // The first commit failure is raised only after every matching
                            // resource has been handled.
                            if (ex != null) {
                                if (ex instanceof ActivityException) {
                                    throw (ActivityException)ex;
                                } else {
                                    throw (RuntimeException)ex;
                                }
                            }

    			}
		    } finally {
                //release rac-xa/edb lock
                txComplete(pc);                 // after DB commit/rollback
                // The finally block undoes the group start whether commit succeeded or not: the
                // marker is removed, the JTA counter is decremented, the stack is popped and
                // inTransactionMode is decremented.
                pc.removeFromHeldResource(pc.getTransactionId("BWTransactionTransactionType"));
    		    if (jtaTransaction) {
    			    job.jtaTransaction--;
    			}

    			//pop out the transaction stack
    			if (job.transactionStack != null && ! job.transactionStack.isEmpty()) {
    			    job.transactionStack.pop();
    			}

    		    job.inTransactionMode--;
		    }
		}

		return null;
	}

    protected Transition groupExit (ProcessContext pc, boolean abort) {
		// Whatever the abort flag, every resource under the job's transaction-id prefix is rolled
		// back here, and the same counters and stack entry as in eval are undone.
		super.groupExit(pc, abort);

        Job job = (Job)pc;
        String idPrefix = job.getTransactionId("");
        if(job.transactionResources != null) {
            Enumeration e = job.transactionResources.keys();
            while(e.hasMoreElements()) {
                String elementKey = (String)e.nextElement();
            if (elementKey.startsWith(idPrefix)) {
                TransactionResource tr = (TransactionResource)job.transactionResources.remove(elementKey);
                if (context.isTracing()) {
                    context.trace("to rollback " + elementKey);
                }
                rollback(pc, tr);
            }
        }
        }
        pc.removeFromHeldResource(pc.getTransactionId("BWTransactionTransactionType"));

	    if (jtaTransaction) {
		    job.jtaTransaction--;
		}

		//pop out the transaction stack
		if (job.transactionStack != null && ! job.transactionStack.isEmpty()) {
		    job.transactionStack.pop();
		}

        job.inTransactionMode--;
		// Returning null leaves the choice of the next transition to the caller.
		return null;
	}

    public SmElement getInputClass() {
        // The group takes no input, so it has no input schema.
        return null;
    }

    private void rollback(ProcessContext pc, TransactionResource tr) {
        // Rollback failures are only logged, so the cleanup loops in eval and groupExit carry on
        // with the other resources.
        try {
            tr.rollback(pc);
            txComplete(pc);                 // after DB commit/rollback
        } catch (Throwable t) {
            this.context.getEngineContext().logException(TraceMessageBW.build("BWENGINE-100084"), t );
        }
    }

    /**
     * Turns a designer repository reference into a resource name. For example
     * "/tibco/public/designer/Shared/_TM" loses its prefix to give "Shared/_TM"; the last "/_" is
     * at index 6, so the result is "Shared/" + "TM" = "Shared/TM". Likewise "_TM" becomes "TM",
     * other references are returned unchanged, and null or empty input comes back as is.
     */
    public static String deriveName(String repoRef) {
        if (repoRef == null || repoRef.length() < 1) {
            return repoRef;
        }
        String name = repoRef;
        if(name.startsWith("/tibco/public/designer/")) {
            name = name.substring("/tibco/public/designer/".length());

            int index = name.lastIndexOf("/_");
            if (index < 0) {
                // No "/_"
                if (name.startsWith("_")) {
                    name = name.substring(1);
                }
            } else {
                name = name.substring(0, index+1) + name.substring(index+2);
            }
        }
        return name;
    }

    /**
     * Loads the shared resource behind the reference and returns its "config" child. A load or
     * lookup failure adds a config error to the given list and yields null, as does a null or
     * empty reference.
     */
    public static XiNode deriveConfig(String repoRef, RepoAgent repoAgent, List configError) {
        XiNode sharedConfig = null;
        XiNode config = null;
        if (repoRef == null || repoRef.length() <= 0) {
            return null;
        }

        String repoURI = repoAgent.getRepoURI(repoRef);
        try {
            ObjectProvider objectProvider = repoAgent.getObjectProvider();
            sharedConfig = (XiNode)objectProvider.getObject(repoURI, XiNode.class, false);
        } catch (Exception ex) {
            configError.add(ConfigErrorsHelperBW.createConfigError(2, TraceMessageBW.build("BWENGINE-100040",repoRef), ex.getMessage()));
        }
        if (sharedConfig != null) {
            try {
                ExpandedName eForm = ExpandedName.makeName("config");
                config = XiChild.getChild(sharedConfig, eForm);
            } catch (Exception ex) {
                configError.add(ConfigErrorsHelperBW.createConfigError(2, TraceMessageBW.build("BWENGINE-100063"), ex.getMessage()));
            }
        }
        return config;
    }

    public SmParticleTerm[] getErrorTerms() {
        // The manager class name is read from tmConfig: for JTA it is the TMClass text, for XA the
        // className child of TMClass, matching TransactionUtils.setupTransactionManager.
        if ((jtaTransaction||xaTransaction) && tmConfig != null) {
            String className = null;
            if (jtaTransaction) {
                ExpandedName eForm = ExpandedName.makeName("TMClass");
                className = XiChild.getString(tmConfig, eForm);
            } else {
               ExpandedName eForm = ExpandedName.makeName("TMClass");
               XiNode tmNode = XiChild.getChild(tmConfig, eForm);
               eForm = ExpandedName.makeName("className");
               className = XiChild.getString(tmNode, eForm);
            }
            if (className != null) {
                try {
                    // A manager is instantiated only to ask for its error terms; with a checkpoint
                    // and a non-empty duplicate key, the duplicate exception is added to them.
                    BWTransactionManager tm = (BWTransactionManager)Class.forName(className).newInstance();
                    if (includeCheckpoint && checkpointDupKey!=null && checkpointDupKey.length()>0) {
                        ArrayList list = new ArrayList (Arrays.asList(tm.getErrorTerms(tmManagerRef, configParms, repoAgent)));
                        list.add(ActivityExceptionsLoader.getDuplicateException());
                        SmParticleTerm[] terms = (SmParticleTerm[])list.toArray(new SmParticleTerm[list.size()]);
                        return terms;
                    } else {
                        return tm.getErrorTerms(tmManagerRef, configParms, repoAgent);
                    }
                } catch (Throwable error) {
                    // Any failure becomes a config error on this group and null terms.
                    configErrors.add(ConfigErrorsHelperBW.createConfigError(2, TraceMessageBW.build("BWENGINE-100077", tmManagerRef), error.getMessage()));
                    return null;
                }
            } else {
                configErrors.add(ConfigErrorsHelperBW.createConfigError(2, TraceMessageBW.build("BWENGINE-100077", tmManagerRef), null));
                return null;
            }
        }
        return null;
    }

    public List getReferencedVariables() {
        // Variables used by the duplicate-key expression; the list is empty when no runner was
        // built.
        ArrayList referencedVars = new ArrayList();
        if (runner != null) {
            runner.getAllVariables (referencedVars);
        }
        return referencedVars;
    }


    /**
     * destroy -- terminates the transaction manager.
     * @throws ActivityException
     */
    public void destroy() throws ActivityException {
            // Clearing tm after term makes a repeated destroy do nothing.
            if (tm != null) {
                tm.term();
                tm = null;
        }
    }

    /*
     * txComplete - called after the transaction commit/rollback call has been made.
     */
    private void txComplete(ProcessContext pc) {
        // Active only in RAC/XA compatible mode: after commit or rollback it marks the event
        // source's XA resource complete. Any error here is ignored, and its stack trace is printed
        // only under debug tracing.
        if (RAC_XA_CompatibleMode) {
            try {
            	EventContext context = pc.getEventContext(pc.getContextKey(eventSourceName));
            	if (context != null) {
            		// this will release any edb/rac-xa lock.
    	        	BWXAResource resource = context.getXAResource();
    	        	if (resource != null) {
                        resource.txComplete();
                    }
               }
            } catch (Exception e) {
            	// ignore and keep going
                if (Engine.isDebugTracing()) 
                    e.printStackTrace();
            }
        }
    }
}
