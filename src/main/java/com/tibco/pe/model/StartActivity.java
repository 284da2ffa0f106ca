/*
 * Stands in as an activity that only carries the type of data entering a process, as read from a
 * start node's configuration. The type comes either from the constructor or from setConfigParms.
 * setConfigParms passes the configuration to the superclass, finds the child element named by
 * START_TYPE, and resolves it through a TypeReference against the repository and the process
 * definition's namespace and scope providers. getOutputTerm then returns the resolved type. Most
 * other Activity methods return null or a fixed string, and eval produces no data.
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
 * This is a not-at-all-real activity that holds the input type (type of data
 * that is put into a process) specified by a start node in a process diagram
 * 
 * 
 */

class StartActivity extends Activity {

    public StartActivity(SmParticleTerm inputType) {
        mInputType = inputType;
    }

    /**
     * The start node's input type is exposed as this activity's output, since it is the data this
     * node hands on to the rest of the process.
     */
    public SmParticleTerm getOutputTerm() {
        return mInputType;
    }

    public ConfigError[] getConfigErrors() {
        return null;
    }

    public String getClassName() {
        return "<doesn't matter>";
    }

    public void destroy() throws Exception {
    }

    public SmElement getInputClass() {
        return null;
    }

    public XiNode eval(ProcessContext pc, XiNode inputData)
        throws ActivityException {
        return null;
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
        // Only the local name of START_TYPE is used to build the lookup name.
        ExpandedName localName = ExpandedName.makeName(ProcessModelSchema.START_TYPE.getLocalName());
        XiNode typeChild = XiChild.getChild(configParms, localName);

        TypeReference tr = new TypeReference(typeChild);
        try {
            // Any failure is rethrown as a RuntimeException that carries only the message, not the
            // original cause. If the superclass step failed above, its stack trace is printed and
            // this lookup still runs.
            mInputType = tr.resolveTerm(repoAgent, procDef.getNamespaceMapper(), procDef.getProcessScopeProvider(), procDef
                    .getProcessScopeWsNsProvider());
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public SmElement[] getErrorClasses() {
        return null;
    }

    // ---------- Private

    private SmParticleTerm mInputType;
}
