// Stand-in for the outside XML library's schema helpers.
package com.tibco.xml.schema;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class SmSupport {
    /**
     * The global element most likely to be a document root: the first one in declaration order that
     * no global element or type of the schema refers to; failing that the first one; null if none.
     */
    public static SmElement getBestRoot(SmSchema schema) {
        Set referenced = new HashSet();
        for (Iterator it = schema.getComponents(SmComponent.ELEMENT); it.hasNext();) {
            collectRefs(((SmElement) it.next()).getType(), referenced, new HashSet());
        }
        for (Iterator it = schema.getComponents(SmComponent.TYPE); it.hasNext();) {
            collectRefs((SmType) it.next(), referenced, new HashSet());
        }
        SmElement first = null;
        for (Iterator it = schema.getComponents(SmComponent.ELEMENT); it.hasNext();) {
            SmElement e = (SmElement) it.next();
            if (!referenced.contains(e)) {
                return e;
            }
            if (first == null) {
                first = e;
            }
        }
        return first;
    }

    private static void collectRefs(SmType type, Set referenced, Set seen) {
        if (type == null || !seen.add(type)) {
            return;
        }
        collectRefs(type.getContentModel(), referenced, seen);
    }

    private static void collectRefs(SmModelGroup group, Set referenced, Set seen) {
        if (group == null) {
            return;
        }
        for (Iterator it = group.getParticles(); it.hasNext();) {
            SmParticleTerm term = ((SmParticle) it.next()).getTerm();
            if (term instanceof SmModelGroup) {
                collectRefs((SmModelGroup) term, referenced, seen);
            } else if (term instanceof SmElement) {
                SmElement e = (SmElement) term;
                if (e.getSchema() != null && e.getSchema().getComponent(SmComponent.ELEMENT, e.getName()) == e) {
                    referenced.add(e);
                } else {
                    collectRefs(e.getType(), referenced, seen);
                }
            }
        }
    }
}
