// Stand-in for the outside XML library's ordered list of XPath variable declarations.
package com.tibco.xml.xdata.xpath;

import java.util.ArrayList;

/**
 * Variable declarations in order, one per name: adding a name that is already there replaces
 * that entry in place. A locked list can no longer be changed.
 */
public class VariableDefinitionList implements Cloneable {
    public static final VariableDefinitionList EMPTY_LIST = new VariableDefinitionList().createLockedCopy();

    private ArrayList vars = new ArrayList();
    private boolean locked;

    public VariableDefinitionList() {
    }

    /** The entries of base, then the given ones (replacing base entries of the same name). */
    public VariableDefinitionList(VariableDefinition[] added, VariableDefinitionList base) {
        if (base != null) vars.addAll(base.vars);
        for (int i = 0; i < added.length; i++) set(added[i]);
    }

    public void add(VariableDefinition def) {
        set(def);
    }

    public void set(VariableDefinition def) {
        if (locked) throw new IllegalStateException("Variable list is locked");
        int i = indexOf(def.getName());
        if (i < 0) vars.add(def);
        else vars.set(i, def);
    }

    public void remove(String name) {
        if (locked) throw new IllegalStateException("Variable list is locked");
        int i = indexOf(name);
        if (i >= 0) vars.remove(i);
    }

    private int indexOf(String name) {
        for (int i = 0; i < vars.size(); i++) {
            if (((VariableDefinition) vars.get(i)).getName().equals(name)) return i;
        }
        return -1;
    }

    public boolean hasVariable(String name) {
        return indexOf(name) >= 0;
    }

    public VariableDefinition getVariable(String name) {
        int i = indexOf(name);
        return i < 0 ? null : (VariableDefinition) vars.get(i);
    }

    public VariableDefinition[] getVariables() {
        return (VariableDefinition[]) vars.toArray(new VariableDefinition[vars.size()]);
    }

    public String[] getVariableNames() {
        String[] names = new String[vars.size()];
        for (int i = 0; i < names.length; i++) names[i] = ((VariableDefinition) vars.get(i)).getName();
        return names;
    }

    public int size() {
        return vars.size();
    }

    public void lock() {
        locked = true;
    }

    public VariableDefinitionList createLockedCopy() {
        VariableDefinitionList copy = (VariableDefinitionList) clone();
        copy.locked = true;
        return copy;
    }

    /** An unlocked copy. */
    public Object clone() {
        try {
            VariableDefinitionList copy = (VariableDefinitionList) super.clone();
            copy.vars = new ArrayList(vars);
            copy.locked = false;
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Appends "name: type" entries separated by ", ". */
    public void format(StringBuffer sb) {
        for (int i = 0; i < vars.size(); i++) {
            if (i > 0) sb.append(", ");
            sb.append(vars.get(i));
        }
    }

    public String toString() {
        StringBuffer sb = new StringBuffer("{");
        format(sb);
        return sb.append('}').toString();
    }
}
