// Stand-in for the outside XML library's mapping element of a given name (a literal result
// element, or an XSLT instruction when the name is in the XSLT namespace).
package com.tibco.xml.xdata.bind;

import com.tibco.xml.data.primitive.ExpandedName;

public class ElementBinding extends Binding {
    private final ExpandedName name;

    public ElementBinding(BindingElementInfo info, ExpandedName name) {
        super(info);
        this.name = name;
    }

    public ExpandedName getName() {
        return name;
    }

    protected Binding copy() {
        return new ElementBinding(getElementInfo(), name);
    }
}
