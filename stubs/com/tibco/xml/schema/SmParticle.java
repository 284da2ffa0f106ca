// Stand-in for the outside XML library's particle: a term with its occurrence bounds.
package com.tibco.xml.schema;

public interface SmParticle {
    SmParticleTerm getTerm();

    int getMinOccurs();

    /** Integer.MAX_VALUE for unbounded. */
    int getMaxOccurs();
}
