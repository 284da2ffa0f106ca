package com.tibco.pe.core;

import com.tibco.xml.datamodel.XiNode;

import java.util.EventListener;

/**
 * JobListener interface.
 * JobListeners receive activity or agent state changes
 */
public interface JobListener extends EventListener {
  
  /**
   * JobPool has become active or inactive.
   * @param active True if is active. False otherwise
   * @param when Time when JobPool has became active of inactive
   */
  public void stateChanged(boolean active, long when);
  
  /**
   * Before the activity: Do we need to compute the activity input separately as supposed to combining it with the pooled info?
   * @return Whether the listener wants to receive Activity input
   */
  public boolean wantsActivityInput();
  
  /**
   * Activity is about to be executed
   * @param event JobEvent
   * @return Whether we want to allow execution of the activity
   */
  public boolean beforeExecution(JobEvent event);

  /**
   * Activity has been successfully executed
   * @param event JobEvent
   * @return Whether the JobPool should regard this execution as successful
   */
  public boolean afterExecution(JobEvent event);

  /**
   * A process has been called.
   * @param event JobEvent
   * @param resolvedWorkflowName String
   * @param applied True if this has been applied
   */
  public void processCalled(JobEvent event, String resolvedWorkflowName, boolean applied);

  /**
   * A transition has been evaluated for an activity.
   * @param process     The process instance containing the activity
   * @param activity    The full stack of the activity
   * @param transition  The unqualified name of the transition. This is not just the transition name,
   * but TIBCO XPath formatted string uniquely identifying the transition.
   * @param passed      Whether the transition was traversed
   * @param when        When the transition was traversed
   * @param trackId     The id of the track on which the evaluation happened.
   */
  public void transitionEvaluated(String process, String activity, String transition,
                                  boolean passed, long when, int trackId);

  /**
    * Notifies factories when any kind of error happened.
    *
    * @param process The name of the process that threw the error
    * @param activityName The name of the activity that threw the error
    * @param description An XML document representing the
    *            description of the error
    * @param when When the error occurred
    */
   public void errorLogged(String process, String activityName, XiNode description, long when);

   /**
    * Notifies subprocess throw Abort state
    *
    * @param process The name of the process that threw the error
    * @param when When the error occurred
    * @param trackid The id of the track
    */
   public void trackAborted(String process, long when
                         , int trackid);
}
