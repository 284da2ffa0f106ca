package com.tibco.pe.model;

import com.tibco.pe.plugin.ConfigError;
import com.tibco.xml.xdata.xpath.VariableDefinition;
import com.tibco.xml.xdata.xpath.VariableDefinitionList;

import java.util.ArrayList;
import java.util.List;

/**
 * A transition report represents the data flow from one activity to another within a process.
 * 
 */
public final class TransitionReport implements ConfigErrorHandler {

    private final TransitionDefinition mForTransition;

    private VariableDefinitionList mProcessInputVariables;

    private VariableDefinitionList mProcessOutputVariables;
    
    private ArrayList m_configErrors;

    /**
     * def must be non-null. inputType and outputType must also be non-null, because
     * createLockedCopy is called on them.
     */
    TransitionReport(TransitionDefinition def, VariableDefinitionList inputType, VariableDefinitionList outputType) {
        super();
        if (def == null) {
            throw new NullPointerException("Null def");
        }
        mForTransition = def;
        // Keeps the results of createLockedCopy rather than the arguments passed in.
        mProcessInputVariables = inputType.createLockedCopy();
        mProcessOutputVariables = outputType.createLockedCopy();
    }

    /**
     * Builds a report for the same transition from newVars and copyFrom's lists. copyFrom must be
     * non-null. Its configuration errors are not carried over, and this report starts with none.
     */
    TransitionReport(VariableDefinition[] newVars, TransitionReport copyFrom) {
        super();
        mForTransition = copyFrom.mForTransition;
        mProcessInputVariables = new VariableDefinitionList(newVars, copyFrom.mProcessInputVariables);
        mProcessOutputVariables = new VariableDefinitionList(newVars, copyFrom.mProcessOutputVariables);
        // Locked after building, matching the state the main constructor leaves its lists in.
        mProcessInputVariables.lock();
        mProcessOutputVariables.lock();
    }

    /**
     * 
     * @return the object representing the diagram element for the transition.
     * 
     */
    public TransitionDefinition getTransition() {
        return mForTransition;
    }

    /**
     * The process input variable list of the transition.
     */
    public VariableDefinitionList getProcessInputVariables() {
        return mProcessInputVariables;
    }

    /**
     * Change the list of process input variables.
     * 
     * @param varDefs the list of process input variable definitions
     */
    public void setProcessInputVariables(VariableDefinitionList varDefs) {
        // Null is rejected because toString formats the input list. The list is stored as given
        // and is not locked.
        if (varDefs == null) {
            throw new NullPointerException("Null var defs");
        }
        mProcessInputVariables = varDefs;
    }

    /**
     * The process output variable list of the transition.
     */
    public VariableDefinitionList getProcessOutputVariables() {
        return mProcessOutputVariables;
    }

    /**
     * Change the list of process output variables.
     * 
     * @param varDefs the list of process output variable definitions
     */
    public void setProcessOutputVariables(VariableDefinitionList varDefs) {
        if (varDefs == null) {
            throw new NullPointerException("Null var defs");
        }
        mProcessOutputVariables = varDefs;
    }

    /**
     * @see com.tibco.pe.model.ConfigErrorHandler#hadError(com.tibco.pe.plugin.ConfigError)
     */
    public void hadError(ConfigError error) {
        addConfigError(error);
    }

    /**
     * Add a configuration error to the list of configuration errors of this transition.
     * 
     * @param error the error
     */
    public void addConfigError(ConfigError error) {
        // The list is created on the first error, so a report without errors holds no list.
        if (m_configErrors == null) {
            m_configErrors = new ArrayList();
        }
        m_configErrors.add(error);
    }

    /**
     * Copy the accumulated configuration errors of the transition into the given list.
     * 
     * @param toList the list the errors are added to
     */
    public void getConfigErrors(final List toList) {
        // Appends to toList without clearing it. With no errors, toList is left unchanged.
        if (m_configErrors != null) {
            for (int i = 0; i < m_configErrors.size(); i++) {
        		toList.add(m_configErrors.get(i));
            }
        }
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("transition {");
        // Only the input variables are printed.
        mProcessInputVariables.format(sb);
        sb.append("}");
        return sb.toString();
    }
}
