// Stand-in for the outside XML library's declaration of an XPath variable (name and type).
package com.tibco.xml.xdata.xpath;

import com.tibco.xml.xdata.xpath.type.XType;

public class VariableDefinition {
    private final String name;
    private final XType type;

    public VariableDefinition(String name, XType type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public XType getType() {
        return type;
    }

    public String toString() {
        return name + ": " + type;
    }
}
