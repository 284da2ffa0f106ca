package com.tibco.share.util;

/**
 * An object with a name, kept in the <code>name</code> field that ArrayOfNamed matches by identity.
 */
public class NamedObject implements NamedObjectIntf {
    public String name;

    /** The name is interned, as the identity matches (ArrayOfNamed, JobPool.findJobCreator) need. */
    public void setName(String name) {
        this.name = name == null ? null : name.intern();
    }

    public void setName(String name, boolean success) {
        setName(name);
    }

    public String getName() {
        return name;
    }
}
