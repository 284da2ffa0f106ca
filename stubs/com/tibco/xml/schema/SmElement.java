// Stand-in for the outside XML library's element declaration.
package com.tibco.xml.schema;

public interface SmElement extends SmParticleTerm {
    SmType getType();

    boolean isNillable();
}
