// Stand-in for the outside XML library's static type of an XPath value or variable.
package com.tibco.xml.xdata.xpath.type;

import com.tibco.xml.schema.SmModelGroup;
import com.tibco.xml.schema.SmParticle;
import com.tibco.xml.schema.SmParticleTerm;

import java.util.Iterator;

/**
 * A type: a schema particle term (element, model group), a document holding a type, an atomic
 * type by name, or any item when nothing is known. The occurrence says how many items.
 */
public class XType {
    final SmParticleTerm term;
    final XType content;
    final String atomic;
    final XOccurrence occurrence;

    XType(SmParticleTerm term, XType content, String atomic, XOccurrence occurrence) {
        this.term = term;
        this.content = content;
        this.atomic = atomic;
        this.occurrence = occurrence == null ? XOccurrence.EXACTLY_ONE : occurrence;
    }

    public XOccurrence getOccurrence() {
        return occurrence;
    }

    /** The same type, occurring exactly once. */
    public XType prime() {
        return occurrence.equals(XOccurrence.EXACTLY_ONE) ? this : new XType(term, content, atomic, null);
    }

    /** The element, model group or wildcard the type stands for, or null. */
    public SmParticleTerm getParticleTerm() {
        return term;
    }

    /** For a document type, the type of its content; otherwise null. */
    public XType getFirstChildComponent() {
        return content;
    }

    /**
     * How many items the type allows in all; for a model group this is worked out from its
     * particles (a sequence adds them up, a choice takes the largest).
     */
    public XOccurrence quantifier() {
        if (!(term instanceof SmModelGroup)) return occurrence;
        XOccurrence q = groupQuantifier((SmModelGroup) term);
        return new XOccurrence(q.getMinOccurs() * occurrence.getMinOccurs(), times(q.getMaxOccurs(), occurrence.getMaxOccurs()));
    }

    private static XOccurrence groupQuantifier(SmModelGroup group) {
        boolean choice = group.getCompositor() == SmModelGroup.CHOICE;
        int min = choice ? Integer.MAX_VALUE : 0, max = 0;
        for (Iterator i = group.getParticles(); i.hasNext();) {
            SmParticle p = (SmParticle) i.next();
            int pmin = p.getMinOccurs(), pmax = p.getMaxOccurs();
            if (p.getTerm() instanceof SmModelGroup) {
                XOccurrence inner = groupQuantifier((SmModelGroup) p.getTerm());
                pmin *= inner.getMinOccurs();
                pmax = times(pmax, inner.getMaxOccurs());
            }
            min = choice ? Math.min(min, pmin) : min + pmin;
            max = choice ? Math.max(max, pmax) : plus(max, pmax);
        }
        return new XOccurrence(min == Integer.MAX_VALUE ? 0 : min, max);
    }

    private static int times(int a, int b) {
        return a == 0 || b == 0 ? 0 : (a == Integer.MAX_VALUE || b == Integer.MAX_VALUE ? Integer.MAX_VALUE : a * b);
    }

    private static int plus(int a, int b) {
        return a == Integer.MAX_VALUE || b == Integer.MAX_VALUE ? Integer.MAX_VALUE : a + b;
    }

    public String toString() {
        String s = content != null ? "document{" + content + "}" : term != null ? String.valueOf(term.getExpandedName()) : atomic != null ? atomic : "item";
        return occurrence.equals(XOccurrence.EXACTLY_ONE) ? s : s + occurrence;
    }
}
