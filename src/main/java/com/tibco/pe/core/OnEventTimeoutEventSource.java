/*
 * Reacts to event timeouts reported through the engine pool by raising a new event that describes
 * the timed-out activity. setConfigParms must run first: it reads either the All flag or one event
 * source reference, looks up that activity's output type and builds the output schema. init then
 * registers this source with the engine pool under that reference or under "All". onEventTimeout
 * wraps each reported input into an output document and raises it through the event source
 * context. Errors found while configuring are collected and returned by getConfigErrors instead of
 * being thrown.
 */
package com.tibco.pe.core;

import com.tibco.bw.store.RepoAgent;
import com.tibco.pe.errors.CommonCode;
import com.tibco.pe.model.ActivityReport;
import com.tibco.pe.model.ProcessModel;
import com.tibco.pe.model.ProcessReport;
import com.tibco.pe.plugin.ActivityException;
import com.tibco.pe.plugin.ConfigError;
import com.tibco.pe.plugin.ConfigErrorsHelperBW;
import com.tibco.pe.plugin.EventContext;
import com.tibco.pe.plugin.EventSource;
import com.tibco.pe.plugin.EventSourceContext;
import com.tibco.pe.plugin.EventTimeoutHandler;
import com.tibco.pe.plugin.ProcessContext;
import com.tibco.pe.plugin.TraceMessageBW;
import com.tibco.pe.plugin.transaction.BWXAResource;
import com.tibco.sdk.MTrackingInfo;
import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.datamodel.XiFactory;
import com.tibco.xml.datamodel.XiFactoryFactory;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.datamodel.helpers.XiChild;
import com.tibco.xml.schema.SmException;
import com.tibco.xml.schema.SmFactory;
import com.tibco.xml.schema.SmParticleTerm;
import com.tibco.xml.schema.build.MutableSchema;
import com.tibco.xml.schema.build.MutableSupport;
import com.tibco.xml.schema.build.MutableType;
import com.tibco.xml.schema.flavor.XSDL;
import com.tibco.xml.xdata.DefaultSchemaErrorHandler;

import java.util.ArrayList;

public class OnEventTimeoutEventSource extends EventSource implements EventTimeoutHandler {
	public static ExpandedName EVENT_SOURCE_NAME = ExpandedName.makeName("EventSource");
	public static ExpandedName ALL_EVENT_SOURCE = ExpandedName.makeName("All");
    public static String TYPE = "ae.activities.onEventTimeout";
    /**
     * Filled by setConfigParms and cleared at its start, so each reconfiguration reports only its
     * own errors.
     */
    private ArrayList configErrors = new ArrayList();
    
    private String eventSource = null;
    
    private String targetProcessRef = null;
    private String targetProcessName = null;
    private String activityName = null;

    private SmParticleTerm output = null;
    
    private boolean active = false;
    private boolean all = false;
    
    private ExpandedName EVENT_DATA = ExpandedName.makeName("eventData");
    private ExpandedName ORIGINATING_PROCESS= ExpandedName.makeName("originatingProcess");
    private ExpandedName ORIGINATING_ACTIVITY = ExpandedName.makeName("originatingActivity");
    
    
    /**
     * Local name of the EventSource element, used as the property name in the missing-source error
     * message.
     */
    String EVENT_SOURCE_PROPERTY = EVENT_SOURCE_NAME.getLocalName();
    static 
    {
        // The bundles are registered once, when the class loads, before any config error is built
        // from this type's messages.
        ConfigErrorsHelperBW.addResourceBundle( "COMMON", CommonCode.COMMON_MESSAGE_PACKAGE); 
        ConfigErrorsHelperBW.addPropertiesBundle(TYPE,     
        		"com.tibco.ae.tools.palettes.processpalette.Resources");
    }
	    

	
	public void setConfigParms(XiNode configParms, RepoAgent aRepoAgent) throws ActivityException
	{
		super.setConfigParms(configParms, aRepoAgent);
    	configErrors.clear();
		SmParticleTerm payloadTerm = null;
		if(configParms != null)
		{
			// When All is true, the event source string is ignored and no activity lookup happens,
			// so payloadTerm stays null.
			all = XiChild.getBoolean(configParms, ALL_EVENT_SOURCE, false);
			if (!all)
			{
				eventSource =  XiChild.getString(configParms, EVENT_SOURCE_NAME, "");
				if(eventSource != null  && eventSource.length() > 0)
				{
					// event source has the form "<process>#activity<separator><activity>"
					int index = eventSource.indexOf("#activity");
					// Example: "/Proc.process#activity/Log" gives index 13, targetProcessName
					// "Proc.process" and activityName "Log", because index + 10 skips the marker
					// and one separator. targetProcessRef is the repository agent's URI for
					// "/Proc.process". With no marker, or with the marker at position 0, these
					// fields keep their earlier values.
					if(index > 0)
					{
						targetProcessName = eventSource.substring(0, index);
						activityName = eventSource.substring(index + 10);
						targetProcessRef = targetProcessName;
						if (targetProcessName.startsWith("/"))
							targetProcessName = targetProcessName.substring(1);
						if(targetProcessRef.length() > 0)
							targetProcessRef = aRepoAgent.getRepoURI(targetProcessRef);
					}
					try
					{
						ActivityReport actReport = null;
						// At runtime the workflow is loaded from the engine pool. At design time a
						// ProcessReport is built from the repository's process model.
						if(aRepoAgent.isRuntime())
						{
							Workflow wf = Engine.pool.loadWorkflow(targetProcessName);
							actReport = wf.getProcessReport().getActivityAnyGroup(activityName);
						}
						else
						{
							ProcessModel pm = getProcessModel();
							ProcessReport report = new ProcessReport(pm, getClass().getClassLoader(), aRepoAgent);		
							actReport = report.getActivityAnyGroup(activityName);
						}
						// An unknown activity, or any failure during the lookup (including the
						// EngineSupportException from getProcessModel), becomes a config error,
						// and payloadTerm stays null.
						if(actReport == null)
							configErrors.add(ConfigErrorsHelperBW.createConfigError(2, TraceMessageBW.build("BWENGINE-100072", eventSource), null));
						else
						    payloadTerm = actReport.getActivityOutputType();
					}
					catch(Exception e)
					{
						configErrors.add(ConfigErrorsHelperBW.createConfigError(2, TraceMessageBW.build("BWENGINE-100072", eventSource), e.getLocalizedMessage()));
					}
				}
			}
			// The schema is rebuilt only when configParms is non-null, and every output built here
			// has originatingProcess and originatingActivity.
			MutableSchema schema = SmFactory.newInstance().createMutableSchema();
			MutableType eventTimeout;
				
	        eventTimeout = MutableSupport.createType(schema, "eventTimeout");
	        MutableSupport.addRequiredLocalElement(eventTimeout, ORIGINATING_PROCESS.getLocalName(), XSDL.STRING);
	        MutableSupport.addRequiredLocalElement(eventTimeout, ORIGINATING_ACTIVITY.getLocalName(), XSDL.STRING);
	        
	        // eventData is declared only for All or when the activity's output type was found. Its
	        // content is either the term the schema creates or that output type, added with both
	        // bounds set to 1.
	        if (all)
	        {
	        	MutableType anytype = MutableSupport.createType(schema, "eventdata");
	    		MutableSupport.addRequiredLocalElement(eventTimeout, EVENT_DATA.getLocalName(), anytype);
	    		SmParticleTerm anyterm = (SmParticleTerm)schema.createComponent(7);
	            MutableSupport.addParticleTerm(anytype, anyterm, 1, 1);
	        }
	        else if (payloadTerm != null)
	        {
	        	MutableType anytype = MutableSupport.createType(schema, "eventdata");
	    		MutableSupport.addRequiredLocalElement(eventTimeout, EVENT_DATA.getLocalName(), anytype);
	        	MutableSupport.addParticleTerm(anytype,payloadTerm, 1, 1);
	        }
	        
			output = MutableSupport.createElement(schema, "output", eventTimeout);
			
			try
			{
				// A lock failure surfaces as a RuntimeException rather than an ActivityException,
				// so callers that catch only the latter will not see it.
				schema.lock(new DefaultSchemaErrorHandler());
			}catch (SmException ex) {
				throw new RuntimeException("Couldn't create schema: " + ex);
			}
		}
		
	}
    
	public void init(EventSourceContext context) throws ActivityException 
	{
		super.init(context);
		
		// Relies on all and eventSource as set by setConfigParms. A missing source is thrown here,
		// whereas getConfigErrors reports it as a config error.
		if (!all)
		{
			if ((eventSource == null) || (eventSource.length() < 1)) 
				throw new ActivityException(TraceMessageBW.build("BW-COMMON-100004", CommonCode.getDisplayName(TYPE, EVENT_SOURCE_PROPERTY)));
		
			Engine.pool.registerEventTimeoutHandler(eventSource, this);
		} else
		{
			Engine.pool.registerEventTimeoutHandler("All", this);
		}
				
	}
	public void activate() throws ActivityException {
		active = true;
	}
	
	@Override
	public void onEventTimeout(XiNode input, EventContext eventContext, String originatingProcess, String originatingActivity) {
		// With no source context, the new event is raised with a null context.
		EventContext eventContextWrapper = null;
		if (eventContext != null) {
			eventContextWrapper = new EventContextWrapper(eventContext);
		}
		XiFactory factory = XiFactoryFactory.newInstance();
		// The element is named after output and holds originatingProcess, originatingActivity and
		// eventData in that order, then becomes the root of a new document.
		XiNode eventReport = factory.createElement(output.getExpandedName());
		XiChild.appendString(eventReport, ORIGINATING_PROCESS, originatingProcess);
		XiChild.appendString(eventReport, ORIGINATING_ACTIVITY, originatingActivity);
		XiNode dataNode = eventReport.appendElement(EVENT_DATA);
		// Only the first child of input is copied under eventData, so the input tree is not
		// re-parented.
		XiNode copyChildNode = XiChild.getFirstChild(input).copy();
		dataNode.appendChild(copyChildNode);
		XiNode doc = factory.createDocument();
		doc.appendChild(eventReport);

		context.newEvent(doc, eventContextWrapper);
	}
	
	public ConfigError[] getConfigErrors() {
		// A missing event source takes precedence over collected errors, and having no errors is
		// reported as null rather than an empty array.
		if (!all)
		{
			if(eventSource == null || eventSource.length() < 1)
		        return new ConfigError[] {ConfigErrorsHelperBW.createConfigError(2, TraceMessageBW.build("BW-COMMON-100004", CommonCode.getDisplayName(TYPE, EVENT_SOURCE_PROPERTY)), null)};
			
		}
		if (configErrors == null || configErrors.isEmpty())
            return null;
        return (ConfigError[])configErrors.toArray(new ConfigError[0]);
	}

	public void deactivate() {
		active = false;
	}

	public boolean isActive() {
		return active;
	}

	public SmParticleTerm getOutputTerm() {
		
		return output;
	}
	private ProcessModel getProcessModel() throws ActivityException
	{
		ProcessModel pm;
		try
		{
			// Loads the model for the repository URI computed in setConfigParms, then names it
			// with the slash-stripped process name.
			pm = (ProcessModel)repoAgent.getObjectProvider().getObject(targetProcessRef, ProcessModel.class, false);
			pm.setName(targetProcessName);
		}
		catch(Exception e)
		{
			// The cause is dropped, and setConfigParms turns this into a config error that carries
			// only this message.
			throw new EngineSupportException(TraceMessageBW.build("BWENGINE-100015", targetProcessRef));
		}
		return pm;
	}

    public boolean wantsOutputValidated()
    {
        return false;
    }

    // delegates to the originating event context, but leaves event data unprocessed
    class EventContextWrapper extends EventContext {

		/**
		 * The timed-out event's context. Every call except postProcess is forwarded to it, so
		 * confirm, reply and release act on the original event.
		 */
		EventContext sourceEventContext;

		public EventContextWrapper(EventContext sourceEventContext) {
			this.sourceEventContext = sourceEventContext;
		}

		public void confirm() throws ActivityException {
			sourceEventContext.confirm();
		}

		public MTrackingInfo getTrackingInfo() throws ActivityException {
			return sourceEventContext.getTrackingInfo();
		}

		public BWXAResource getXAResource() throws ActivityException {
			return sourceEventContext.getXAResource();
		}

		public XiNode postPostProcessing(XiNode eventData, ProcessContext pc) throws ActivityException {
			return sourceEventContext.postPostProcessing(eventData, pc);
		}

		public XiNode postProcess(XiNode eventData) throws ActivityException {
			return eventData;
		}

		public void release() throws ActivityException {
			sourceEventContext.release();
		}

		public void reply(XiNode replyData) throws ActivityException {
			sourceEventContext.reply(replyData);
		}

    }

}
