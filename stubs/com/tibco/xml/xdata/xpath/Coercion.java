// Stand-in for the outside XML library's coercion: a declared type for the nodes an XPath selects.
package com.tibco.xml.xdata.xpath;

import com.tibco.xml.xdata.xpath.type.XOccurrence;

public class Coercion {
    private final String xpath;
    private final String typeOrElementName;
    private final int type;
    private final XOccurrence occurrence;

    /** kind: 0 a type, 1 an element, 2 a model group, named by typeOrElementName. */
    public Coercion(String xpath, String typeOrElementName, int kind, XOccurrence occurrence) {
        this.xpath = xpath;
        this.typeOrElementName = typeOrElementName;
        this.type = kind;
        this.occurrence = occurrence;
    }

    public String getXPath() {
        return xpath;
    }

    public String getTypeOrElementName() {
        return typeOrElementName;
    }

    public int getType() {
        return type;
    }

    /** Null when not given. */
    public XOccurrence getOccurrence() {
        return occurrence;
    }
}
