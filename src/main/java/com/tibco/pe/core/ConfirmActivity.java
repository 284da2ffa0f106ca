/*
 * Confirms the message of a named event source when a job reaches this activity. setConfigParms
 * reads the source name from the "ConfirmEvent" property. getConfigErrors reports a null name, and
 * init rejects a null or empty one. eval turns the name into a context key, fetches the job's
 * EventContext for it and calls confirm when one exists. Confirming is a no-op when there is no
 * event context, and the activity never produces output. The static block registers the message
 * and property bundles used to build the error text.
 */
package com.tibco.pe.core;

import com.tibco.bw.store.RepoAgent;
import com.tibco.pe.errors.CommonCode;
import com.tibco.pe.plugin.Activity;
import com.tibco.pe.plugin.ActivityContext;
import com.tibco.pe.plugin.ActivityException;
import com.tibco.pe.plugin.ConfigError;
import com.tibco.pe.plugin.ConfigErrorsHelperBW;
import com.tibco.pe.plugin.EventContext;
import com.tibco.pe.plugin.ProcessContext;
import com.tibco.pe.plugin.ProcessDefinitionContext;
import com.tibco.pe.plugin.TraceMessageBW;
import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.datamodel.helpers.XiChild;

public class ConfirmActivity extends Activity {

    /**
     * TYPE and CONFIRM_EVENT_PROPERTY together give the display name used in the missing-property
     * message.
     */
    private static final String TYPE = "activity.confirm";
    private static final String CONFIRM_EVENT_PROPERTY = "ConfirmEvent";
    // private instance variables
    private String eventSourceName = null;

    // constructor
    public ConfirmActivity() {
        super();
    }

    // static constructor
    static {
        // register the COMMON message bundle
        ConfigErrorsHelperBW.addResourceBundle(
        "COMMON",
        CommonCode.COMMON_MESSAGE_PACKAGE);

        // load the right translation fragments!
        ConfigErrorsHelperBW.addPropertiesBundle("activity.confirm",
                                                 "com.tibco.ae.tools.palettes.processpalette.Resources");
    } //static

    // methods
    /**
     * @see com.tibco.pe.plugin.Activity#setConfigParms(XiNode,
     *      RepoAgent, ProcessDefinitionContext)
     */
    public void setConfigParms(XiNode configParms, RepoAgent repoAgent, ProcessDefinitionContext procDef)
            throws ActivityException {
        super.setConfigParms(configParms, repoAgent, procDef);
        // Stays null when the ConfirmEvent element is missing.
        eventSourceName = XiChild.getString(configParms, ExpandedName
                .makeName(CONFIRM_EVENT_PROPERTY));
    }

    /**
     * @see com.tibco.pe.plugin.Activity#init(ActivityContext)
     */
    @Override
    public void init(ActivityContext context) throws ActivityException {
        super.init(context);
        // init catches both null and empty names, unlike getConfigErrors.
        if (eventSourceName == null || eventSourceName.length() < 1) {
            // The event source property must be set!
            throw new ActivityException(TraceMessageBW.build(
                                                            "BW-COMMON-100004",
                                                            CommonCode
                                                                    .getDisplayName(
                                                                                    TYPE,
                                                                                    CONFIRM_EVENT_PROPERTY)));
        }
    }

    /**
     * @see com.tibco.pe.plugin.Activity#eval(com.tibco.pe.plugin.ProcessContext,
     *      XiNode)
     */
    @Override
    public XiNode eval(ProcessContext pc, XiNode inputData)
            throws ActivityException {
        EventContext context = pc.getEventContext(pc
                .getContextKey(eventSourceName));
        // Without a matching event context nothing is confirmed and eval still completes normally.
        if (context != null) {
            // Confirm the event source's message now.
            context.confirm();
        }
        return null;
    }

    /**
     * @see com.tibco.pe.plugin.Activity#getConfigErrors()
     */
    @Override
    public ConfigError[] getConfigErrors() {
        // Only null is reported here; an empty name passes this check and is rejected later in
        // init.
        if (eventSourceName == null) {
            ConfigError[] error = new ConfigError[1];
            error[0] = ConfigErrorsHelperBW
                    .createConfigError(
                                       2,
                                       TraceMessageBW
                                               .build(
                                                      "BW-COMMON-100004",
                                                      CommonCode
                                                              .getDisplayName(
                                                                              TYPE,
                                                                              CONFIRM_EVENT_PROPERTY)),
                                       null);
            return error;
        }
        return null;
    }

    /**
     * @see com.tibco.pe.plugin.Activity#destroy()
     */
    @Override
    public void destroy() throws Exception {
    }

}
