package com.tibco.pe.model;

import com.tibco.bw.store.RepoAgent;
import com.tibco.pe.util.TypeReferenceUtils;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.nsutils.NamespaceImporter;
import com.tibco.xml.schema.SmNamespaceProvider;
import com.tibco.xml.schema.SmParticleTerm;
import com.tibco.xml.ws.wsdl.WsNamespaceProvider;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * A group activity that holds child activities and the transitions between them. It also holds
 * layout, process variable, correlation and partner data.
 */
public class GroupDefinition extends ActivityDefinition {

    /**
     * Kept in insertion order. Name lookups scan linearly and return the first match, so a later
     * activity with a duplicate name cannot be reached by name.
     */
    Vector activities = new Vector() ;
    Vector transitions = new Vector() ;

    /**
     * When true, list prints the contents without the enclosing "name { ... }" wrapper or the
     * extra indent.
     */
    boolean modelDefinition = false ;
    /**
     * list omits the start and end names while they still equal these defaults.
     */
    String startActivityName = "start";
    String endActivityName = "end";
    String iterateOver ;
    int loopCount ;

    /** Design-time properties */
    protected int startX;
    protected int startY;
    protected int endX;
    protected int endY;
    protected int width;
    protected int height;
    /**
     * The collapsed size is kept separately from width and height, so expanding or collapsing does
     * not overwrite either pair.
     */
    private int collpasedWidth;
    private int collpasedHeight;
    protected boolean isExpanded;


    private String startActivityDescription;
    private String endActivityDescription;

    /*
       Schema Variables for Error Links
    */
    private HashMap errorOutputSchemas;



    /**
     * Constructor for GroupDefinition.
     */
    public GroupDefinition() {
        super();
    }

    /**
     * Constructor for GroupDefinition.
     * @param name
     * @param className
     * @param properties
     * @param description
     */
    public GroupDefinition(String name, String className, XiNode properties, String description) {
        super(name, className, properties, description);
    }

    /**
     * Method addActivity.
     * @param activity
     */
    public void addActivity(ActivityDefinition activity) {
        activities.add(activity);
    }

    /**
     * Method addActivity.
     * @param name
     * @param className
     * @param properties
     * @param description
     * @return ActivityDefinition
     */
    public ActivityDefinition addActivity(String name, String className, XiNode properties, String description) {
        ActivityDefinition ad = new ActivityDefinition(name, className, properties, description);
        addActivity(ad);
        return ad;
    }

    public HashMap getErrorOuputSchemas() {
        return errorOutputSchemas;
    }

    public void setErrorOuputSchemas(HashMap map) {
        errorOutputSchemas = map;
    }

    /**
     * Method setStartX.
     * @param x
     */
    public void setStartX(int x) {
        startX = x;
    }

    /**
     * Method getStartX.
     * @return int
     */
    public int getStartX() {
        return startX;
    }

    /**
     * Method setStartY.
     * @param y
     */
    public void setStartY(int y) {
        startY = y;
    }

    /**
     * Method getStartY.
     * @return int
     */
    public int getStartY() {
        return startY;
    }

    /**
     * Method setEndX.
     * @param x
     */
    public void setEndX(int x) {
        endX = x;
    }

    /**
     * Method getEndX.
     * @return int
     */
    public int getEndX() {
        return endX;
    }

    /**
     * Method setEndY.
     * @param y
     */
    public void setEndY(int y) {
        endY = y;
    }

    /**
     * Method getEndY.
     * @return int
     */
    public int getEndY() {
        return endY;
    }

    /**
     * Method setWidth.
     * @param width
     */
    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Method getWidth.
     * @return int
     */
    public int getWidth() {
        return width;
    }

    /**
     * Method setHeight.
     * @param height
     */
    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Method getHeight.
     * @return int
     */
    public int getHeight() {
        return height;
    }

    /**
     * Method setExpanded.
     * @param expanded
     */
    public void setExpanded(boolean expanded) {
        isExpanded = expanded;
    }

    /**
     * Method getExpanded.
     * @return boolean
     */
    public boolean getExpanded() {
            return isExpanded;
    }

    /**
     * Method removeActivity.
     * @param activityName
     */
    public void removeActivity(String activityName) {
        // activityName must not be null, because equals is called on it.
        for (int i = 0; i < activityCount(); i++) {
            if (activityName.equals(getActivity(i).getName())) {
                activities.remove(i--);
            }
        }
    }

    /**
     * Method setStartActivityName.
     * @param name
     */
    public void setStartActivityName(String name) {
        startActivityName = name;
    }

    /**
     * Method setEndActivityName.
     * @param name
     */
    public void setEndActivityName(String name) {
        endActivityName = name;
    }

    /**
     * Method getStartActivityName.
     * @return String
     */
    public String getStartActivityName() {
        return startActivityName;
    }

    /**
     * Method getEndActivityName.
     * @return String
     */
    public String getEndActivityName() {
        return endActivityName;
    }

    /**
     * Method getActivity.
     * @param activityName
     * @return ActivityDefinition
     */
    public ActivityDefinition getActivity(String activityName) {
        if (activityName == null)
            return null;
        for (int i = 0; i < activityCount(); i++) {
            if (activityName.equals(getActivity(i).getName())) {
                return getActivity(i);
            }
        }
        return null;
    }

    /**
     * Method activityCount.
     * @return int
     */
    public int activityCount() {
        return activities.size();
    }

    /**
     * Method getActivity.
     * @param index
     * @return ActivityDefinition
     */
    public ActivityDefinition getActivity(int index) {
        return (ActivityDefinition) activities.get(index);
    }

    /**
     * Method getActivities.
     * @return ActivityDefinition[]
     */
    public ActivityDefinition[] getActivities() {
        return (ActivityDefinition[])activities.toArray(new ActivityDefinition[activities.size()]);
    }

    /**
     * Method addTransition.
     * This adds multiple Transitions as long as
     * no transition with the same source and target exists i.e.
     * A->B, A->C, are legal, A->C, A->C are not.
     * @param transition
     */
    public void addTransition(TransitionDefinition transition) {
        // A transition whose from and to equal those of an existing one is silently ignored,
        // whatever its name or expression. For example, a second A->C is dropped.
        if (!isLegalTransition(transition))
            return;
        transitions.add(transition);
    }

    /**
     * Method addTransition.
     * @param name
     * @param from
     * @param to
     * @param expression
     * @param description
     * @param xPathDesc
     * @return TransitionDefinition
     */
    public TransitionDefinition addTransition(String name, String from, String to, String expression, String description, String xPathDesc) {
        TransitionDefinition tr = new TransitionDefinition(name, from, to, expression, description, xPathDesc);
        addTransition(tr);
        return tr;
    }

    /**
     * Method isLegalTransition.
     * @param transition
     * @return boolean
     */
    private boolean isLegalTransition(TransitionDefinition transition) {
        TransitionDefinition tDef;
        Enumeration enumeration = transitions.elements();
        while (enumeration.hasMoreElements()) {
            tDef = (TransitionDefinition)enumeration.nextElement();
            // Both from and to of the new transition must be non-null, because equals is called on
            // them.
            if (transition.from.equals(tDef.from) && transition.to.equals(tDef.to))
                return false;
        }
        return true;
    }

    /**
     * Method removeTransition.
     * @param transitionName
     */
    public void removeTransition(String transitionName) {
        for (int i = 0; i < transitionCount(); i++) {
            if (transitionName.equals(getTransition(i).getName())) {
                transitions.remove(i--);
            }
        }
    }

    /**
     * Method removeTransition.
     * @param td
     */
    public void removeTransition(TransitionDefinition td) {
        // Matches by identity (==), not by equals.
        for (int i = 0; i < transitionCount(); i++) {
            if (getTransition(i) == td) {
                transitions.remove(i);
            }
        }
    }

    /**
     * Method getTransition.
     * @param transitionName
     * @return TransitionDefinition
     */
    public TransitionDefinition getTransition(String transitionName) {
        if (transitionName == null)
            return null;
        for (int i = 0; i < transitionCount(); i++) {
            if (transitionName.equals(getTransition(i).getName())) {
                return getTransition(i);
            }
        }
        return null;
    }

    /**
     * Method getTransitionsFrom.
     * @param fromActivityName
     * @return TransitionDefinition[]
     */
    public TransitionDefinition[] getTransitionsFrom(String fromActivityName) {
        // Returns an empty array, never null, when nothing matches.
        Vector ret = new Vector();
        for (int i =0 ; i < transitions.size() ; i++ ){
            TransitionDefinition td = (TransitionDefinition)transitions.get(i) ;
            if (td.getFromActivity().equals(fromActivityName))
                ret.add(td) ;
        }
        return (TransitionDefinition [])ret.toArray(new TransitionDefinition[ret.size()]) ;
    }

    /**
     * Method getTransitionsTo.
     * @param toActivityName
     * @return TransitionDefinition[]
     */
    public TransitionDefinition[] getTransitionsTo(String toActivityName) {
        Vector ret = new Vector();
        for (int i =0 ; i < transitions.size() ; i++ ){
            TransitionDefinition td = (TransitionDefinition)transitions.get(i) ;
            if (td.getToActivity().equals(toActivityName))
                ret.add(td) ;
        }
        return (TransitionDefinition [])ret.toArray(new TransitionDefinition[ret.size()]) ;
    }

    /**
     * Method transitionCount.
     * @return int
     */
    public int transitionCount() {
        return transitions.size();
    }

    /**
     * Method getTransition.
     * @param index
     * @return TransitionDefinition
     */
    public TransitionDefinition getTransition(int index) {
        return (TransitionDefinition) transitions.get(index);
    }

    /**
     * Method getTransitions.
     * @return TransitionDefinition[]
     */
    public TransitionDefinition[] getTransitions() {
        return (TransitionDefinition [])transitions.toArray(new TransitionDefinition[transitions.size()]) ;
    }

    /**
     * Method verify.
     * @return ModelException[]
     */
    public ModelException [] verify() throws Exception {
        return null ;
    }

    /**
     * Method toString.
     * @return String
     */
    public String toString(){
        StringWriter sw = new StringWriter() ;
        list(new PrintWriter(sw), "") ;
        return sw.toString() ;
    }

    /**
     * Method list.
     */
    public void list(){
        list(new PrintWriter(System.out, true), "") ;
    }

    /**
     * Method list.
     * @param ps
     */
    public void list(PrintStream ps) {
        list(new PrintWriter(ps, true), "");
    }

    /**
     * Method list.
     * @param pw
     * @param indent
     */
    public void list(PrintWriter pw, String indent) {

        // xindent keeps the caller's indent for the closing brace. Each nesting level adds two
        // spaces, so with indent "" the name is at column 0, fields at 2 and children at 4.
        String xindent = indent;
        if (!modelDefinition) {
            pw.println(indent + getName() + " {");
            indent += "  ";
        }
        String indentPlus2 = indent + "  ";
        if (getClassName() != null)
            pw.println(indent + "class" + "= " + getClassName());
        if (getDescription() != null)
            pw.println(indent + "description= " + getDescription());

        // Prints the start and end names only when they differ from the defaults "start" and
        // "end".
        if (!"start".equals(getStartActivityName()))
            pw.println(indent + "start= " + getStartActivityName());
        if (!"end".equals(getEndActivityName()))
            pw.println(indent + "end= " + getEndActivityName());

        if (getProperties() != null) {
            pw.println(indent + "properties {");
            pw.println(properties);
            pw.println(indent + "}");
        }
        pw.println(indent + "activities {");
        for (int i=0; i < activityCount(); i++) {
            ActivityDefinition ad = getActivity(i);
            if (ad instanceof GroupDefinition) {
                GroupDefinition gd = (GroupDefinition)ad;
                gd.list(pw, indentPlus2);
            } else {
                ad.list(pw, indentPlus2);
            }
        }
        pw.println(indent + "}");

        pw.println(indent + "transitions {");
        for (int i=0; i < transitionCount(); i++) {
            TransitionDefinition trd = getTransition(i);
            trd.list(pw, indentPlus2);
        }
        pw.println(indent + "}");

        if (!modelDefinition)
            pw.println(xindent + "}");
    }

    /**
     * Returns the startActivityDescription.
     * @return String
     */
    public String getStartActivityDescription() {
        return startActivityDescription;
    }

    /**
     * Sets the startActivityDescription.
     * @param startActivityDescription The startActivityDescription to set
     */
    public void setStartActivityDescription(
            String startActivityDescription) {
        this.startActivityDescription = startActivityDescription;
    }

    /**
     * Returns the endActivityDescription.
     * @return String
     */
    public String getEndActivityDescription() {
        return endActivityDescription;
    }

    /**
     * Sets the endActivityDescription.
     * @param endActivityDescription The endActivityDescription to set
     */
    public void setEndActivityDescription(String endActivityDescription) {
        this.endActivityDescription = endActivityDescription;
    }

    /**
     * Returns the collpasedWidth.
     * @return int
     */
    public int getCollpasedWidth() {
        return collpasedWidth;
    }

    /**
     * Sets the collpasedWidth.
     * @param collpasedWidth The collpasedWidth to set
     */
    public void setCollpasedWidth(int collpasedWidth) {
        this.collpasedWidth = collpasedWidth;
    }

    /**
     * Returns the collpasedHeight.
     * @return int
     */
    public int getCollpasedHeight() {
        return collpasedHeight;
    }

    /**
     * Sets the collpasedHeight.
     * @param collpasedHeight The collpasedHeight to set
     */
    public void setCollpasedHeight(int collpasedHeight) {
        this.collpasedHeight = collpasedHeight;
    }


    /**
     * schemas maps variable names to schema nodes and must not be null. The result maps the same
     * names to TypeReferences built from those nodes.
     */
    protected HashMap buildTypeMap(HashMap schemas)
    {
        HashMap hm = new HashMap();
        Iterator it = schemas.keySet().iterator();
        while(it.hasNext())
        {
            String name = (String)it.next();
            XiNode node = (XiNode)schemas.get(name);
            TypeReference tr = new TypeReference(node);
            hm.put(name, tr);
        }

        return hm;
    }

    /**
     * Builds an unmodifiable map from each variable name to its resolved type definition (SmParticleTerm)
     */
    protected Map buildTermMap(Map types, RepoAgent ra, NamespaceImporter namespaceMapper,
    		SmNamespaceProvider smNsProvider, WsNamespaceProvider wsNsProvider,
    		TypeReferenceUtils.TypeReferenceErrorHandler errorHandler)
    {
        // Every type is resolved on each call. Resolution problems go to errorHandler, and the
        // resulting term is stored under the name whatever resolveAndGetErrors returns.
        HashMap terms = new HashMap(types.size());
        Iterator iter = types.keySet().iterator();
        while(iter.hasNext())
        {
            String name = (String)iter.next();
            TypeReference tr = (TypeReference)types.get(name);
            SmParticleTerm term = TypeReferenceUtils.resolveAndGetErrors(tr, ra, namespaceMapper, smNsProvider, wsNsProvider, errorHandler);
            terms.put(name, term);
        }
        // Callers cannot modify the returned map.
        return Collections.unmodifiableMap(terms);
    }

    /**
     * Derived from processVariableSchemas on first use. It is reset to null whenever the schemas
     * are replaced.
     */
    protected Map processVariableTypes;
    protected HashMap processVariableSchemas;

    public SmParticleTerm [] getProcessVariableTerms(RepoAgent cache, NamespaceImporter namespaceMapper,
    		SmNamespaceProvider smNsProvider, WsNamespaceProvider wsNsProvider,
    		TypeReferenceUtils.TypeReferenceErrorHandler errorHandler)
    {
        // Only the type map is cached. Terms are resolved again on every call, because they depend
        // on the agent and providers passed in. Returns null when no schemas are set.
        if (processVariableTypes == null)
        {
            if (processVariableSchemas == null)
            {
                return null;
            }
            processVariableTypes = buildTypeMap(processVariableSchemas);
        }
        Map terms = buildTermMap(processVariableTypes, cache, namespaceMapper, smNsProvider, wsNsProvider, errorHandler);
        // Array order follows HashMap iteration, not declaration order, so callers cannot match
        // entries by position.
        return (SmParticleTerm[])terms.values().toArray(new SmParticleTerm[terms.size()]);
    }

    // Returns the type reference of the given process variable
    public TypeReference getTypeReference(String variableName)
    {
        if (processVariableTypes == null)
        {
            if (processVariableSchemas == null)
            {
                return null;
            }
            // Builds the same lazy cache as getProcessVariableTerms, so either method may be
            // called first.
            processVariableTypes = buildTypeMap(processVariableSchemas);
        }
        return (TypeReference)processVariableTypes.get(variableName);
    }

    public Map getProcessVariableMap(RepoAgent cache, NamespaceImporter namespaceMapper,
    		SmNamespaceProvider smNsProvider, WsNamespaceProvider wsNsProvider,
    		TypeReferenceUtils.TypeReferenceErrorHandler errorHandler)
    {
        if (processVariableTypes == null)
        {
            if (processVariableSchemas == null)
            {
                // Returns null, not an empty map, when no schemas are set.
                return null;
            }
            processVariableTypes = buildTypeMap(processVariableSchemas);
        }
        return buildTermMap(processVariableTypes, cache, namespaceMapper, smNsProvider, wsNsProvider, errorHandler);
    }


    public SmParticleTerm getProcessVariableTerm(RepoAgent cache, String variableName, NamespaceImporter namespaceMapper,
    		SmNamespaceProvider smNsProvider, WsNamespaceProvider wsNsProvider,
    		TypeReferenceUtils.TypeReferenceErrorHandler errorHandler)
    {
        // Resolves every variable in order to return one. Returns null both when no schemas are
        // set and when the name is unknown.
        Map terms = getProcessVariableMap(cache, namespaceMapper, smNsProvider, wsNsProvider, errorHandler);
        if (terms == null)
            return null;
        return (SmParticleTerm)terms.get(variableName);
    }


    public HashMap getProcessVariableSchemas() {
        return processVariableSchemas;
    }

    /**
     * False for both null and empty schema maps.
     */
    public boolean hasProcessVariables() {
        if (this.processVariableSchemas == null
            ||  (processVariableSchemas != null && processVariableSchemas.isEmpty() == true))
            return false;

        return !this.processVariableSchemas.isEmpty() ;
    }

    /**
     * @param processVariableSchemas The processVariableSchemas to set.
     */
    public void setProcessVariableSchemas(HashMap processVariableSchemas) {
        // Clearing the cache makes the next access rebuild types from the new map. Later in-place
        // edits to the same map are not seen once the types have been built.
        this.processVariableSchemas = processVariableSchemas;
        this.processVariableTypes = null;
    }

    /*
     * This holds the correlations information.
     */
    protected XiNode correlations;


    /*
     * This holds the input partners.
     */
    protected XiNode inputPartners;

    /*
     * This holds the partners.
     */
    protected XiNode partners;


    /**
     * @return Returns the correlations.
     */
    public XiNode getCorrelations() {
        return correlations;
    }

    /**
     * @param correlations The correlations to set.
     */
    public void setCorrelations(XiNode correlations) {
        this.correlations = correlations;
    }

    /**
     * True whenever a node is set, even if that node has no content.
     */
    public boolean hasCorrelations() {
        return correlations!=null;
    }

    /**
     * @return Returns the inputPartners.
     */
    public XiNode getInputPartners() {
        return inputPartners;
    }
    /**
     * @param inputPartners The inputPartners to set.
     */
    public void setInputPartners(XiNode inputPartners) {
        this.inputPartners = inputPartners;
    }

    public boolean hasInputPartners() {
        return inputPartners!=null;
    }

    /**
     * @return Returns the partners.
     */
    public XiNode getPartners() {
        return partners;
    }
    /**
     * @param partners The partners to set.
     */
    public void setPartners(XiNode partners) {
        this.partners = partners;
    }

    public boolean hasPartners() {
        return partners!=null;
    }

    /**
     * Stores the targetNamespace value.
     */
    protected String targetNamespace;

    /**
     * @return Returns the targetNamespace.
     */
    public String getTargetNamespace() {
        return targetNamespace;
    }
    /**
     * @param targetNamespace The targetNamespace to set.
     */
    public void setTargetNamespace(String targetNamespace) {
        this.targetNamespace = targetNamespace;
    }


}
