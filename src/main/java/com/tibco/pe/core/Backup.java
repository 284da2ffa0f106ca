package com.tibco.pe.core;

import com.tibco.pe.plugin.TraceMessageBW;
import com.tibco.pe.util.Reminder;
import com.tibco.share.ft.FtMember;
import com.tibco.share.ft.FtMemberCallback;
import com.tibco.share.util.Trace;

/**
 * Handles Fault Tolerance related actions and activities
 *
 */
class Backup implements FtMemberCallback {

    // The following booleans are used to synchronize actions between incoming
    // onFtAction() invocations and FTActivator/FTDeactivator executions.
    boolean activationPending = false; // an activation is pending
    boolean activating = false; // an activation is in progress
    boolean deactivationPending = false; // a deactivation is pending
    boolean deactivating = false; // a deactivation is in progress

    // The following booleans are used to deal with moves between Active and
    // Standby states. See onFtAction() method for details.
    boolean doActivate = false;
    boolean doDeactivate = false;

    JobPool pool; // the engine
    Trace startupTracer; // for tracing info/errors during FT actions

    FTActivator ftActivator = null; // for (re)activating the engine

    FTDeactivator ftDeactivator = null; // for deactivating the engine

    /**
     * Constructor
     * @param p The pool
     * @param t The startup tracer
     */
    Backup(JobPool p, Trace t) {
        pool = p;
        startupTracer = t;
    }

    /**
     * Implements onFtAction method for {@link FtMemberCallback}
     */
    @Override
    public void onFtAction(FtMember m, int action) {
        String actionStr = null;

        try {
            switch (action) {
            case 0: // activate
                actionStr = "being activated";
                if (pool.infoTracer.isOn())
                    pool.infoTracer.trace(
                        TraceMessageBW.build("BWENGINE-300004", JobPool.name, actionStr));
                // All flag checks and changes run under this object's lock, the same lock held by
                // the proceed and finished methods that FTActivator and FTDeactivator call.
                synchronized (this) {
                    // A new activate request cancels any deactivation that was queued to follow
                    // the current activation.
                    doDeactivate = false;
                    // A repeated activate request is ignored while an activation is pending,
                    // running or queued.
                    if (activationPending || activating || doActivate)
                        break; // no-op
                    // A running deactivation is not interrupted. finishedDeactivation schedules
                    // the activation once it ends.
                    if (deactivating) {
                        doActivate = true;
                        break;
                    }
                    // A deactivation that is scheduled but not yet started is flagged done and no
                    // longer counts as pending.
                    if (deactivationPending) {
                        ftDeactivator.done = true;
                        deactivationPending = false;
                    }

                    // Activation is scheduled only when the pool state is 2. Case 1 uses the
                    // opposite test.
                    if (pool.state == JobPool.STANDBY) {
                        scheduleActivation();
                    }
                }
                break;

            case 1: // deactivate
                actionStr = "being deactivated";
                if (pool.infoTracer.isOn())
                    pool.infoTracer.trace(
                        TraceMessageBW.build("BWENGINE-300004", JobPool.name, actionStr));
                synchronized (this) {
                    doActivate = false;
                    if (deactivationPending || deactivating || doDeactivate)
                        break; // no-op
                    // This mirrors case 0. A running activation finishes first, then
                    // finishedActivation schedules the deactivation.
                    if (activating) {
                        doDeactivate = true;
                        break;
                    }
                    if (activationPending) {
                        ftActivator.done = true;
                        activationPending = false;
                    }
                    if (pool.state != JobPool.STANDBY) {
                        scheduleDeactivation();
                    }
                }
                break;

            case 2: // prepare
                actionStr = "preparing";
                if (pool.infoTracer.isOn())
                    pool.infoTracer.trace(
                        TraceMessageBW.build("BWENGINE-300004", JobPool.name, actionStr));
                break;

            // Unknown action codes get only the debug trace below, never the info trace.
            default:
                actionStr = "doing nothing";
            }
        } catch (Exception ex) {
            // Errors go to the pool handler and are not passed back to the FT member. The debug
            // trace below still runs.
            pool.handleException(ex); // do NOT throw
        }

        if (Engine.isDebugTracing())
            Engine.DEBUG_TRACER.debug("Engine " + JobPool.name + " " + actionStr);
    }

    /**
     * Schedule activation
     */
    private void scheduleActivation() {
        ftActivator = new FTActivator(pool, startupTracer);
        // Activation waits ftActivationDelay, while deactivation is queued with zero delay.
        Reminder rem = new Reminder(pool.ftActivationDelay, ftActivator, JobPool.reminderQ);
        rem.setKey("FTActivator");
        // Every caller holds this object's lock, so proceedWithActivation cannot see the state
        // before this flag is set.
        activationPending = true;
    }

    /**
     * Schedule deactivation
     */
    private void scheduleDeactivation() {
        ftDeactivator = new FTDeactivator(pool, startupTracer);
        Reminder rem = new Reminder(0L, ftDeactivator, JobPool.reminderQ);
        rem.setKey("FTDeactivator");
        deactivationPending = true;
    }

    /**
     * Called by FTActivator to start activation
     * @return boolean indicating whether proceed or not
     */
    synchronized boolean proceedWithActivation() {
        activationPending = false;
        // If a deactivation was queued, schedule it instead and return false so the activator does
        // not run.
        if (doDeactivate) {
            doDeactivate = false;
            scheduleDeactivation();
            return false;
        }
        activating = true;
        return true;
    }

    /**
     * Called by FTActivator to signal end of activation
     */
    synchronized void finishedActivation() {
        activating = false;
        // A deactivate request that arrived during activation is scheduled now.
        if (doDeactivate) {
            doDeactivate = false;
            scheduleDeactivation();
        }
    }

    /**
     * Called by FTDeactivator to start deactivation
     * @return boolean indicating whether proceed or not
     */
    synchronized boolean proceedWithDeactivation() {
        deactivationPending = false;
        if (doActivate) {
            doActivate = false;
            scheduleActivation();
            return false;
        }
        deactivating = true;
        return true;
    }

    /**
     * Called by FTDeactivator to signal end of deactivation
     */
    synchronized void finishedDeactivation() {
        deactivating = false;
        // An activate request that arrived during deactivation is scheduled now.
        if (doActivate) {
            doActivate = false;
            scheduleActivation();
        }
    }

}
