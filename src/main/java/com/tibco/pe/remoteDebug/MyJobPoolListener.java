/*
 * Pool listener that logs job pool events and, for each job added, registers a new MyJobListener
 * under that job's id through the controller it was built with.
 */
package com.tibco.pe.remoteDebug;

class MyJobPoolListener implements RMIJobPoolListener {
    RMIDebugController engine;
    MyJobPoolListener(RMIDebugController engine){
        this.engine = engine;
    }
    
     public void jobAdded(RemoteJobPoolEvent jpe) {
        System.out.println("jobAdded: "+jpe.toString());
        try {
            // A failure to attach is printed and swallowed, so the callback still returns
            // normally.
            engine.addJobListener(jpe.jid, new MyJobListener());
        } catch (Exception e1) {
            e1.printStackTrace();
        }


     }

     public  void jobRemoved(RemoteJobPoolEvent jpe) {
        System.out.println("jobRemoved: "+jpe.toString());
     }

     public void stateChanged(RemoteJobPoolEvent jpe) {
        System.out.println("stateChanged: "+jpe.toString());
     }

}
