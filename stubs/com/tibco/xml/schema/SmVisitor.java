// Stand-in for the outside XML library's visitor over the components of a schema namespace.
package com.tibco.xml.schema;

public interface SmVisitor {
    void visit(SmComponent component) throws SmException;
}
