/*
 * Process activity that stores its input document in a named process variable of the running job.
 * setConfigParms reads the variable name and records a config error if it is empty. The variable's
 * schema term is looked up in the process definition, first among user process variables, then
 * among activity-defined ones, then in any group, and is cached in variableTerm. The lookup runs
 * lazily from getInputTerm, during late config checks, or in init, which fails if the variable
 * cannot be found. eval then sets the variable on the job's current attributes.
 */
package com.tibco.pe.core;

import com.tibco.bw.store.RepoAgent;
import com.tibco.pe.plugin.Activity;
import com.tibco.pe.plugin.ActivityContext;
import com.tibco.pe.plugin.ActivityException;
import com.tibco.pe.plugin.ConfigError;
import com.tibco.pe.plugin.ConfigErrorsHelperBW;
import com.tibco.pe.plugin.ProcessContext;
import com.tibco.pe.plugin.ProcessDefinitionContext;
import com.tibco.pe.plugin.TraceMessageBW;
import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.datamodel.helpers.XiChild;
import com.tibco.xml.schema.SmParticleTerm;
import com.tibco.xml.xdata.xpath.Variable;

import java.util.ArrayList;
import java.util.List;

public class AssignActivity extends Activity {
    
    public static final ExpandedName VARIABLE_NAME =
        ExpandedName.makeName("variableName");

    private String variableName;
    private SmParticleTerm variableTerm;
    /**
     * Emptied at the start of each setConfigParms, so the errors always describe the latest
     * configuration.
     */
    private List configErrors = new ArrayList();
    
    public void setConfigParms(XiNode configParms,
            RepoAgent repoAgent, 
            ProcessDefinitionContext procDef) throws ActivityException {
        super.setConfigParms(configParms, repoAgent, procDef);
        configErrors.clear();
        // A missing element gives the empty default, which the length check below reports as an
        // error.
        variableName =
            XiChild.getString(configParms, VARIABLE_NAME, "");
        if (variableName == null || variableName.length() < 1) {
            configErrors.add(ConfigErrorsHelperBW.createConfigError(
                    2, 
                    TraceMessageBW.build("BWENGINE-100039"),
                    null));
        }
        // The cached term is dropped because the variable name may have changed.
        variableTerm = null;
    }
    
    private SmParticleTerm getVariableTerm() {
        SmParticleTerm variableTerm = null;
        variableTerm = procDef.getUserProcessVariable(variableName);
        if (variableTerm == null) {
            variableTerm = procDef.getActivityDefinedProcessVariable(variableName);
        }
        if (variableTerm == null) {
            variableTerm = procDef.getVariableAnyGroup(variableName);
        }
        return variableTerm;
    }
    
    public SmParticleTerm getInputTerm() {
        // Lookup failures are swallowed and null is returned, so the lookup is tried again on the
        // next call.
        if (variableTerm == null) {
            try {
                variableTerm = getVariableTerm();
            } catch (Exception e) {
                // no-op.
            }
        }
        return variableTerm;
    }
    
    public ConfigError[] getConfigErrors() {
        return (ConfigError[]) configErrors.toArray(
                new ConfigError[configErrors.size()]);
    }
    
    public ConfigError[] getLateConfigErrors() {
        // A local list that hides the field: late errors are built fresh on each call and are not
        // added to the early ones.
        List configErrors = new ArrayList();
        if (variableName != null && variableName.length() > 0) {
            variableTerm = getVariableTerm();
            // An unknown variable is reported here only outside runtime; at runtime init raises it
            // instead.
            if (variableTerm == null && !repoAgent.isRuntime()) {
                configErrors.add(ConfigErrorsHelperBW.createConfigError(
                        2, 
                        TraceMessageBW.build("BWENGINE-100040", variableName),
                        null));
            }
        }
        return (ConfigError[]) 
                configErrors.toArray(new ConfigError[configErrors.size()]);
    }

    public void init(ActivityContext context) throws ActivityException {
        super.init(context);
        // A term already cached by getInputTerm or getLateConfigErrors is reused without a new
        // lookup.
        if (variableTerm == null) {
            // get variable if we didn't already during repo mode
            try {
                variableTerm = getVariableTerm();
            } catch (Exception e) {
                throw new ActivityException(
                        TraceMessageBW.build("BWENGINE-100040", variableName),
                        null,
                        e);
            }
            if  (variableTerm == null)
                throw new ActivityException(TraceMessageBW.build("BWENGINE-100040", variableName));
        }
    }
    
    public XiNode eval(ProcessContext pc, XiNode inputDoc) throws ActivityException {
        if (context.isTracing()) {
            context.trace("setting process variable "+variableName);
        }
        Job job = (Job) pc;
        // Nothing is written while no term is cached; the input document is wrapped as the
        // variable's new value.
        if (variableTerm != null) {
            job.getCurrentAttributes().setVariable(variableName,
                    new Variable(inputDoc));
        }
        return null;
    }
    

    public void destroy () throws Exception {
    }
    
    public String getVariableName() {
        return variableName;
    }
    
    public List getReferencedVariables() {
        // The list holds just this activity's variable name, which may be the empty string when it
        // is not configured.
        List list = new ArrayList(1);
        list.add(variableName);
        return list;
    }


}
