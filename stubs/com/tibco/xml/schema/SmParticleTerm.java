// Stand-in for the outside XML library's term of a content particle (element, model group or wildcard).
package com.tibco.xml.schema;

public interface SmParticleTerm extends SmComponent {
}
