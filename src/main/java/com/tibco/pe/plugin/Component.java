package com.tibco.pe.plugin;

/**
 * Common base of the engine's pluggable parts: event sources and shared configurations. The
 * engine names each after the process starter or activity it serves.
 */
public abstract class Component {
    private String name;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
