/*
 * Holds one process definition: its starter activity, input, output and error types, schema and
 * WSDL import registries, labels, logical groups, stop-input bindings and partners, on top of the
 * activities and transitions it inherits from GroupDefinition. Error output terms are built on
 * demand from the error schemas, and the derived type map is cached until setErrorSchemas replaces
 * the schemas. getActivity resolves the start activity name to the starter, which is held apart
 * from the inherited activities. refresh takes over another model's state by sharing its
 * references.
 */
package com.tibco.pe.model;

import com.tibco.bw.service.config.pc.Partner;
import com.tibco.bw.store.RepoAgent;
import com.tibco.pe.util.TypeReferenceUtils;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.datamodel.helpers.XiSerializer;
import com.tibco.xml.nsutils.ImportRegistry;
import com.tibco.xml.nsutils.NamespaceImporter;
import com.tibco.xml.schema.SmNamespaceProvider;
import com.tibco.xml.schema.SmParticleTerm;
import com.tibco.xml.schema.helpers.SmNamespaceProviderLocationSifted;
import com.tibco.xml.ws.wsdl.WsNamespaceProvider;
import com.tibco.xml.xdata.DefaultImportRegistry;
import com.tibco.xml.xdata.DefaultNamespaceMapper;
import com.tibco.xml.xdata.bind.TemplateBinding;
import com.tibco.xml.xdata.xpath.CoercionSet;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Reuses the inherited activities, transitions and start and end activity names; the starter is
 * kept in its own field and reached through getActivity.
 */
public class ProcessModel extends GroupDefinition {

    /**
     * Values passed to setClassName; setScore switches between these two, and the constructor
     * starts with the plain one.
     */
    public static final String PROCESS_GROUP = "com.tibco.pe.core.ProcessGroup";
    public static final String SCORE_PROCESS_GROUP = "com.tibco.pe.core.ScoreProcessGroup";

    ProcessStarterDefinition starter;
    int version = 0;
    private NamespaceImporter namespaceMapper = new DefaultNamespaceMapper();
    private TypeReference inputType = TypeReference.NONE;
    private TypeReference outputType = TypeReference.NONE;
    private String processURI = null;
    private ImportRegistry schemaImportRegistry = new DefaultImportRegistry();
    private ImportRegistry wsdlImportRegistry = new DefaultImportRegistry();
    /**
     * Cache of error type references that buildTypeMap derives from errorSchemas; null means it
     * has not been built yet, and setErrorSchemas resets it to null so the next error lookup
     * rebuilds it.
     */
    private Map errorOutputTypes;
    private HashMap errorSchemas;
    private ArrayList labels = new ArrayList();
    private ArrayList logicalGroups = new ArrayList();
    private TemplateBinding stopInputBindings;
    private CoercionSet stopInputCoercions;
    private boolean transitionCycleAllowed = false;
    private boolean score = false;
    
    /**
     * Assigns newpm's field references to this model, so both models then share the same lists,
     * maps, registries and bindings, and a later change through either one is seen by both. Score
     * goes through setScore so the class name follows the flag. The partner maps are not assigned
     * here and keep their current contents.
     */
    public void refresh( ProcessModel newpm ) {
    	starter=newpm.starter;
    	version=newpm.version;
    	namespaceMapper=newpm.namespaceMapper;
    	inputType=newpm.inputType;
    	outputType =newpm.outputType;
    	processURI = newpm.processURI;   	
    	schemaImportRegistry = newpm.schemaImportRegistry;
    	wsdlImportRegistry =newpm.wsdlImportRegistry;
    	errorOutputTypes=newpm.errorOutputTypes;
    	errorSchemas=newpm.errorSchemas;
    	processVariableTypes=newpm.processVariableTypes;
    	processVariableSchemas=newpm.processVariableSchemas;
    	labels=newpm.labels;
    	logicalGroups=newpm.logicalGroups;    	
    	stopInputBindings=newpm.stopInputBindings;
    	stopInputCoercions=newpm.stopInputCoercions;
    	transitionCycleAllowed=newpm.transitionCycleAllowed;
    	setScore(newpm.score);
    	this.activities = newpm.activities;
    	this.transitions = newpm.transitions;
    	this.startActivityName=newpm.startActivityName;
    	this.endActivityName=newpm.endActivityName;
    }

	/**
	 * Starts as a plain process group whose start and end activities are named Start and End, and
	 * marks itself as a model definition; setProcessStarter later replaces the start name.
	 */
	public ProcessModel(String name) {
        this.name = name;
        setClassName(PROCESS_GROUP);
        startActivityName = "Start";
        endActivityName   = "End";
        modelDefinition=true;
    }

    public String getProcessURI() {
        return processURI;
    }
    
    public void setProcessURI(String processURI) {
        this.processURI=processURI;
    }

    public TypeReference getInputType() {
        return inputType;
    }

    public void addLabel(LabelDefinition label){
    	labels.add(label);
    }
    
    public void addLogicalGroup(LogicalGroupDefinition group){
    	logicalGroups.add(group);
    }
    
    /**
     * Returns an iterator over the live list, so adding a label or group during the iteration can
     * fail with a concurrent modification error.
     */
    public Iterator getLabels(){
    	return labels.iterator();
    }
    
    public Iterator getLogicalGroups(){
    	return logicalGroups.iterator();
    }
    
    /**
     * @return Returns the namespaceMapper.
     */
    public NamespaceImporter getNamespaceMapper() {
        return namespaceMapper;
    }

    /**
     * @param namespaceMapper The namespaceMapper to set.
     */
    public void setNamespaceMapper(NamespaceImporter namespaceMapper) {
        this.namespaceMapper = namespaceMapper;
    }

    /**
     * Get a resolver for schemas local to this model.
     * 
     * @return Returns a resolver for schemas local to this model.
     */
    public ImportRegistry getSchemaImportRegistry() {
        return schemaImportRegistry;
    }

	/**
	 * Builds a provider that resolves schema namespaces through backEnd, filtered by this
	 * process's schema import registry, with the process URI followed by the process name as the
	 * base location. Example: a URI of "/a/" and a name of "P" give "/a/P".
	 */
	public SmNamespaceProvider makeProcessScopeProvider(String projectBase, SmNamespaceProvider backEnd) {
		String xmlBase = getProcessURI();
		xmlBase += getName();
		com.tibco.xml.nsutils.LocationSieveFromImportRegistry sieve
			= new com.tibco.xml.nsutils.LocationSieveFromImportRegistry(
				projectBase,
				xmlBase,
				getSchemaImportRegistry());
		return new SmNamespaceProviderLocationSifted(backEnd,sieve);
	}

	/**
	 * Built the same way as makeProcessScopeProvider, but for WSDL namespaces and filtered by the
	 * WSDL import registry.
	 */
	public WsNamespaceProvider makeProcessScopeWsNsProvider(String projectBase, WsNamespaceProvider backEnd) {
		String xmlBase = getProcessURI();
		xmlBase += getName();
		com.tibco.xml.nsutils.WsLocationSieveFromImportRegistry sieve
			= new com.tibco.xml.nsutils.WsLocationSieveFromImportRegistry(
				projectBase,
				xmlBase,
				getWsdlImportRegistry());
		return new com.tibco.xml.ws.wsdl.helpers.WsNamespaceProviderLocationSifted(backEnd,sieve);
	}

    /**
     * @param importRegistry The importRegistry to set.
     */
    public void setSchemaImportRegistry(ImportRegistry importRegistry) {
        this.schemaImportRegistry = importRegistry;
    }

    public ImportRegistry getWsdlImportRegistry() {
        return wsdlImportRegistry;
    }

    public void setWsdlImportRegistry(ImportRegistry importRegistry) {
        this.wsdlImportRegistry = importRegistry;
    }

    /**
     * Returns the fault terms as an array in the map's value order, or null when no error schemas
     * are set. The type map is built once and cached in errorOutputTypes, but the term map is
     * rebuilt from it on each call, using the current namespace mapper and providers.
     */
    public SmParticleTerm[] getErrorOutputTerms(
            RepoAgent cache,
            SmNamespaceProvider smNsProvider, 
            com.tibco.xml.ws.wsdl.WsNamespaceProvider wsNsProvider, 
            TypeReferenceUtils.TypeReferenceErrorHandler errorHandler) {
        if ( errorOutputTypes == null) {
            if ( errorSchemas == null)
            {
                return null;
            }
            else
            {
                errorOutputTypes = buildTypeMap(errorSchemas);
            }
        }

        Map terms = buildTermMap(errorOutputTypes,cache,namespaceMapper,smNsProvider,wsNsProvider,errorHandler);
        return (SmParticleTerm[]) terms.values().toArray(new SmParticleTerm[terms.size()]);
    }

    /**
     * Uses the same on-demand build as getErrorOutputTerms but returns the term map itself, so
     * callers can look up terms by fault name.
     */
    public Map getErrorOutputMap(
            RepoAgent cache,
            SmNamespaceProvider smNsProvider, 
            com.tibco.xml.ws.wsdl.WsNamespaceProvider wsNsProvider, 
            TypeReferenceUtils.TypeReferenceErrorHandler errorHandler) {
        if ( errorOutputTypes == null) {
            if ( errorSchemas == null)
            {
                return null;
            }
            else
            {
                errorOutputTypes = buildTypeMap(errorSchemas);
            }
        }

        return buildTermMap(errorOutputTypes,cache,namespaceMapper,smNsProvider,wsNsProvider,errorHandler);
    }

    /**
     * Returns null both when no error schemas exist and when faultName has no entry in the map.
     */
    public SmParticleTerm getErrorOutputTerm(
            RepoAgent cache,
            String faultName, 
            SmNamespaceProvider smNsProvider, 
            com.tibco.xml.ws.wsdl.WsNamespaceProvider wsNsProvider, 
            TypeReferenceUtils.TypeReferenceErrorHandler errorHandler) {
        Map terms = getErrorOutputMap(cache,smNsProvider,wsNsProvider,errorHandler);
        // no error schemas, so no fault terms
        if (terms == null) {
            return null;
        }
        return (SmParticleTerm)
                terms.get(faultName);
    }

    public void setInputType(TypeReference tr) {
        inputType = tr;
    }

    public TypeReference getOutputType() {
        return outputType;
    }

    public void setOutputType(TypeReference tr) {
        outputType = tr;
    }

    /**
     * Builds a new type map from errorSchemas on every call instead of using the errorOutputTypes
     * cache; returns null when no error schemas are set.
     */
    public TypeReference[] getErrorTypes() {
        TypeReference[] typeReferences = null;
        if ( errorSchemas != null) {
             Map typeRefsMap = buildTypeMap(errorSchemas);
             typeReferences = (TypeReference[])
                     typeRefsMap.values().toArray(new TypeReference[typeRefsMap.size()]);
         }
        return typeReferences;
    }

    /**
     * True only when error schemas are set and the map is not empty.
     */
    public boolean hasErrorOutputTypes() {
        if ( (errorSchemas == null) || (errorSchemas.isEmpty()) )
        {
            return false;
        }
        else
        {
            return ! errorSchemas.isEmpty();
        }
    }
    
    public final int getVersion() {
    	return version;
    }
    
    public final void setVersion(final int version) {
    	this.version = version;
    }
    
    /**
     * The starter must not be null, because its name and description become the group's start
     * activity name and description; getActivity then maps that name back to this starter.
     */
    public void setProcessStarter(ProcessStarterDefinition starter) {
        this.starter = starter;
        setStartActivityName(starter.getName());
        setStartActivityDescription(starter.getDescription());
    }    

    public void addProcessStarter(ProcessStarterDefinition starter) {
        setProcessStarter(starter);
    }        
    
    public ProcessStarterDefinition addProcessStarter(String name, String className, XiNode properties, String description) {
        ProcessStarterDefinition ps = new ProcessStarterDefinition(name, className, properties, description);
        setProcessStarter(ps);
        return ps;
    }    
    
    public ProcessStarterDefinition getProcessStarter() {
        return starter;
    }
    
    /**
     * Writes to standard output through an auto-flushing writer; any exception is reported as a
     * one-line message and not thrown.
     */
    @Override
    public void list() {
        try {
            list(new PrintWriter(System.out, true));
        } catch (Exception e) {
            System.out.println("ProcessModel list operation failed: " + e.getMessage());
        }
    }

    /**
     * Failures are reported on standard output with a stack trace, not on ps.
     */
    @Override
    public void list(PrintStream ps) {

        try {
            list(new PrintWriter(ps, true));
        } catch (Exception e) {
            System.out.println("ProcessModel list operation failed: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Prints the name, then the inherited group listing indented by two spaces, then the starter's
     * class, description and serialized properties when a starter is set, and closes with nested
     * braces.
     */
    public void list(PrintWriter pw) {
        pw.print(getName());
        pw.println(" {");
        super.list(pw, "  ");
        if (starter != null) {
            pw.println("  process starter {");

            ProcessStarterDefinition psd = starter;
            pw.println("    "+psd.getName()+" {");
            pw.println("      class= "+psd.getClassName());
            pw.println("      description= "+psd.getDescription());
            pw.println("      properties {");
            pw.println("        "+XiSerializer.serialize(psd.getProperties()));
            pw.println("      }");
            pw.println("    }");
        }
        pw.println("  }");


        pw.println("}");
    }

    /**
     * @return error schemas if any
     */
    public HashMap getErrorSchemas() {
        return errorSchemas;
    }

    /**
     * @param errorSchemas The error schemas to set.
     */
    public void setErrorSchemas(HashMap errorSchemas) {
        // Replacing the schemas clears the cached errorOutputTypes, so the next error-output
        // lookup rebuilds it from the new schemas.
        this.errorSchemas = errorSchemas;
        errorOutputTypes = null;
    }

    /**
     * @return Returns the stopInputBindings.
     */
    public TemplateBinding getStopInputBindings() {
        return stopInputBindings;
    }

    /**
     * @param stopInputBingings The stopInputBindings to set.
     */
    public void setStopInputBindings(TemplateBinding stopInputBingings) {
        this.stopInputBindings = stopInputBingings;
    }

    /**
     * @return Returns the stopInputCoercions.
     */
    public CoercionSet getStopInputCoercions() {
        return stopInputCoercions;
    }

    /**
     * @param coercions The stopInputCoercions to set.
     */
    public void setStopInputCoercions(CoercionSet coercions) {
        this.stopInputCoercions = coercions;
    }

    /**
     * @return Returns the transitionCycleAllowed.
     */
    public boolean isTransitionCycleAllowed() {
        return transitionCycleAllowed;
    }
    
	public boolean isScore() {
		return score;
	}
    /**
     * @param transitionCycleAllowed The transitionCycleAllowed to set.
     */
    public void setTransitionCycleAllowed(boolean transitionCycleAllowed) {
        this.transitionCycleAllowed = transitionCycleAllowed;
    }
    
	/**
	 * Keeps the class name in step with the flag: true selects the score process group class and
	 * false the plain one.
	 */
	public void setScore(boolean score) {
		this.score = score;
		if(score)
			setClassName(SCORE_PROCESS_GROUP);
		else
			setClassName(PROCESS_GROUP);
	}
    
	@Override
	public ActivityDefinition getActivity(String activityName) {
		ActivityDefinition retVal = null;
		if (activityName == null) {
			return null;
		}
		if (activityName.equals(getStartActivityName())) {
			retVal = starter;
		} else {
			retVal = super.getActivity(activityName);
		}
		return retVal;
	}
	      
	/**
	 * Both maps are keyed by the partner's local name and filled together by addPartner; adding a
	 * partner again under the same local name replaces the earlier partner and its location.
	 */
	private HashMap<String, Partner> partnersMap = new HashMap<String, Partner>();
	private HashMap<String, String> partner_IntfLocation_Map = new HashMap<String, String>();    

    public void addPartner(Partner partner, String partnerInterfaceLocation) {
    	partnersMap.put(partner.getLocalName(), partner);
    	partner_IntfLocation_Map.put(partner.getLocalName(), partnerInterfaceLocation);
    }

    public Partner getPartner(String partnerName) {
        return partnersMap.get(partnerName);
    }

    /**
     * Removes the name from partnersMap only, so its interface location can still be read through
     * getPartnerInterfaceLocation.
     */
    public Partner removePartner(String partnerName) {
    	return partnersMap.remove(partnerName);
    }

    public Iterator<Partner> getPartnersIterator() {
        return partnersMap.values().iterator();
    }
    
    public String getPartnerInterfaceLocation(String partnerName){
    	return partner_IntfLocation_Map.get(partnerName);
    }
	 
}
