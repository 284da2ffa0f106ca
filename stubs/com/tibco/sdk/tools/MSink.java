// Stand-in for the outside adapter kit's trace sink: a destination for finished trace lines.
package com.tibco.sdk.tools;

import com.tibco.sdk.MComponentRegistry;

public abstract class MSink {

    private final String name;

    protected MSink(MComponentRegistry registry, String name) {
        this.name = name;
        if (registry != null) {
            registry.register(this);
        }
    }

    /** Writes one trace line (which may span several text lines, e.g. a stack trace). */
    abstract void write(String line);

    public void flushSink() {
    }

    public void closeSink() {
        flushSink();
    }

    @Override
    public String toString() {
        return name;
    }
}
