/*
 * Drives the debugger for one engine job: the engine calls this listener before and after each
 * activity, and the listener decides whether the job may go on or must pause. Each callback finds
 * the JobState through the debug handler and the ProcessState by the activity's call stack. It
 * folds group "/start" and "/end" pseudo-activities into the group itself and records data in
 * ActivityState objects. It checks pause, breakpoint and step flags in a fixed priority order,
 * then pushes updates back through the handler. Step targets and track ids learned in
 * transitionEvaluated, trackAborted and the group callbacks feed the stop checks in later before
 * and after calls.
 */
package com.tibco.pe.debugClient;

import com.tibco.pe.remoteDebug.RMIJobListener;
import com.tibco.pe.remoteDebug.RemoteErrorReport;
import com.tibco.pe.remoteDebug.RemoteJobEvent;

public class DebugJobListener implements  RMIJobListener {

	/**
	 * Handler that supplies JobState lookups, start-activity and breakpoint checks, and receives
	 * process updates, suspend notices and errors.
	 */
	private DebugInfo debugHandler;
	private boolean isActive = true;
	private long jobId = 0;
	/**
	 * Read only by stateChanged; every other callback looks the job up again through
	 * debugHandler.getJobState.
	 */
	JobState jobState;

	private static final boolean Trace = false;

	public DebugJobListener(DebugInfo h, long pi, JobState js) {
		this.debugHandler = h;
		this.jobId = pi;
		this.jobState = js;
	}

	public void setActive(boolean b) {
		isActive = b;
	}

	@Override
	public void stateChanged(boolean active, long when) {
		jobState.active = active;
		// On suspension the current process's tracks are refreshed before the handler is told, so
		// the suspend notice carries up-to-date tracks.
		if(!active) {
			ProcessState processState = jobState.getCurrentProcess();
			processState.updateTracks();
			debugHandler.sendJobSuspended(jobState);
		}	
	}
	
	@Override
	public boolean wantsActivityInput() { 
		return true;
	}

	// returns TRUE if OK to continue, FALSE if should pause
	
	@Override
	public boolean beforeExecution(RemoteJobEvent je) {
		// Process states are keyed by the call stack, the text before the last '>' in the activity
		// name; for example "a>b>Proc/Act" maps to key "a>b", and a name with no '>' maps to the
		// main process under the null key.
		JobState jobState = debugHandler.getJobState(jobId);
		ProcessState processState = jobState.getProcessState(je.getActivityName());

		// no process state known yet for this call stack, so create one
		if(processState == null) {
			String callStack = DebugUtils.getCallStack(je.getActivityName());
			processState = jobState.createProcessState(callStack, jobId, je.getCalledProcessName());
		}

		// A recall only re-selects the current activity; it skips every break check and always
		// lets the job continue.
		if(je.isRecall()) {
			String actName = je.getActivityName();
			if(DebugUtils.isGroupActivity(processState.getProcessDefName(), actName)) {
				if(actName.endsWith("/end")) {
					// ignore /end group activities
					return true;
				}
				
				// Renaming the event, e.g. "Proc/Group/start" to "Proc/Group", makes the activity
				// state below belong to the group rather than to its start marker.
				if(actName.endsWith("/start")) {
					// strip off /start group prefix for main group activity
					actName = actName.substring(0, actName.length() - "/start".length()); 
					je.setActivityName(actName);
				}
			}

			ActivityState act = processState.getOrCreateActivityState(je.getActivityName());
			jobState.setCurrentProcess(processState);
			processState.setCurrentActivity(act); 
			return true;
		}


		if(DebugUtils.isGroupActivity(processState.getProcessDefName(), je.getActivityName())) {
			if(je.getActivityName().endsWith("/end")) {
				// ignore /end group activities
				return true;
			}
			
			if(je.getActivityName().endsWith("/start")) {
				/* 
				 * if this is a looping sub-track, so substitute the
				 * original track id. This corresponds to the situation where
				 * the looping track and child tracks exits one track, but
				 * the next track begins a looping track and spawned child tracks
				 * that re-use the looping track id.
				 */
				if(processState.loopingTracks.containsKey(DebugUtils.getGroupKey(je.getActivityName()))) {
					Integer oldTrackId = (Integer) 
						processState.loopingTracks.remove(DebugUtils.getGroupKey(je.getActivityName()));
					processState.replacementIds.put(new Integer(je.getTrackId()), oldTrackId);
					return true;
				}

				// strip off /start group prefix for main group activity
				je.setActivityName(je.getActivityName().substring(0, je.getActivityName().length() - "/start".length()));		
			}
		}

		// The branches below are tried in order and the first match wins, so pause beats
		// breakpoints and breakpoints beat any step mode.
		boolean allowExecution = true;
		boolean skipCallback = false;
		String shortName = DebugUtils.getActivityShortName(je.getActivityName());
		String processPath = processState.getProcessDefName();

		// see if stopped at the right Activity in the main Process
		if(shortName.equals(jobState.currentBreakActivity) && processPath.equals(jobState.currentBreakProcessPath)) {
			jobState.currentBreakActivity = null;
			jobState.currentBreakProcessPath = null;
			skipCallback = true;
		} else if (DebugUtils.isStartActivity(debugHandler, processPath, shortName)) {
			skipCallback = true;

		} else if (jobState.pause) {
			allowExecution = false;

		} else if( debugHandler.isAtBreakPoint(true, shortName, processState.getProcessDefName(), jobState.getJobId(), processState)) {
			allowExecution = false;

		} else if (jobState.step) {
			// A stepTrack of -1 stops at the next activity of the stepped process on any track.
			// Otherwise the job stops on the same track or at the target that transitionEvaluated
			// learned. When the step leaves a sub-process, it stops at the calling activity in the
			// parent.
			if(jobState.stepProcess == processState) {
				if(jobState.stepTrack == -1) {
					allowExecution = false;

				} else if (
					(jobState.stepTrack == (je.getTrackId())) 
					 || shortName.equals(jobState.stepToActivity)) {

					allowExecution = false;
				}
			} else if(processState == jobState.stepProcess.getParentProcess()
				&& shortName.equals(jobState.stepProcess.getParentActivity())) {
				allowExecution = false;

			} 

		} else if (jobState.stepInto) {
			// Step-into stops at the first activity whose call stack equals the one given to
			// JobState.stepIn.
			if(jobState.stepCallStack.equals(DebugUtils.getCallStack(je.getActivityName()))) {
				allowExecution = false;
			}
			
		} else if (jobState.stepOut) {
			// don't stop here
			allowExecution = true;

		} else if (jobState.runTo
				 && jobState.stepToActivity.equals(shortName)
				 && jobState.stepToPath.equals(processPath)) {
			allowExecution = false;
		}

		/* put activityState in processState activityCache */
		ActivityState act = processState.getOrCreateActivityState(je.getActivityName());
		act.setLatestUpdateType("Before");
		act.setProcessDefName(je.getProcessName());
		act.setCalledProcessDefName(je.getCalledProcessName());
		act.setProcessData(je.getProcessData());
		act.setInputData(je.getActivityData());
		act.setErrorReport(je.getErrorReport());
		act.setTrackId(je.getTrackId());
		act.setTransitionName(je.getTransitionName());
		// Clears the return code and break-after flag left by an earlier "after" event on this
		// same activity.
		act.setReturnCode(null);
		act.setAtBreakAfter(false);
		jobState.setCurrentProcess(processState);
		processState.setCurrentActivity(act);
		processState.addTrack(je.getTrackId(), act);
	
		if(allowExecution) {
			act.setActive(true);
			act.setAtBreak(false);

		} else {
			act.setAtBreak(true);
			// These markers let the first branch above recognise this activity when the job
			// resumes; resetting the step flags makes a step, step-in or run-to stop only once.
			jobState.currentBreakActivity = shortName;
			jobState.currentBreakProcessPath = processPath;
			jobState.resetStepState();
		}
		
		processState.updateTracks();

		// Start activities and resumed break points send no update; an attached error report is
		// sent only when the job actually stops.
		if(!skipCallback) {
			debugHandler.sendProcessUpdated(processState);
			if(!allowExecution
				 && (je.getErrorReport() != null)) {
				errorLogged(processPath, shortName, je.getErrorReport(), jobId);
			}
		}

		return allowExecution;
	}


	// return TRUE if OK to continue, FALSE if should pause

	@Override
	public boolean afterExecution(RemoteJobEvent je) {

		/* check for return code to fix dead tracks, etc */

		if(RemoteJobEvent.STAY_HERE.equals(je.getRc())) {
			return true;

		}
		
		JobState jobState = debugHandler.getJobState(jobId);
		ProcessState processState = jobState.getProcessState(je.getActivityName());
		String shortName = DebugUtils.getActivityShortName(je.getActivityName());

		if(DebugUtils.isGroupActivity(processState.getProcessDefName(), je.getActivityName())) {
			if(je.getActivityName().endsWith("/end")) {
				// ignore /end group activities unless we have died...
				if(RemoteJobEvent.DEAD.equals(je.getRc())) {
					if(jobState.step) {
						if(jobState.stepTrack == je.getTrackId()) {
							jobState.stepGroup = DebugUtils.getGroupKey(je.getActivityName());
						}
					}
					processState.loopingTracks.put(DebugUtils.getGroupKey(je.getActivityName()),
						    new Integer(je.getTrackId()));
					return true;
				}
				// strip off /end group prefix for main group activity
				je.setActivityName(je.getActivityName().substring(0, je.getActivityName().length() - "/end".length()));		
				shortName = DebugUtils.getActivityShortName(je.getActivityName());
			}

			if(je.getActivityName().endsWith("/start")) {
				// ignore /start group activities unless restarting a dead job
				if(RemoteJobEvent.CONTINUE.equals(je.getRc())) {
					processState.purgeGroup(DebugUtils.getGroupKey(je.getActivityName()));
				}
				// see if this track was to be stepped...
				if(jobState.step
					 && DebugUtils.getGroupKey(je.getActivityName()).equals(jobState.stepGroup)) {
					jobState.stepTrack = je.getTrackId();
					jobState.stepGroup = null;
				}
				return true;
			}
		}

		boolean allowExecution = true;

		/* put activityState in processState activityCache */
		ActivityState act = processState.getOrCreateActivityState(je.getActivityName());
		act.setLatestUpdateType("After");
		act.setReturnCode(je.getRc());
		act.setProcessData(je.getProcessData());
		act.setErrorReport(je.getErrorReport());
		act.setTrackId(je.getTrackId());
		act.setActive(false);
		// A DEAD return code drops the track and never stops; a DEBUG return code neither stops
		// nor sends an update.
		if(RemoteJobEvent.DEAD.equals(je.getRc())) {
			processState.removeTrack(je.getTrackId());
		} else if (!RemoteJobEvent.DEBUG.equals(je.getRc())) {
			if (jobState.pause) {
				allowExecution = false;
			} else if( debugHandler.isAtBreakPoint(false, shortName, processState.getProcessDefName(), jobState.getJobId(), processState)) {
				allowExecution = false;
			} else if (jobState.step) {
				if(jobState.stepProcess == processState) {
					if(jobState.stepTrack == -1) {
						allowExecution = false;
					} else if (
						 (jobState.stepTrack == (je.getTrackId()))
						 || shortName.equals(jobState.stepToActivity)) {
						allowExecution = false;
					}
				} else if(processState == jobState.stepProcess.getParentProcess()
					&& shortName.equals(jobState.stepProcess.getParentActivity())) {
					allowExecution = false;
				}
			} else if (jobState.stepInto) {
				// In step-into mode an ERROR return code also stops the job.
				if(RemoteJobEvent.ERROR.equals(je.getRc())) {
					allowExecution = false;
				}
				if(jobState.stepCallStack.equals(DebugUtils.getCallStack(je.getActivityName()))) {
					allowExecution = false;
				}
			} else if (jobState.stepOut) {
				// Step-out stops once the parent activity that called the stepped process has
				// finished in the parent process.
				if(processState == jobState.stepProcess.getParentProcess()
					&& shortName.equals(jobState.stepProcess.getParentActivity())) {
					allowExecution = false;
				}
			}
		}
		// Switching the current process first clears a break-after left on the previous current
		// activity, so an old after-stop does not stay shown once execution moves on.
		jobState.setCurrentProcess(processState);
		processState.setCurrentActivity(act);

		if(!allowExecution) {
			act.setAtBreak(true);
			// Marks this stop as an after-stop, which the next setCurrentProcess call clears.
			act.setAtBreakAfter(true);
			jobState.resetStepState();
		}

		if(!RemoteJobEvent.DEBUG.equals(je.getRc())) {
			debugHandler.sendProcessUpdated(processState);
		}

		return allowExecution;
	}

	@Override
	public void processCalled(RemoteJobEvent je, String bwName, boolean isSubProcess) {
	}

	@Override
	public void transitionEvaluated(String processDefName, String activityName, String transName, boolean toBeTaken, long jobId, int trackId) {
		JobState jobState = debugHandler.getJobState(jobId);
		ProcessState processState = jobState.getProcessState(activityName);
		
		// Each evaluated transition is recorded as taken or not taken so the client can draw the
		// path.
		if(!toBeTaken) {
			processState.addNotTakenTransition(transName, activityName);
		} else {
			processState.addTakenTransition(transName, activityName);
			// save toActivity for single stepping groups
		    if(jobState.step
			   && (jobState.stepToActivity == null) 
			   && ( activityName.equals(jobState.stepFromActivity) || (
			  		activityName.endsWith("/end") && activityName.equals(jobState.stepFromActivity + "/end")))) {
				int x = transName.indexOf("2transition2");
				if(x > -1) {
					jobState.stepToActivity = transName.substring(x + "2transition2".length());
				}
			}
		}
		// A negative track id means the track ends after this transition; -3 removes track 3.
		if(trackId < 0) {
			processState.removeTrack(-trackId);
		}
	}

	@Override
	public void errorLogged(String processDefName, String activityName, RemoteErrorReport errorReport, long jobId) {
		JobState jobState = debugHandler.getJobState(jobId);
		ProcessState processState = jobState.getProcessState(activityName);
		
		// The cached full activity name is preferred for the Java-activity check; without a cached
		// state the raw name is used.
		ActivityState activityState = processState.getActivityState(activityName);
		String longName =  activityName;
		if(activityState != null) {
			longName = activityState.getFullActivityName();
		}

		String errMsg = errorReport.stackTrace;
		String exception = errorReport.shortClass;
		String msgCode = errorReport.msgCode;
	
		// Binding errors go to the client as BIND_ERROR and every other error as NORMAL_EROR.
		if(exception != null && exception.equals("BindException")) {
			showBindError(processState, errorReport.msg, msgCode +" " + errMsg);

		} else {
			// filter out java activity messages...
			try {
				String error = errMsg;
				// Stack-frame lines are removed except for Java activities; if the check itself
				// throws, the unfiltered text is sent instead.
				if(!DebugUtils.isJavaActivity(debugHandler, processDefName, longName)) {
					error = DebugUtils.filterForDisplay(errMsg);
				}
				debugHandler.sendError(processState , null, msgCode + " " + error,
					DebugListener.NORMAL_EROR);
			} catch (Exception e) {
				debugHandler.sendError(processState , null, msgCode + " " + errMsg,
					DebugListener.NORMAL_EROR);
			}
		}
	}

	@Override
	public void trackAborted(String activityName, long jobId, int trackId) {
		JobState jobState = debugHandler.getJobState(jobId);
		ProcessState processState = jobState.getProcessState(activityName);	
		// Removes the aborted track. If it was the stepped track inside a group, the group key is
		// saved so the step can resume on that group's next track.
		processState.removeTrack(trackId);
		if(jobState.step
			&& jobState.stepTrack == trackId
			&& DebugUtils.isGroupActivity(processState.getProcessDefName(), activityName)) {
				jobState.stepGroup = DebugUtils.getGroupKey(activityName);
		}

	}

	public void showBindError(ProcessState processState, String msg, String message) {
		String errorString = "";
		String valError = "ValidationException:";
		int x = msg.indexOf(valError);
		if(x != -1) {
			errorString = msg.substring(x  + 1 + valError.length());
			int y = errorString.indexOf("\n");
			if(y != -1) {
				errorString = errorString.substring(0, y);
			}
		}
		// Sends the message code and stack text, with stack-frame lines removed, as a BIND_ERROR.
		String error = DebugUtils.filterForDisplay(message);
		debugHandler.sendError(processState, null, error,
			DebugListener.BIND_ERROR);
	}

	void updateJobStateBeforeExec(RemoteJobEvent je) {
	}

	void updateJobStateAfterExec(RemoteJobEvent je, String name) {
	}

	@Override
	public void executionBypassed(String processDefName, String activityName) {
		// Uses this listener's own jobId, not a job id from the event.
		JobState jobState = debugHandler.getJobState(jobId);
		ProcessState processState = jobState.getProcessState(activityName);

		// Group markers get the same handling as in beforeExecution: "/end" is ignored and
		// "/start" is folded into the group name.
		if(DebugUtils.isGroupActivity(processState.getProcessDefName(), activityName)) {
			if(activityName.endsWith("/end")) {
				// ignore /end group activities
				return;
			}

			if(activityName.endsWith("/start")) {
				// strip off /start group prefix for main group activity
				activityName = activityName.substring(0, activityName.length() - "/start".length());
			}
		}

		// put in activityState so it shows up as bypassed
		ActivityState act = processState.getOrCreateActivityState(activityName);
		// Recording the activity with update type "Bypassed" lets the client show it as skipped
		// without any data.
		act.setLatestUpdateType("Bypassed");
	}

}
