// Stand-in for the outside XML library's list of coercions of a mapping.
package com.tibco.xml.xdata.xpath;

import java.util.ArrayList;
import java.util.List;

public class CoercionSet {
    private final List coercions = new ArrayList();

    public void add(Coercion c) {
        coercions.add(c);
    }

    public Coercion get(int i) {
        return (Coercion) coercions.get(i);
    }

    public int getCount() {
        return coercions.size();
    }

    /** Coercions only refine static types, which are not worked out here: the context is kept. */
    public ExprContext applyTo(ExprContext context) {
        return context;
    }
}
