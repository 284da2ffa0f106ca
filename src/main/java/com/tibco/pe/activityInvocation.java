/*
 * Records the timing of one activity call and writes it as one CSV row whose columns match
 * printHeader. The constructor splits the full name into call stack, process and activity.
 * invokeFinished then records the main phase or the post-evaluation phase.
 */
package com.tibco.pe;

import java.io.PrintWriter;

class activityInvocation {
  activityInvocation(long t, String name, String jobid) {
    startTime = t;
    this.name = name;
    // For "a>b>p.process/Act", callStack becomes "a>b" and the local name becomes "p.process/Act";
    // the field keeps the full string.
    int x = name.lastIndexOf('>');
    if(x > -1) {
      callStack = name.substring(0, x);
      name = name.substring(x + 1);
    }
    x = name.indexOf(".process/");
    // Here x + 8 ends just after ".process", giving "p.process", and x + 9 skips the slash, giving
    // "Act".
    processName = name.substring(0, x + 8);
    activityName = name.substring(x + 9);
    this.jobId = jobid;
  }
  void invokeFinished(long t, String rc, boolean eval) {
    if(eval) {
      executionTime = t - startTime;
      elapsedTime = executionTime;
      returnCode = rc;
    }
    else {
      // This branch needs postEvalStartTime to be set beforehand. Its elapsed time counts from the
      // original start.
      postEvalExecutionTime = t - postEvalStartTime;
      elapsedTime = t - startTime;
    }
  }
  void list(PrintWriter pw) {
    pw.println("" + startTime 
               + ", " + elapsedTime
               + ", " + (executionTime + postEvalExecutionTime)
               + ", " + jobId
               + ", " + activityName
               + ", " + processName
               + ", " + callStack
               + ", " + returnCode);
  }
  static void printHeader(PrintWriter pw) {
    pw.println("startTime, elapsedTime, executionTime, jobId, activityName, processName, callStack, returnCode");
  }
  long startTime;
  long executionTime;
  String name;
  String returnCode;
  String jobId;
  long elapsedTime;
  long postEvalStartTime;
  long postEvalExecutionTime = 0;
  String activityName;
  String processName;
  String callStack = "";
}
