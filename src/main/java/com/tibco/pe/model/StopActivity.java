/*
 * Stands in as an activity that only carries the output type declared by a process's end node.
 * setConfigParms passes the configuration to the superclass, then takes the child element named by
 * END_TYPE's local name. It resolves that element through a TypeReference using the repository and
 * the process definition's namespace mapper and scope providers, and stores the result.
 * getInputTerm returns that result, or the term given to the constructor. The remaining Activity
 * methods return null or a fixed string.
 */
package com.tibco.pe.model;

import com.tibco.bw.store.RepoAgent;
import com.tibco.pe.load.ProcessModelSchema;
import com.tibco.pe.plugin.Activity;
import com.tibco.pe.plugin.ActivityException;
import com.tibco.pe.plugin.ConfigError;
import com.tibco.pe.plugin.ProcessContext;
import com.tibco.pe.plugin.ProcessDefinitionContext;
import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.datamodel.helpers.XiChild;
import com.tibco.xml.schema.SmElement;
import com.tibco.xml.schema.SmParticleTerm;

/**
 * This is a not-at-all-real activity that holds the output type specified by an
 * end node in a process diagram.
 * 
 * 
 * 
 */

class StopActivity extends Activity {

    public StopActivity(SmParticleTerm term) {
        mTerm = term;
    }

    public ConfigError[] getConfigErrors() {
        return null;
    }

    public String getClassName() {
        return "<doesn't matter>";
    }

    public void destroy() throws Exception {
    }

    /**
     * The end node's output type is exposed as this activity's input, because it describes the
     * data the end node receives.
     */
    public SmParticleTerm getInputTerm() {
        return mTerm;
    }

    public SmElement getReplyClass() {
        return null;
    }

    public String getReplyGroup() {
        return null;
    }

    public String getConfirmGroup() {
        return null;
    }

    public Object getPartnerInfo() {
        return null;
    }

    public void setConfigParms(XiNode configParms, RepoAgent repoAgent, ProcessDefinitionContext procDef) {
        try {
            super.setConfigParms(configParms, repoAgent);
        } catch (ActivityException e1) {
            e1.printStackTrace();
        }
        // The child element is matched on END_TYPE's local name alone.
        XiNode typeChild = XiChild.getChild(configParms, ExpandedName.makeName(ProcessModelSchema.END_TYPE.getLocalName()));

        TypeReference tr = new TypeReference(typeChild);
        try {
            // Resolution errors become a RuntimeException holding only the message. A superclass
            // failure above is printed and does not stop this step.
            mTerm = tr.resolveTerm(repoAgent, procDef.getNamespaceMapper(), procDef.getProcessScopeProvider(), procDef
                    .getProcessScopeWsNsProvider());
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public SmElement[] getErrorClasses() {
        return null;
    }

    @Override
    public XiNode eval(ProcessContext pc, XiNode inputData) throws ActivityException {
        return null;
    }

    // ---------- Private

    private SmParticleTerm mTerm;
}
