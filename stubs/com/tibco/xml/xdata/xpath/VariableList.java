// Stand-in for the outside XML library's set of XPath variable values of a job.
package com.tibco.xml.xdata.xpath;

import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.schema.SmNamespaceProvider;

import java.io.PrintStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Variable values by name. A list made over a parent keeps only its local names itself (starting
 * from the parent's values) and reads and writes every other name in the parent.
 */
public class VariableList implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Map values = new LinkedHashMap();
    private final Set localNames;
    private final VariableList parent;

    /** An empty list for a process whose variables are declared in types. */
    public VariableList(VariableDefinitionList types) {
        this.localNames = null;
        this.parent = null;
    }

    public VariableList(String[] localNames) {
        this(localNames, null);
    }

    public VariableList(String[] localNames, VariableList parent) {
        this.parent = parent;
        this.localNames = parent == null ? null : new HashSet(Arrays.asList(localNames));
        if (parent != null) {
            for (int i = 0; i < localNames.length; i++) {
                Variable v = parent.getVariable(localNames[i]);
                if (v != null) values.put(localNames[i], v);
            }
        }
    }

    private boolean isLocal(String name) {
        return parent == null || localNames.contains(name);
    }

    public synchronized Variable getVariable(String name) {
        return isLocal(name) ? (Variable) values.get(name) : parent.getVariable(name);
    }

    /** Sets the variable; null clears it. */
    public synchronized void setVariable(String name, Variable value) {
        if (!isLocal(name)) parent.setVariable(name, value);
        else if (value == null) values.remove(name);
        else values.put(name, value);
    }

    public void clearVariable(String name) {
        setVariable(name, null);
    }

    public boolean isSet(String name) {
        return getVariable(name) != null;
    }

    /** The names that have a value (a copy). */
    public synchronized List getVariableNames() {
        List names = new ArrayList(values.keySet());
        if (parent != null) {
            for (Iterator i = parent.getVariableNames().iterator(); i.hasNext();) {
                Object n = i.next();
                if (!names.contains(n)) names.add(n);
            }
        }
        return names;
    }

    /** The node of a node variable, a Double for a number, or null when not set. */
    public Object getVariableValue(ExpandedName name) {
        Variable v = getVariable(name.getLocalName());
        if (v == null) return null;
        XiNode n = v.getValue();
        return n != null ? (Object) n : (Object) Double.valueOf(v.getNumber());
    }

    /** Sets a node (XiNode) or number (Number) value; null clears the variable. */
    public void setVariableValue(ExpandedName name, Object value) {
        Variable v = null;
        if (value instanceof XiNode) v = new Variable((XiNode) value);
        else if (value instanceof Number) v = new Variable(((Number) value).doubleValue());
        else if (value != null) throw new IllegalArgumentException("Not a node or number: " + value.getClass().getName());
        setVariable(name.getLocalName(), v);
    }

    /**
     * Brings the values back after deserialization: node values, sent as XML text, are parsed
     * again now rather than on first use.
     */
    public synchronized void restore(VariableDefinitionList types, SmNamespaceProvider provider) {
        for (Iterator i = values.values().iterator(); i.hasNext();) {
            ((Variable) i.next()).getValue();
        }
        if (parent != null) parent.restore(types, provider);
    }

    /** Prints one "name = value" line per variable. */
    public void list(PrintStream out) {
        for (Iterator i = getVariableNames().iterator(); i.hasNext();) {
            String name = (String) i.next();
            out.println(name + " = " + getVariable(name));
        }
    }

    public String toString() {
        return "VariableList" + getVariableNames();
    }
}
