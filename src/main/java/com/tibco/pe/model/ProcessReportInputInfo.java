/*
 * Collects, for one activity, the variable state that arrives on each incoming transition and
 * merges those states into a single input variable list. recordIncomingTransition stores one state
 * per source activity and reports whether that state changed. mergeTypes then combines the states,
 * marking a variable optional unless it is sure to be present. An activity with no incoming
 * transitions uses the state given to recordOrhpanState instead.
 */
package com.tibco.pe.model;

import com.tibco.xml.xdata.xpath.VariableDefinition;
import com.tibco.xml.xdata.xpath.VariableDefinitionList;
import com.tibco.xml.xdata.xpath.type.XOccurrence;
import com.tibco.xml.xdata.xpath.type.XType;
import com.tibco.xml.xdata.xpath.type.XTypeFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class ProcessReportInputInfo {
    private TransitionDefinition[] incomingTransitions;
    /**
     * Maps a source activity name to its TransitionInfo; there is one entry per source, so
     * recording the same source again overwrites the earlier entry.
     */
    private HashMap inputStates;
    private VariableDefinitionList orphanInputState;
    
    public ProcessReportInputInfo(TransitionDefinition[] defs) {
        incomingTransitions = defs;
        inputStates = new HashMap();
    }
    
     /**
      * Returns true when the state for fromName is new or differs from the stored one, and false
      * when it is equal by TransitionInfo.equals, so the caller can tell whether recording changed
      * anything.
      */
     public boolean recordIncomingTransition(
             String fromName, 
             VariableDefinitionList transitionState, 
             boolean alwaysReached, 
             HashSet activityPath ) {
        
        TransitionInfo ti = new TransitionInfo(transitionState, activityPath, alwaysReached);
        TransitionInfo oldTi = (TransitionInfo) inputStates.get(fromName);
        if (ti.equals(oldTi)) {
            return false;
        } else {
            inputStates.put(fromName, ti);
            return true;
        }
    }

    public void recordOrhpanState(VariableDefinitionList orphanInputState) {
        this.orphanInputState = orphanInputState;
    }
    
    public boolean isOrphan() {
        return incomingTransitions.length==0;
    }
    
    /**
     * Compares the number of distinct sources recorded with the number of incoming transitions;
     * two transitions from the same source count only once.
     */
    public boolean hasRecordedAllIncomingTransitions() {
        return inputStates.size() == incomingTransitions.length;
    }
    
    /**
     * True for an orphan, or when any recorded incoming state is always reached.
     */
    public boolean isAlwaysOutbound() {
        if (isOrphan())
        {
            return true;
        }
        Iterator it = inputStates.values().iterator();
        while (it.hasNext()) {
            TransitionInfo info = (TransitionInfo) it.next();
            if (info.alwaysReached) {
                return true;
            }
        }
        return false;
    }
    /**
     * An orphan returns the recorded orphan state, which is null if none was recorded. A single
     * incoming state returns its own list as it is. Otherwise each variable in sortOrder that
     * appears on some path is merged by addVariable, in sortOrder's order; variables missing from
     * sortOrder are left out.
     */
    public VariableDefinitionList mergeTypes(VariableDefinitionList sortOrder) {
        if (isOrphan())
        {
            return orphanInputState;
        }
        
        if (inputStates.size() == 1){
            TransitionInfo[] states = (TransitionInfo[]) inputStates.values().toArray(new TransitionInfo[1]);
            return states[0].inputVars;
        }
        
        String[] allVariables = computeAllVariables(sortOrder.getVariables());
        VariableDefinitionList vars = new VariableDefinitionList();
        for (int i=0; i<allVariables.length; i++) {
            addVariable(vars, allVariables[i]);
        }
        return vars;
    }
    
    public HashSet getActivityPath() {
        Iterator it = inputStates.values().iterator();
        HashSet result = new HashSet();
        while (it.hasNext()) {
            TransitionInfo state = (TransitionInfo) it.next();
            result.addAll(state.activityPath);
        }
        return result;
    }
    
    /**
     * A variable is required when it is present and not optional on every path, or when a
     * non-optional copy is found on an always-reached path. Example: path A (always reached, x
     * required) and path B (x missing) give a required x; if A is not always reached, x becomes
     * optional. The type comes from the last state holding the variable in map iteration order.
     */
    private void addVariable(
            VariableDefinitionList toVariables, 
            String varName) {
        boolean isRequired = false;
        
        XType gotType  = null;
        Iterator it = inputStates.values().iterator();
        boolean alwaysOnAllPaths = true;
        while (it.hasNext()) {
            TransitionInfo state = (TransitionInfo) it.next();
            boolean isAlways = state.alwaysReached;
            VariableDefinition part = state.inputVars.getVariable(varName);
            if (part==null){
                alwaysOnAllPaths = false;
                continue;
            }
            XType type = part.getType();
            gotType = type;
            if (type.getOccurrence() != null && 
                    type.getOccurrence().equals(XOccurrence.OPTIONAL)) {
                alwaysOnAllPaths = false;
                continue;
            }
            if (isAlways) {
                isRequired = true;
                break;
            }
        }
        if (alwaysOnAllPaths){
            isRequired=true;
        }
        
        // gotType is set here because computeAllVariables returns only names found in at least one
        // state; prime() takes the single-item type before an optional wrapper may be added.
        XType singleItem = gotType.prime();
        XType result;
        if (!isRequired) {
            result = XTypeFactory.createRepeats(singleItem, XOccurrence.OPTIONAL);
        } else {
            result = singleItem;
        }
        
        toVariables.add(new VariableDefinition(varName, result));
    }
    
    private String[] computeAllVariables(VariableDefinition[] sortOrder) {
    	// This is a List so variables will be ordered according to sort order
    	ArrayList orderedList = new ArrayList();
    	// This is a Set so we can prevent adding duplicates.
    	HashSet slotSet = new HashSet();
    	// Use the sortOrder array to order the variables as they are added.
    	for (int i=0; i<sortOrder.length; i++) {
    		String name = sortOrder[i].getName();
    		Iterator it = inputStates.values().iterator();
    		while (it.hasNext()) {
    			TransitionInfo state = (TransitionInfo) it.next();
    			VariableDefinition variable = state.inputVars.getVariable(name); 
    			if (variable != null) {
    				if (!slotSet.contains(name)) {
    					slotSet.add(name);
    					orderedList.add(name);
    					break;
    				}
    			}
    		}
    	}
    	return (String[]) orderedList.toArray(new String[orderedList.size()]);
    }
    
    /**
     * One recorded incoming state: its variables, whether the path is always reached, and the
     * activities along the path.
     */
    class TransitionInfo {
        VariableDefinitionList inputVars;
        boolean alwaysReached;
        HashSet activityPath;
        
        TransitionInfo(VariableDefinitionList inputVars, HashSet activityPath, boolean alwaysReached){
            this.inputVars = inputVars;
            this.alwaysReached = alwaysReached;
            this.activityPath=activityPath;
        }
        
        @Override
        public boolean equals(Object obj){
            if (obj == null)
            {
                return false;
            }
            
            if (! ( obj instanceof TransitionInfo))
            {
                return false;
            }
            
            TransitionInfo other = (TransitionInfo) obj;
            if (inputVars.size() != other.inputVars.size())
            {
                return false;
            }
            
            if ( alwaysReached != other.alwaysReached) 
            {
                return false;
            }
            
            VariableDefinition[] defs = inputVars.getVariables();
            for (int i=0; i<defs.length; i++) {
                VariableDefinition thisDef = defs[i];
                VariableDefinition otherDef = other.inputVars.getVariable( thisDef.getName());
                if ( otherDef == null) {
                    return false;
                }
                if ( thisDef.getType().getOccurrence() != otherDef.getType().getOccurrence()) {
                    return false;
                }
            }
            
            return true;
        }
        
        
    }
}
