/*
 * Puts a group of activities under a named lock so only one owner runs inside it at a time. The
 * lock-taking activity marks the group start (startOfGroup), and both its eval and groupExit
 * release the lock. The lock name comes from a shared lock resource when the scope is "multiple";
 * otherwise init defaults it to the workflow name plus the group name. Each owner (job id plus
 * group call path) has a LockResource in the job's held resources. That resource releases an
 * optional multi-engine database lock first and then the in-process lock in pool.criticalSection.
 * job.inCriticalSection is raised on each acquisition and lowered on each unlock.
 */
package com.tibco.pe.core;

import com.tibco.bw.store.RepoAgent;
import com.tibco.objectrepo.NotAllowedException;
import com.tibco.objectrepo.object.ObjectProvider;
import com.tibco.pe.dm.DBConnectionPool;
import com.tibco.pe.load.ProcessModelSchema;
import com.tibco.pe.load.SharedResourceObjectFactory;
import com.tibco.pe.plugin.ActivityContext;
import com.tibco.pe.plugin.ActivityController;
import com.tibco.pe.plugin.ActivityException;
import com.tibco.pe.plugin.ConfigError;
import com.tibco.pe.plugin.ConfigErrorsHelperBW;
import com.tibco.pe.plugin.GlobalVariablesUtils;
import com.tibco.pe.plugin.ProcessContext;
import com.tibco.pe.plugin.ProcessResource;
import com.tibco.pe.plugin.TraceMessageBW;
import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.datamodel.helpers.XiChild;
import com.tibco.xml.schema.SmElement;
import com.tibco.xml.schema.SmParticleTerm;

import java.util.ArrayList;
import java.util.List;


/** When added to the model, this class is responsible for obtaining and
 * releasing the in-process and multi-engine locks.
 */
public class CriticalSectionGroup extends ActivityGroup {
    /**
     * CONFIG and MULTI_ENGINE name elements inside the shared lock resource's configuration.
     */
    public static final ExpandedName CONFIG = ExpandedName.makeName("config");
    public static final String multiengine = "multi-engine";
    public static final ExpandedName MULTI_ENGINE = ExpandedName.makeName("multi-engine");
    private List configErrors = new ArrayList();
    
    /**
     * Null until set from the shared lock reference or defaulted in init.
     */
    String criticalSectionLock = null;
    /**
     * Set in init only for a multi-engine lock at group start, and used for the database lock and
     * release calls.
     */
    String DBLockName = null;
    boolean  multiEngine = false;
    
	private class LockResource implements ProcessResource {		
		String name;
		String ownerId;
		Job job;
		JobPool pool;
		Object lockId;

		LockResource(String name, String ownerId, Job job) {
			this.name = name;
			this.ownerId = ownerId;
			this.job = job;
			// The pool is captured at construction, so release works against the job's pool at
			// lock time.
			this.pool = job.pool;
			this.lockId = null;

		}
		
		public void setLockId(Object id) {
			lockId = id;
		}
		
		/**
		 * The in-process lock is released in finally, so it is freed even when the database
		 * release throws.
		 */
		public void release() throws Exception {
			try {
				if (lockId != null) {
					pool.internalDataManager.release(DBLockName, lockId);
				}
			} finally {
				pool.criticalSection.releaseLock(name, ownerId, job);
			}
		}

	}
	
    public void setConfigParms(XiNode configParms, RepoAgent repoAgent) throws ActivityException {
        super.setConfigParms(configParms, repoAgent);
        configErrors.clear();
        if (configParms != null) {
			String scope = XiChild.getString( configParms, ProcessModelSchema.CRITICAL_SECTION_SCOPE_XPDN );

			// Only the "multiple" scope reads a lock reference; other scopes leave
			// criticalSectionLock null for init to default.
			if( "multiple".equals(scope) ) {
				criticalSectionLock = XiChild.getString(configParms, ProcessModelSchema.CRITICAL_SECTION_LOCK_XPDN);
				
				XiNode sharedConfig = getSharedConfig(criticalSectionLock, repoAgent, configErrors);
                // When the shared config can't be read, an error has already been recorded, and
                // multiEngine keeps its previous value.
                if (sharedConfig == null) {
                    return ;
                }
                ObjectProvider op = repoAgent.getObjectProvider();
                // Global variables are resolved before the multi-engine flag is read, so the flag
                // may come from a variable.
                sharedConfig = GlobalVariablesUtils.resolveGlobalVariables(sharedConfig, op, op.getProjectId(repoAgent.getVFileFactory()));
                XiNode config = XiChild.getChild(sharedConfig, CONFIG);
				multiEngine = XiChild.getBoolean(config, MULTI_ENGINE, false);
			}
        }
    }
    
    public ConfigError[] getConfigErrors() {
        if (configErrors.isEmpty()) {
            return null;
        }
        return (ConfigError[]) configErrors.toArray(new ConfigError[0]);
    }

    public void init(ActivityContext context) throws ActivityException {
    	super.init(context);
        // The context must be a TaskImpl.ActivityContextImpl, or the cast fails.
        Task task = ((TaskImpl.ActivityContextImpl) context).task;    
        if (criticalSectionLock == null) {
            // Example: workflow "Orders" and group "Update" give the lock name "Orders/Update".
            criticalSectionLock = task.getWorkflow().getName() + "/" + getGroupName();
        }
        if (context.isTracing())
             context.trace("Lock object = "+criticalSectionLock);
        
        if (startOfGroup) {
        	// handled multi-engine initialization
	        if (multiEngine) {
	        	// A multi-engine lock needs the database; without it init throws, and otherwise a
	        	// database lock name is derived from criticalSectionLock.
	        	if (Engine.useDB) {
	        		try {
	        			DBLockName = DBConnectionPool.getUniqueString(criticalSectionLock, 80);
	        		} catch (Exception e) {
	    	        	throw new ActivityException((String)null, null, e);
	        		}
	        	}
	        	else
	        		throw new ActivityException(TraceMessageBW.build("BWENGINE-100071"));
	        }
        }
    }
    
    public XiNode eval(ProcessContext pc, XiNode inputData) throws ActivityException {
    	super.eval(pc, inputData);
    	Job job = (Job) pc;
    	String ownerId = getOwnerId(job);
    	
    	if (startOfGroup) {
    		// lock's return value is ignored here; when the lock is busy, the activity is marked
    		// pending, and postEval does the multi-engine locking and count increment that lock
    		// does on immediate success.
    		lock(criticalSectionLock, ownerId, job, context, multiEngine);
    	}
    	else {
        	unlock(ownerId, job, context);
    	}
    	
        return null;
    }

    public boolean lock(String lockName,  String ownerId, Job job, ActivityContext context, boolean multiEngine) throws ActivityException {
    	// An existing LockResource for this owner is reused, so a repeated attempt after waiting
    	// does not register a second one.
    	LockResource lr = (LockResource)job.getHeldResource(ownerId);
    	if (lr == null) {
    		lr = new LockResource(lockName, ownerId, job);
    		job.addToHeldResource(ownerId, lr);
    	}
    	ActivityController ac = job.getActivityController();
    	if (!job.pool.criticalSection.hasLock(lockName, ownerId, ac, job)) {
    		ac.setPending(0);
            if (context.isTracing())
                context.trace("waiting to lock [" + lockName + "] for [" + ownerId + "]");
    		return false;
    	}
    	else {
            if (context.isTracing())
                context.trace("locking [" + lockName + "] for [" + ownerId + "]");
			// acquire the multi-engine lock
			if (multiEngine)
				getMultiEngineLock(job, lr);
			// Each successful acquisition raises the count; unlock lowers it in finally, even when
			// release fails.
			job.inCriticalSection++;
    	}	
    	return true;
    }

    public void unlock(String ownerId, Job job, ActivityContext context) throws ActivityException {
		// Requires that lock registered a resource for this owner; release is then attempted and
		// failures are rethrown as ActivityException.
		LockResource lr = (LockResource)job.removeFromHeldResource(ownerId);
        if (context.isTracing())
            context.trace("unlocking [" + lr.name + "] for [" + ownerId + "]");

		try {
			lr.release();
		} catch (Exception e) {
			throw new ActivityException(TraceMessageBW.build(
					   "BWENGINE-100074"), null, e);
		}
		finally {
			job.inCriticalSection--;
		}

    }

	public XiNode postEval(ProcessContext pc, Object closure)
		throws ActivityException {
		Job job = (Job) pc;
		if (multiEngine) {
			// Uses the same owner id as lock, so it finds the resource registered while waiting.
			LockResource lr = (LockResource) job.getHeldResource(this.getOwnerId(job));
			getMultiEngineLock(job, lr);
		}
		job.inCriticalSection++;
		return super.postEval(pc, closure);
	}

    
    private void getMultiEngineLock(Job job, LockResource lr) throws ActivityException {
		// get lock
		try {
			// The returned id is kept on the resource so that release can free this database lock.
			Object lockId = job.pool.internalDataManager.lock(DBLockName);
			lr.setLockId(lockId);
		} catch (Exception e) {
			throw new ActivityException(TraceMessageBW.build(
					"BWENGINE-100074"), null, e);
		}
    }
    
    /**
     * Looks up the shared lock resource through the object provider, registering the "sharedLock"
     * factory first; a NotAllowedException from registration is ignored and the lookup goes ahead.
     * Lookup failures become config errors and the method returns null.
     */
    private synchronized XiNode getSharedConfig(String repoRef, RepoAgent repoAgent, List configError) {
    	XiNode appProp = null;
        if (repoRef != null && repoRef.length()>0) {
            String repoURI = repoAgent.getRepoURI(repoRef);
            
            try {
				ObjectProvider objectProvider = repoAgent.getObjectProvider();
				try {
					objectProvider.registerFactory("sharedLock", XiNode.class.getName(), new SharedResourceObjectFactory(), false);
				} catch (NotAllowedException e1) {
					// ignore
				}
				appProp = (XiNode) objectProvider.getObject(repoURI, XiNode.class,false);
            } catch (Exception e) {
                configError.add(ConfigErrorsHelperBW.createConfigError(2,
                                           TraceMessageBW.build("BWENGINE-100072", repoRef),
                                           e.getMessage()));
            }
        } else {
            configErrors.add(ConfigErrorsHelperBW.createConfigError(
                                                    2,
                                                    TraceMessageBW.build("BWENGINE-100093"),
                                                    null));
        }
    	return appProp;
    }
    
    
      /*
       * Releases the lock held by this group when the group is left.
       *
       * @see com.tibco.pe.core.ActivityGroup#groupExit(com.tibco.pe.plugin.ProcessContext, boolean)
       */
      protected Transition groupExit(final ProcessContext pc, final boolean abort) {
     
          // Leaving the group, including on abort, releases this owner's lock; an unlock failure
          // is ignored and no transition is returned.
          super.groupExit(pc, abort);
          final Job job = (Job) pc;
          final String ownerId = getOwnerId(job);
          
          try {
              unlock(ownerId, job, context);
          } catch (final ActivityException e) {
          }
          return null;
      }

    public SmElement getInputClass() {
        return null;
    }

    /**
     * Builds the lock owner id from the job id and the call name of the
     * enclosing group.
     * @param job
     * @return owner id
     */
    
    private String getOwnerId(Job job) {
        // Example: call name "Main/Group/Lock" in job 42 gives "42.Main/Group", so the owner is
        // the job and the group path.
        String ownerId = job.getCurrentTrack().getFullCallName(job);
        int index = ownerId.lastIndexOf('/');
        ownerId = ownerId.substring(0,index);  // strip this activity from the call name
		return job.id+"."+ownerId;
    }
    
    /* (non-Javadoc)
     * @see com.tibco.pe.plugin.Activity#getErrorTerms()
     */
    public SmParticleTerm[] getErrorTerms() {
        return null;
    }

}
