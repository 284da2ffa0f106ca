// Stand-in for the outside adapter kit's terminal sink: trace lines go to standard output.
package com.tibco.sdk.tools;

import com.tibco.sdk.MComponentRegistry;

public class MStdoutSink extends MSink {

    public MStdoutSink(MComponentRegistry registry, String name) {
        super(registry, name);
    }

    @Override
    void write(String line) {
        System.out.println(line);
    }

    @Override
    public void flushSink() {
        System.out.flush();
    }
}
