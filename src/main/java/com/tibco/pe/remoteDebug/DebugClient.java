package com.tibco.pe.remoteDebug;

import java.util.ArrayList;

/**
 * Sample driver: connects to a debug engine, prints pool and job events, runs one process, then
 * waits before shutting the engine down.
 */
public class DebugClient {

public static void main(String[] argv) {
    try {
        String[] args;
        ArrayList list;
        RMIDebugController engine;

        list = new ArrayList();
        list.add(new String("-tibco.repourl"));
        list.add(new String("c:/repo/rmidebug"));
        args = (String[])(list.toArray(new String[0]));

        engine = new RMIDebugClient("localhost", 1131, "rmidebug");
        engine.connect(args);
        // Registered before the process is created, so the new job's jobAdded callback can attach
        // a job listener.
        engine.addJobPoolListener(new MyJobPoolListener(engine));
        engine.start();
        long id = engine.createProcess("subproc.process",null);
        engine.resumeProcess(id);
        // Keeps the client alive for 2,000,000 ms (about 33 minutes) while callbacks arrive.
        Thread.sleep(2000000);
        engine.destroy();
    }
    catch (Exception e) {
        e.printStackTrace();
    }
  }
}
