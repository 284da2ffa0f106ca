package com.tibco.pe.core;

import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.xdata.xpath.VariableList;

import java.io.Serializable;

/**
 * A JobEvent is  passed to listeners of activity actions in the
 * Engine. The event  contains  data  for the JobListener  to use,  including the
 * activity, process, agent and job names, and any activity  input data if this is
 * an activity in/out event;  in an agent  in/out event,  the activity  data would
 * contain alldata seen by the agent.
 */
public class JobEvent implements Serializable {
  public long when;
  public String processName;
  public String calledProcessName;
  public String activityName;
  public String rc;
  public XiNode errorReport;
  public long executionTime;
  public long elapsedTime;
  public VariableList processData;
  public XiNode activityData;
  public int trackId;
  public String transitionName;
  public boolean recall = false;

  /**
   * Constructor
   * @param when long
   * @param processName String
   * @param calledProcessName String
   * @param activityName String
   * @param data XiNode
   * @param processData VariableList
   * @param trackId int
   * @param transitionName String
   */
  public JobEvent(long when, String processName, String calledProcessName, String activityName,
                  XiNode data,
                  VariableList processData, int trackId, String transitionName) {
    this.when = when;
    // A when of 0 means "now".
    if (this.when == 0) {
      this.when = System.currentTimeMillis();
    }
    this.processName = processName;
    this.calledProcessName = calledProcessName;
    this.activityName = activityName;
    this.rc = null;
    this.processData = processData;
    this.activityData = data;
    this.trackId = trackId;
    this.transitionName = transitionName;
  }

  /**
   * Constructor
   * @param when long
   * @param processName String
   * @param calledProcessName String
   * @param activityName String
   * @param rc String
   * @param data VariableList
   * @param trackId int
   */
  public JobEvent(long when, String processName, String calledProcessName, String activityName,
                  String rc, VariableList data, int trackId) {
    this.when = when;
    if (this.when == 0) {
      this.when = System.currentTimeMillis();
    }
    this.processName = processName;
    this.calledProcessName = calledProcessName;
    this.activityName = activityName;
    this.rc = rc;
    this.processData = data;
    this.trackId = trackId;
  }

  /**
   * get the actual(simple) process name
   * @return String
   */
  public String getActualProcessName() {
    return (calledProcessName != null) ? calledProcessName : processName;
  }

  /**
   * get the full qualified process name (with hierarchy)
   * @return String
   */
  public String getFullyQualifiedProcessName() {
    // activityName must be non-null. The result is the stack up to and including the last '>' plus
    // the actual process name. For example, "x>p/a" with processName "p" gives "x>p". With no '>'
    // it returns processName, even when calledProcessName is set.
    int gt = activityName.lastIndexOf('>');
    if (gt < 0) {
      return processName;
    }
    String stack = activityName.substring(0, gt + 1);
    String fullProcess = stack + getActualProcessName();
    return fullProcess;
  }

  /**
   * get the trimed activity name
   * @return String
   */
  public String getActivityName() {
    // Assumes the text after the last '>' starts with the actual process name and one separator
    // character. For example, "x>p/a" with process "p" gives "a". Shorter text throws
    // StringIndexOutOfBoundsException.
    int gt = activityName.lastIndexOf('>');
    if (gt < 0) {
      return activityName;
    }
    String afterStack = activityName.substring(gt + 1);
    int procDefLen = getActualProcessName().length();
    String fullActivity = afterStack.substring(procDefLen + 1);
    return fullActivity;
  }

  /**
   * get the elapsedTime for the current running activity
   * @return long
   */
  public long getElapsedTime() {
    return elapsedTime;
  }

  /**
   * set the current ElapsedTime
   * @param elapsedTime long
   */
  void setElapsedTime(long elapsedTime) {
    this.elapsedTime = elapsedTime;
  }

  /**
   * get the execution time for current running activity
   * @return long
   */
  public long getExecutionTime() {
    return executionTime;
  }

  /**
   * set the current execution time
   * @param executionTime long
   */
  void setExecutionTime(long executionTime) {
    this.executionTime = executionTime;
  }

  /**
   * get the time of the event
   * @return long
   */
  public long getWhen() {
    return when;
  }

  /**
   * toString
   * @return String
   */
  public String toString() {
    StringBuffer buf = new StringBuffer("JobPoolEvent{process=");
    buf.append(processName).append(" activity=").append(activityName).
        append(" rc=").append(rc).append(" trackId=").append(trackId).
        append(" transition=").append(transitionName).append("}");
    return buf.toString();
  }
}
