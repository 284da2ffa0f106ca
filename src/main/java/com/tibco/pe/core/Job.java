/*
 * Holds the run-time state of one process instance and moves it forward one activity at a time.
 * The tracks array works as a set of program counters: step picks the next ready track in
 * round-robin order, evaluates its destination task, picks outgoing transitions (forking peer
 * tracks or merging waiting ones), and on errors searches enclosing groups and the process for a
 * handler before ending the track. checkStep and stepUntilBlocked call step repeatedly and turn
 * its result into a time at which to run again. Listeners hear about each activity, transition and
 * error. The ProcessContext methods give activities access to replies, held resources, global
 * locks, claim checks, transaction ids and tracking info, and the track array, trackCnt and
 * trackIndex are shared by all of them, guarded by trackLock for most changes.
 */
package com.tibco.pe.core;

import com.tibco.pe.ema.ActivityResourceDependencyContainer;
import com.tibco.pe.ema.IActivityResourceDependency;
import com.tibco.pe.ema.IActivityResourceDependencyContainer;
import com.tibco.pe.ema.IResourceState;
import com.tibco.pe.ema.IResourceStateContainer;
import com.tibco.pe.ema.ResourceStateContainer;
import com.tibco.pe.plugin.ActivityController;
import com.tibco.pe.plugin.ActivityException;
import com.tibco.pe.plugin.AgentEventContext;
import com.tibco.pe.plugin.EventContext;
import com.tibco.pe.plugin.NamedProcessResource;
import com.tibco.pe.plugin.ProcessContext;
import com.tibco.pe.plugin.ProcessResource;
import com.tibco.pe.plugin.TraceMessageBW;
import com.tibco.pe.plugin.TransactionResource;
import com.tibco.pe.plugin.transaction.BWTransaction;
import com.tibco.pe.util.Reminder;
import com.tibco.sdk.MTrackingInfo;
import com.tibco.share.io.TimeoutException;
import com.tibco.share.util.Trace;
import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.data.primitive.XmlNodeKind;
import com.tibco.xml.data.primitive.values.XmlUntypedAtomicValue;
import com.tibco.xml.datamodel.XiFactory;
import com.tibco.xml.datamodel.XiFactoryFactory;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.datamodel.helpers.XiChild;
import com.tibco.xml.datamodel.helpers.XiSerializer;
import com.tibco.xml.datamodel.nodes.Element;
import com.tibco.xml.schema.SmNamespaceProvider;
import com.tibco.xml.xdata.bind.OutputBindingRunner;
import com.tibco.xml.xdata.bind.XPathRunner;
import com.tibco.xml.xdata.xpath.Variable;
import com.tibco.xml.xdata.xpath.VariableList;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Stack;
import java.util.Vector;

/**
 * Implements ProcessContext so that activities being evaluated can reach back into the job; most
 * of those calls act on the track being evaluated.
 */
final class Job implements ProcessContext {
	private XiFactory xiFactory = XiFactoryFactory.newInstance();
	/**
	 * Initial capacity of the tracks array and the amount it grows by, so adding a fifth track
	 * enlarges it from 4 to 8 slots.
	 */
	static final int TRACK_SIZE_INC = 4;

	static final long INDEFINITE_WAIT = 1152921504606846975L;

	/**
	 * Cap on the exception list kept by addException; once it is reached, the oldest entry is
	 * dropped.
	 */
	static int maxSavedExceptions = 5;

	/**
	 * Stays null until the job is handed to a pool; many methods dereference it, so they only work
	 * after that.
	 */
	JobPool pool = null;

	/**
	 * Top-level workflow of the job; getActualWorkflow returns a different one while the current
	 * track runs inside a called process.
	 */
	WorkflowImpl wf = null;

	// the "program counter" for this instance
	Track[] tracks = null;

	/**
	 * Cleared by release only when release runs on this same thread.
	 */
	Thread currentThread = null;

	// this is a variable list that is common to the entire job (and allows
	// process communication.
	VariableList attributes = null;

	// my name
	String name = null;

	String group = null;

	// who started me?
	String starterName = null;

	// for identifying duplicates
	String dupKey = null;
	
	// the name of the completion transition
	String finalTransitionName = null;
	
	/**
	 * Set only while step evaluates a task and cleared in its finally block, so getTrackId,
	 * waitHere, getReply and setReply(Object) act on a track only during an evaluation. This
	 * differs from getCurrentTrack(), which reads the track at trackIndex.
	 */
	Track currentTrack = null;

	/**
	 * Monitor held while tracks are added, vacated, blocked, unblocked or given replies, and while
	 * step chooses a track.
	 */
	Object trackLock = new Object();

	Object restartContext = null;

	/**
	 * Starts at -1 until assigned; its text becomes the prefix of transaction ids and claim
	 * checks.
	 */
	Long id = new Long(-1);

	/**
	 * Milliseconds spent inside checkStep, summed as an int.
	 */
	int procTime = 0;

	/**
	 * Sentinel passed to addTrackWithId to request the next id from trackIdCounter.
	 */
	static final int ASSIGN_TRACK_ID = -1;

	/**
	 * Starts at 1, so the first automatically numbered track gets id 1; explicit ids at or above
	 * it push it past them.
	 */
	int trackIdCounter = 1;

	/**
	 * Number of live tracks; they fill tracks[0..trackCnt-1] and the slots after them are null.
	 */
	int trackCnt = 0;

	/**
	 * Round-robin cursor into tracks; getCurrentTrack and getCurrentAttributes read through it.
	 */
	int trackIndex = 0;

	int version = 0;

	/**
	 * Counts jobs started by spawnJob.
	 */
	int spawnCnt = 0;

	/**
	 * When false the job is suspended and step returns 0 without doing anything.
	 */
	boolean active = true;

	/**
	 * Once true, step returns -1 on every call.
	 */
	boolean dead = false;
	
	/**
	 * Maps a global data key to the lock id that globalLock received for it, so a second
	 * globalLock on the same key returns the same id.
	 */
	Hashtable heldLocks = null;

	boolean checkStart = false;

	boolean jump = false;

	XiNode startData = null;

	boolean wantsInputValidated = true;

	/**
	 * Event contexts keyed by a caller-chosen string; setEventContext ignores null keys and null
	 * values.
	 */
	HashMap eventContext = null;

	/**
	 * Replaced with a new array on every add or remove, and notified from the last-added listener
	 * to the first.
	 */
	JobListener[] listeners = null;

	long nextTime = 0;

	Reminder reminder = null;

	boolean dispatched = false;

	boolean recheck = false;

	// list maintenance
	Job next = null;
	Job prev = null;

	// stuff to aid in worklist paging
	boolean paged = false;

	boolean paging = false;
	
	boolean doAddJob = false;
	
	boolean doRemoveJob = false;

	/**
	 * checkStep waits on this monitor between steps while a JTA transaction is open.
	 */
	Object lock = new Object();
	
	/**
	 * Kept newest first by addException.
	 */
	Vector exceptions = null;

	/**
	 * Picks the catch transition in popGroup and popProcess, and is sent to a calling process
	 * inside a CalledProcessException.
	 */
	XiNode mostRecentError = null;

	/**
	 * Claim-check store created on first use; keys come from checkinObject.
	 */
	Hashtable claimStore = null;

	/**
	 * Counter appended to the job id to make each claim check.
	 */
	int nextClaimCheck = 0;

	// used for loops
	HashMap iterateLengths = null;

	// the job needs these
	XiNode finalOutput = null;

	// set true when the job ends with an error that no handler caught
	boolean errorExit = false;

	MTrackingInfo trackingInfo;

	/**
	 * Top of this stack is the transaction scope that step keeps running in while
	 * inTransactionMode is positive.
	 */
	Stack transactionStack; // Stack<String> of transaction scopes

	/**
	 * A positive value makes isJtaTransaction true, which changes how checkStep waits and stops
	 * step from running tracks outside the current scope.
	 */
	int jtaTransaction = 0;

	XPathRunner sequencingRunner = null;

	boolean sequenceBlocked = false;

	Object sequenceKey = null;
	
	XPathRunner customeIdRunner = null;
	
	String customId = null;

	HashMap processInstanceVars = null;

	boolean justPagedIn = false;

	boolean pagedAtStart = false;

	boolean saved = false;
	
	String lastCheckpoint = null;
	
	Hashtable heldResources = null;
	
	Hashtable transactionResources = null;
	
	/**
	 * While positive, step picks only tracks in the current transaction scope and does not rotate
	 * to the next track, and checkStep keeps stepping past its step budget.
	 */
	int inTransactionMode = 0;
	
	/**
	 * While positive, step stays on the same track and checkStep ignores its step budget.
	 */
	int inCriticalSection = 0;

	boolean badStart = false;
	
	/**
	 * Scope given by setStartTransaction; transaction ids fall back to it when no task on the
	 * track declares a scope.
	 */
	String externalTransactionScope = null;

	/**
	 * Created only for score workflows and keyed by destination task name; each value is either a
	 * Boolean or a ScoreVariableList of per-transition results (see saveTransitionState).
	 */
	protected HashMap transitionStates = null;

	long startTime;
	
	/**
	 * Read once at construction, so tracing switched on later does not affect this job's debug
	 * output.
	 */
	boolean debug = false;
	
	String service = null;

	/**
	 * When set during an evaluation, step returns -1 right after task.eval.
	 */
	protected boolean ishibernated = false;

	/**
	 * Copies ishibernated at construction time, so it starts false.
	 */
	protected boolean isResuming = ishibernated;
	
	/**
	 * Builds an empty variable list for the process type and delegates, so the job ends up
	 * started.
	 */
	public Job(String name, Workflow wf) {
		this(name, wf, new VariableList(wf.getProcessType()));
	}

	/**
	 * Delegates to the unstarted constructor and then calls start, so the job begins with one
	 * track on the workflow's start transition.
	 */
	public Job(String name, Workflow wf, VariableList attributes) {
		this(name, wf, attributes, null);
		start();
	}

	/**
	 * Creates a job for the given workflow without starting it.
	 * 
	 * @param name
	 * @param wf
	 * @param attributes
	 * @param restartContext
	 */
	public Job(String name, Workflow wf, VariableList attributes, Object restartContext) {
		this.name = name;
		group = null;
		// Empty array with spare capacity; no track exists until start or an addTrack call.
		tracks = new Track[TRACK_SIZE_INC];
		this.attributes = attributes;
		this.wf = (WorkflowImpl) wf;
		// transition states are only kept for score workflows
		if (wf.isScore())
			transitionStates = new HashMap();
		trackCnt = 0;
		trackIndex = 0;
		this.restartContext = restartContext;
		startTime = System.currentTimeMillis();
		debug = debug();
	}

	public Workflow getWorkflow() {
		return wf;
	}
	
	public Workflow getActualWorkflow() {
		// A track's workflow name is set for tracks inside a called process; it is looked up
		// through the pool, so this requires pool to be set.
		if (null != getCurrentTrack() && getCurrentTrack().workflow != null) {
			return pool.getWorkflow(getCurrentTrack().workflow);
		}
		return wf;
	}

	void setWorkflow(Workflow wf) {
		this.wf = (WorkflowImpl) wf;
		// Zeroing the counts hides any old tracks without clearing their slots; they are
		// overwritten as new tracks are added.
		trackCnt = 0;
		trackIndex = 0;
		dead = false;
	}

	public synchronized void addJobListener(JobListener listener) {

		// Null listeners are ignored; the same listener added twice is notified twice.
		if (null == listener) {
			return;
		}
		if (null == listeners) {
			listeners = new JobListener[1];
			listeners[0] = listener;
		} else {
			JobListener[] tmp = listeners;
			int cnt = tmp.length;
			listeners = new JobListener[cnt + 1];
			for (int i = 0; i < cnt; i++) {
				listeners[i] = tmp[i];
			}
			listeners[cnt] = listener;
		}
	}

	public synchronized void removeJobListener(JobListener listener) {

		if (null == listeners) {
			return;
		}
		int cnt = listeners.length;
		int pos = -1;
		int i = 0;
		// Searches from the end and removes only the last matching entry by identity; for example,
		// removing B from [A, B, C] gives [A, C].
		for (i = cnt - 1; 0 <= i; i--) {
			if (listener == listeners[i]) {
				pos = i;
				break;
			}
		}
		if (0 > pos) {
			return;
		}
		if (1 == cnt) {
			listeners = null;
			return;
		}

		JobListener[] tmp = listeners;
		cnt--;
		listeners = new JobListener[cnt];
		for (i = 0; i < pos; i++) {
			listeners[i] = tmp[i];
		}
		for (; i < cnt; i++) {
			listeners[i] = tmp[i + 1];
		}
	}

	final boolean notifyListeners(long when, String wfName,
			String activityName, VariableList processData, XiNode data,
			boolean recall, XiNode errorReport, Track track) {

		boolean callActivity = true;

		if (null != listeners) {
			JobEvent je = new JobEvent(when, wfName, track.workflow,
					activityName, data, processData, track.id, track.trans.getName());
			je.recall = recall;
			je.errorReport = errorReport;
			// Listeners are asked from last-added to first, and the first one to return false
			// stops the loop; the result tells the caller whether the activity should run.
			for (int i = listeners.length - 1; 0 <= i; i--) {
				// listeners can force an activity to not execute
				callActivity = listeners[i].beforeExecution(je);
				if (!callActivity) {
					break;
				}
			}
		}
		return callActivity;
	}
	
	// on restart of engine, ensure that suspended processes are listed as suspended in repository
	void notifyCheckpointedTracks() {
		Track track = null;
		for (int i=0; i<trackCnt; i++) {
			track = tracks[i];
			// Tracks with no controller, or an inactive one, are announced to every listener
			// through beforeExecution with time 0 and no data, and the answers are ignored.
			if (track.ac == null || !track.ac.active) {
				Workflow wf = pool.getWorkflow(track.workflow);

				if (null != listeners) {
					for (int j = listeners.length - 1; 0 <= j; j--) {
						JobEvent je = new JobEvent(0, wf.getName(), track.workflow,
						track.getFullTaskName(), null, track.getAttributes(), track.id, track.trans.getName());
						listeners[j].beforeExecution(je);
					}
				}
			}
		}
	}

	final boolean hasListeners() {
		if (null != listeners && listeners.length > 0)
			return true;
		return false;
	}

	final boolean listenersNeedData() {
		if (hasListeners()) {
			for (int i = 0; i < listeners.length; i++) {
				// True as soon as any listener asks for activity input.
				if (listeners[i].wantsActivityInput())
					return true;
			}
		}
		return false;
	}

	final boolean notifyListeners(long when, String wfName,
			String activityName, String rc, VariableList data,
			long executionTime, long elapsedTime) {

		if (null != listeners) {
			JobEvent je = new JobEvent(when, wfName, getCurrentTrack().workflow, activityName, rc, data, getCurrentTrack().id);
			je.setElapsedTime(elapsedTime);
			je.setExecutionTime(executionTime);
			// For an ERROR result the event carries the current _error variable so listeners can
			// see the failure.
			if (Task.ERROR.equals(rc)){
				je.errorReport =  getCurrentAttributes().getVariable("_error").getValue();
			}
			
			// The first listener returning false stops notification, and step treats that false as
			// a request to suspend the job after this activity.
			for (int i = listeners.length - 1; 0 <= i; i--) {
				boolean continueOn = listeners[i].afterExecution(je);
				if (!continueOn)
					return false;
			}
		}
		return true;
	}

	final void notifyListeners(boolean active) {

		if (null != listeners) {
			long now = System.currentTimeMillis();
			for (int i = listeners.length - 1; 0 <= i; i--) {
				listeners[i].stateChanged(active, now);
			}
		}
	}

	final void notifyListeners(long when, String callingWfName,
			String callingActivityName, String calledWfName, boolean spawn) {

		if (null != listeners) {
			JobEvent je = new JobEvent(when, callingWfName, getCurrentTrack().workflow,
					callingActivityName, null, null, getCurrentTrack().id, null);
			for (int i = listeners.length - 1; 0 <= i; i--) {
				listeners[i].processCalled(je, calledWfName, spawn);
			}
		}
	}

	final void notifyListeners(String wfName, String activityName,
			String transitionName, boolean result, int trackId) {

		if (null != listeners) {
			for (int i = listeners.length - 1; 0 <= i; i--) {
				listeners[i].transitionEvaluated(wfName, activityName,
						transitionName, result, id, trackId);
			}
		}
	}

	final void notifyListeners(String wfName, String activityName,
			XiNode errorReport) {

		if (null != listeners) {
			for (int i = listeners.length - 1; 0 <= i; i--) {
				listeners[i].errorLogged(wfName, activityName, errorReport, id);
			}
		}
	}

	final void notifyListeners(String activityName, int trackId) {

		if (null != listeners) {
			for (int i = listeners.length - 1; 0 <= i; i--) {
				listeners[i].trackAborted(activityName, id, trackId);
			}
		}
	}

	final void notifyListeners(String wfName, String activityName) {

		if (null != listeners) {
			for (int i = listeners.length - 1; 0 <= i; i--) {
				// Only listeners that implement the join-condition interface hear about bypassed
				// activities.
				if (listeners[i] instanceof JoinConditionJobListener) {
					((JoinConditionJobListener) listeners[i])
							.executionBypassed(wfName, activityName);
				}
			}
		}
	}

	public void start() {
		if (null != wf) {
			Transition trans = wf.getStartTransition();

			// A workflow with no start transition makes the job dead at once, so step returns -1.
			if (null == trans) {
				dead = true;
			} else {
				addTrack(trans.getName(), trans);
				trackIndex = 0;
				dead = false;
			}
		}
	}

	/*
	 * Method to release this job from it's current Thread. We don't lock so
	 * there is only a minimal amount of sanity checking at the usage site if
	 * (Thread.currentThread() == currentThread) then currentThread = null
	 */
	void release() {
		if (Thread.currentThread() == currentThread) {
			currentThread = null;
		}
	}
	
	/**
	 * Steps the job until no track is ready to run.
	 * @return the last value returned by step()
	 */
	long stepUntilBlocked() {
		
		// step is given now=1, so only tracks with napTime 0 or 1 count as due. The loop ends once
		// step returns anything other than 1: a future nap time, 0 (waiting or suspended) or a
		// negative value (dead).
		long restTill = 1L; 
		
		// step is given now=1 here, so every real clock time counts as later than now.
		while (restTill == 1L) {
			restTill = step(1L);
		}
		return restTill;
	}

	/**
	 * Steps the job for a limited number of steps.
	 * @return if <0L -> job is dead. if 0L -> waiting indefinitely or suspended,
	 * if >0L -> time at which to run again
	 */
	long checkStep() {
		
		// Step budget shared by all jobs in the pool; it limits how long one job keeps the thread
		// unless a transaction or critical section is in progress.
		int stepCount = JobPool.stepCount;
		
		long restTill = 0L;
		long st = System.currentTimeMillis();
		long now = st;
		long dt;
		try {
			while (true) {
				recheck = false;
				// step returns the value of now (st) whenever it made progress, so restTill == st
				// means another step can run right away.
				restTill = step(st);
				
				// In a JTA transaction the job does not give up its thread: it waits on lock until
				// the next nap time, or indefinitely when step returned 0, then steps again with a
				// fresh time.
				if (isJtaTransaction() && (restTill > st || restTill == 0L)) {
					long waitTime;
					synchronized (lock) {
						if (restTill > st) {
							waitTime = restTill - st;
						} else {
							waitTime = 0L;
						}
						
						now = System.currentTimeMillis();
						dt = now - st;
						procTime += (int)dt;

						if (!dead) {
							// A wait of 0 means waiting until notified; the elapsed processing
							// time is added before the wait so it does not count waiting time.
							lock.wait(waitTime);
							st = System.currentTimeMillis();
							restTill = st;
						}
					}
				}
				
				// Keeps stepping while progress is made and the budget lasts; with stepCount 3 the
				// loop runs at most three steps, because the third decrement leaves 0.
				if (
					restTill == st && 
					(
						--stepCount > 0 || 
						inTransactionMode > 0 || 
						inCriticalSection > 0
					)
				) {
					continue;
				}
				now = System.currentTimeMillis();
				dt = now - st;
				procTime += (int)dt;
				
				break;
			}
		} catch (Throwable e) {
			// Exceptions go to the pool; restTill keeps the value from the last completed step.
			if (pool != null)
				pool.handleException(e);
		}

		// A positive restTill that is already due (such as st after the budget ran out) becomes 1,
		// which tells the dispatcher to run the job again soon; future times and 0 or negative
		// results pass through unchanged.
		if (restTill > 0L) {
			if (restTill <= now) {
				restTill = 1L; // always leave open for other tasks
			}
		}

		return restTill;
	}

	/**
	 * Runs the next ready track one activity further.
	 * @return if <0L -> job is dead. if 0L -> waiting indefinitely or suspended,
	 * if >0L -> time at which to run again
	 */
	long step(long now) {

		if (debug) debug(this + ".step()");
		
		if (!active) {
			// job not ready to execute
			return 0L;
		}
		if (dead) {
			// job terminated
			return -1L;
		}

		// no tracks left
		if (trackCnt <= 0) {
			dead = true;
			return -1L;
		}
		
		if (debug) debug("    track: " + trackIndex + "/" + trackCnt + " " + tracks[trackIndex]);


		String currentTransactionScope = null;
		
		Track outOfTransaction = null;
		Transition trans0 = null;
		TaskImpl task;
		Track track;
		boolean recall;
		String rc = Task.ERROR;
		Transition trans;
		String invokeName = null;
		boolean timeout = false;
		boolean retry;
		boolean continueOn = true;

		synchronized (trackLock) {
	
			// Limits the search to one pass over the tracks, starting at trackIndex.
			int currentTrackCount = trackCnt;
			Track trackAtStart = getCurrentTrack();
			if (inTransactionMode > 0) {
				// The scope is worked out only in transaction mode; otherwise every track is
				// eligible.
				currentTransactionScope = getCurrentTransactionScope(trackAtStart);
			}
			
			for (track = null; ; ) {
				
				// iterate through tracks to find a good one
				track = tracks[trackIndex];
	
				if (debug) debug("    step loop: track=" + track);
				
				// An empty slot or a track with no transition is removed, and returning now asks
				// the caller to step again.
				if (track == null) {
					vacateTrack(trackIndex);
					return now;
				}
				trans0 = track.trans;
				if (trans0 == null) {
					vacateTrack(trackIndex);
					return now;
				}
				
				if (debug) debug("    track.blocked=" + track.blocked + ", napTime=" + track.napTime);
				
				// Blocked with napTime 0 means the track waits with no timeout for a reply or
				// moveOn, so it is passed over.
				if (track.blocked && track.napTime == 0L) {
					if (debug) debug("    skipping track in indefinate wait");
				} else if (now >= track.napTime) {
					if (inTransactionMode <= 0 || trackInCurrentGroup(currentTransactionScope, track)) {
						break;
					}
					// Remembers the first ready track outside the transaction scope, to run if
					// nothing inside the scope is ready.
					if (outOfTransaction == null) {
						outOfTransaction = track;
					}
					if (debug) debug("    skipping track, not in current transaction group");
				}
				if (--currentTrackCount > 0) {
					if (debug) debug("    calling nextTrack()");
					nextTrack();
					continue;
				}
				// Under JTA nothing outside the scope may run, so the job reports when a track
				// will next be due.
				if (outOfTransaction == null || isJtaTransaction()) {
					if (debug) debug("    no tracks ready; returning");
					return nextTrackTime(now, currentTransactionScope);
				}
				else { // no ready track in the current transaction group, so run
					// the first ready track outside of it
					track = outOfTransaction;
					trans0 = track.trans;
					setCurrentTrack(track);
					break;
				}
			}
			if (track.blocked) {
				// time to wake him up?
				if (0L < track.napTime && track.napTime <= now) {
					timeout = true; // wake up this track outside synchronized block
				} else {
					// the current concurrency id is blocked so move to another
					// track and come back
					if (debug) debug("    track is blocked; calling nextTrack()");
					nextTrack();
					return nextTrackTime(now, currentTransactionScope);
				}
			}
		}
		
		if (timeout) {
			if (debug) debug("    track is blocked; unblocking it");

			synchronized (track.ac) {
				// Only when no reply has arrived yet, so a real reply that wins the race is kept
				// instead of the timeout.
				if (!track.ac.replied) {
					track.ac.replied = true;
					track.blocked = false;
					track.napTime = 0L;
					track.reply = new TimeoutException("Timed out on track " + track.getName());
				}
			}
		}

		// A transition with no destination ends its track; when it was the last one the job dies.
		task = (TaskImpl) trans0.destination;
		WorkflowImpl workflow = (null == task) ? null : (WorkflowImpl) task.getWorkflow();

		if (debug) debug("    task: " + task);
	
		// Records the last transition taken by any track, which getFinalTransitionName reports.
		finalTransitionName = trans0.getName();
		
		if (null == task) {
			vacateTrack(trackIndex);
			if (0 >= trackCnt) {
				dead = true;
				return -1L;
			}
			return now;
		}

		// afterExecutionBreak is set when a listener halted the job after an activity; on the next
		// step the stored rc is reused and the task is not evaluated again.
		if (!(track.afterExecutionBreak)) {
	
			//merge--at this point the task has more than one
			//immiediate predecessor
			if (task.isMergePoint()) {
				if (debug) debug("    task is merge point");
				// A merge task waits until no sibling track can still arrive; mergePending lets a
				// later step release the waiting track.
				if (!isReadyToMerge(task, track)) {
					if (debug) debug("    not ready to merge; blocking");
	
					track.blocked = true;
					track.mergePending = true; // the key-signals that it was
											   // blocked to merge not join
					track.napTime = 0L;
					nextTrack();
					synchronized (trackLock) {
						return nextTrackTime(now, currentTransactionScope);
					}
				} else { // make sure all tracks that arrive or are pending
						 // arrive at task to be merged, vacate them but execute
						 // the task
					if (debug) debug("    merging: calling mergeTracks " + task);
					track.mergePending = false;
					// Removes the other waiting tracks headed for this task, so the task runs once
					// for all of them.
					mergeTracks(task, track);
				}
			}
	
			try {
				Trace tracer = task.getTracer();
				if (null != tracer && !tracer.state) {
					tracer = null;
				}

				currentTrack = track;

				// An active controller means the activity is being re-entered after an
				// asynchronous reply, which the trace shows as postEval.
				recall = (null != track.ac) && (track.ac.active);

				// activities managed by Enterprise Manager need their resources available
				if (!recall && task.isEMAdvisorManaged()
						&& !isDestinationTaskResourceAvailable(task, track))
					return now;
	
				if (null != tracer) {
					debug("=> " + wf.getName() + "/"
							+ ((track.concurrencyId != null) ? track.concurrencyId : "")
							+ track.getFullTaskName() + (recall ? ".postEval(" : ".eval(") + name + ")", (task.activity != null) ? task.getActivity().getName() : "", tracer);
				}

				if (debug) debug("    => " + wf.getName() + "/" + track.getFullTaskName() + (recall ? ".postEval(" : ".eval(") + name + ")");
				
				// For non-score workflows the incoming transition is reported as taken just before
				// its destination runs; score workflows report transitions while choosing them.
				if (!recall && track.fromInvokeName != null && listeners != null && !task.wf.isScore()) {
					notifyListeners(wf.getName(), track.fromInvokeName, finalTransitionName, true, track.id);
				}
				
				long startTime = System.currentTimeMillis();
				// Kept from the first evaluation, so an activity that returns STAY_HERE and is
				// entered again is timed from its first entry.
				if (track.startTime == 0L) {
					track.startTime = startTime;
				}

				rc = task.eval(this);
	
				if(ishibernated) return -1L;

				long endTime = System.currentTimeMillis();
				
				if (pool.statsCollector != null) {
					pool.statsCollector.afterCall(startTime, endTime, recall, name, track, wf.getName(), rc, justPagedIn | pagedAtStart);
				}

				justPagedIn = false;
	
				// clear any pending interrupt
				while (Thread.interrupted()) {
				}
	
				if (null != tracer) {
					debug("<= " + wf.getName() + "/"
									+ ((track.concurrencyId != null) ? track.concurrencyId
													: "")
									+ track.getFullTaskName()
									+ (recall ? ".postEval(" : ".eval(")
									+ name + ") returned " + rc, (task.activity != null) ? task
									.getActivity().getName()
									: "", tracer);
				}
	
				invokeName = track.getFullTaskName();

				// A DEBUG result stops the job where it is: the transaction is suspended,
				// listeners are told and the job suspends until resumed.
				if (rc == Task.DEBUG) {
					suspendTransaction();
					continueOn = notifyListeners(endTime, wf.getName(), invokeName, rc, getCurrentAttributes(), 0, 0);
					suspend(false);
					return 0L;
				}

				// STAY_HERE keeps the track on the same transition; its execution time is added up
				// so the final report covers all entries.
				if (rc == Task.STAY_HERE){
					track.callExecutionTime += (endTime - startTime);
					suspendTransaction();
					if (null != listeners) {
						continueOn = notifyListeners(endTime, wf.getName(), invokeName, rc, getCurrentAttributes(), 0, 0);
					}
				} else if (rc == Task.BYPASS) {
					// a bypassed group start continues from its group partner
					if (task.groupStart) {
						task = task.groupPartner;
					}
				} else {
					if (null != listeners) {
						continueOn = notifyListeners(endTime, wf.getName(), invokeName, rc, getCurrentAttributes(), (endTime - startTime) + track.callExecutionTime, (endTime - track.startTime));
					}
					
					// For a track inside a called process, its execution time is added to the
					// calling track; when the called process ends (DEAD, other than at the end of
					// a loop group) the workflow records a completed invocation using the caller's
					// totals.
					if (track.parentId > -1) {
						Track parentTrack = getTrack(track.parentId);
						parentTrack.callExecutionTime += (endTime - startTime + track.callExecutionTime);
						
						if ((!(task.activity instanceof LoopGroup) || !task.isEndActivity) && rc == Task.DEAD) {
							workflow.getProcessStats().invocationCompleted(
									parentTrack.callExecutionTime, 
									(endTime - parentTrack.startTime),
									false, endTime);
						}
					}
					
					// Reset so the next activity on this track is timed from zero.
					track.callExecutionTime = 0L;
					track.startTime = 0L;
				}
				
				// A listener veto stores rc and suspends; after resume, the else branch below
				// reuses rc without evaluating again.
				if (!continueOn) {
					suspendTransaction();
					track.afterExecutionBreak = true;
					track.rc = rc;
					suspend(false);
					return 0L;
				}
			} catch (Throwable e) {
				// If eval itself threw, rc keeps its initial ERROR value, so the error transition
				// is followed below.
				if (pool == null) {
					Engine.getEngineContext().handleException(null, e);
				} else {
					pool.handleException(e);
				}
			} finally {
				currentTrack = null;
			}
		} else {
			invokeName = track.getFullTaskName();
			rc = track.rc;
			track.afterExecutionBreak = false;
		}
		
		trans = null;
	
		if (rc == Task.STAY_HERE) {
	
			// the special case for eval() return value of STAY_HERE
			trans = trans0;
	
		} else if (rc == Task.ERROR) {

			// Leaving an OR transition with a result aborts the other tracks still inside the same
			// group.
			if (trans0.isOrTransition()) {
				purgeOrTransitions(task);
			}
	
			trans = task.getErrorTransition();
	
		} else if (rc == Task.CONTINUE || rc == Task.BYPASS) {
	
			if (trans0.isOrTransition()) {
				purgeOrTransitions(task);
			}

			try {
				if (task.wf.isScore()) {
					trans = scoreTransitionProcessing(task, workflow, invokeName, track, (rc == Task.BYPASS));
				} else {
					trans = standardTransitionProcessing(task, workflow, invokeName, track);
				}
			} catch (Exception e) {
				trans = task.getErrorTransition();
				byte lastPipeline = -1;
				task.handleError(this,
						TraceMessageBW.build("BWENGINE-100047", this, workflow.getName(), task.getName()).getMsgText(), e, lastPipeline, null);
			}
		}
		retry = false;
		
		// No transition and no DEAD result means an unhandled error: the enclosing group is tried
		// first; for example, task grp/inner/Act pops grp/inner, and popGroup moves outward from
		// there.
		if (trans == null && rc != Task.DEAD) {
			if (debug) debug("    looking for nearest error handler");
			int index = task.getName().lastIndexOf('/');
			if (index > -1) {
				String groupToPop = task.getName().substring(0, index);
				trans = popGroup(groupToPop, false);
				if (null != trans) {
					// re-execute the transition
					retry = true;
				}
			}
			// handle any process - level error handling here.  The top transition
			// in the process should catch any errors that are not caught 
			// in a group.
			if (trans == null) {
				trans = popProcess(workflow);
				if (null != trans) {
					// re-execute the transition
					retry = true;
				}
			}
			// Inside a called process with no handler the error becomes a CalledProcessException
			// reply to the calling track, which is unblocked to receive it; this track ends below
			// because trans is null.
			if (trans == null && getCurrentTrack().parentId > -1) {
				Variable errorReport = getCurrentAttributes().getVariable("_error");
	
				// pass the error data back to the calling process
				XiNode errorReportData = errorReport.getValue();
				XiNode errorData = mostRecentError;
				CalledProcessException cpe = new CalledProcessException(
						"error in called process", errorReportData, errorData);
				setReply(getCurrentTrack().parentId, cpe);
				
				// unblock parent track
				Track parent = getTrack(getCurrentTrack().parentId);
				parent.blocked = false;
				parent.napTime = 0L;
				getActualWorkflow().getProcessStats().incrementCounter(ProcessStats.Aborted);
	
			} else if (trans == null) {
				Variable errorReport = getCurrentAttributes().getVariable("_error");

				logError(errorReport);
		
				finalOutput = errorReport.getValue();
				errorExit = true;
				
				notifyListeners(wf.getName(), invokeName, errorReport.getValue());
			}
		}
	
		// A null transition here (DEAD or unhandled error) leads to the track being vacated below.
		track.setTrans(trans);
		track.fromInvokeName = invokeName;
	
		if (retry) {
			return now;
		}
	
		if (wf.isGarbageCollectionEnabled()) {
			doGarbageCollection(track);
		}
		
		if (trans != null) {
			// After a fork, tracks waiting to merge are checked again and released when none of
			// their siblings can still arrive.
			if (task.getTransitionCount() > 1) {
				Track t = null;
				for (int i = 0; i < trackCnt; i++) {
					t = tracks[i];
					if (t.mergePending && isReadyToMerge(t.trans.destination, t)) {
						t.blocked = false;
						t.mergePending = false;
					}
				}
			}
		
			if (pool.transitionTrace) {
				Engine.DEBUG_TRACER.debug("** tracing transition [" + trans.getName() 
						+ "] from [" + trans0.getDestination().getName() 
						+ "] to [" + trans.getDestination().getName() 
						+ "] in [" + wf.getName() + "]");
				listAttributes();
			}
			
			if (debug) debug("    ** tracing transition [" + trans.getName() 
					+ "] from [" + trans0.getDestination().getName() 
					+ "] to [" + trans.getDestination().getName() 
					+ "] in [" + wf.getName() + "]");
			
			// Inside a transaction or critical section the same track keeps running, so that group
			// is not interleaved with other tracks.
			if (inTransactionMode < 1 && inCriticalSection < 1) {
				nextTrack();
			}

		} else {
			if (debug) debug("    calling vacateTrackw with trackIndex=" + trackIndex);
			vacateTrack(trackIndex);
		}

		return now;
	}

	/**
	 * Non-score routing: the first true condition (a null runner counts as true) moves the current
	 * track, each further true one starts a peer track, and false ones are only reported. For
	 * example, with A false, B true and C true, the track follows B and a new track follows C. If
	 * nothing is true, the otherwise transition is used, or the loop partner for an if-then-else
	 * group; otherwise an exception is thrown, which step turns into the error transition.
	 */
	private Transition standardTransitionProcessing(TaskImpl task, WorkflowImpl workflow, String invokeName, Track track) throws EngineSupportException {
		Transition trans;
		Transition tr = null;
		
		// simplified transition processing for non- score workflows.
		int hits = 0;
		Transition firstHit = null;

		for (int i = 0; i < task.getTransitionCount(); i++) {
			tr = task.getTransition(i);
			if (tr != task.getOtherwiseTransition() && tr != task.getErrorTransition()) {
				if (tr.getRunner() == null || tr.getRunner().runBoolean(getCurrentAttributes())){
					if (++hits > 1){
						// When a second condition is true and the workflow allows transition
						// cycles, this throws instead of forking.
						if (workflow.isTransitionCycleAllowed()) {
							throw new EngineSupportException(TraceMessageBW.build("BWENGINE-100036"));
						}

						addPeerTrack(tr.getName(), tr).fromInvokeName = invokeName;
					} else {
						firstHit = tr;
						// hack to create behavior for group arround an "if then else"
						// will stop looking for transitions when the first one is found
						if (task.isIfThenElseGroup()) break;
					}
				} else {
					if (listeners != null) {
						notifyListeners(wf.getName(), invokeName, tr.getName(), false, track.id);
					}
				}
			}
		}

		if (hits == 0) {
			if (task.getOtherwiseTransition() != null) {
				trans = task.getOtherwiseTransition();
			} else if (task.isIfThenElseGroup()) {
				trans = ((LoopGroup) task.activity).toPartner;
			} else {
				throw new EngineSupportException(TraceMessageBW.build("BWENGINE-100035"));
			}
		} else {
			trans = firstHit;
		}
		return trans;
	}

	/**
	 * Score routing: every ordinary transition leads somewhere, true or false, so that join
	 * conditions downstream see every result in transitionStates. The current track follows the
	 * first true transition; every other transition, including false ones, gets a peer track. For
	 * example, with A false, B true and C false: A is held first, then gets its own track when B
	 * becomes the first true, and C gets a track, so the current track follows B. With bypass set,
	 * every transition counts as false.
	 */
	private Transition scoreTransitionProcessing(TaskImpl task, WorkflowImpl workflow, String invokeName, Track track, boolean bypass) throws EngineSupportException {
		Transition trans;
		Transition tr = null;

		int hits = 0;
		Transition firstHit = null;
		boolean firstHitState = false;
		boolean transitionState = false;

		// A task with no outgoing transitions cannot be routed, and the resulting exception sends
		// step to the error transition.
		if (task.getTransitionCount() < 1) {
			throw new EngineSupportException(TraceMessageBW
					.build("BWENGINE-100035"));
		}

		for (int i = 0; i < task.getTransitionCount(); i++) {
			transitionState = false;
			tr = task.getTransition(i);
			if (tr != task.getOtherwiseTransition() 
					&& tr != task.getErrorTransition()) {

				if (!bypass) {
					if (null == tr.getRunner()) {
						transitionState = true;
					} else {
						transitionState = tr.getRunner().runBoolean(getCurrentAttributes());
					}
				}
				
				// In an if-then-else group false branches are neither followed nor recorded.
				if (!transitionState && task.isIfThenElseGroup()) {
					continue;
				}

				if (firstHit == null) {
					firstHit = tr;
					firstHitState = transitionState;
				}
				
				saveTransitionState(tr, transitionState);

				if (transitionState) {
					hits++;
					if (hits == 1) {
						if (firstHit != null && firstHit != tr) {
							// if firstHit is evaluated later as false, then we
							// need to add a track for it accordingly.  However, do
							// not add a track for the evaluated true transition,
							// but set firstHit to this transition instead.
							Track newTrack = addPeerTrack(firstHit.getName(), firstHit);
							newTrack.fromInvokeName = invokeName;
							// also need to notify the listened with the false 
							// evaluation of the first hit track
							if (newTrack.fromInvokeName != null && listeners != null) {
								notifyListeners(wf.getName(), newTrack.fromInvokeName, firstHit.getName(), false, newTrack.id);
							}
						}
						// need to set firstHit as ref to this transition
						firstHit = tr;
						firstHitState = transitionState;
						// if the task is an if-then-else group, we can end 
						// here, because only one transition can fire.
						if (task.isIfThenElseGroup()) {
							break;
						}
					} else  {
						// a true transition that isn't first, so add a track
						Track newTrack = addPeerTrack(tr.getName(), tr);
            newTrack.fromInvokeName = invokeName;
						if (newTrack.fromInvokeName != null && listeners != null) {
							notifyListeners(wf.getName(), newTrack.fromInvokeName, tr.getName(), true, newTrack.id);
						}
					}
				} else {
					// not true - a transition that has evaluated to false that
					// is not firstHit, as a first hit of false can be obtained 
					// if there are no transitions that evaluate to true.
					if (firstHit != tr) {
						Track newTrack = addPeerTrack(tr.getName(), tr);
						newTrack.fromInvokeName = invokeName;
						if (newTrack.fromInvokeName != null && listeners != null) {
							notifyListeners(wf.getName(), newTrack.fromInvokeName, tr.getName(), false, newTrack.id);
						}
					}
				}
			}
		}
		trans = firstHit;

		// With no true branch the otherwise transition is followed and recorded as true, and the
		// held false first transition gets its own track; an if-then-else group goes to its loop
		// partner.
		if (hits == 0) {
			if (task.getOtherwiseTransition() != null) {
				// We there are no true transitions, we must branch down
				// otherwise.  We do that by using firstHit, so that if there
				// were others, we need to fire off new tracks from them
				if (firstHit != null) {
					Track newTrack = addPeerTrack(firstHit.getName(), firstHit);
					newTrack.fromInvokeName = invokeName;
					if (invokeName != null && listeners != null) {
						notifyListeners(wf.getName(), invokeName, newTrack.getName(), true, newTrack.id);
					}
				}
				trans = task.getOtherwiseTransition();
				// note that we set firstHitState to true to give correct 
				// notification to listeners from transition processing at 
				// the bottom of the step function
				firstHitState = true;
				
				saveTransitionState(trans, true);
				
			} else if (task.isIfThenElseGroup()) {
				// jump to end loop transition.  firstHit is already set 
				// correctly.
				trans = ((LoopGroup) task.activity).toPartner;
			}
		} else  {     // at least one transition evaluated to true
			// When some branch was true the otherwise branch is recorded as false, so its
			// destination sees it did not fire.
			if (task.getOtherwiseTransition() != null) {
				saveTransitionState(task.getOtherwiseTransition(), false);
	            if (invokeName != null && listeners != null && !(task.isIfThenElseGroup())) {
	                notifyListeners(wf.getName(), invokeName, task.getOtherwiseTransition().getName(), false, track.id);
	            }				
			}
		}

		if (trans != null && invokeName != null && listeners != null) {
			notifyListeners(wf.getName(), invokeName, trans.getName(),
					firstHitState, track.id);
		}
		
		return trans;
	}
	
	/**
	 * Records what arrived at a destination for later join decisions; end activities are skipped.
	 * A task with a join condition keeps one Boolean per incoming transition, named by the mangled
	 * transition name; any other task keeps one Boolean that is the OR of all arrivals, so false
	 * followed by true stores true.
	 */
	private void saveTransitionState(Transition tr, boolean transitionState) {
		TaskImpl nextTask = (TaskImpl)tr.getDestination();
		if (!nextTask.isEndActivity) {
			if (nextTask.joinRunner != null) {
				ScoreVariableList list = (ScoreVariableList) transitionStates.get(nextTask.getName());
				if (list == null) {
					list = new ScoreVariableList(new String[0]);
					transitionStates.put(nextTask.getName(), list);
				}
				String varName = OutputBindingRunner.mangleActivityName(tr.getName());
				list.setVariable(ExpandedName.makeName(varName), Boolean.valueOf(transitionState));
			} else {
				Boolean bool = (Boolean) transitionStates.get(nextTask.getName());
				if (bool == null) {
					bool = new Boolean(transitionState);
					transitionStates.put(nextTask.getName(), bool);
				} else {
					bool = new Boolean((transitionState || bool.booleanValue()));
					transitionStates.put(nextTask.getName(), bool);
				}
			}
		}
	}
	
	/**
	 * Checks whether the resources used by an activity controlled by Enterprise
	 * Manager are available. If any of them is inactive, a pending controller is
	 * registered for the activity and false is returned. If a controller is
	 * already registered, the activity may only run once it is no longer active.
	 */	
	private boolean isDestinationTaskResourceAvailable(Task task, Track track)
	{
		Workflow workflow = task.getWorkflow();
		String processName = workflow.getName();
		String taskName = task.getName();
		String processAndActivityName = processName + "/" + taskName;
		IActivityResourceDependencyContainer resourceDependencyContainer = ActivityResourceDependencyContainer.Instance();
		IActivityResourceDependency[] resourceDependency = resourceDependencyContainer.getResourceDependenciesByProcessAndActivityName(processAndActivityName);
		if (resourceDependency != null) {
			IResourceStateContainer resourceStateContainer = ResourceStateContainer.Instance();
			if (resourceStateContainer != null) {
				boolean activityResourcesInactive = false;
				// The key joins the process/activity path with the job id, so each job gets its
				// own controller per activity.
				ResourceActivityController rac = resourceStateContainer.getResourceActivityController(processAndActivityName + getId());
				if (rac == null) {
					Set resourceIds = new HashSet();
					for (int i=0; i<resourceDependency.length; i++) {
						String resourceId = resourceDependency[i].getResourceId();
						resourceIds.add(resourceId);
						IResourceState resourceState = resourceStateContainer.getResourceState(resourceId);
						String state = resourceState.getState();
						// Every dependency is checked, so the controller created below lists all
						// of the activity's resources, not just the inactive ones.
						if (state.equals("inactive")) {
							activityResourcesInactive = true;
						}
					}
					if (activityResourcesInactive) {
						rac = new ResourceActivityController(this, track.id);
						for (Iterator iter = resourceIds.iterator();iter.hasNext();) {
							String resourceId = (String)iter.next();
							rac.addActivityResourceId(resourceId);
						}
						rac.setPending(0L);
						resourceStateContainer.addResourceActivityController(processAndActivityName + getId(), rac);
						return false;
					}
				} else {
					// Once a controller exists, the activity may run only after it is no longer
					// active.
					if (rac.isActive()) {
						return false;
					}
				}
			}
		}
		return true;
	}
	/**
	 * Only in transaction mode; looks up the BWTransaction resource under the id built for the
	 * current track and suspends it.
	 */
	void suspendTransaction() throws ActivityException {
		if (inTransactionMode > 0) {
			String id = getTransactionId("BWTransaction");
			if (null != id) {
				BWTransaction tr = (BWTransaction) getTransactionResource(id);
				if (null != tr) {
					tr.suspend();
				}
			}
		}
	}
	
	/**
	 * Clears from this track's variable list every variable that no sibling track's next
	 * destination uses, keeping _error and _processContext. Siblings are tracks at the same call
	 * level with the same concurrency id, including this one, whose new transition was set just
	 * before.
	 */
	void doGarbageCollection(Track track) {
		Set requiredVars = new HashSet();
		requiredVars.add("_error");
		requiredVars.add("_processContext");
		Track t = null;
		
		for (int i=0; i<trackCnt; i++) {
			t = tracks[i];
		
			if (t != null && t.parentId == track.parentId
			&& (track.concurrencyId != null ? track.concurrencyId.equals(t.concurrencyId) 
				: t.concurrencyId == null) && t.trans != null) {
				Set list = t.trans.destination.getReferencedVars();
				if (list != null) {
					requiredVars.addAll(list);
				}
			}
		}
		VariableList list = getAttributes(track);
		List vars = list.getVariableNames();
		for (int i=0; i<vars.size(); i++) {
			String var = (String)vars.get(i);
			if (!requiredVars.contains(var)) {
				if (debug) debug("GC: removing " + track.workflow + '/' + var);
				list.clearVariable(var);
			}
		}
	}

	void logError(Variable errorReport) {
		try {
			if (errorReport != null) {
				XiNode node = XiChild.getFirstChild(errorReport.getValue());
				String stackTrace = XiChild.getString(node,
						Engine.STACK_TRACE);
				String errMsg = XiChild.getString(node,
						Engine.MESSAGE);
				String processStack = XiChild.getString(node,
						Engine.PROCESS_STACK_NAME_ELEMENT);
				String msgCode = XiChild.getString(node,
						Engine.MESSAGE_CODE);
				String data = null;
				
				XiNode dataNode = XiChild.getChild(node, Engine.DATA_NAME_ELEMENT);
				if (dataNode != null) {
					data = XiSerializer.serialize(dataNode);	// get data from the data node
				}
				
				String calledMsg = null;
				if (processStack != null) {
					// The process stack up to its last '>' names the callers; for example A>B>C
					// adds called by: [A>B].
					int endindex = processStack.lastIndexOf('>');
					if (endindex > 0)
						calledMsg = "called by: ["
								+ processStack.substring(0, endindex) + "]";
				}

				// The stack trace is preferred over the plain message; either is followed by the
				// caller text and any serialized data, each on a new line, and is sent to the pool
				// log or to standard error.
				if (stackTrace != null) {
					if (calledMsg != null){
						stackTrace = stackTrace + calledMsg;
						if (data != null) stackTrace = stackTrace + System.getProperty("line.separator");
					}
					if (data != null) stackTrace = stackTrace + data;
					if (getPool() != null) {
						getPool().logException(msgCode, stackTrace, getId(),
								getProcessDef(), getCustomId(), trackingInfo);
					} else {
						System.err.println("Job error: " + stackTrace);
					}
				} else {
					if (calledMsg != null){
						errMsg = errMsg + calledMsg;
						if (data != null) errMsg = errMsg + System.getProperty("line.separator");
					}
					if (data != null) errMsg = errMsg + data;
					if (getPool() != null) {
						getPool().logException(msgCode, errMsg, getId(),
								getProcessDef(), getCustomId(), trackingInfo);
					} else {
						System.err.println("Job error: " + errMsg);
					}

				}

			}
		} catch (Exception e) {
			// Any failure while building or logging the message is passed to the pool and not
			// thrown.
			if (getPool() != null) {
				getPool().handleException(e);
			} else {
				System.err.println("Job error: " + e);
			}
		}
	}

	/**
	 * Ready when no sibling track (same parent, same concurrency id) can still reach task: one
	 * heading to it without being parked, or one heading to a predecessor of it, means not ready.
	 * A concurrency id ending in #* also matches null ids and ids sharing its prefix; x#* matches
	 * x#3.
	 */
	boolean isReadyToMerge(Task task, Track track) {
		
		if (debug) {
			debug("isReadyToMerge: task=" + task + ", track=" + track);
			debug("existing tracks:");
			for (int i=0; i<trackCnt; i++) {
				debug("tracks[" + i + "]=" + tracks[i]);
			}
		}
		
		Track t = null;
		for (int i = 0; i < trackCnt; i++) {
			t = tracks[i];
			if (null != t && t != track && t.parentId == track.parentId 
					&& (track.concurrencyId != null
					? (track.concurrencyId.endsWith("#*")
							? (t.concurrencyId == null
							|| t.concurrencyId.startsWith(track.concurrencyId.substring(0, track.concurrencyId.length()-1)))
							: track.concurrencyId.equals(t.concurrencyId))	// not multi-spawn
					: t.concurrencyId == null) && t.trans != null) {
				if (t.trans.destination == task && !t.mergePending) {
					if (debug) debug("isReadyToMerge: track's destination == task and track's mergePending == false; returning false");
					return false;
				}
				if (((TaskImpl) task).isPredecessor(t.trans.destination)) {
					if (debug) debug("isReadyToMerge: task is predecessor of track's destination; returning false");
					return false;
				}
			}
		}
		
		if (debug) debug("isReadyToMerge: returning true");
		return true;
	}

	void mergeTracks(TaskImpl task, Track currentTrack) {
		
		if (debug) {
			debug("in mergeTracks " + task);
		}
		
		Track t = null;
		// Iterating from the end means vacating a track does not shift the ones still to be
		// checked.
		for (int i = trackCnt - 1; i >= 0; i--) {
			t = tracks[i];
			if (null != t && t.parentId == currentTrack.parentId 
					&& (currentTrack.concurrencyId != null ? currentTrack.concurrencyId.equals(t.concurrencyId) : t.concurrencyId == null)
					&& task == t.trans.destination && t.mergePending) {
				if (debug) {
					debug("mergeTracks vacating track " + i + " for task " + task);
				}
				if (t.fromInvokeName != null && listeners != null && !task.wf.isScore()) {
					// The negated track id marks these transition reports as merged arrivals.
					notifyListeners(wf.getName(), t.fromInvokeName, t.trans.getName(), true, -t.id);
				}
				vacateTrack(i);
			}
		}
		
		// if the currentTrack has been vacated, move up to an active track.
		if (getCurrentTrack() != currentTrack) {
			// Vacating earlier slots moves trackIndex; this finds the merging track again so it
			// stays current.
			for (int i=0; i<trackCnt; i++) {
				if (tracks[i] == currentTrack) {
					trackIndex = i;
				}
			}
		}
	}

	void purgeOrTransitions(Task task) {
		// The group is the task name before its last '/'; task g/a makes every sibling track
		// headed for a task starting with g be aborted. Tasks not inside a group purge nothing.
		int index = task.getName().lastIndexOf('/');
		if (index > -1) {
			String groupName = task.getName().substring(0, index);
			if (debug) debug("purgeOrGroup = " + groupName);

			Track t = null;
			Track currentTrack = getCurrentTrack();
			for (int i = trackCnt - 1; i >= 0; i--) {
				t = tracks[i];
				if (null != t && t != currentTrack && t.parentId == currentTrack.parentId 
						&& (currentTrack.concurrencyId != null
						? currentTrack.concurrencyId.equals(t.concurrencyId)
						: t.concurrencyId == null)
						&& t.trans != null) {
					if (debug) debug("Job.purgeOrTransitions: t.trans=" + t.trans + ", t.trans.destination=" + t.trans.destination);
					if (t.trans.destination.getName().startsWith(groupName)) {
						abortTrack(i);
					}
				}
			}
		}
	}

	Transition popGroup(String groupToPop, boolean abort) {
		
		if (debug) debug("groupToPop = " + groupToPop);
		
		Track t = null;

		Track currentTrack = getCurrentTrack();
		for (int i = trackCnt - 1; i >= 0; i--) {
			t = tracks[i];
			// Every other track at the same call level heading into the group is aborted, whatever
			// its concurrency id.
			if (null != t && t != currentTrack && t.parentId == currentTrack.parentId
					&& t.trans != null) {
				
				if (debug) debug("Job.popGroup: t.trans=" + t.trans + ", t.trans.destination=" + t.trans.destination);

				if (t.trans.destination.getName().startsWith(groupToPop)) {
					abortTrack(i);
				}
			}
		}

		Task endTask;

		Transition tr = null;
		// A catch handler is used unless the failure happened at the group's start or the group is
		// already the handler on top of the track's handler stack, which stops a failing handler
		// from catching itself again.
		if (!currentTrack.trans.getDestination().getName().endsWith("/start")
				&& !groupToPop.equals(currentTrack.peekErrorHandler())) {
				tr = getActualWorkflow().getCatchTransition(groupToPop, mostRecentError);
		}
		if (tr != null) {
			currentTrack.pushErrorHandler(groupToPop);
			return tr;
		} else {
			// Without a handler the group end decides; when it has no exit and no error
			// transition, the search moves to the parent group, and a top-level group returns
			// null. With abort set, null is always returned after the group exit is run.
			endTask = getActualWorkflow().getGroupEnd(groupToPop);
			tr = endTask.groupExit(this, abort);
			if (!abort) {
				if (tr != null) {
					return tr;
				} else {
					tr = endTask.getErrorTransition();
					if (tr != null) {
						return tr;
					} else {
						int index = groupToPop.lastIndexOf('/');
						if (index > -1) {
							return popGroup(groupToPop.substring(0, index), false);
						}
					}
				}
			} else {
				return null;
			}
		}
		return null;
	}

	/**
	 * Aborts other tracks of the same call level in this process, then looks for the process-level
	 * catch transition, skipped if that handler is already on top of the track's stack.
	 */
	Transition popProcess(Workflow wfToPop) {
		
		if (debug) debug("popProcess = " + wfToPop);
		
		Track t = null;

		Track currentTrack = getCurrentTrack();
		for (int i = trackCnt - 1; i >= 0; i--) {
			t = tracks[i];
			if (null != t && t != currentTrack
					&& t.trans != null && t.parentId == currentTrack.parentId
					&& t.trans.destination.getWorkflow() == wfToPop) {
				abortTrack(i);
			}
		}

		Transition tr = null;

		if (!wfToPop.getName().equals(currentTrack.peekErrorHandler())) {
			tr = wfToPop.getCatchTransition(wfToPop.getName(), mostRecentError);
		}

		if (null != tr) {
			currentTrack.pushErrorHandler(wfToPop.getName());
		}
		return tr;
	}

	public boolean isJtaTransaction() {
		return jtaTransaction > 0;
	}
	
	/**
	 * A track belongs to the current transaction group when its scope string begins with the
	 * current one; for example, current scope T admits a track whose scope is T.inner.
	 */
	boolean trackInCurrentGroup(String currentTransactionScope, Track track) {
		String nextScope = getTransactionScope(track, false);
		if (nextScope != null && nextScope.startsWith(currentTransactionScope)) {
			return true;
		} else if (currentTransactionScope != null) {
			return false;
		} else {
			return true;
		}		
	}
	
	/**
	 * The innermost scope pushed onto the transaction stack wins; without one the scope is derived
	 * from the track.
	 */
	private String getCurrentTransactionScope(Track trackAtStart) {
		String currentScope;
		if (transactionStack != null && !transactionStack.isEmpty()) {
			currentScope = (String) transactionStack.peek();
		} else {
			currentScope = getTransactionScope(trackAtStart, false);
		}
		return currentScope;
	}

	/**
	 * Reports the abort, cancels an activity still in progress, removes the track, then aborts
	 * called-process tracks whose parent was this track, which recurses down the whole call tree.
	 */
	void abortTrack(int index) {

		Track track = tracks[index];
		int trackId = track.id;
		
		notifyListeners(track.getFullTaskName(), track.id);

		if (null != track.ac) {
			if (track.ac.active) {
				// mark the controller as replied before cancelling the activity
				track.ac.replied = true;
				Track saveCurrentTrack = getCurrentTrack();
				// cancelled() runs with the aborted track made current, so any context it reads
				// belongs to that track.
				setCurrentTrack(track);
				try {
					Task taskToAbort = track.trans.destination;
					taskToAbort.cancelled(this, null);
				} catch (Exception e) {
					// ignore
				}
				setCurrentTrack(saveCurrentTrack);
			}
		}
		vacateTrack(index);
		Track t = null;
		Track currentTrack = getCurrentTrack();
		// Vacating shifts indices, so the search restarts from the end of the shortened array.
		for (int i = trackCnt - 1; i >= 0; i--) {
			t = tracks[i];
			if (null != t && t != currentTrack && t.parentId == trackId) {
				abortTrack(i);
			}
		}

	}

	/**
	 * Points trackIndex at the given track; if the track is not present, trackIndex is left
	 * unchanged.
	 */
	private void setCurrentTrack(Track track) {
		for (int i=0; i<trackCnt; i++) {
			if (tracks[i] == track) {
				trackIndex = i;
			}
		}
	}
	
	void rollback() throws Exception {
		pool.rollbackJob(this);
	}

	void nextTrack() {

		trackIndex++;

		if (trackIndex >= trackCnt) {
			trackIndex = 0;
		}
	}

	/**
	 * Returns now if any eligible track can run; otherwise the earliest positive nap time,
	 * including blocked tracks' timeouts; and 0 when every track waits with no timeout or there
	 * are none. For example, at now 100 with naps at 500 and 300 it returns 300. The scope filter
	 * applies only under JTA.
	 */
	long nextTrackTime(long now, String currentTransactionScope) {

		long nextTime = 0L;
		boolean indefiniteWait = true;

		Track track;

		for (int i = trackCnt - 1; 0 <= i; i--) {
			track = tracks[i];
			if (null != track && (!isJtaTransaction() || trackInCurrentGroup(currentTransactionScope, track))) {
				if (!track.blocked && track.napTime <= now) {
					if (debug) debug("nextTrackTime returning now=" + now);
					return now;
				}
				if (!track.blocked || track.napTime != 0L) {
					indefiniteWait = false;
					if (track.napTime > 0L) {
						if (nextTime == 0L) {
							nextTime = track.napTime;
						} else if (track.napTime < nextTime) {
							nextTime = track.napTime;
						}
					}
				}
			}
		}

		if (indefiniteWait) {
			if (debug) debug("nextTrackTime returning 0 (indefinateWait)");
			return 0L;
		} else {
			if (debug) debug("nextTrackTime returning nextTime=" + nextTime);
			return nextTime;
		}
	}

	/**
	 * Shifts later tracks down one slot; trackIndex is moved so it still points at the same track
	 * when that track came after the removed one, and wraps to 0 if it falls off the end.
	 */
	void vacateTrack(int index) {

		synchronized (trackLock) {
			
			if (debug) debug("vacateTrack vacating track " + tracks[index].toString());
	
			int currentIndex = index;
			trackCnt--;
			for (; index < trackCnt; index++) {
				tracks[index] = tracks[index + 1];
			}
	
			if (trackIndex > currentIndex) {
				trackIndex--;
			}
	
			if (trackIndex >= trackCnt) {
				trackIndex = 0;
			}
			tracks[trackCnt] = null;
		}
	}

	/**
	 * Keeps only the current track, moved into slot 0, and drops the rest.
	 */
	synchronized void collapseTracks() {

		if (1 >= trackCnt) {
			return;
		}

		tracks[0] = tracks[trackIndex];

		for (int i = 1; i < trackCnt; i++) {
			// let the GC get the unused Tracks
			tracks[i] = null;
		}

		trackCnt = 1;
		trackIndex = 0;
	}

	Task getNextTask() {

		// Assumes the current slot holds a track with a transition; getNextTaskName checks those
		// cases.
		return ((0 < trackCnt) && (0 <= trackIndex)) ? tracks[trackIndex].trans.destination
				: null;
	}

	public String getNextTaskName() {
		Task task = null;
		if ((0 < trackCnt) 
				&& (0 <= trackIndex)
				&& (null != tracks[trackIndex])
				&& (null != tracks[trackIndex].trans)) {
			task = tracks[trackIndex].trans.destination;
		}
		if (null == task) {
			return null;
		}
		return task.getName();
	}

	Task getNextTask(int index) {

		if ((0 > index) || (trackCnt <= index)) {
			throw new ArrayIndexOutOfBoundsException(index + " > " + trackCnt);
		}

		return tracks[index].trans.destination;
	}
	
	/**
	 * Counts the live tracks minus the calling tracks above the current one; with five tracks and
	 * a current track one call deep it returns 4.
	 */
	int getConcurrentCount() {
		
		// count the calling tracks above the current one
		int parentCount = 0;
		Track track = getCurrentTrack();
		while (track.parentId > -1) {
			parentCount++;
			track = getTrack(track.parentId);
			if (track == null) {
				break;
			}
		}
		return trackCnt - parentCount;
	}

	Track getCurrentTrack() {

		// With no tracks this reads slot 0, which is then null.
		return 0 <= trackIndex ? tracks[trackIndex] : null;
	}

	/**
	 * Used when the track id is already known; ids at or above the counter move the counter
	 * forward.
	 */
	Track addTrackWithId(String trackName, Transition trans, int trackId, int parentId,
			String workflow, String callStack, VariableList attributes, String concurrencyId) {
		Track newTrack = addTrackWithId(trackName, trans, trackId, true);
		newTrack.parentId = parentId;
		newTrack.workflow = workflow;
		newTrack.callStack = callStack;
		newTrack.attributes = attributes;
		newTrack.concurrencyId = concurrencyId;
		newTrack.setFullTaskName();
		return newTrack;
	}
	
	Track addTrack(String trackName, Transition trans, int parentId,
			String workflow, String callStack, VariableList attributes, String concurrencyId,
			Stack errorHandlers) {
		Track newTrack = addTrackWithId(trackName, trans, ASSIGN_TRACK_ID, true);
		newTrack.parentId = parentId;
		newTrack.workflow = workflow;
		newTrack.callStack = callStack;
		newTrack.attributes = attributes;
		newTrack.concurrencyId = concurrencyId;
		newTrack.errorHandlers = errorHandlers;
		newTrack.setFullTaskName();
		return newTrack;
	}

	/**
	 * The peer continues in the same call context and shares the same variable list; the
	 * error-handler stack is cloned so handlers pushed on one track do not appear on the other.
	 */
	Track addPeerTrack(String trackName, Transition trans) {
		if (debug) {
			debug("addPeerTrack: name=" + trackName + ", currentTrack=" + getCurrentTrack());
			if (currentTrack != null)
				debug("currentTrack's workflow=" + currentTrack.workflow);
		}
		Track track = getCurrentTrack();
		Stack errorHandlers = null;
		if (track.errorHandlers != null)
			errorHandlers = (Stack) track.errorHandlers.clone();
		return addTrack(trackName, trans, track.parentId, track.workflow, 
				track.callStack, track.attributes, track.concurrencyId, 
				errorHandlers);
	}
	
	/**
	 * A top-level track: no parent, workflow or call stack, and its task name is set at
	 * construction.
	 */
	Track addTrack(String trackName, Transition trans) {

		return addTrackWithId(trackName, trans, ASSIGN_TRACK_ID, false);
	}

	Track addTrackWithId(String trackName, Transition trans, int trackId, boolean skipSetTaskName) {

		Track track;
		
		synchronized (trackLock) {
		
			if (debug) debug("addTrackWithId: trackId=" + trackId + ", adding track to job with workflow " + wf.getName() + "; trackIdCounter=" + trackIdCounter);
		
			if (trans == null)
				System.out.println("adding track with no transition");
			// Grows by TRACK_SIZE_INC only when full, copying the live entries.
			if (trackCnt + 1 > tracks.length) {
				Track[] tmp = tracks;
				Track[] newTracks = new Track[tracks.length + TRACK_SIZE_INC];
				for (int i = trackCnt - 1; 0 <= i; i--) {
					newTracks[i] = tmp[i];
				}
				tracks = newTracks;
			} 
	
		    if (trackId == ASSIGN_TRACK_ID) {
		        trackId = trackIdCounter++;
		        if (debug) debug("assigned trackId=" + trackId + " from trackIdCounter");
		    } else if (trackId >= trackIdCounter) {
		    	trackIdCounter = trackId+1;
		    	if (debug) debug("set new value for trackIdCounter=specified trackId+1=" + trackIdCounter);
		    }
			
	
			track = new Track(trackName, trans, trackId, skipSetTaskName);
			tracks[trackCnt++] = track;
		}
		return track;
	}

	/**
	 * These accessors lock on the job object, not on trackLock.
	 */
	synchronized Transition getCurrentTransition() {
		if (0 <= trackIndex && trackIndex < trackCnt) {
			return tracks[trackIndex].trans;
		} else {
			return null;
		}
	}

	synchronized String getCurrentTransitionName() {
		if (0 <= trackIndex && trackIndex < trackCnt) {
			Transition trans = tracks[trackIndex].trans;
			if (null != trans) {
				return trans.getName();
			}
		}
		return null;
	}

	synchronized Transition[] getTransitions() {
		Transition[] ta = new Transition[trackCnt];
		for (int i = 0; i < trackCnt; i++) {
			ta[i] = tracks[i].trans;
		}
		return ta;
	}

	synchronized void removeConcurrentTransition(Transition trans) {
		// Removes only the highest-index track on that transition.
		for (int i = trackCnt - 1; 0 <= i; i--) {
			if (trans == tracks[i].trans) {
				vacateTrack(i); 
				return;
			}
		}
	}

	/**
	 * Returns the current track associated with the specified transition
	 * 
	 * @return Track
	 * @param trans
	 *            Transition
	 */
	Track getTrack(Transition trans) {
		int cnt = trackCnt - 1;
		Track t;
		for (int i = cnt; 0 <= i; i--) {
			t = tracks[i];
			if (trans == t.trans) {
				return t;
			}
		}
		return null;
	}

	// aborts every track with an activity controller and detaches the
	// controllers from this job
	void removeJobReferences() {
		synchronized (trackLock) {
			Track t;
			for (int i = trackCnt - 1; i >= 0; i--) {
				t = tracks[i];
				if (null != t && t.ac != null) {
					abortTrack(i);
					// clear any existing job references
					t.ac.job = null;
				}
			}
		}
	}

	int getTrackCnt() {
		return trackCnt;
	}

	/**
	 * Linear search by track id from the end; null if no live track has that id.
	 */
	Track getTrack(int id) {
		int cnt = trackCnt - 1;
		Track t;
		for (int i = cnt; 0 <= i; i--) {
			t = tracks[i];
			if (id == t.id) {
				return t;
			}
		}
		return null;
	}

	@Override
	public String toString() {

		return (null == name ? super.toString() : name);
	}
	
	/**
	 * Tries to release every held lock and forgets each one regardless; the first failure is
	 * rethrown after all have been tried.
	 */
	void releaseAllLocks(JobPool pool) throws Exception {
		if (heldLocks == null) return;
		Exception failed = null;
		Enumeration e = heldLocks.keys();
		while (e.hasMoreElements()) {
			String key = (String)e.nextElement();
			try {
				pool.globalDataManager.release(key, heldLocks.get(key));
			} catch (Exception ex) {
				if (failed == null) failed = ex;
			}
			heldLocks.remove(key);
		}
		if (failed != null) throw failed;
	}

	public void list() {

		list(new PrintWriter(System.out, true));
	}

	public void list(PrintStream ps) {

		list(new PrintWriter(ps, true));
	}

	public void list(PrintWriter pw) {

		pw.println("Job{");
		pw.println("           name= " + name);
		pw.println("             id= " + id);
		pw.println("           pool= " + pool);
		pw.println("             wf= " + wf);
		pw.println("         tracks= " + tracks);
		pw.println("  currentThread= " + currentThread);
		pw.println("       trackCnt= " + trackCnt);
		pw.println("     trackIndex= " + trackIndex);
		pw.println("        version= " + version);
		pw.println("           dead= " + dead);
		pw.println("     attributes= " + attributes.toString());
		pw.println("}");
	}

	public void listAttributes() {

		listAttributes(System.out);
	}

	public void listAttributes(PrintStream ps) {

		getAttributes().list(ps);
	}

	public String describe() {

		StringBuffer buf = new StringBuffer();
		describe(buf);
		return new String(buf);
	}

	public void describe(StringBuffer buf) {

		String lineSep = System.getProperty("line.separator");
		if (null == lineSep)
			lineSep = "\n";

		buf.append("Job {");
		buf.append(lineSep);
		buf.append("          name= " + name);
		buf.append(lineSep);
		buf.append("            id= " + id);
		buf.append(lineSep);
		buf.append("      workflow= " + wf);
		buf.append(lineSep);
		buf.append("    properties= " + getAttributes().toString());
		buf.append("}");
		buf.append(lineSep);
	}

	/**
	 * Set the job name to be used for this job.
	 * 
	 * @param name
	 *            name for the job
	 */
	public final void setName(String name) {
		this.name = name;
	}

	public final void setDupKey(String dupKey) {
		this.dupKey = dupKey;
	}

	public final String getDupKey() {
		return this.dupKey;
	}
	
	protected VariableList getAttributes() {
		return attributes;
	}

	/**
	 * A track with a call stack (one inside a called process) gets its own list; any other track
	 * replaces the job-level list; an unknown id does nothing.
	 */
	protected void setAttributes(int trackId, VariableList attributes) throws Exception {
		Track tr = getTrack(trackId);
		if (tr != null) {
			if (tr.callStack != null) {
				tr.attributes = attributes;
			} else {
				this.attributes = attributes;
			}
		}
	}

	/**
	 * A track's own list takes priority over the job-level one; null when there is no current
	 * track.
	 */
	protected VariableList getCurrentAttributes() {
		if (0 <= trackIndex) {
			Track tr = tracks[trackIndex];
			if (tr != null) {
				if (tr.attributes != null) {
					return tr.attributes;
				} else {
					return attributes;
				}
			} else {
				return null;
			}
		} else {
			return null;
		}
	}
	
	protected VariableList getAttributes(int trackId) {
		return getAttributes(getTrack(trackId));
	}

	protected VariableList getAttributes(Track tr) {
		if (tr != null) {
			if (tr.attributes != null) {
				return tr.getAttributes();
			} else {
				return attributes;
			}
		} else {
			return null;
		}
	}

	public final int getTrackId() {

		Track t = currentTrack;

		if (null == t) {
			return -1;
		}
		return t.id;
	}

	/**
	 * Blocks the evaluating track with no timeout.
	 */
	public int waitHere() {

		return waitHere(0L);
	}

	/**
	 * Blocks the evaluating track unless its reply has already arrived; a positive timeout becomes
	 * an absolute nap time (5000 ms at time 1000 gives 6000), when step delivers a
	 * TimeoutException. Returns the track id to pass to moveOn or setReply, or -1 outside an
	 * evaluation.
	 */
	public int waitHere(long timeout) {

		if (debug) debug("    waitHere: currentTrack=" + currentTrack);
		
		Track t = currentTrack;

		if (null == t) {
			return -1;
		}

		synchronized (trackLock) {

			if (t.reply == null) {
				if (!t.blocked) {
					if (debug) debug("    waitHere: setting t.blocked=true");
					t.blocked = true;
				}
				if (0L < timeout) {
					t.napTime = System.currentTimeMillis() + timeout;
				} else {
					t.napTime = 0L;
				}
			}
		}

		return t.id;
	}

	/**
	 * Unblocks the track with this id and asks the dispatcher to run the job; the job is scheduled
	 * even if no track matches.
	 */
	public void moveOn(int tid) {

		synchronized (trackLock) {
			Track[] ta = tracks;

			for (int i = 0; i < ta.length; i++) {
				Track t = ta[i];
				if (null != t && tid == t.id) {
					if (t.blocked) {
						t.blocked = false;
						t.napTime = 0L;
					}
					break;
				}
			}
		}

		JobPool thePool = pool;
		if (null != thePool) {
			thePool.dispatcher.schedule(this);
		}

	}

	public Object getReply() {

		Track t = currentTrack;

		if (null == t) {
			return null;
		}
		return t.reply;
	}

	public void setReply(Object reply) {
		Track t = currentTrack;
		if (null != t) {
			t.reply = reply;
		}
	}

	public void setReply(int tid, Object reply) {
		synchronized (trackLock) {
			Track[] ta = tracks;
			
			// A null reply is stored as NULL_REPLY so it differs from no reply yet, while the
			// asynchronous-return marker is stored as null, meaning no reply yet.
			if (reply == null) {
				reply = Task.NULL_REPLY;
			} else if (reply == Bw5AsynchAdviceReturn.ASYNCH_RETURN) {
				reply = null;
			}

			for (int i = 0; i < ta.length; i++) {
				Track t = ta[i];
				if (null != t && tid == t.id) {
					t.reply = reply;
					break;
				}
			}
		}
	}

	public final JobPool getPool() {
		return pool;
	}

	public final int getSpawnCount() {

		return spawnCnt;
	}

	/**
	 * The spawned job is built with the starting constructor but left inactive, so it does not run
	 * until the pool activates it; its start data and custom id are set before it is added.
	 */
	public Job spawnJob(String subName, String workflow, XiNode inputData, String spawningTaskName, String customId) throws Exception {

		if (null == pool) {
			throw new Exception("Engine not running yet");
		}
		Workflow wfToSpawn = pool.loadWorkflow(workflow);
		if (null == wfToSpawn) {
			throw new EngineSupportException(TraceMessageBW.build("BWENGINE-100015", workflow));
		}
		Job job = new Job(subName, wfToSpawn);
		job.startData = inputData;
		job.customId = customId;
		job.active = false; // the job doesn't run immediately
		pool.addJob(job, job.starterName, true);
		spawnCnt++;
		notifyListeners(0, wf.getName(), spawningTaskName, wfToSpawn.getName(), true);
		return job;
	}

	public int callProcess(String workflow, XiNode inputData) throws Exception {

		return callProcess(workflow, inputData, true);
	}

	/**
	 * Runs the called process as a new track inside this job: its parent is the current track, its
	 * call stack is the caller's full task name, and its variables are fresh apart from
	 * _processContext and _globalVariables, with input mapped through the start task's output
	 * bindings. Returns the new track id so the caller can wait for the reply.
	 */
	public int callProcess(String workflow, XiNode inputData, boolean validate) throws Exception {
		
		Workflow wf;
		Transition trans;

		if (debug) debug("Job.callProcess begin: this=" + this + ", workflow=" + workflow);

		wf = pool.loadWorkflow(workflow);
		if (null == wf) {
			throw new EngineSupportException(TraceMessageBW.build("BWENGINE-100015", workflow));
		} else {
			trans = wf.getStartTransition();

			// note: there is no carry over from the calling process except for processContext
			// and global variables

			VariableList attributes = new VariableList(wf.getProcessType());
			attributes.setVariable("_processContext", getAttributes().getVariable("_processContext"));
			attributes.setVariable("_globalVariables", Engine.getDeployedVarsVariable(wf.getProcessReport().getProjectId()));
			JobPool.prepareProcessVariableInitialValues(attributes, wf);
			
			if (inputData != null) {
				wf.getStartTask().getOutputBinds().run(inputData, attributes);
			}
			Track newTrack = addTrack(trans.getName(), trans, getCurrentTrack().id, workflow, 
					getCurrentTrack().getFullTaskName(), attributes, null, null);
			
			if (debug) debug("callProcess, new track = " + newTrack.toString());
			wf.getProcessStats().incrementCounter(ProcessStats.Created);

			String callingWfName = getActualWorkflow().getName();
			String callingActivityName = getInvocationName();
			
			notifyListeners(0, callingWfName, 
					callingActivityName, 
					wf.getName(), false);

			return newTrack.id;
		}
	}

	/**
	 * Returns the first agent context found in the map, in HashMap iteration order.
	 */
	AgentEventContext getAgentEventContext() {
		if (eventContext != null) {
			Iterator it = eventContext.values().iterator();
			while (it.hasNext()) {
				Object obj = it.next();
				if (obj instanceof AgentEventContext) {
					return (AgentEventContext) obj;
				}
			}
		}
		// did not find any.
		return null;
	}

	/**
	 * An engine stop suspends quietly; otherwise listeners are told and the suspended counters
	 * increase.
	 */
	public void suspend(boolean engineStop) {
		active = false;
		if (!engineStop) {
			notifyListeners(active);
			incrementSuspendedCount();
		}
	}

	/**
	 * Does nothing if already active; otherwise listeners are told and the dispatcher schedules
	 * the job.
	 */
	public void resume() {
		if (!active) {
			active = true;
			notifyListeners(active);
			pool.dispatcher.schedule(this);
		}
	}

	/*
	 * Returns the most recent saved exceptions
	 */
	protected XiNode[] getExceptions() {
		if (null != exceptions) {
			return (XiNode[]) exceptions.toArray(new XiNode[0]);
		}
		return new XiNode[0];
	}

	/*
	 * Adds the passed in exception at the front, dropping the oldest one
	 * when the maximum number of saved exceptions is reached.
	 */
	protected void addException(XiNode newException) {
		// With the limit of 5 and five stored, the oldest at index 4 is dropped before the new one
		// goes in front.
		if (null == exceptions)
			exceptions = new Vector(maxSavedExceptions);
		if (exceptions.size() == maxSavedExceptions)
			exceptions.remove(maxSavedExceptions - 1);
		exceptions.add(0, newException);

	}

	public boolean isActive() {
		return active;
	}

	public boolean isDead() {
		return dead;
	}

	public boolean isPaged() {
		return paged;
	}

	public final String getGroup() {
		return group;
	}
	public final int getVersion() {
	    return version;
	}

	public final String getFinalTransitionName() {
	    return finalTransitionName;
	}

	public final String stateString() {

		String lineSep = System.getProperty("line.separator");
		if (null == lineSep)
			lineSep = "\n";

		StringBuffer buf = new StringBuffer(name);
		buf.append(" in workflow ");
		buf.append(getWorkflow().getName());
		buf.append(" (process starter = " + starterName + ") ");
		buf.append((currentThread == null)? "" : currentThread.getName());
		buf.append(
				   (currentTrack == null)? lineSep : " " + currentTrack.id + lineSep);
		synchronized (trackLock) {
			for (int i = trackCnt - 1; 0 <= i; i--) {
				Track t = tracks[i];
				if (null != t) {
					buf.append("  @ ");
					buf.append(t.listSummary());
					buf.append(lineSep);
				}
			}
		}
		return new String(buf);
	}

	public final void setVersion(int version) {
	    this.version = version;
	}

    public void setService(String service) {
		this.service = service;
	}

	public boolean debug() {
		return Engine.isDebugTracing();
	}

	public void debug(String s) {
		debug(this + ": " + s, Engine.DEBUG_TRACER);
	}

	public void debug(String s, Trace trace) {
		debug(s, null, trace);
	}

	public void debug(String s, String activity, Trace trace) {
		TraceMessageBW traceMsg = new TraceMessageBW("", s, "BW-Core",
				"debugRole");
		traceMsg.setJobId(getId());
		traceMsg.setProcessName(getProcessDef());
		traceMsg.setCustomId(getCustomId());
		traceMsg.setClassName(Job.class.getName());
		if (activity != null)
			traceMsg.setComponentName(activity);
		trace.trace(traceMsg);
	}

	long getStartTime() {
		return startTime;
	}

	String getStarterName() {
		return starterName;
	}

	String getStatus() {
		// Dead takes precedence over suspended.
		if (isDead()) {
			return "Dead";
		} else {
			if (!isActive()) {
				return "Suspended";
			} else {
				return "Active";
			}
		}
	}

	String getProcessDef() {
		return getWorkflow().getName();
	}

	String getCurrentActivity() {
		return getNextTaskName();
	}

	void setTrackingInfo(MTrackingInfo trackingInfo, String userPart) {
		
		if (null != trackingInfo) {
			XiNode processContext = getCurrentAttributes().getVariable("_processContext").getValue();
			setTrackingInfo(processContext, trackingInfo, userPart);
		}
	}

	/**
	 * Adds an application-info entry of the form BW.engine.process.job, followed by .userPart when
	 * given, then writes the tracking elements into the process context.
	 */
	private  void setTrackingInfo(XiNode processContext, MTrackingInfo trackingInfo, String userPart) {

		StringBuffer appInfo = new StringBuffer(1000);
		appInfo.append("BW.");
		appInfo.append(Engine.getEngineContext().getEngineName());
		appInfo.append(".");
		appInfo.append(wf.getName());
		appInfo.append(".");
		appInfo.append(name);
		if (null != userPart) {
			appInfo.append(".");
			appInfo.append(userPart);
		}
		trackingInfo.addApplicationInfo(appInfo.toString());

		setTrackingInfo(processContext, trackingInfo);
	}

	void setTrackingInfo(XiNode processContext, MTrackingInfo trackingInfo) {
		if (trackingInfo != null) {
			// look for document node
			if (processContext.getNodeKind().equals(XmlNodeKind.DOCUMENT)) {
				processContext = processContext.getFirstChild();
			}

			// append the tracking info elements
			int count = trackingInfo.getApplicationInfoCount();
			// Appends one tracking element per index from 0 up to and including
			// getApplicationInfoCount().
			for (int index = 0; index <= count; index++) {
				String appInfo = trackingInfo.getApplicationInfo(index);				processContext.appendElement(Engine.TRACKING_INFO_NAME_ELEMENT, new XmlUntypedAtomicValue(appInfo));
			}
		}
		this.trackingInfo = trackingInfo;
	}

	/**
	 * Reads tracking elements back: the first one's text builds the MTrackingInfo and each
	 * following consecutive tracking element is added as application info; the first non-tracking
	 * sibling ends the scan.
	 */
	static MTrackingInfo getTrackingInfo(XiNode processContext) {
		MTrackingInfo trackingInfo = null;
		XiNode ti = XiChild.getChild(XiChild.getFirstChild(processContext), Engine.TRACKING_INFO_NAME_ELEMENT);
		if (ti != null) {
			trackingInfo = new MTrackingInfo(ti.getStringValue());
			while (ti != null && ti.hasNextSibling()) {
				ti = ti.getNextSibling();
				if (!Engine.TRACKING_INFO_NAME_ELEMENT.equals(ti.getName()))
					return trackingInfo;
				trackingInfo.addApplicationInfo(ti.getStringValue());
			}
		}
		return trackingInfo;
	}

	private void removeMTrackingInfo(XiNode processContext) {
		XiNode root = processContext.getFirstChild();
		// Walks backwards, saving the previous sibling before removing, so removal does not break
		// the walk.
		XiNode child = root.getLastChild();
		while (child != null) {
			if (child instanceof Element) {
				Element element = (Element) child;
				child = element.getPreviousSibling();
				if (element.getName().equals(Engine.TRACKING_INFO_NAME_ELEMENT)) {
					root.removeChild(element, false);
				}
			} else {
				child = child.getPreviousSibling();
			}
		}
	}

	String getTrackingId() {
		if (trackingInfo != null)
			return trackingInfo.getTrackingId();
		return "";
	}
	
	String getCustomId() {
		return customId;
	}

	/**
	 * Counts on the workflow being run and also on the top-level workflow when the job is inside a
	 * called process.
	 */
	void incrementSuspendedCount() {
		getActualWorkflow().getProcessStats().incrementCounter(ProcessStats.Suspended);
		if (getWorkflow() != getActualWorkflow()) {
			getWorkflow().getProcessStats().incrementCounter(ProcessStats.Suspended);
		}
	}
	
	void incrementSwappedCount() {
		getWorkflow().getProcessStats().incrementCounter(ProcessStats.Swapped);
	}
	
	void incrementQueuedCount() {
		getActualWorkflow().getProcessStats().incrementCounter(ProcessStats.Queued);
	}

	void incrementCheckpointedCount() {
		getActualWorkflow().getProcessStats().incrementCounter(ProcessStats.Checkpointed);
		if (getWorkflow() != getActualWorkflow()) {
			getWorkflow().getProcessStats().incrementCounter(ProcessStats.Checkpointed);
		}
	}
	

    /**
	 * return the restartContext
	 */
	Object getRestartContext() {
		return restartContext;
	}

	/**
	 * @param restartContext
	 *            The restartContext to set.
	 */
	void setRestartContext(Object restartContext) {
		this.restartContext = restartContext;
	}
	
	/**
	 * Opens the job inside an outer transaction: the scope becomes the base of the transaction
	 * stack, and the transaction is registered under the id built with no track, which
	 * getTransactionResource falls back to.
	 */
	protected void setStartTransaction(BWTransaction tr, String externalTransactionScope) {
		this.externalTransactionScope = externalTransactionScope;
		if (transactionStack == null) {
			transactionStack = new Stack<String>();
		}
		transactionStack.push(this.externalTransactionScope);
		String id = getTransactionId((Track)null, "BWTransaction");
		tr.setTransactionId(id);
		addTransactionResource(id, tr);
	}
	
	// //////////////////////////
	// Implementation of ProcessContext
	/**
	 * Return the internal numeric identifier of this job.
	 */
	public final long getId() {
		return id.longValue();
	}

	/**
	 * Return the job name - this may not be unique.
	 */
	public final String getName() {
		return name;
	}
	
	public void addToHeldResource(Object key, ProcessResource resource) {
		if (heldResources == null) {
			heldResources = new Hashtable();
		}
		heldResources.put(key, resource);
	}
	
	public ProcessResource getHeldResource(Object key) {
		if (heldResources == null) {
			return null;
		} else {
			return (ProcessResource)heldResources.get(key);
		}
	}

	public NamedProcessResource getNamedHeldResource(String name) {
		if ((heldResources == null) || (name == null)) {
			return null;
		} else {
			Enumeration e = heldResources.elements();
			while (e.hasMoreElements()) {
				Object obj = (ProcessResource)e.nextElement();
				if (obj instanceof NamedProcessResource && name.equals(((NamedProcessResource) obj).getResourceName())) {
					return (NamedProcessResource) obj;
				}
			}
			return null;
		}
	}

	/**
	 * Removes a held resource from this job.
	 * 
	 * @param key
	 *            the identifier of the resource
	 */
	public ProcessResource removeFromHeldResource(Object key) {
		if (heldResources == null) {
			return null;
		} else {
			return (ProcessResource)heldResources.remove(key);
		}
	}
	
	public Object globalLock(String key) throws Exception {
		Object lockId = null;
		if (heldLocks == null) {
			heldLocks = new Hashtable();
		}
		if (heldLocks.containsKey(key)) {
			return heldLocks.get(key);
		}
		lockId = pool.globalDataManager.lock(key);
		if (lockId != null) {
			heldLocks.put(key, lockId);
		}
		return lockId;
	}
	
	public void globalSet(String key, Object value, Object lock) throws Exception {
		pool.globalDataManager.set(key, value, lock);
	}
	
	public void globalRemove(String key, Object lock) throws Exception {
		pool.globalDataManager.remove(key, lock);
	}

	public Object globalGet(String key) throws Exception {
		return pool.globalDataManager.get(key, (heldLocks == null)? null : heldLocks.get(key));
	}
	
	public void globalRelease(String key, Object lockid) throws Exception {
		if (heldLocks != null) {
			heldLocks.remove(key);
		}
		pool.globalDataManager.release(key, lockid);
	}
	
	// not implemented yet
	public void globalUnlock(String key, Object lockid) {}
	
	/*
	 * Only allowed when the current activity does not use a separate thread.
	 */
	public ActivityController getActivityController() {
		Track track = getCurrentTrack();
		if (!track.trans.destination.isUsingSeparateThread()) {
			if (null == track.ac) {
				track.ac = new ActivityControl(this, track.id);
			}
			return track.ac;
		}
		throw new RuntimeException(
				"getActivityController may not be called when using separate thread");
	}

	public Vector getEventContext() {
		if (eventContext == null) {
			return null;
		} else {
			return new Vector(eventContext.values());
		}
	}

	/**
	 * Gets context relating to a specific event.
	 * @param key the identifier of the EventContext to be queried
	 * @return the EventContext associated with the key
	 */
	public EventContext getEventContext(String key) {
		if (eventContext == null) {
			return null;
		} else {
			return (EventContext) eventContext.get(key);
		}
	}
	
	public void setEventContext(String key, EventContext context) {
		if (key != null && context != null) {
			if (eventContext == null) {
				eventContext = new HashMap();
			}
			eventContext.put(key, context);
		}
	}

	public SmNamespaceProvider getSchemaProvider() {
		return getWorkflow().getProcessReport().getProcessScopeProvider();
	}

	public String getTransactionId(String activityPart) {
		Track track = getCurrentTrack();
		return getTransactionId(track, activityPart); 
	}
	
	/**
	 * Walks up through calling tracks until a destination task declares a transaction scope,
	 * falling back to the external scope plus the full task name. The id is the job id, the scope,
	 * then the call stack and concurrency id of the last track examined when present, then
	 * activityPart; for example, 42.T.BWTransaction. Returns null when no scope is found.
	 */
	protected String getTransactionId(Track track, String activityPart) {
		String transactionScope = null;
		String callScope = null;
		String concurrencyId = null;
		String fullTaskName = null;
		if (track != null && externalTransactionScope != null) {
			fullTaskName = track.getFullTaskName();
		}
		while (track != null) {
			transactionScope = track.trans.destination.getTransactionScope();
			callScope = track.callStack;
			concurrencyId = track.concurrencyId;
			if (transactionScope == null && track.parentId > -1) {
				track = getTrack(track.parentId);
			} else {
				track = null;
			}
		}
		if (transactionScope == null && externalTransactionScope != null) {
			if (fullTaskName != null) {
				transactionScope = externalTransactionScope + fullTaskName;
			} else {
				transactionScope = externalTransactionScope;
			}			
		}
		if (null != transactionScope) {
			StringBuffer sb = new StringBuffer(id.toString());
			sb.append(".");
			sb.append(transactionScope);
			sb.append(".");
			if (null != callScope) {
				sb.append(callScope);
				sb.append(".");
			}
			if (null != concurrencyId) {
				sb.append(concurrencyId);
				sb.append(".");				
			}
			sb.append(activityPart);
			return sb.toString();
		} else {
			return null;
		}		
	}
	
	/**
	 * Scope is the destination's group path (its name before the last '/', or the whole name),
	 * prefixed for called tracks with the parent's scope and the parent's call name; for example,
	 * top-level task grp/Act gives grp.
	 */
	protected String getTransactionScope(Track track, boolean childInTransaction) {
		String transactionScope = null;
		String callScope = null;
		String parentScope = null;
		boolean inTransaction = childInTransaction;
		if (track != null) {
			if (track.trans.destination.getTransactionScope() != null) {
				inTransaction = true;
			}
			if (track.parentId > -1) {
				Track parentTrack = getTrack(track.parentId);
				parentScope = getTransactionScope(parentTrack, inTransaction);
				callScope = parentTrack.getXName(this);
			}
			
			transactionScope = track.trans.destination.getName();
			int index = transactionScope.lastIndexOf('/');
			if (index > -1) {
				transactionScope = transactionScope.substring(0, index);
			}
			
			if (inTransaction || parentScope != null) {
				StringBuffer sb = new StringBuffer();
				if (null != parentScope) {
					sb.append(parentScope);
					sb.append(".");
					if (null != callScope) {
						sb.append(callScope);
						sb.append(".");
					}
				}
				sb.append(transactionScope);
				return sb.toString();
			} else {
				return transactionScope;
			}
		}
		return null;
	}
	
	public String getInvocationName() {
		return getCurrentTrack().getFullTaskName();
	}

	public String getFullCallName() {
		return getCurrentTrack().getFullCallName(this);
	}

	/**
	 * Computes the key as if the innermost iteration were absent: concurrency id a#2#5 becomes a#2
	 * and #5 becomes null, restored afterwards.
	 */
	protected String getContextKeyIgnoreLastIteration(String staticPart) {
		Track track = getCurrentTrack();
		String old = track.concurrencyId;
		String temp = null;
		if (old != null) {
			int loc = old.lastIndexOf('#');
			if (loc > -1) {
				temp = old.substring(0, loc);
				if (temp.length() < 1) {
					temp = null;
				}
			}
			track.concurrencyId = temp;
		}
		
		String result = getContextKey(staticPart);
		track.concurrencyId = old;
		return result;
	}
	
	/**
	 * Builds a key from the last segment of staticPart, prefixed with the concurrency id and a
	 * colon, and then with the invocation name up to its last '>'; grp/Timer with id i#3 under
	 * Main>Call>grp/Act gives Main>Call>i#3:Timer.
	 */
	public String getContextKey(String staticPart) {
		int index = staticPart.lastIndexOf('/');
		String name;
		if (index > 0) {
			name = staticPart.substring(index+1);
		} else {
			name = staticPart;
		}
		String concurrencyId = getCurrentTrack().concurrencyId;
		if (concurrencyId != null) {
			name = concurrencyId + ":" + name;
		}
		String invocationName = getInvocationName();
		if (invocationName != null) {
			index = invocationName.lastIndexOf('>');
			if (index > 0) {
				return invocationName.substring(0, index + 1) + name;
			} else {
				return name;
			}			
		} else {
			return name;
		}
	}
	
	public void addTransactionResource(String transactionId, TransactionResource resource) {
		if (transactionResources == null) {
			transactionResources = new Hashtable();
		}
		transactionResources.put(transactionId, resource);
	}
	
	public TransactionResource getTransactionResource(String transactionId) {
		if (transactionResources == null) {
			return null;
		} 
		TransactionResource tr = (TransactionResource) transactionResources.get(transactionId);
		// A missing id falls back to the transaction registered for the external scope.
		if (tr == null && externalTransactionScope != null) {
			transactionId = getTransactionId((Track)null, "BWTransaction");
			tr = (TransactionResource) transactionResources.get(transactionId);
		}
		return tr;
	}

	public String checkinObject(Serializable obj) {
		// Claim checks are the job id, a colon and a counter from 0, such as 42:0 then 42:1.
		String claimCheck = getId() + ":" + nextClaimCheck++;
		if (claimStore == null) {
			claimStore = new Hashtable();
		}
		claimStore.put(claimCheck, obj);
		return claimCheck;
	}

	public void checkinObject(Serializable obj, String claimCheck) {
		if (claimStore == null) {
			claimStore = new Hashtable();
		}
		claimStore.put(claimCheck, obj);
	}

	public Serializable getCheckedObject(String claimCheck) throws ActivityException {
		if (claimStore == null) return null;
		return (Serializable) claimStore.get(claimCheck);
	}
	
	public Serializable removeCheckedObject(String claimCheck) throws ActivityException {
		if (claimStore == null) return null;
		return (Serializable) claimStore.remove(claimCheck);
	}

	public MTrackingInfo getTrackingInfo() {
		return trackingInfo;
	}
	
	/**
	 * With no user part the existing info is returned unchanged. Otherwise a new info keeps the
	 * tracking id and application-info entries from index 1 on, the old tracking elements are
	 * removed from the process context, and the new entry is appended. A job with no tracking info
	 * gets a fresh one.
	 */
	public MTrackingInfo updateTrackingInfo(String userPart) {
		MTrackingInfo oldTi = getTrackingInfo();
		XiNode processContext = getCurrentAttributes().getVariable("_processContext").getValue();
		MTrackingInfo newTi;
		if (oldTi != null) {
			if (userPart == null) {
				return oldTi; //nothing to do
			} else {
				newTi = new MTrackingInfo(oldTi.getTrackingId());
				//copy rest
				for (int i=1; i<oldTi.getApplicationInfoCount(); i++) {
					newTi.addApplicationInfo(oldTi.getApplicationInfo(i));
				}
				removeMTrackingInfo(processContext);
				setTrackingInfo(processContext, newTi, userPart);					
			}
		} else {
			newTi =  new MTrackingInfo();
			setTrackingInfo(processContext, newTi, userPart);
		}
		
		return newTi;
	}

	public String getService() {
		return service;
	}
}
