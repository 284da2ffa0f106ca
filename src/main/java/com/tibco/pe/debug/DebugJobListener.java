package com.tibco.pe.debug;

import com.tibco.pe.core.Engine;
import com.tibco.pe.core.JobEvent;
import com.tibco.pe.core.JoinConditionJobListener;
import com.tibco.pe.core.Task;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.datamodel.helpers.XiChild;

/**
 * Engine listener for one job. The before and after hooks return false to hold the job at a break,
 * and true to let it run on.
 */
public class DebugJobListener implements JoinConditionJobListener {

	private DebugInfo debugHandler;
	
	private boolean isActive = true;
	
	private long jobId = 0;
	
    private boolean hitCheckPoint = false;
    
    JobState jobState;

	private static final boolean Trace = false;

    public DebugJobListener(DebugInfo handler, long jobId, JobState jobState) {
        this.debugHandler = handler;
        this.jobId = jobId;
        this.jobState = jobState;
    }
    
    public void setActive(boolean state) {
        this.isActive = state;
    }

	/**
	 * When the job goes inactive, its tracks are refreshed and, in record mode, the job is saved.
	 * A failed save is only printed, and the suspension is reported anyway.
	 */
	public void stateChanged(boolean active, long when) {
		jobState.active = active;
		if(!active){
			ProcessState processState = jobState.getCurrentProcess();
			processState.updateTracks();
			if (debugHandler.isRecordMode()) {
				try {
					debugHandler.getRecorder().save(jobState);
				} catch (Exception e) {
					System.out.println("unable to save " + jobState.getJobId());
					e.printStackTrace();
				}
			}
			debugHandler.sendJobSuspended(jobState);
		}
	}

	public boolean wantsActivityInput() {
		return true;
	}

	public boolean beforeExecution(JobEvent je) {
		JobState jobState = debugHandler.getJobState(jobId);
		
    	ProcessState processState = jobState.getProcessState(je.activityName);
    	// The first event under a new call stack creates the process state for that call.
    	if (processState == null){
    		processState = jobState.createProcessState(DebugUtils.getCallStack(je.activityName), jobId, je.calledProcessName);
    	}
	
    	// A recall re-enters an activity already seen. Only the current position moves: no break
    	// checks run, no update is sent, and execution is always allowed.
    	if (je.recall){	    		
    		if(DebugUtils.isGroupActivity(processState.getProcessDefName(),je.activityName)){
    			//we dont  bother with /end
    			if (je.activityName.endsWith("/end")){
    				return true;
    			}
    			//we always want the group name!
    			if (je.activityName.endsWith("/start")){
    				// For example, "...group1/start" becomes "...group1", so the group is tracked
    				// under its own name.
    				je.activityName = je.activityName.substring(0,je.activityName.length()-"/start".length());
    			}
    		}
    		ActivityState act = processState.getOrCreateActivityState(je.activityName);
    		jobState.setCurrentProcess(processState);
			processState.setCurrentActivity(act);
    		return true;
    	}else{
    		//if in a group activity a loop will look like similar to a recall
    		//however, we dont want that so clean up the info
    		if(DebugUtils.isGroupActivity(processState.getProcessDefName(),je.activityName)){
    			//we dont  bother with /end
    			if (je.activityName.endsWith("/end")){
    				return true;
    			}
    			//we always want the group name!
    			if (je.activityName.endsWith("/start")){
    				//this is a looping group so setup the path accordingly
    				if (processState.loopingTracks.containsKey(DebugUtils.getGroupKey(je.activityName))){
    					Integer oldTrackId = (Integer) processState.loopingTracks.remove(DebugUtils.getGroupKey(je.activityName));
    					processState.replacementIds.put(new Integer(je.trackId), oldTrackId);
    					return true;
    				}else{
    					je.activityName = je.activityName.substring(0,je.activityName.length()-"/start".length());
    				}
    			}
    		}
    		
	    	boolean allowExecution = true;
	    	boolean skipCallback = false;
	    	
	    	String shortName = DebugUtils.getActivityShortName(je.activityName);
	    	String processPath = processState.getProcessDefName();
	
	    	//when we reach a breakpoint, this will be set
	    	//we have to check against the actual name in case we are on the process
	    	//called event
	    	if(shortName.equals(jobState.currentBreakActivity) && 
	    		processPath.equals(jobState.currentBreakProcessPath)){    		
	    		jobState.currentBreakActivity = null;
	    		jobState.currentBreakProcessPath = null;	    		
	    		skipCallback = true;
	    	}else if (DebugUtils.isStartActivity(debugHandler,processPath,shortName)){
	    		skipCallback = true;
	        } else if (jobState.pause) {
	        	allowExecution = false;
	        } else if(debugHandler.isAtBreakPoint(true, shortName, processState.getProcessDefName(), 
	                jobState.getJobId(), processState)) {
	            allowExecution = false;
	        } else if(jobState.step){
	            if(jobState.stepProcess == processState){
	                // A stepTrack of -1 stops at the next activity of the stepped process on any
	                // track.
	                if(jobState.stepTrack == -1){
	                	allowExecution = false;
	                }else if(jobState.stepTrack == je.trackId || shortName.equals(jobState.stepToActivity)){
	                	allowExecution = false;
	                }
	        	//see if this is a callback into the calling process
	            }else if(processState == jobState.stepProcess.getParentProcess() && 
	                    shortName.equals(jobState.stepProcess.getParentActivity())){
	            	allowExecution = false;
	            }
	        } else if(jobState.stepInto) {
	        	if(jobState.stepCallStack.equals(DebugUtils.getCallStack(je.activityName)))
	            	allowExecution = false;
	        } else if(jobState.stepOut || !jobState.runTo) {
	            //nothing to do
	        } else if(jobState.stepToActivity.equals(shortName) && jobState.stepToPath.equals(processPath)) {
	        	allowExecution = false;
	        }
	    	
	    	//there is a unique set of properties associated with this specific node for
	    	//this instance of the track
	    	ActivityState act = processState.getOrCreateActivityState(je.activityName);
	    	act.setLatestUpdateType("Before");
	    	act.setProcessDefName(je.processName);
	    	act.setCalledProcessDefName(je.calledProcessName);
	    	act.setProcessData(je.processData);
			act.setInputData(je.activityData);
			act.setErrorReport(je.errorReport);
			act.setTrackId(je.trackId);
			act.setTransitionName(je.transitionName);
	        // Cleared so that results from a previous "after" are not shown against this "before".
	        act.setReturnCode(null);
	        act.setAtBreakAfter(false);
	        
			jobState.setCurrentProcess(processState);
			processState.setCurrentActivity(act);
			//remember this track and remove it when execution completes
			processState.addTrack(je.trackId, act);
			
	        
	        if(allowExecution) {
	        	//we have made it this far, we are now before execution
	        	act.setActive(true);
			    act.setAtBreak(false);
	        } else {
	            act.setAtBreak(true);
	            jobState.currentBreakActivity = shortName;
	            jobState.currentBreakProcessPath = processPath;
	            // Any break ends the current step mode, so the next resume command sets a fresh
	            // one.
	            jobState.resetStepState();
	        }
         
	    	processState.updateTracks();
	    	// The start activity and the resume of a held activity send no update. An error is
	    	// reported only when execution stops.
	    	if(!skipCallback){
		    	debugHandler.sendProcessUpdated(processState);
				if(!allowExecution && je.errorReport != null)
					errorLogged(processPath, shortName, je.errorReport, jobId);
	    	}
	        return allowExecution;
    	}
    }

	public boolean afterExecution(JobEvent je) {
		
        // STAY_HERE means the activity has not finished, so nothing is recorded.
        if (Task.STAY_HERE.equals(je.rc)){
        	return true;
        }

		JobState jobState = debugHandler.getJobState(jobId);
		ProcessState processState = jobState.getProcessState(je.activityName);		
		String shortName = DebugUtils.getActivityShortName(je.activityName);
		
		if(DebugUtils.isGroupActivity(processState.getProcessDefName(),je.activityName)){
			//if this is the end, we always want the shortname for checks/etc
			// but before we get that, we need to see if we're looping.  make sure
			// to setup for a loop if we are
			if (je.activityName.endsWith("/end")){
				// DEAD on a group's /end means the loop goes round again. The track is stored by
				// group key so the next /start can link the new track to it.
				if(Task.DEAD.equals(je.rc)){
					//this is a looping group
					//clean up the step infor to pick up the current track
	                if(jobState.step && jobState.stepTrack == je.trackId){
	                	//this is a loop
	                	jobState.stepGroup = DebugUtils.getGroupKey(je.activityName);
	                }
					processState.loopingTracks.put(DebugUtils.getGroupKey(je.activityName),new Integer(je.trackId));
					return true;	
			    }
				// For example, "...group1/end" becomes "...group1" before the breakpoint checks.
				je.activityName = je.activityName.substring(0,je.activityName.length()-"/end".length());
				//now assign shortname back to something useful for breakpoitn checks
				shortName = DebugUtils.getActivityShortName(je.activityName);
			}
			//either we hit the start because we didnt recall
			//or we just came back thru a loop and there is nothing to purge
			//and so we dont have to do anything because we dont need to update
			//the activity state and remove tracks
			if (je.activityName.endsWith("/start")){
				// CONTINUE after /start clears the group's state from the previous pass. A /start
				// never records an activity state.
				if(Task.CONTINUE.equals(je.rc)){
					processState.purgeGroup(DebugUtils.getGroupKey(je.activityName));
				}
				//if we are here and we were looping we have to clean up the info about
				//this track and set it to something useful
				if(jobState.step && DebugUtils.getGroupKey(je.activityName).equals(jobState.stepGroup)){
					jobState.stepTrack = je.trackId;
					jobState.stepGroup = null;
				}
				return true;
			}
		}
		

		boolean allowExecution = true;
    	
        ActivityState act = processState.getOrCreateActivityState(je.activityName);
		act.setLatestUpdateType("After");
        act.setReturnCode(je.rc);
        act.setProcessData(je.processData);
		act.setErrorReport(je.errorReport);
		act.setTrackId(je.trackId);
		act.setActive(false);
        
        if(Task.DEAD.equals(je.rc)) {
			//remove the entry for tracking this activityshortname
			processState.removeTrack(je.trackId);
        } else if(Task.DEBUG.equals(je.rc)) {
			//we need to have been before execution so the track and values are proper
			//so nothing to do here
        } else if(jobState.pause) {
        	allowExecution = false;
        } else if(debugHandler.isAtBreakPoint(false, shortName, processState.getProcessDefName(), 
                jobState.getJobId(), processState)) {
            allowExecution = false;
        } else if(jobState.step) {
            if(jobState.stepProcess == processState){
                if(jobState.stepTrack == -1) {
					//break on repeat
                	allowExecution = false;
                } else if(jobState.stepTrack == je.trackId || shortName.equals(jobState.stepToActivity)){
                	allowExecution = false;
                } 
        	//see if this is a callback into the calling process
            } else if(processState == jobState.stepProcess.getParentProcess() && 
                    shortName.equals(jobState.stepProcess.getParentActivity())){
                allowExecution = false;
            }
        } else if (jobState.stepInto) {
        	// Step into stops on an ERROR return code, or when the stepped call stack is reached.
        	if(Task.ERROR.equals(je.rc))
        		allowExecution = false;
        	if(jobState.stepCallStack.equals(DebugUtils.getCallStack(je.activityName)))
            	allowExecution = false;
        } else if(jobState.stepOut) {
        	if(processState == jobState.stepProcess.getParentProcess() && 
                    shortName.equals(jobState.stepProcess.getParentActivity())){
        		allowExecution = false;
        	}
        }
 
        jobState.setCurrentProcess(processState);
		processState.setCurrentActivity(act);
      
       // atBreakAfter lets setCurrentProcess clear this break once execution moves on.
       if(!allowExecution) {
        	act.setAtBreak(true);
        	act.setAtBreakAfter(true);
            jobState.resetStepState();
        }
       if(!Task.DEBUG.equals(je.rc)){
    	   debugHandler.sendProcessUpdated(processState);
       }
       return allowExecution;
	}
	
	public void processCalled(JobEvent je, String processDefName, boolean spawn) {
	}

	public void transitionEvaluated(String processDefName, String activityName, String transitionName,
			boolean toBeTaken, long jobId, int trackId) {
		
		JobState jobState = debugHandler.getJobState(jobId);    
    	ProcessState processState = jobState.getProcessState(activityName);
		
		if(!toBeTaken)
			processState.addNotTakenTransition(transitionName, activityName);
		else {
			//keep the name of the taken transition; this is used during step move
			processState.addTakenTransition(transitionName, activityName);

			// While stepping with no target yet, a taken transition out of the source activity, or
			// out of its group's /end, fixes the target. The target is the text after the
			// "2transition2" marker.
			if(// make sure to use current name; might be a loop
			jobState.step && jobState.stepToActivity == null && 
					(activityName.equals(jobState.stepFromActivity)
							|| 
							(activityName.endsWith("/end") 
							&& activityName.equals(jobState.stepFromActivity+"/end")))){

				int index = transitionName.indexOf("2transition2");
				if (index > -1){
					//we are taking the transition
					jobState.stepToActivity = transitionName.substring(index+"2transition2".length());
				}
			}
		}
		
		//when this call is made, the negative tracid means we need to remove the track
		if (trackId < 0){
			processState.removeTrack(-trackId);
		}
	}
	
	public void errorLogged(String processDefName, String activityName, XiNode errorReport, long jobId) {
		
        JobState jobState = debugHandler.getJobState(jobId);
        ProcessState processState = jobState.getProcessState(activityName);
        ActivityState activityState = processState.getActivityState(activityName);
        String longName = activityName;
        if (activityState != null) { //activityState is null for a multiple instance activity
        	longName = activityState.getFullActivityName();
        }
        // Missing elements read as "". Any errorReport with at least one child gives the message
        // code and stack trace.
        XiNode e = XiChild.getFirstChild(errorReport);//exception-report
        String errMsg = XiChild.getString(e, Engine.STACK_TRACE, "");//Stack trace		
        String exception = XiChild.getString(e, Engine.CLASS_NAME_ELEMENT, "");
        String msgCode = XiChild.getString(e, Engine.MESSAGE_CODE, "");
        // Bind errors go to showBindError. Other errors lose their stack frames, except for Java
        // activities, which keep the full trace. If the lookup throws, the unfiltered text is
        // sent.
        if(exception != null && exception.equals("BindException")) {
        	showBindError(processState, XiChild.getString(e, Engine.MESSAGE, ""), msgCode + " " + errMsg);
        }
		else {
            try {
            	String error = errMsg;
            	if (DebugUtils.isJavaActivity(debugHandler,processDefName,longName) == false)
            		error = DebugUtils.filterForDisplay(errMsg);
            	debugHandler.sendError(processState, null, msgCode + " " + error, DebugListener.NORMAL_EROR);
			} catch (Exception e1) {				
				debugHandler.sendError(processState, null, msgCode + " " + errMsg, DebugListener.NORMAL_EROR);
			}
		}
	}

    /**
     * Removes the aborted track. A stepped track inside a group keeps the group so the loop's next
     * track is picked up.
     */
    public void trackAborted(String activityName, long jobId, int trackId) {
        
        JobState jobState = debugHandler.getJobState(jobId);
        ProcessState processState = jobState.getProcessState(activityName);
        processState.removeTrack(trackId);
        
        //if this is the looping track, remember the group so the
        //next pass through the loop picks up the new track
        if(jobState.step && jobState.stepTrack == trackId){
        	if (DebugUtils.isGroupActivity(processState.getProcessDefName(),activityName)){
	        	//this is a loop
	        	jobState.stepGroup = DebugUtils.getGroupKey(activityName);
        	}
        }
    }

    public void showBindError(ProcessState processState, String msg, String message) {
    	String errorString = "";
		String valError = "ValidationException:";
		int index = msg.indexOf(valError);
        if (index != -1) {
        	errorString = msg.substring(index +1 + valError.length());
        	int index1 = errorString.indexOf("\n");
        	if (index1 != -1) {
        		errorString = errorString.substring(0,index1);
        	}
        }
		// Sends the message with its stack frames removed, typed as BIND_ERROR.
		String error = DebugUtils.filterForDisplay(message);
		debugHandler.sendError(processState, null, error, DebugListener.BIND_ERROR);
    }
    
    void updateJobStateBeforeExec(JobEvent je) {
    }
    
    void updateJobStateAfterExec(JobEvent je, String recall) {
    }
	/**
	 * Marks the activity as bypassed. A group's /end is ignored, and its /start is mapped to the
	 * group name.
	 */
	public void executionBypassed(String processDefName, String activityName){
		JobState jobState = debugHandler.getJobState(jobId);
		
    	ProcessState processState = jobState.getProcessState(activityName);
    	if(DebugUtils.isGroupActivity(processState.getProcessDefName(),activityName)){
			if (activityName.endsWith("/end")){
				return;
			}else if (activityName.endsWith("/start")){
					activityName = activityName.substring(0,activityName.length()-"/start".length());
			}
		}
    	ActivityState act = processState.getOrCreateActivityState(activityName);
		act.setLatestUpdateType("Bypassed");
	}
}
