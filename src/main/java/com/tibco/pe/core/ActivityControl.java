/*
 * Lets an activity that cannot finish at once park its job track and resume it later. setPending
 * and setWaiting mark the job as waiting for up to maxDelay and set the active flag. setWaiting
 * also registers this control in the pool's wait table under a fresh random id and hands that id
 * to the pool's wait notifier; cancelWaiting undoes both. setReady later delivers the closure as
 * this track's reply and moves the track on, but only while the replied flag is clear.
 */
package com.tibco.pe.core;

import com.tibco.pe.plugin.ActivityController;
import com.tibco.pe.plugin.ActivityException;

import java.util.UUID;

class ActivityControl implements ActivityController {

    Job job;
    int tid;
    boolean active = false;
    boolean replied = false;
    /**
     * Looked up by name from the engine context when the control is created; setPending clears
     * replied only when this lookup returned an agent.
     */
    Bw5AspectServiceAgent poaServiceAgent = ((Bw5AspectServiceAgent)Engine.getEngineContext().getServiceAgent("bw5.poa.serviceAgent"));
    private String activityWaitId = null;

    ActivityControl(Job job, int tid) {
        this.job = job;
        this.tid = tid;
    }

    public void setPending(long maxDelay) {
        job.waitHere(maxDelay);
        active = true;
        if (poaServiceAgent != null) {
            replied = false;
        }
    }
  /**
   * Synchronized so two threads calling at once cannot both see replied as false and both deliver
   * a reply; returns false when there is no job or a reply was already accepted.
   */
  synchronized public boolean setReady(Object closure) {
        boolean accepted = false;
        if (job != null) {
            if (!replied) {
                replied = true;
                job.setReply(tid, closure);
                job.moveOn(tid);
                accepted = true;
            }
        }
        return accepted;
    }

    public void setWaiting(String groupName, String key, long maxDelay) throws ActivityException {
        synchronized (this) {
            // A new id on each call keeps waithash keys distinct; cancelWaiting uses the id from
            // the most recent call.
            activityWaitId = UUID.randomUUID().toString();
            Engine.pool.waithash.put(activityWaitId, this);
            job.waitHere(maxDelay);
            active = true;
        }
        // The control is already in waithash when the notifier gets the id, so anything that looks
        // the id up there finds it.
        Engine.pool.wn.Wait(activityWaitId, groupName, key);
    }

    public void cancelWaiting(String groupName, String key) throws ActivityException {
        // If setWaiting never ran there is no id, so nothing is cancelled.
        if  (activityWaitId != null) {
            Engine.pool.waithash.remove(activityWaitId);
            Engine.pool.wn.Cancel(activityWaitId, groupName, key);
        }
    }

    public String toString() {
        return job + "["+job.getTrack(tid).trans.getDestination().getName()+"]";
    }

}
