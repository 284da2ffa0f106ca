/*
 * Describes the score namespace kind to the target-namespace framework through one shared
 * instance. It names ScoreNamespace as the namespace interface and offers no well-known fragments.
 * It creates fragmented namespaces of an inner subclass and reports that fragments can be reused.
 */
package com.tibco.score.configuration;

import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.tns.TnsComponent;
import com.tibco.xml.tns.parse.TnsFragment;
import com.tibco.xml.tns.parse.TnsFragmentedNamespace;
import com.tibco.xml.tns.parse.TnsNamespaceKind;
import com.tibco.xml.tns.parse.helpers.TnsFragmentedNamespaceImpl;

/**
 * ScoreNamespaceKind
 *
 */
public class ScoreNamespaceKind
    implements TnsNamespaceKind {

    //
    // Instance Management
    //   
     
    private static ScoreNamespaceKind SINGLETON;
    
    public static final ScoreNamespaceKind getInstance() {
        if (SINGLETON == null) {
            // The instance is created on the first request, and the private constructor keeps
            // other code from making more.
            SINGLETON = new ScoreNamespaceKind();
        }
        return SINGLETON;
    }
    
    private ScoreNamespaceKind() {
    }
    
    //
    // Target Namesapce Management
    //
    
    public String getNamespaceClassName() {
        return "com.tibco.score.configuration.ScoreNamespace";
    }
    
    //
    // Well-Known Fragments
    //
    
    public TnsFragment[] getWellKnownFragments() {
        return new TnsFragment[0];
    }

    //
    // Fragmented Namespaces
    //
    
    class ScoreFragmentedNamespace
        extends TnsFragmentedNamespaceImpl {
        public ScoreFragmentedNamespace() {
        }
    }

    
    public TnsFragmentedNamespace createFragmentedNamespace() {
    	// Each call returns a new instance, with this singleton as its enclosing object.
    	return new ScoreFragmentedNamespace();
    }
    
    //
    // Component Management
    //
    
    public TnsComponent createCollidedComponent(ExpandedName name, int componentId) {
        // No collided component is created for any name or component ID.
        return null;
    }

    public boolean canFragmentsBeReused() {
        return true;
    }
}
