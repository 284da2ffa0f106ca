/*
 * Configures and runs an activity that writes its input document into a named shared variable. At
 * configuration time, setConfigParms derives the variable name from the repo path. It then loads
 * the shared resource through getSharedConfig, resolves the resource's schema term through
 * getDataElement, and reads the job-scoped, persistent and multi-engine flags from it. init relies
 * on those fields to pick a storage key: a file-safe name when Engine.useDB is false, or a name
 * from getUniqueString when it is true. eval then stores the input in the job's instance map, in
 * the pool's internal data manager, or in the pool's shared map, and returns the input only when
 * showResult is set.
 */
package com.tibco.pe.core;

import com.tibco.bw.store.RepoAgent;
import com.tibco.bw.util.QNameLoadSaveUtils;
import com.tibco.objectrepo.NotAllowedException;
import com.tibco.objectrepo.object.ObjectProvider;
import com.tibco.pe.dm.DBConnectionPool;
import com.tibco.pe.load.SharedResourceObjectFactory;
import com.tibco.pe.model.TypeReference;
import com.tibco.pe.plugin.Activity;
import com.tibco.pe.plugin.ActivityContext;
import com.tibco.pe.plugin.ActivityException;
import com.tibco.pe.plugin.ConfigError;
import com.tibco.pe.plugin.ConfigErrorsHelperBW;
import com.tibco.pe.plugin.GlobalVariablesUtils;
import com.tibco.pe.plugin.ProcessContext;
import com.tibco.pe.plugin.ProcessDefinitionContext;
import com.tibco.pe.plugin.TraceMessageBW;
import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.datamodel.helpers.XiChild;
import com.tibco.xml.nsutils.ImportRegistry;
import com.tibco.xml.nsutils.LocationSieveFromImportRegistry;
import com.tibco.xml.nsutils.NamespaceImporter;
import com.tibco.xml.nsutils.WsLocationSieveFromImportRegistry;
import com.tibco.xml.nsutils.XiNodeImportRegistry;
import com.tibco.xml.schema.SmNamespaceProvider;
import com.tibco.xml.schema.SmParticleTerm;
import com.tibco.xml.schema.helpers.SmNamespaceProviderLocationSifted;
import com.tibco.xml.ws.wsdl.WsNamespaceProvider;
import com.tibco.xml.ws.wsdl.helpers.WsNamespaceProviderLocationSifted;
import com.tibco.xml.xdata.xpath.Variable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** 
 * Sets a pseudo i.e. shared, process variable 
 */
public class SetSharedVariableActivity extends Activity 
{
    public static final ExpandedName VARIABLE_NAME = ExpandedName.makeName
        ("variableName");

    public static final String SHARED_CONFIG = "variableConfig";
    public static final String xsdString = "xsdString";
    public static final String config = "config";
    public static final String persistent = "persistent";
    public static final String multiengine = "multi-engine";
    public static final String initialValue = "initialValue";
    public static final String initialValueRef = "initialValueRef";
    public static final String initialValueData = "initialValueData";
    public static final String SHOW_RESULT = "showResult";
    public static final String none = "none";
    public static final String byRef = "byRef";
    public static final String byData = "byData";
    /**
     * Element names read from the shared resource XML, except showResult, which is read from the
     * activity's own configuration.
     */
    public static final ExpandedName EPDNAME_sharedConfig = ExpandedName.makeName(SHARED_CONFIG);
    public static final ExpandedName EPDNAME_xsdString = ExpandedName.makeName(xsdString);
    public static final ExpandedName EPDNAME_config = ExpandedName.makeName(config);
    public static final ExpandedName EPDNAME_persistent = ExpandedName.makeName(persistent);
    public static final ExpandedName EPDNAME_multiengine = ExpandedName.makeName(multiengine);
    public static final ExpandedName EPDNAME_initialValue = ExpandedName.makeName(initialValue);
    public static final ExpandedName EPDNAME_initialValueRef = ExpandedName.makeName(initialValueRef);
    public static final ExpandedName EPDNAME_initialValueData = ExpandedName.makeName(initialValueData);
    public static final ExpandedName EPDNAME_showResult = ExpandedName.makeName(SHOW_RESULT);
    public static final ExpandedName EPDNAME_resourceType = ExpandedName.makeName("resourceType");
   
    /**
     * The repo path with the designer root prefix and the last segment's leading underscore
     * removed; it is the key used in sharedVars and processInstanceVars.
     */
    private String variableName;
    /**
     * Set by init only when a database is in use; it keys the internal data manager for
     * multi-engine and persistent variables.
     */
    private String DBVariableName;
    /**
     * Schema term resolved from the resource's xsdString; it stays null when loading or resolution
     * fails.
     */
    private SmParticleTerm variableTerm;
    /**
     * Filled by setConfigParms and the static helpers it passes this list to, then read by
     * getConfigErrors.
     */
    private List configErrors = new ArrayList();
    private String repoRef;
    /**
     * Forced to true by setConfigParms whenever isMultiengine is true.
     */
    private boolean isPersistent = false;
    private boolean isMultiengine = false;
    private boolean showResult = false;
    private boolean useDB = false;
    private boolean jobVariable = false; //is this a process instance variable?
    /**
     * Set by init only when no database is used; it is variableName with every '/' replaced by
     * '_'.
     */
    private String fileVariableName;

    /**
     * Config time call, determines the repo ref and various modes
     * <ul>
     * <li> Persistent
     * <li> Multiengine
     * <li> Job instance variable
     * </ul>
     */
    public void setConfigParms(XiNode configParms, RepoAgent repoAgent, 
                               ProcessDefinitionContext pdc) 
    throws ActivityException
    {
        super.setConfigParms(configParms, repoAgent, pdc);
        // Errors from an earlier configuration would otherwise still be reported.
        configErrors.clear();

        repoRef = XiChild.getString(configParms, EPDNAME_sharedConfig);
        showResult = XiChild.getBoolean(configParms, EPDNAME_showResult, false);
        // For example, "/tibco/public/designer/Shared/_counter" becomes "Shared/counter".
        variableName = deriveVariableName(repoRef);

        // An empty name records one error and returns without loading the shared resource; init
        // and getConfigErrors check repoRef again on their own.
        if (variableName == null || variableName.length() < 1) 
        {
            configErrors.add(ConfigErrorsHelperBW.createConfigError(
              2, 
              TraceMessageBW.build("BWENGINE-100039"),
              null));
            return;
        }
        else
        {
            // Returns null and appends an error to configErrors if the lookup fails.
            XiNode sharedConfig = 
              getSharedConfig(repoRef, repoAgent, configErrors);

            /**
             * Resolve global variable references
             */
            ObjectProvider op = repoAgent.getObjectProvider();
            // Global variable references are substituted before the type and the flags are read,
            // so those values come from the resolved text.
            sharedConfig = GlobalVariablesUtils.resolveGlobalVariables(sharedConfig, op, 
              op.getProjectId(repoAgent.getVFileFactory()));          

            // Yields null, and may add an error, when sharedConfig is null, has no xsdString, or
            // fails to resolve.
            variableTerm = getDataElement (sharedConfig, repoAgent, 
              repoRef, procDef, configErrors);       

            /* Time to see if it is a job-scoped variable */
            String type = XiChild.getString(sharedConfig, EPDNAME_resourceType);
            // A job-scoped resource makes eval store the value in the job's own map and makes init
            // skip storage setup.
            if ("ae.shared.jobSharedVariable".equals(type)) {
              jobVariable = true;
            }

            /** Persistent configuration */
            XiNode config = XiChild.getChild(sharedConfig, EPDNAME_config);
            String parm = XiChild.getString(config, EPDNAME_persistent);
            // Boolean(String) is true only for "true" in any letter case, so a missing value
            // (null) or any other text gives false.
            isPersistent = (new Boolean(parm)).booleanValue();

            parm = XiChild.getString(config, EPDNAME_multiengine);
            isMultiengine = (new Boolean(parm)).booleanValue();

            // Multi-engine implies persistent; eval checks isMultiengine first, so this mainly
            // keeps the flags consistent.
            if (isMultiengine) {
                isPersistent = true;
            }
        }
    }

    /**
     *  Strips off the designer root prefix and the underscore that
     *  precedes the variable name.
     */
    static String deriveVariableName(String repoRef) 
    {
      // A null or empty path is returned unchanged, so the caller's length check catches it.
      if (repoRef != null && repoRef.length() >= 1) 
      {
          // Paths outside the designer root are returned as they are.
          if (repoRef.startsWith("/tibco/public/designer/")) 
          {
              String result = repoRef;
              result = result.substring("/tibco/public/designer/".length());
              int index = result.lastIndexOf("/_");
              // With no "/_" left, only a leading underscore on a top-level name is dropped, so
              // "_count" becomes "count" and "count" stays the same.
              if (index < 0) 
              {
                if (result.startsWith("_"))
                {
                  result = result.substring(1);
                }
              }
              else 
              {
                  // Only the underscore after the last "/_" is removed, so "a/_b/_c" gives index 4
                  // and becomes "a/_b/" + "c" = "a/_b/c".
                  result = result.substring(0, index + 1) + result.substring(index + 2);
              }
              return result; 
          }
          else
              return repoRef;
      }
      else
      {
        return repoRef;    
      }
    }

    /**
     * Gets all properties defined for this shared variable.
     *
     * @param repoRef    the repo path.
     * @param repoAgent  the repo agent.
     * @param configError the array of errors to add any exceptions to.
     */
    public static synchronized XiNode getSharedConfig(String repoRef, 
                                                       RepoAgent repoAgent,
                                                       List configError)
    {
        // Stays null when repoRef is empty or the lookup throws.
        XiNode appProp = null;
        if (repoRef != null && repoRef.length()>0)
        {
            // Converts the repo path into the URI the object provider looks objects up by.
            String repoURI = repoAgent.getRepoURI(repoRef);
            try
            {
                ObjectProvider objectProvider = repoAgent.getObjectProvider();
                // Both resource kinds get a factory on every call; the method is synchronized on
                // the class, so registration and lookup never interleave across callers.
                try 
                {
                    objectProvider.registerFactory("sharedvariable", XiNode.class.getName(), 
                      new SharedResourceObjectFactory(), false);
                    objectProvider.registerFactory("jobsharedvariable", XiNode.class.getName(), 
                      new SharedResourceObjectFactory(), false);
                } 
                catch (NotAllowedException na) 
                {
                    // registration refused; lookup below still proceeds
                }

                // Any failure here, including a ClassCastException from this cast, falls to the
                // catch below.
                appProp = (XiNode)objectProvider.getObject(repoURI, XiNode.class, false);
            }
            catch (Exception e)
            {
                // The error records repoRef and the exception message, and null is returned.
                configError.add(ConfigErrorsHelperBW.createConfigError(
                  2, 
                  TraceMessageBW.build("BWENGINE-100040", repoRef),
                  e.getMessage() ));
            }
        }

        return (appProp);
    }     

    /**
     * Extracts the internal data object from the wrapper.
     *
     * @param appProp    the application property.
     * @param repoAgent  the repo agent.
     * @param repoURI    the repo URI.
     * @param pdc        the ProcessDefinitionContext.
     * @param configError  the array of errors to add any exceptions to.
     *
     * @return data element.
     */
    public static SmParticleTerm getDataElement  (
                                          XiNode appProp,
                                          RepoAgent repoAgent,
                                          String repoURI, 
                                          ProcessDefinitionContext pdc,
		     	              List configError) 
    {
      // Takes both namespace providers from the process definition's scope.
      return getDataElement
        (appProp, repoAgent, repoURI, pdc.getProcessScopeProvider(),
         pdc.getProcessScopeWsNsProvider(), configError);
    }

    /**
     * Extracts the internal data object from the wrapper.
     *
     * @param appProp    the application property.
     * @param repoAgent  the repo agent.
     * @param repoURI    the repo URI.
     * @param smNsProvider the SM namespace provider.
     * @param wsNsProvider the WS namespace provider.
     * @param configError  the array of errors to add any exceptions to.
     *
     * @return data element.
     */
    public static SmParticleTerm getDataElement(
                                          XiNode appProp,
                                          RepoAgent repoAgent,
                                          String repoURI, 
                                          SmNamespaceProvider smNsProvider,
                                          WsNamespaceProvider wsNsProvider,
		     	              List configError) 
    {
        // Non-null only if appProp is present, has config/xsdString, and resolution succeeds.
        SmParticleTerm results = null;       

        if (appProp != null)
        {
            try
            {
                XiNode config = XiChild.getChild(appProp, EPDNAME_config);
                XiNode xsdString = XiChild.getChild(config, EPDNAME_xsdString);

                // Reads the resource's own prefix declarations, then makes sure the XML Schema
                // namespace has a prefix, suggesting xsd.
                NamespaceImporter nsmapper = QNameLoadSaveUtils.readNamespaces(appProp);
                nsmapper.getOrAddPrefixForNamespaceURI("http://www.w3.org/2001/XMLSchema", "xsd");
                
                // With no xsdString element there is nothing to resolve, and null is returned
                // without an error.
                if (xsdString != null)
                {
                    // Lists the xsd:import elements under config that the schema lookup may draw
                    // on.
                    ImportRegistry ir = new XiNodeImportRegistry
                        (config, ExpandedName.makeName("http://www.w3.org/2001/XMLSchema", "import"));
                    String projectRoot =  repoAgent.getVFileFactory().getRootDirectory().getFullURI();
                    String xmlBase = repoURI;
                    // Both providers are narrowed to locations listed in the import registry, with
                    // relative locations resolved using the project root and repoURI as the base.
                    SmNamespaceProvider sharedResourceScopedProvider = new SmNamespaceProviderLocationSifted
                        (smNsProvider, new LocationSieveFromImportRegistry(projectRoot, xmlBase, ir));
                    WsNamespaceProvider sharedResourceWsNsProvider = new WsNamespaceProviderLocationSifted
	 	 	        (wsNsProvider, new WsLocationSieveFromImportRegistry(projectRoot, xmlBase, ir));

                    // Parses the xsdString node as a type reference and resolves it through the
                    // narrowed providers.
                    results = new TypeReference(xsdString).resolveTerm
                        (repoAgent, nsmapper, 
                         sharedResourceScopedProvider, sharedResourceWsNsProvider);
                }
            }
            catch (Exception e)
            {
                // Any failure is recorded, and results stays null.
                configError.add(ConfigErrorsHelperBW.createConfigError(
                  2, 
                  TraceMessageBW.build("BWENGINE-100076"),
                  e.getMessage() ));
            }
        }

        return(results);
    }   

    /**
     * Initialises the persistent context and shared variable.
     *
     */
    public void init(ActivityContext context)
    throws ActivityException
    {
        super.init(context);

        // Repeats the configuration check so that a missing reference fails at start-up rather
        // than in eval.
        if (repoRef == null || repoRef.length() < 1) 
        {
          throw new ActivityException(TraceMessageBW.build(
            "BWENGINE-100039"));
        }
        else if (jobVariable) 
        {
          // Job-scoped values live in each job's map, so no file or database name is needed.
          return; //job variables need no storage setup
        }
        else if (!Engine.useDB) 
        {
            // Without a database, a multi-engine variable is rejected; otherwise storage uses a
            // file name built from variableName.
            useDB = false;
            if (isMultiengine)
                throw new ActivityException(TraceMessageBW.build(
                  "BWENGINE-100071"));
            else
                fileVariableName = deriveFileName(variableName);
        }
        else 
        {
            useDB = true;
            try 
            {
                // A multi-engine key comes from the variable name alone, while other keys are
                // prefixed with JobPool.getFTName() and a dot before going through
                // getUniqueString.
                if(isMultiengine)    // synchronized shared variable
                    DBVariableName = DBConnectionPool.getUniqueString(
                                                variableName, 80);
                else
                {
                    String varName = JobPool.getFTName() + "." + variableName;
                    DBVariableName = DBConnectionPool.getUniqueString(
		                                        varName, 80); 
                }
            }
            catch (Exception ee)
            {
                // The cause is kept in the thrown exception so the original failure is not lost.
                throw new ActivityException((String)null, null, ee);
            }
        }
    }
    
    /**
     * Replaces the file separator '/' with '_'
     *
     * @param varName    the variable name.
     *
     * @return file name.
     */
    protected static String deriveFileName(String varName) 
    {
      // For example, "Shared/counter" becomes "Shared_counter".
      int index = varName.indexOf('/');

      if (index < 0) return (varName); // no dir.
      else {
         return (varName.replace('/', '_'));
      }
    }
        
    /**
     * The input data term is the internal data object.
     *
     * @return  the term.
     */
    public SmParticleTerm getInputTerm() 
    {
        return (this.variableTerm);
    }
    
    /**
     * The output data term is the internal data object.
     *
     * @return       the output data term, might be null.
     */
    public SmParticleTerm getOutputTerm ()
    {
      // This matches eval, which returns the input document only when showResult is set.
      if (showResult)
        return (this.variableTerm);
      return (null);
    }
    
    /**
     * Returns the errors detected during a setConfigParms call.
     */
    public ConfigError[] getConfigErrors() 
    {
        // An empty repoRef is always reported, whatever the list holds.
        if (repoRef == null || repoRef.length() < 1) 
        {
          return (new ConfigError[] {ConfigErrorsHelperBW.createConfigError(
            2, 
            TraceMessageBW.build("BWENGINE-100039"),
            null) });
        }
        else if (configErrors == null || configErrors.isEmpty())
            return null;

        ConfigError[] error = new ConfigError[configErrors.size()];
        for (int ii=0; ii < configErrors.size(); ii++) 
        {
            error[ii] = (ConfigError)configErrors.get(ii);
        }
        return (error);
    }    

    /**
     * Evaluates.
     */
    public XiNode eval(ProcessContext pc, XiNode inputDoc) 
    throws ActivityException 
    {
        if(context.isTracing())
            context.trace("setting shared variable " + variableName);

        // This cast requires the process context to be a Job.
        Job job = (Job)pc;
        try 
        {
            if (jobVariable) 
            {
              // Each job creates its map the first time it is set.
              if (job.processInstanceVars == null) 
              {
                job.processInstanceVars = new HashMap();
              }
              job.processInstanceVars.put(variableName, new Variable(inputDoc));
            }
            else if(isMultiengine) 
            {
                    // A multi-engine value goes only to the internal data manager, not to the
                    // pool's sharedVars map.
                    job.pool.internalDataManager.set(DBVariableName, new Variable(inputDoc));
            } 
            else 
            { 
                // A persistent value is written under the DB name or the file name, depending on
                // useDB from init, and is then also put in the in-memory map.
                if(isPersistent) 
                {               
                    String varName = fileVariableName;
                    if (useDB) varName = DBVariableName;
                        job.pool.internalDataManager.set(varName, new Variable(inputDoc)); 
                }

                // Jobs in the same pool share this map, so writes are serialized on it.
                synchronized (job.pool.sharedVars)
                {            
                    job.pool.sharedVars.put(variableName, inputDoc); 
                }
            }
        }
        catch(Exception ex) 
        {             
            // Any storage failure is wrapped with BWENGINE-100074 and keeps its cause.
            throw new ActivityException(
              TraceMessageBW.build("BWENGINE-100074"),
              null, ex);
        }

        // The output is the input document itself, matching getOutputTerm.
        if (showResult)
          return inputDoc;
        return null;
    }  

     /**
     * Destroys.
     */
    public void destroy() throws Exception 
    {

    }
}
