/*
 * Command-line driver that looks up a remote debug engine over RMI and connects it to a repository
 * URL. It then registers a pool listener that attaches per-job listeners, starts the engine,
 * creates one process instance and resumes it, and finally waits before destroying the engine.
 */
package com.tibco.pe.remoteDebug;

import java.util.ArrayList;

public class DebugClient {

public static void main(String[] argv) {
    try {
        String[] args;
        ArrayList list;
        RMIDebugController engine;
        // Arguments [host [port [name [repository [process]]]]] replace the written defaults.
        String[] a = {"localhost", "1131", "rmidebug", "c:/repo/rmidebug", "subproc.process"};
        System.arraycopy(argv, 0, a, 0, Math.min(argv.length, a.length));

        list = new ArrayList();
        list.add("-tibco.repourl");
        list.add(a[3]);
        args = (String[])(list.toArray(new String[0]));

        engine = new RMIDebugClient(a[0], Integer.parseInt(a[1]), a[2]);
        engine.connect(args);
        engine.addJobPoolListener(new MyJobPoolListener(engine));
        engine.start();
        long id = engine.createProcess(a[4],null);
        engine.resumeProcess(id);
        // Keeps the JVM alive for about 2000 seconds so listener callbacks can print before
        // destroy is called.
        Thread.sleep(2000000);
        engine.destroy();
    }
    catch (Exception e) {
        e.printStackTrace();
    }
  }
}
