// Stand-in for the outside XML library's attribute declaration.
package com.tibco.xml.schema;

public interface SmAttribute extends SmComponent {
    SmType getType();

    boolean isRequired();
}
