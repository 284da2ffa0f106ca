/*
 * Returns the current value of a shared variable named by a shared-configuration resource.
 * setConfigParms resolves that resource into the variable name, output term, kind (per-job or
 * pool-wide), persistence flags and an optional initial value node. init then picks the storage
 * key for persisted values: a file-derived name, or an engine-scoped or multi-engine database key,
 * depending on Engine.useDB. eval looks in the job's instance variables, the internal data
 * manager, or the pool's sharedVars cache with a fallback to persisted storage. It returns the
 * configured initial value when nothing is stored, and otherwise throws BWENGINE-100075. The calls
 * must run in the order setConfigParms, init, eval.
 */
package com.tibco.pe.core;

import com.tibco.bw.store.RepoAgent;
import com.tibco.objectrepo.NotAllowedException;
import com.tibco.objectrepo.object.ObjectProvider;
import com.tibco.pe.dm.DBConnectionPool;
import com.tibco.pe.plugin.Activity;
import com.tibco.pe.plugin.ActivityContext;
import com.tibco.pe.plugin.ActivityException;
import com.tibco.pe.plugin.ConfigError;
import com.tibco.pe.plugin.ConfigErrorsHelperBW;
import com.tibco.pe.plugin.GlobalVariablesUtils;
import com.tibco.pe.plugin.ProcessContext;
import com.tibco.pe.plugin.ProcessDefinitionContext;
import com.tibco.pe.plugin.TraceMessageBW;
import com.tibco.pe.util.DefaultXiNodeObjectFactory;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.datamodel.XiParser;
import com.tibco.xml.datamodel.XiParserFactory;
import com.tibco.xml.datamodel.helpers.XiChild;
import com.tibco.xml.schema.SmParticleTerm;
import com.tibco.xml.xdata.xpath.Variable;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.InputSource;

public class GetSharedVariableActivity extends Activity {
    
    private String variableName;

    /**
     * Storage key used with the internal data manager; set in init only when Engine.useDB is true.
     */
    private String DBVariableName;
    
    /**
     * Output schema term of the variable; null when no variable name could be derived.
     */
    private SmParticleTerm variableTerm;
    
    private List configErrors = new ArrayList();
    
    /**
     * Whether a cache miss falls back to persisted storage; forced to true for multi-engine
     * variables.
     */
    private boolean isPersistent = false;
    
    private boolean isMultiengine = false;
    
    /**
     * Set in init from Engine.useDB; eval uses it to choose between the database key and the file
     * name.
     */
    private boolean useDB = false;
    
    /**
     * Reference to the shared-configuration resource; when it is null or empty, getConfigErrors
     * reports only BWENGINE-100039.
     */
    private String repoRef;
    
    /**
     * Initial-value mode: "byRef" loads a repository resource, "byData" parses inline text, and
     * any other value means no initial value.
     */
    private String initialValue;
    
    private String initialValueRef;
    
    private String initialValueData;
    
    /**
     * Resolved initial value, returned by eval when nothing is stored; null when none is
     * configured or it failed to load.
     */
    private XiNode initialValueNode;
    
    /**
     * True when the resource type is ae.shared.jobSharedVariable; such a variable is kept per job
     * and ignores the persistence settings.
     */
    private boolean jobVariable = false;
    
    /**
     * Storage key used for persisted lookups when no database is in use.
     */
    private String fileVariableName;
    
    public void setConfigParms(XiNode configParms, RepoAgent repoAgent, ProcessDefinitionContext pdc) throws ActivityException {
        super.setConfigParms(configParms, repoAgent, pdc);
        
        configErrors.clear();
        
        repoRef = XiChild.getString(configParms, SetSharedVariableActivity.EPDNAME_sharedConfig);
        
        // The name comes from the resource reference; an empty result makes the activity unusable,
        // and init later throws.
        variableName = SetSharedVariableActivity.deriveVariableName(repoRef);
        
        if (variableName == null || variableName.length() < 1) {
            configErrors.add(ConfigErrorsHelperBW.createConfigError(2, TraceMessageBW.build("BWENGINE-100039"), null));
            // Both are cleared so values from an earlier configuration are not used.
            variableTerm = null;
            initialValueRef = null;
        } else {
            // getSharedConfig may add its own problems to configErrors.
            XiNode sharedConfig = SetSharedVariableActivity.getSharedConfig(repoRef, repoAgent, configErrors);
            ObjectProvider op = repoAgent.getObjectProvider();
            // Global variable references in the shared configuration are resolved before any
            // setting is read.
            sharedConfig = GlobalVariablesUtils.resolveGlobalVariables(sharedConfig, op, op.getProjectId(repoAgent.getVFileFactory()));
            variableTerm = SetSharedVariableActivity.getDataElement(sharedConfig, repoAgent, repoRef, procDef, configErrors);
            String type = XiChild.getString(sharedConfig, SetSharedVariableActivity.EPDNAME_resourceType);
            if ("ae.shared.jobSharedVariable".equals(type)) { //$NON-NLS-1$
                jobVariable = true;
            }
            XiNode config= XiChild.getChild(sharedConfig, SetSharedVariableActivity.EPDNAME_config);
            initialValue = XiChild.getString(config, SetSharedVariableActivity.EPDNAME_initialValue);
            initialValueRef = XiChild.getString(config, SetSharedVariableActivity.EPDNAME_initialValueRef);
            initialValueData = XiChild.getString(config,SetSharedVariableActivity.EPDNAME_initialValueData);
            
            if (!jobVariable) {
                String parm = XiChild.getString(config, SetSharedVariableActivity.EPDNAME_persistent);
                // new Boolean(String) is true only for "true", ignoring case; a missing setting
                // gives false.
                this.isPersistent = new Boolean(parm).booleanValue();
                parm = XiChild.getString(config, SetSharedVariableActivity.EPDNAME_multiengine);
                this.isMultiengine = new Boolean(parm).booleanValue();
                if (isMultiengine) {
                    // A multi-engine variable is always treated as persistent.
                    isPersistent = true;
                }
            }
            if ("byRef".equals(initialValue)) {
                initialValueNode = getInitialValue(initialValueRef, repoAgent, configErrors);
            } else if ("byData".equals(initialValue)) {
                initialValueNode = convertInitialValue(initialValueData, configErrors);
            } else {
                initialValueNode = null;
            }
        }
    }
    
    public void init(ActivityContext context) throws ActivityException {
        super.init(context);
        if (variableName == null || variableName.length() < 1) {
            // This repeats the configuration check so that an unusable activity fails at start-up
            // instead of in eval.
            throw new ActivityException(TraceMessageBW.build("BWENGINE-100039"));
        } else {
            if (jobVariable) {
                // Job variables live in the job itself and need no storage key.
                return;
            }
            if (!Engine.useDB) {
                useDB = false;
                if (isMultiengine) {
                    // A multi-engine variable needs database storage, so without a database init
                    // fails with BWENGINE-100071.
                    throw new ActivityException(TraceMessageBW.build("BWENGINE-100071"));
                }

                fileVariableName = SetSharedVariableActivity.deriveFileName(variableName);
            }
            else {
                useDB = true;
                try {
                    if (isMultiengine) {
                        // The multi-engine key is built from the variable name alone, while the
                        // other key prefixes JobPool.getFTName() and a dot; 80 is passed as the
                        // second argument to both.
                        DBVariableName = DBConnectionPool.getUniqueString(variableName, 80);
                    }
                    else {
                        String varName = JobPool.getFTName() + "." + variableName;
                        DBVariableName = DBConnectionPool.getUniqueString(varName, 80);
                    }
                } catch (Exception ex) {
                    // Failures while building the key are wrapped with null code and message.
                    throw new ActivityException((String) null,null,ex);
                }
            }
        }
    }
    
    public SmParticleTerm getInputTerm() {
        return null;
    }

    public SmParticleTerm getOutputTerm() {
        return variableTerm;
    }

    /**
     * Synchronized on the activity instance; a null or empty reference returns null without
     * recording an error.
     */
    synchronized XiNode getInitialValue(String repoRef, RepoAgent repoAgent,List configError) {
        XiNode result = null;
        if (repoRef != null && repoRef.length() > 0) {
            String repoURI = repoAgent.getRepoURI(repoRef);
            try {
                ObjectProvider objectProvider = repoAgent.getObjectProvider();
                try {
                    // Registers an XML object factory so the provider can return XiNode objects; a
                    // NotAllowedException from the registration is ignored and the lookup goes
                    // ahead.
                    objectProvider.registerFactory("xml", XiNode.class.getName(), new DefaultXiNodeObjectFactory(), false);
                } catch (NotAllowedException e) {
                }
                result = (XiNode)objectProvider.getObject(repoURI, XiNode.class, false);
            } catch (Exception e) {
                // Any lookup failure is recorded as BWENGINE-100072 naming the reference, and null
                // is returned.
                configError.add(ConfigErrorsHelperBW.createConfigError(2, TraceMessageBW.build("BWENGINE-100072", repoRef), e.getMessage()));
            }
        }
        return result;
    }

    private XiNode convertInitialValue(String initialValueData, List configErrors) {
        XiNode result = null;
        XiParser parser = XiParserFactory.newInstance();
        // The data is read as characters, so no byte encoding applies. A parse failure adds
        // BWENGINE-100073 and returns null.
        InputSource src = new InputSource(new StringReader(initialValueData));
        try {
            result = parser.parse(src);
        } catch (Exception ex) {
            configErrors.add(ConfigErrorsHelperBW.createConfigError(2, TraceMessageBW.build("BWENGINE-100073"), ex.getMessage()));
        }
        return result;
    }
    
    public ConfigError[] getConfigErrors() {
        // This check runs before the list is consulted, so a missing reference always yields
        // exactly one BWENGINE-100039 error.
        if (repoRef == null || repoRef.length() < 1) {
            return new ConfigError[] { ConfigErrorsHelperBW.createConfigError(2, TraceMessageBW.build("BWENGINE-100039"), null) };
        }      
        // Returns null when there are no problems.
        if ((configErrors == null) || configErrors.isEmpty()) {
            return null;
        }
        ConfigError[] error = new ConfigError[configErrors.size()];
        for (int ii=0;ii<configErrors.size();ii++) {
            error[ii] = (ConfigError)configErrors.get(ii);
        }
        return error;
    }

    public XiNode eval(ProcessContext pc, XiNode inputDoc) throws ActivityException {
        if (context.isTracing()) {
            context.trace("getting shared variable " + variableName);
        }
        // The process context must be a Job, since the job's pool and instance variables are read
        // directly.
        Job job = (Job)pc;
        XiNode result = null;
        if (this.jobVariable) {
            // A missing map or entry leaves result null, so eval falls through to the initial
            // value.
            if (job.processInstanceVars != null) {
                Variable var = (Variable)job.processInstanceVars.get(variableName);
                if (var != null) {
                    result = var.getValue();
                }
            }
        }
        else {
            if (isMultiengine) {
                try {
                    // Multi-engine values are read from the internal data manager on every call
                    // and are never cached in sharedVars; failures become BWENGINE-100074.
                    Variable var = (Variable)job.pool.internalDataManager.get(this.DBVariableName);
                    if (var != null) {
                        result = var.getValue();
                    }
                } catch(Exception ex) {
                    throw new ActivityException(TraceMessageBW.build("BWENGINE-100074"),null,ex);
                }
            }
            else {
                // The pool's sharedVars map is read under its own lock; the same lock guards the
                // later put.
                synchronized (job.pool.sharedVars) {
                    result = (XiNode)job.pool.sharedVars.get(variableName);
                }   
                // On a cache miss for a persistent variable, the stored value is loaded with the
                // database key or the file name. A value found there is cached in sharedVars, so
                // later calls skip storage.
                if (result == null && isPersistent) {
                        try {
                            String varName = fileVariableName;
                            if (useDB) {
                                varName = this.DBVariableName;
                            }
                            Variable savedVar = (Variable)job.pool.internalDataManager.get(varName);
                            if (savedVar != null) {
                                result = savedVar.getValue();
                                synchronized (job.pool.sharedVars) {
                                job.pool.sharedVars.put(variableName,result);
                                }
                            }
                        } catch(Exception e) {
                            throw new ActivityException(TraceMessageBW.build("BWENGINE-100074"), null, e);
                        }
                    }
                }
            }
        // The stored value wins, then the initial value. For example, a variable never set but
        // configured "byData" returns the parsed node; with neither, BWENGINE-100075 is thrown.
        if (result != null) {
            return result;
        }
        if (initialValueNode != null) {
            return initialValueNode;
        }
        throw new ActivityException(TraceMessageBW.build("BWENGINE-100075"));
    }

    public void destroy() throws Exception {
    }
       
}
