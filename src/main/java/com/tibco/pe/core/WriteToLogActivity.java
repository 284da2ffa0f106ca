/*
 * Writes a user message to a trace chosen by role. setConfigParms reads the role, turning common
 * spellings into infoRole, errorRole, debugRole or warnRole, and reads the suppressHeader flag.
 * init builds the header and finds that role's tracer, or fills in missing Trace.Role properties
 * and creates one. eval reads message and optional msgCode from the input, prefixes the job and
 * header unless suppressed, and traces it with the exchange's logging map set as the SLF4J MDC.
 * The activity returns no output.
 */
package com.tibco.pe.core;

import com.tibco.bw.service.ExchangeContext;
import com.tibco.bw.store.RepoAgent;
import com.tibco.pe.plugin.Activity;
import com.tibco.pe.plugin.ActivityContext;
import com.tibco.pe.plugin.ActivityException;
import com.tibco.pe.plugin.EventContext;
import com.tibco.pe.plugin.ProcessContext;
import com.tibco.pe.plugin.TraceMessageBW;
import com.tibco.share.util.Trace;
import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.datamodel.helpers.XiChild;
import com.tibco.xml.schema.SmElement;
import com.tibco.xml.schema.SmFactory;
import com.tibco.xml.schema.build.MutableSchema;
import com.tibco.xml.schema.build.MutableSupport;
import com.tibco.xml.schema.build.MutableType;
import com.tibco.xml.schema.flavor.XSDL;
import com.tibco.xml.xdata.DefaultSchemaErrorHandler;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.slf4j.MDC;

public class WriteToLogActivity extends Activity{

	/**
	 * Key under which an ExchangeContext holds the map placed in the MDC while tracing.
	 */
	public static final String LOGGING_CONTEXT = "LoggingContext";

	private static final ExpandedName MESSAGE = ExpandedName.makeName("message");
	private static final ExpandedName SUPPRESS_HEADER = ExpandedName.makeName("suppressHeader");
	private static final ExpandedName ROLE = ExpandedName.makeName("role");
	private static final ExpandedName MSG_CODE = ExpandedName.makeName("msgCode");

	private String header;
	private String role = "infoRole";
	private Trace tracer;

	private boolean	suppressHeader = false;

	/**
	 * Used as msgCode when the input omits it.
	 */
	private String defaultMsgCode = "-";
	private String msgCategory = "BW-User";

	/**
	 * Input element ActivityInput with a required string message and an optional string msgCode,
	 * built once when the class loads; a failure throws RuntimeException and so fails class
	 * initialization.
	 */
	private static final SmElement INPUT_TYPE;		
	static {    	
		// Init the activity schema
			MutableSchema	schema;
			try {
				schema = SmFactory.newInstance().createMutableSchema();
			} catch (Exception e) { throw new RuntimeException();
		}
			schema.setNamespace("http://www.tibco.com/pe/WriteToLogActivitySchema");	
		// cache the input type
		MutableType     inputType = MutableSupport.createType(schema, "ActivityInputSchema");
		MutableSupport.addRequiredLocalElement(inputType, MESSAGE.getLocalName(), XSDL.STRING );
		MutableSupport.addOptionalLocalElement(inputType, MSG_CODE.getLocalName(), XSDL.STRING );    
		// create the top level element
		INPUT_TYPE = MutableSupport.createElement(schema, "ActivityInput", inputType);
		try {
				schema.lock(new DefaultSchemaErrorHandler());
			} catch (Exception e) { throw new RuntimeException("Couldn't create schema: "+e); }
	}
	
	public void setConfigParms( XiNode config, RepoAgent agent ) throws ActivityException
	{
		super.setConfigParms( config, agent );
		if (config != null) {
			// A missing or empty role means infoRole.
			role = XiChild.getString( config, ROLE );
			if(role != null) {
				if(role.length()<1)
					role = "infoRole";
				// Matching ignores case, so "ERROR" and "errorrole" both become errorRole; any
				// other non-empty value is kept and names its own trace role.
				if(role.equalsIgnoreCase("info") || role.equalsIgnoreCase("inforole"))
					role = "infoRole";
				else if(role.equalsIgnoreCase("error") || role.equalsIgnoreCase("errorrole"))
					role = "errorRole";
				else if(role.equalsIgnoreCase("debug") || role.equalsIgnoreCase("debugrole"))
					role = "debugRole";
				else if(role.equalsIgnoreCase("warn") || role.equalsIgnoreCase("warnrole"))
					role = "warnRole";
			}
			else
				role = "infoRole";
			// Keeps the current value, false by default, when the element is absent.
			suppressHeader = XiChild.getBoolean( config, SUPPRESS_HEADER, suppressHeader );
		}
	}

    /**
    Get ready for processing
    */
    @Override
	public void	init( ActivityContext ctx ) throws ActivityException
    {
		super.init(ctx);
		// Example: process Proc and activity Log1 give " [Proc/Log1]: ".
		header = " ["+ctx.getProcessModelName()+"/"+this.getName()+"]: ";
		
		String key = "Trace.Role."+role;
		String wildKey = "Trace.Role.*";
		// An existing tracer for this role and class loader is reused; properties are set and a
		// tracer created only when none is found.
		tracer = Trace.lookupTraceObject(this.role, Trace.getUserCtxClassLoader());
		
		if(tracer == null) {
		// Missing properties get defaults: the .* flag becomes true, and .Term and .Log copy the
		// Trace.Role.* values when present, else "true". Example: role errorRole with only
		// Trace.Role.*.Log=false set gives .* true, .Term true, .Log false.
		if(!Engine.props.containsKey(key +".*"))
		Engine.props.setProperty(key +".*","true");
		if(!Engine.props.containsKey(key +".Term") ) {
			String propValue;
			if(!Engine.props.containsKey(wildKey +".Term"))
				propValue = "true";
			else
				propValue = Engine.props.getProperty(wildKey +".Term");
			Engine.props.setProperty(key +".Term",propValue);
		}
		if(!Engine.props.containsKey(key +".Log")){
			String propValue;
			if(!Engine.props.containsKey(wildKey +".Log"))
				propValue = "true";//Global flag does not exists, set to true
			else
				propValue = Engine.props.getProperty(wildKey +".Log");
			Engine.props.setProperty(key +".Log",propValue);
		}
		try {
			tracer = JobPoolCreator.createAppTrace(
							role,
							Engine.props.getBranch("Trace."+"Role."+this.role),
							ctx.getEngineContext().getEngineName(),
							 Trace.getUserCtxClassLoader());
			 // Registered in the pool under the same role and class loader used for the lookup
			 // above.
			 Engine.pool.userTracers.put(Trace.TraceKey.newInstance(this.role, Trace.getUserCtxClassLoader()), tracer);
			 Engine.pool.setUserDefinedTracers();
		} catch (Exception e) {
			// Any failure during creation surfaces as an EngineSupportException.
			throw new EngineSupportException ( TraceMessageBW.build( "BWENGINE-100051"), null, e );
		}
		}
    }

    /**
    Get the association class to describe the XiNode input data
    @return <IMPL>return a top level element for this activity</IMPL>
    */
    @Override
	public SmElement getInputClass()
    {
        return INPUT_TYPE;
    }


    /**
    Get the association class to describe the XiNode output data
    @return return a top level element for this activity
    */
    @Override
	public SmElement getOutputClass()
    {
        return null;
    }


    /**
    Evaluate this activity.
    @param pc ProcessContext for this evaluation
    @param inputData XiNode representing input data, type same as SmElement of result of getInputClass
    @return return XiNode representing output data or null.
    */
    @Override
	public XiNode eval( ProcessContext pc, XiNode inputData ) throws ActivityException
    {
        // The cast gives access to the job's customId for the trace call.
        Job job = (Job) pc;
        // With the tracer off, the input is not read and nothing is written.
        if ( tracer.isOn() )
        {
			// The message comes from the ActivityInput element, the first child of the input.
			String msg = XiChild.getString(XiChild.getFirstChild(inputData), MESSAGE);
			String msgCode = XiChild.getString(XiChild.getFirstChild(inputData), MSG_CODE, defaultMsgCode);
			
			if (!suppressHeader) {
				msg = pc.toString() + header + msg;
			}
			
			// The MDC is swapped only around the trace call; finally restores it even when tracing
			// throws.
			Map<?, ?> backup = setCLMDCFromExchangeContext(pc);
			try {
			tracer.trace(msgCode, role, msgCategory, msg, Long.valueOf(pc.getId()), getName(), procDef.getName(), job.customId);
			} finally {
			    restoreMDC(backup);
			}
        }

        return null;    // No outgoing data.
    }

	private Map<?, ?> setCLMDCFromExchangeContext(ProcessContext pc) {
		// Null when there is no ExchangeContext or it has no logging map, so the caller leaves the
		// MDC as it is.
		Map backup = null;
		Vector<EventContext> exchangeContexts = pc.getEventContext();
		ExchangeContext exchangeContext = null;
		if (exchangeContexts != null) {
			// The first ExchangeContext in the list is used.
			for (EventContext eventContext : exchangeContexts) {
				if (eventContext instanceof ExchangeContext) {
					exchangeContext = (ExchangeContext)eventContext;
					break;
				}
			}
		}


		if (exchangeContext != null) {
			Map mDCMap = (Map)exchangeContext.getContextObject(LOGGING_CONTEXT);
			if (mDCMap != null) {
				backup = MDC.getCopyOfContextMap();
				if (backup == null) {
					// An empty backup still marks the MDC as changed, so restoring clears the
					// exchange's entries.
					backup = new HashMap();
				}
				MDC.setContextMap(mDCMap);
			}
		}

		return backup;
	}

	private void restoreMDC(Map backup) {
		// With a null backup, the MDC was not changed and is left as it is.
		if(backup != null) {
			// Clearing first makes the restore a full replacement of the exchange's entries.
			MDC.clear();
			MDC.setContextMap(backup);
		}
	}

    /**
    Clean up.
    */
    @Override
	public void destroy() throws Exception
    {
        tracer = null;
    }


}
