/*
 * Turns notification timeouts into process events, listening either for one shared notify
 * configuration or, when the "All" flag is set, for every timeout. setConfigParms must run first:
 * it reads the flag or the configuration reference and builds the output schema. For a single
 * configuration, the payload type comes from getDataElement, which loads the shared resource from
 * the repository and resolves its xsdString type reference. init then registers this object with
 * Engine.pool under the reference or "All". onNotificationTimeout wraps each timeout's input in an
 * element shaped like that schema and hands it to the event context.
 */
package com.tibco.pe.core;

import com.tibco.bw.store.RepoAgent;
import com.tibco.bw.util.QNameLoadSaveUtils;
import com.tibco.objectrepo.NotAllowedException;
import com.tibco.objectrepo.object.ObjectProvider;
import com.tibco.pe.errors.CommonCode;
import com.tibco.pe.load.SharedResourceObjectFactory;
import com.tibco.pe.model.TypeReference;
import com.tibco.pe.plugin.ActivityException;
import com.tibco.pe.plugin.ConfigError;
import com.tibco.pe.plugin.ConfigErrorsHelperBW;
import com.tibco.pe.plugin.EventSource;
import com.tibco.pe.plugin.EventSourceContext;
import com.tibco.pe.plugin.NotificationTimeoutHandler;
import com.tibco.pe.plugin.ProcessDefinitionContext;
import com.tibco.pe.plugin.TraceMessageBW;
import com.tibco.pe.waitnotify.WaitNotifier;
import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.datamodel.XiFactory;
import com.tibco.xml.datamodel.XiFactoryFactory;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.datamodel.helpers.XiChild;
import com.tibco.xml.nsutils.ImportRegistry;
import com.tibco.xml.nsutils.LocationSieveFromImportRegistry;
import com.tibco.xml.nsutils.NamespaceImporter;
import com.tibco.xml.nsutils.WsLocationSieveFromImportRegistry;
import com.tibco.xml.nsutils.XiNodeImportRegistry;
import com.tibco.xml.schema.SmException;
import com.tibco.xml.schema.SmFactory;
import com.tibco.xml.schema.SmNamespaceProvider;
import com.tibco.xml.schema.SmParticleTerm;
import com.tibco.xml.schema.build.MutableSchema;
import com.tibco.xml.schema.build.MutableSupport;
import com.tibco.xml.schema.build.MutableType;
import com.tibco.xml.schema.helpers.SmNamespaceProviderLocationSifted;
import com.tibco.xml.ws.wsdl.WsNamespaceProvider;
import com.tibco.xml.ws.wsdl.helpers.WsNamespaceProviderLocationSifted;
import com.tibco.xml.xdata.DefaultSchemaErrorHandler;

import java.util.ArrayList;

public class OnNotificationTimeoutEventSource extends EventSource implements NotificationTimeoutHandler
{
  /**
   * Config element read as a boolean in setConfigParms; when true, no shared configuration is
   * needed and the handler is registered under "All".
   */
  public static ExpandedName ALL_SHARED_CONFIG = ExpandedName.makeName("All");
  /**
   * Key for the properties bundle registered below and for the display name used in
   * missing-configuration messages.
   */
  public static String TYPE = "ae.activities.onNotificationTimeout";
  

	static
	{
		// Runs once per class load, before any instance can build BW-COMMON messages or config
		// errors.
		ConfigErrorsHelperBW.addResourceBundle("COMMON", CommonCode.COMMON_MESSAGE_PACKAGE);
    ConfigErrorsHelperBW.addPropertiesBundle(TYPE, "com.tibco.ae.tools.palettes.processpalette.Resources");
	}

  /**
   * Cleared on every setConfigParms call and passed to getDataElement; getConfigErrors returns its
   * contents when it is non-empty.
   */
  private ArrayList configErrors = new ArrayList();
  /**
   * Repository reference to the shared notify configuration; it is the empty string when
   * notifyConfig is absent and all is false.
   */
  private String sharedConfig = null;
  /**
   * Stays null until setConfigParms builds the schema; onNotificationTimeout dereferences it, so
   * events need a prior configuration.
   */
  private SmParticleTerm output = null;
  private boolean active = false;
  private boolean all = false;

  /**
   * The same name is used for the schema child and for the event element, so the event data
   * matches the declared output.
   */
  private ExpandedName NOTIFICATION_DATA = ExpandedName.makeName("notificationData");
  
	static final ExpandedName EPDNAME_notifyConfig	= ExpandedName.makeName("notifyConfig");
  
  static final ExpandedName	EPDNAME_config			= ExpandedName.makeName("config");
  static final ExpandedName	EPDNAME_xsdString		= ExpandedName.makeName("xsdString");
  static final ExpandedName	EPDNAME_localOnly		= ExpandedName.makeName("localOnly");
  
  /**
   * Borrowed from OnEventTimeoutEventSource and used only to name the missing property in
   * BW-COMMON-100004.
   */
  String EVENT_SOURCE_PROPERTY = OnEventTimeoutEventSource.EVENT_SOURCE_NAME.getLocalName();

	
  public void setConfigParms(XiNode configParms, RepoAgent repoAgent, ProcessDefinitionContext pdc)
    throws ActivityException
  {
    super.setConfigParms(configParms, repoAgent);
    // Keeps errors from an earlier configuration from being reported for this one.
    configErrors.clear();
    if(configParms != null)
    {
    	SmParticleTerm payloadTerm = null;
    	all = XiChild.getBoolean(configParms, ALL_SHARED_CONFIG,false);
    	if(!all) {
    		sharedConfig = XiChild.getString(configParms, EPDNAME_notifyConfig, "");
    		// An empty reference skips the repository lookup, so payloadTerm stays null and the
    		// output gets no notificationData child.
    		if (sharedConfig != null && sharedConfig.length() > 0) {
    			payloadTerm = getDataElement(sharedConfig,repoAgent,pdc, configErrors);
    		}
    	}
    	  	
    	// A fresh schema is built on every call, so a reconfiguration replaces output rather than
    	// changing it.
    	MutableSchema schema =  SmFactory.newInstance().createMutableSchema();
    	MutableType notificationTimeout = MutableSupport.createType(schema, "noficationTimeout");
    	// In "All" mode the payload type cannot be known, so notifydata holds one generic
    	// component created here, occurring exactly once (min 1, max 1).
    	if(all) {
    		MutableType anytype = MutableSupport.createType(schema, "notifydata");
    		MutableSupport.addRequiredLocalElement(notificationTimeout, NOTIFICATION_DATA.getLocalName(), anytype);
    		SmParticleTerm anyterm = (SmParticleTerm) schema.createComponent(7);
    		MutableSupport.addParticleTerm(anytype, anyterm, 1, 1);
    	} else if(payloadTerm != null) {	
    		MutableType anytype = MutableSupport.createType(schema, "notifydata");
        	MutableSupport.addRequiredLocalElement(notificationTimeout, NOTIFICATION_DATA.getLocalName(), anytype);
        	MutableSupport.addParticleTerm(anytype, payloadTerm, 1, 1);
    	} 
    	output = MutableSupport.createElement(schema, "output", notificationTimeout);
    	try {
    		// Locking finishes the schema; a schema error becomes an unchecked RuntimeException,
    		// not an ActivityException.
    		schema.lock(new DefaultSchemaErrorHandler());
    	} catch (SmException e) {
    		throw new RuntimeException("Couldn't create schema: " + e);
    	}
    }
  }
  
  
  /**
   * Relies on setConfigParms having set all and sharedConfig; a missing reference fails here with
   * BW-COMMON-100004 before any registration.
   */
  public void init(EventSourceContext context)
    throws ActivityException
  {
    super.init(context);
    if(!all) {
    	if(sharedConfig == null || sharedConfig.length() < 1)
      {
        throw new ActivityException(TraceMessageBW.build("BW-COMMON-100004", 
        	CommonCode.getDisplayName(TYPE, EVENT_SOURCE_PROPERTY)));
      }
      Engine.pool.registerNotificationTimeoutHandler(sharedConfig, this);
    } else {
    	// The literal key "All" is used in place of a configuration reference.
    	Engine.pool.registerNotificationTimeoutHandler("All", this);
    }
  }
  
  public void activate()
    throws ActivityException
  {
    active = true;
  }
  
  /**
   * The notificationData element is always appended, even when input is null, so the event still
   * carries an empty payload element.
   */
  public void onNotificationTimeout(XiNode input)
  {
	  XiFactory factory = XiFactoryFactory.newInstance();
      XiNode eventReport = factory.createElement(output.getExpandedName());
      XiNode dataNode = eventReport.appendElement(NOTIFICATION_DATA);
	if (input != null) {
		// Only the first child of input is copied under notificationData; any siblings are
		// dropped.
		XiNode copyChildNode = XiChild.getFirstChild(input).copy();
		dataNode.appendChild(copyChildNode);
	}
	// The report is placed inside a new document before it is passed on; no event context is
	// supplied.
	XiNode doc = factory.createDocument();
	doc.appendChild(eventReport);
	context.newEvent(doc, null);
  }
  
  public ConfigError[] getConfigErrors()
  {
  	// A missing reference outside "All" mode takes precedence over stored errors; when nothing is
  	// found the method returns null, not an empty array.
  	if(!all && (sharedConfig == null || sharedConfig.length() < 1))
		  return new ConfigError[] {
		        ConfigErrorsHelperBW.createConfigError(2, 
		        	TraceMessageBW.build("BW-COMMON-100004", 
		            CommonCode.getDisplayName(TYPE, EVENT_SOURCE_PROPERTY)), null)};
    
    if(this.configErrors != null && !this.configErrors.isEmpty())
      return (ConfigError[])this.configErrors.toArray(new ConfigError[0]);
    
    return null;
  }
  
  public void deactivate() {	active = false; }
  
  public boolean isActive() {	  return active; }
  
  public SmParticleTerm getOutputTerm() {	return output; }
 
  
  /**
   * Static and synchronized, so lookups from all instances run one at a time, including the writes
   * to WaitNotifier.props. The result is null for an empty reference, a failed lookup or an
   * unresolvable type.
   */
  static synchronized SmParticleTerm getDataElement(String repoRef, RepoAgent repoAgent, ProcessDefinitionContext pdc, ArrayList configError)
  		throws ActivityException
  {
		SmParticleTerm results = null;
		XiNode xsdString = null;
		
		if ((repoRef != null) && (repoRef.length() > 0)) {

			String repoURI = repoAgent.getRepoURI(repoRef);
			XiNode appProp = null;
			try {
				ObjectProvider objectProvider = repoAgent.getObjectProvider();
				try {
					// The refusal is ignored and the lookup goes ahead with whatever factory is
					// already registered.
					objectProvider.registerFactory("sharednotify", XiNode.class.getName(), new SharedResourceObjectFactory(), false);
					
				} catch (NotAllowedException e) {
					// no worries if it fails
				}
				// Any failure here leaves appProp null, so the method returns null instead of
				// throwing.
				appProp = (XiNode) objectProvider.getObject(repoURI, XiNode.class, false);
				
			} catch (Exception e) {
				// returns null if it fails
			}
			// shared resource is found
			if (appProp != null) {
				try {
					XiNode config = XiChild.getChild(appProp, EPDNAME_config);
					boolean localOnly = XiChild.getBoolean(config, EPDNAME_localOnly, false);
					// At runtime a localOnly configuration sets property "Implementation." +
					// repoRef to "false"; for example, reference "/Shared/N.sharednotify" gives
					// key "Implementation./Shared/N.sharednotify".
					if (repoAgent.isRuntime() && localOnly) {
						WaitNotifier.props.setProperty("Implementation." + repoRef, "false");
					}
					xsdString = XiChild.getChild(config, EPDNAME_xsdString);
					
					NamespaceImporter nsmapper = QNameLoadSaveUtils.readNamespaces(appProp);
					// Ensures the XML Schema namespace has the prefix "xsd" in the mapper used to
					// resolve the type reference.
					nsmapper.getOrAddPrefixForNamespaceURI("http://www.w3.org/2001/XMLSchema", "xsd");
					
					if (xsdString != null) {
						
						// The xsd:import children of config limit which schema and WSDL locations
						// the process-scope providers will accept; those locations are resolved
						// against the project root and the resource URI.
						ImportRegistry ir = new XiNodeImportRegistry(config, ExpandedName.makeName("http://www.w3.org/2001/XMLSchema", "import"));
						String  projectRoot = repoAgent.getVFileFactory().getRootDirectory().getFullURI();
						String  xmlBase = repoURI;
						SmNamespaceProvider sharedResourceScopedProvider = new SmNamespaceProviderLocationSifted(pdc.getProcessScopeProvider(),
										new LocationSieveFromImportRegistry(projectRoot, xmlBase, ir));
						WsNamespaceProvider wsNsProvider = new WsNamespaceProviderLocationSifted(pdc.getProcessScopeWsNsProvider(),
										new WsLocationSieveFromImportRegistry(projectRoot, xmlBase, ir));
						// Any exception from this resolution is caught below, so results stays
						// null.
						results = new TypeReference(xsdString).resolveTerm(repoAgent, nsmapper,
																sharedResourceScopedProvider, wsNsProvider);
					}

				} catch (Exception e) {
					// the data element stays null if it cannot be resolved
				}
			}
		}
		return results;
	
  }
}
