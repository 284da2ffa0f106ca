/*
 * Job listener that prints one line to standard output for each engine callback about a job.
 * MyJobPoolListener creates one per added job and registers it through the controller, and
 * RMIDebugClient wraps it in an RMIJobListenerImpl before handing it to the remote engine. Both
 * execution hooks return true and wantsActivityInput returns false.
 */
package com.tibco.pe.remoteDebug;

class MyJobListener implements RMIJobListener {

     public boolean afterExecution(RemoteJobEvent je) {
        // The printed detail comes from RemoteJobEvent.toString, as in beforeExecution.
        System.out.println("afterExecution: "+je.toString());
        return true;
    }

    public boolean beforeExecution(RemoteJobEvent je) {
        System.out.println("beforeExecution: "+je.toString());
        return true;
    }

     /**
      * Prints only the process and activity names; errorReport and jobId are not used.
      */
     public void errorLogged(String processDefName,
        java.lang.String activityName, RemoteErrorReport errorReport, long jobId) {
            System.out.println("errorLogged: "+processDefName+" "+activityName);
     }

     public void executionBypassed(String processDefName, String activityName) {
            System.out.println("executionBypassed");
     }

     public void processCalled(RemoteJobEvent je,
        String processDefName, boolean spawn) {
            System.out.println("processCalled");
     }

    public  void stateChanged(boolean active, long when) {
        System.out.println("stateChanged");
    }

     public void trackAborted(String activityName, long jobId, int trackId) {
        System.out.println("trackaborted");
     }

     public void transitionEvaluated(
        String processDefName,
        java.lang.String activityName,
        java.lang.String transitionName,
        boolean toBeTaken,
        long jobId,
        int trackId) {
            System.out.println("transitionEvaluated");
        }

    public boolean wantsActivityInput() {
        return false;
    }

}
