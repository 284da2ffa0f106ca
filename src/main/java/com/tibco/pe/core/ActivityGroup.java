/*
 * Marks the start and end of an activity group and runs the group's event handlers beside its
 * body. The start instance adds one peer track per event transition, tagged #1 to #n, and tags the
 * body's track #0. The end instance pops that tag to decide what happens. On #0 the body is done:
 * it aborts the handler tracks, retags the track #* and throws a repeat exception. On #* it
 * continues, and on #i it restarts handler i if that handler is repeatable. The end also pops the
 * group's error-handler entry, and schema queries go to schemaDelegate when it is set.
 */
package com.tibco.pe.core;

import com.tibco.bw.store.RepoAgent;
import com.tibco.pe.plugin.Activity;
import com.tibco.pe.plugin.ActivityContext;
import com.tibco.pe.plugin.ActivityException;
import com.tibco.pe.plugin.ActivityRepeatException;
import com.tibco.pe.plugin.ProcessContext;
import com.tibco.xml.datamodel.XiNode;

import java.util.HashSet;
import java.util.Set;

public class ActivityGroup extends Activity {
    protected ActivityGroup partner = null;
    protected boolean startOfGroup;
    protected Transition toPartner = null;
    protected Workflow wf = null;
    protected Transition[] eventTransitions = null;
    /**
     * The event transitions are fetched on the first eval because the task that owns the workflow
     * is only reachable through the context then.
     */
    boolean firstEval = true;

    /**
     * Track name used for the peer tracks that re-run a repeatable event handler.
     */
    protected static final String REPEAT_EVENT_HANDLER = "toRepeatableEventHandler".intern();


    public void setGroup(Activity partner, boolean startOfGroup, Transition toPartner) {
        // The cast throws ClassCastException if the partner is not an ActivityGroup.
        this.partner = (ActivityGroup)partner;
        this.startOfGroup = startOfGroup;
        this.toPartner = toPartner;
    }

    public void setWorkflow(Workflow wf) {
        this.wf = wf;
    }

    public void init(ActivityContext context) throws ActivityException {
        super.init(context);
    }

    public XiNode eval(ProcessContext pc, XiNode inputData) throws ActivityException {
        if (firstEval) {
            TaskImpl task = ((TaskImpl.ActivityContextImpl) context).task;
            eventTransitions = task.wf.getEventTransitions(getFullGroupName());
            firstEval = false;
        }

        Job job = (Job) pc;
        if (startOfGroup) {
            if (eventTransitions != null) {
                for (int i=0; i<eventTransitions.length; i++) {
                    Track track = job.addPeerTrack("toEventHandler", eventTransitions[i]);
                    // Ids start at 1 because #0 marks the body track and handler i maps to
                    // eventTransitions[i-1].
                    int id = i+1;
                    track.pushConcurrencyId("#" + id, getGroupName());
                }
                // Tags are pushed only when handlers exist, which is why the end branch checks
                // eventTransitions before popping.
                job.getCurrentTrack().pushConcurrencyId("#0", getGroupName());
            }
        } else {
            // When the group's own error-handler entry is on top, that entry is popped instead of
            // a concurrency id; for score workflows, process groups first check for a missing
            // reply.
            if (getFullGroupName().equals(job.getCurrentTrack().peekErrorHandler())) {
                if (wf.isScore() && this instanceof ProcessGroup) {
                    ((ProcessGroup) this).checkMissingReply(pc);
                }
                job.getCurrentTrack().popErrorHandler();
            } else if (eventTransitions != null) {
                String id = job.getCurrentTrack().popConcurrencyId();
                if (id.equals("#0")) {
                    job.getCurrentTrack().pushConcurrencyId("#*", getGroupName());
                    // make sure all event handlers are terminated
                    Set tasks = new HashSet();
                    for (int i=0; i< eventTransitions.length; i++) {
                        tasks.add(eventTransitions[i].getDestination());
                    }
                    // Any live track whose transition leads into a handler task is aborted, so no
                    // handler outlives the body.
                    for (int i= job.trackCnt - 1; i >= 0; i--) {
                        Track t = job.tracks[i];
                        if (t != null && (tasks.contains(t.trans.destination))) {
                            job.abortTrack(i);
                        }
                    }
                    // The track now carries #*; if this end activity is evaluated again, the
                    // popped #* takes the next branch and flow continues.
                    throw new ActivityRepeatException();
                } else if (id.equals("#*")) {
                    // all event handlers terminated, continue on
                } else {
                    // repeatable event handler
                    // if there is an event handler running that is going to use this track,
                    // don't continue
                    job.jump = true; // so that moveon/block/trackexit will not do anything
                    Task task = ((TaskImpl.ActivityContextImpl) context).task;
                    boolean reschedule = true;
                    // Looks for a track already bound for this end task whose id ends in #*,
                    // meaning the body has finished; that track is unblocked and the handler is
                    // not restarted.
                    for (int i= 0; i < job.trackCnt; i++) {
                        Track t = job.tracks[i];
                        if (t != null && t.trans.destination == task && t.concurrencyId != null &&
                                t.concurrencyId.endsWith("#*")) {
                            reschedule = false;
                            t.blocked = false;
                            break;
                        }
                    }
                    if (reschedule) {
                        // The tag gives the handler index; for example "#2" gives 2 and selects
                        // eventTransitions[1].
                        int i = Integer.valueOf(id.substring(1)).intValue();
                        OnEventHandler eh =
                            (OnEventHandler)
                                eventTransitions[i-1].getDestination().getActivity();
                        if (eh.isRepeatable()) {
                            Track track = job.addPeerTrack(REPEAT_EVENT_HANDLER, eventTransitions[i-1]);
                            track.pushConcurrencyId("#"+i, getGroupName());
                        }
                    }
                    // Returns with job.jump set, so this handler track goes no further.
                    return null;
                }
            }
        }

        return null;
    }

    public void destroy() throws ActivityException {
    }

    Transition groupExit(ProcessContext pc, boolean abort) {
        Job job = (Job) pc;
        Track currentTrack = job.getCurrentTrack();
        // Strips the ".end" suffix from the activity name, so a name "grp.end" gives "grp", which
        // is the error-handler key compared next.
        final String groupName = getName().substring(0, getName().length() - ".end".length());
            if (groupName.equals(currentTrack.peekErrorHandler())) {
                currentTrack.popErrorHandler();
            }
        return null;
    }

    public void setConfigParms(XiNode configParms, RepoAgent repoAgent) throws ActivityException {
        super.setConfigParms(configParms, repoAgent);
    }

    /**
     * When set, the input, output and error schemas below come from this group instead of this
     * activity.
     */
    ActivityGroup schemaDelegate;

    public com.tibco.xml.schema.SmElement getOutputClass() {
        if (schemaDelegate != null) {
            return schemaDelegate.getOutputClass();
        } else {
            return super.getOutputClass();
        }
    }
    public com.tibco.xml.schema.SmElement getInputClass() {
        if (schemaDelegate != null) {
            return schemaDelegate.getInputClass();
        } else {
            return super.getInputClass();
        }
    }
    public com.tibco.xml.schema.SmElement[] getErrorClasses() {
        if (schemaDelegate != null) {
            return schemaDelegate.getErrorClasses();
        } else {
            return super.getErrorClasses();
        }
    }
    protected String getFullGroupName() {
        // Drops the part after the last slash, so "proc/grp/start" gives "proc/grp"; a name with
        // no slash is returned whole.
        String groupName = getName();
        int i = groupName.lastIndexOf('/');
        if (i > -1) {
            groupName = groupName.substring(0, i);
        }
        return groupName;
    }

    protected String getGroupName() {
        // Keeps only the segment before the last slash, so "proc/grp/start" becomes "proc/grp" and
        // then "grp"; a remaining leading slash at index 0 is kept.
        String temp = getName();
        int index = temp.lastIndexOf('/');
        temp = temp.substring(0, index);
        index = temp.lastIndexOf('/');
        if (index > 0) {
            temp = temp.substring(index+1);
        }
        return temp;
    }

}
