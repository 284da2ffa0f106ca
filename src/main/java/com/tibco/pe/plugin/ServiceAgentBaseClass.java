package com.tibco.pe.plugin;

import com.tibco.sdk.MTrackingInfo;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.nsutils.ImportRegistry;
import com.tibco.xml.nsutils.LocationSieveFromImportRegistry;
import com.tibco.xml.nsutils.NamespaceImporter;
import com.tibco.xml.nsutils.WsLocationSieveFromImportRegistry;
import com.tibco.xml.schema.SmNamespaceProvider;
import com.tibco.xml.schema.helpers.SmNamespaceProviderLocationSifted;
import com.tibco.xml.ws.wsdl.WsNamespaceProvider;
import com.tibco.xml.ws.wsdl.helpers.WsNamespaceProviderLocationSifted;
import com.tibco.xml.xdata.DefaultImportRegistry;
import com.tibco.xml.xdata.DefaultNamespaceMapper;

import java.util.List;

public abstract class ServiceAgentBaseClass implements ServiceAgentReferencingVariables {
    protected XiNode configParms = null;
    protected AgentContext context = null;
    protected EngineContext engine = null;
    protected SmNamespaceProvider smNamespaceProvider;
    protected WsNamespaceProvider wsNamespaceProvider;
    protected NamespaceImporter namespaceMapper = new DefaultNamespaceMapper();
    protected ImportRegistry schemaImportRegistry = new DefaultImportRegistry();
    protected ImportRegistry wsdlImportRegistry  = new DefaultImportRegistry();

    public void init(XiNode configParms, AgentContext context) throws ActivityException
    {
        this.configParms = configParms;
        this.context = context;
        engine = context.getEngineContext();
    }

    public abstract void activate() throws ActivityException;

    public abstract void deactivate();

    public abstract boolean isActive();

    public void destroy() {
    }

    public ServiceAgentRestartInfo onRestart(long jobID, MTrackingInfo info) {
        return null;
    }
    /**
     * {@inheritDoc}
     */
    public List getReferencedVariables(String instanceName,String activityName)
    {
        return null;
    }
    /**
     * Returns the <code>NamespaceImporter</code> object
     * @return the <code>NamespaceImporter</code> object
     */
    public NamespaceImporter getNamespaceMapper() {
        return namespaceMapper;
    }
    /**
     * Sets the <code>NamespaceImporter</code> object
     * @param namespaceMapper the <code>NamespaceImporter</code> object to set
     */
    public void setNamespaceMapper(NamespaceImporter namespaceMapper) {
        this.namespaceMapper = namespaceMapper;
    }
    /**
     * Returns the <code>SmNamespaceProvider</code> instance,
     * creating a new instance if required.
     * @return the <code>SmNamespaceProvider</code> instance
     */
    public SmNamespaceProvider getSmNamespaceProvider() {
        if (smNamespaceProvider==null) {
            //Find the project dir of the schema
            smNamespaceProvider = makeSmNamespaceProvider(context.getRepoAgent().getVFileFactory().getRootDirectory().getFullURI(),
                                                          context.getRepoAgent().getSmNamespaceProvider());
        }
        return smNamespaceProvider;
    }
    /**
     * Returns a <code>SmNamespaceProvider</code> instance
     * @param projectBase the location of the project dir of the parent schema
     * @param backEnd passed in SmNamespaceProvider
     * @return a <code>SmNamespaceProvider</code> instance
     */
    private SmNamespaceProvider makeSmNamespaceProvider(String projectBase, SmNamespaceProvider backEnd)
    {
        String xmlBase = context.getUri();
        LocationSieveFromImportRegistry sieve =
            new LocationSieveFromImportRegistry( projectBase,xmlBase,
                                                 getSchemaImportRegistry() );

        return new SmNamespaceProviderLocationSifted(backEnd ,sieve );
    }
    /**
     * Returns the <code>WsNamespaceProvider</code> instance
     * @return the <code>WsNamespaceProvider</code> instance
     */
    public WsNamespaceProvider getWsNamespaceProvider() {
        if (wsNamespaceProvider == null) {
            wsNamespaceProvider =
                makeWsNamespaceProvider(context.getRepoAgent().getVFileFactory().getRootDirectory().getFullURI(),
                                        context.getRepoAgent().getWsNamespaceProvider());
        }
        return wsNamespaceProvider;
    }
    /**
     * Returns a <code>WsNamespaceProvider</code> instance
     * @param projectBase the location of the project dir of the parent wsdl
     * @param backEnd passed in WsNamespaceProvider
     * @return a <code>WsNamespaceProvider</code> instance
     */
    private WsNamespaceProvider makeWsNamespaceProvider(String projectBase,
                                                        WsNamespaceProvider backEnd){
        String xmlBase = context.getUri();
        WsLocationSieveFromImportRegistry sieve =
            new WsLocationSieveFromImportRegistry( projectBase,xmlBase,
                                                   getWsdlImportRegistry() );
        return new WsNamespaceProviderLocationSifted(backEnd ,sieve );
    }
    /**
     * Returns the <code>ImportRegistry</code> object
     * @return the <code>ImportRegistry</code> object
     */
    public ImportRegistry getSchemaImportRegistry() {
        return schemaImportRegistry;
    }
    /**
     * Sets the <code>ImportRegistry</code> object
     * @param schemaImportRegistry the <code>ImportRegistry</code> object to set
     */
    public void setSchemaImportRegistry(ImportRegistry schemaImportRegistry) {
        this.schemaImportRegistry = schemaImportRegistry;
    }

    /**
     * Returns the <code>ImportRegistry</code> object
     * @return the <code>ImportRegistry</code> object
     */
    public ImportRegistry getWsdlImportRegistry() {
        return wsdlImportRegistry;
    }

    /**
     * Sets the <code>ImportRegistry</code> object
     * @param wsdlImportRegistry the <code>ImportRegistry</code> object to set
     */
    public void setWsdlImportRegistry(ImportRegistry wsdlImportRegistry) {
        this.wsdlImportRegistry = wsdlImportRegistry;
    }
}
