// Stand-in for the outside adapter kit's registry of an application's components (its trace sinks).
package com.tibco.sdk;

import com.tibco.sdk.tools.MSink;

import java.util.ArrayList;
import java.util.List;

public class MComponentRegistry {

    private final List<MSink> sinks = new ArrayList<MSink>();

    public synchronized void register(MSink sink) {
        sinks.add(sink);
    }

    synchronized void flushAll() {
        for (MSink sink : sinks) {
            sink.flushSink();
        }
    }
}
