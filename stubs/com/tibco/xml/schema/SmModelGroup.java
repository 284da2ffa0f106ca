// Stand-in for the outside XML library's model group (sequence, choice or all).
package com.tibco.xml.schema;

import java.util.Iterator;

public interface SmModelGroup extends SmParticleTerm {
    int SEQUENCE = 0, CHOICE = 1, ALL = 2;

    /** SEQUENCE, CHOICE or ALL. */
    int getCompositor();

    /** The particles (SmParticle) in order. */
    Iterator getParticles();
}
