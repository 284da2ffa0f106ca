/*
 * Turns a running Job into a serializable snapshot and later rebuilds a Job from that snapshot.
 * The constructor copies the job's fields and wraps each non-null track in a TrackData. fillJob
 * copies the fields back, restores the process attributes against the job's workflow, derives the
 * tracking info, and then re-adds every saved track through addTracksToJob. readObject and
 * writeObject define the stream layout by hand, so both must handle fields in exactly the same
 * order. claimStore, processInstanceVars and transitionStates are assigned by plain reference in
 * both directions, so the snapshot and the job share those maps.
 */
package com.tibco.pe.core;

import com.tibco.share.util.LinkedException;
import com.tibco.share.util.Trace;
import com.tibco.xml.xdata.xpath.VariableList;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 *  JobData is an object wrapper used for saving workflow state for use with Archiving and
 *  Recovery.  It contains all of the information needed to rebuild a workflow
 *  state, including the process data, etcetera.
 *
 */
public final class JobData implements Serializable {
  public String group;
  public String name;
  public String starterName;
  public
  String dupKey;
  public long jid;
  public VariableList attributes;
  public String task;
  public String wf;
  public int version;
  public int procTime;
  public int spawnCnt;
  /**
   * Neither the Job constructor nor fillJob sets this field; it is only carried through
   * serialization and printed by list.
   */
  public Object restartContext; // arbitrary object
  public boolean dead;
  /**
   * readObject forces this to true, whatever value was written.
   */
  public boolean saved;
  /**
   * Holds one TrackData per non-null track. saveTracksFromJob fills it, or readObject restores it,
   * and it must be set before fillJob runs because addTracksToJob iterates it without a null
   * check.
   */
  List trackDataList;
  Hashtable claimStore;
  int nextClaimCheck;
  public String customId;
  public Object sequenceKey;
  /**
   * Set only by readObject; it holds the wall-clock time captured when the snapshot was written,
   * not a value copied from the job.
   */
  long timestamp;
  HashMap processInstanceVars;
  String service;
  HashMap transitionStates;
  public boolean ishibernated;
  Trace tracer;

  /**
   * Static, so it is not serialized; it only gates console dumps in this class.
   */
  static boolean Debug = false;
  private static final long serialVersionUID = -4744558841585635771L;

  public JobData() {
  }

  /**
   * taskName is stored as task, and fillJob later writes it back as the job's lastCheckpoint.
   */
  public JobData(String taskName, Job job) {
    group = job.group;
    name = job.getName();
    starterName = job.starterName;
    dupKey = job.getDupKey();
    jid = job.id.longValue();

    attributes = job.getAttributes();
    task = taskName;
    wf = job.getWorkflow().getName();
    procTime = job.procTime;
    version = job.getVersion();
    dead = job.dead;
    spawnCnt = job.spawnCnt;
    saved = job.saved;
    saveTracksFromJob(job);
    claimStore = job.claimStore;
    nextClaimCheck = job.nextClaimCheck;
    customId = job.customId;
    sequenceKey = job.sequenceKey;
    processInstanceVars = job.processInstanceVars;
    service = job.service;
    transitionStates = job.transitionStates;
    ishibernated = job.ishibernated;
  }

  /**
   * The job must already have its workflow and attributes, because name, wf and attributes are not
   * copied back here; job.attributes is restored in place. The order matters: attributes are
   * restored before tracking info is read from them, and tracks are added last.
   */
  public void fillJob(Job job, JobPool pool) throws Exception {

    job.group = this.group;

    job.starterName = this.starterName;

    job.setDupKey(this.dupKey);

    job.id = new Long(this.jid);

    job.procTime = this.procTime;
    job.setVersion(this.version);
    job.dead = this.dead;
    job.spawnCnt = this.spawnCnt;
    job.saved = this.saved;
    job.claimStore = this.claimStore;
    job.nextClaimCheck = this.nextClaimCheck;
    job.customId = this.customId;
    job.sequenceKey = this.sequenceKey;
    job.processInstanceVars = this.processInstanceVars;

    // sets the name of the last-checkpointed track to the name in JobData.
    job.lastCheckpoint = task;  // task will be the name of the pseudotransition

    job.service = this.service;
    job.transitionStates = this.transitionStates;

    job.ishibernated = this.ishibernated;
    // A job restored from a hibernated snapshot is also flagged as resuming.
    job.isResuming = this.ishibernated;

    restoreAttributes(job.attributes, job.getWorkflow(), job);

    // Must run after restoreAttributes, since it reads the _processContext variable out of the
    // restored attributes.
    job.trackingInfo = Job.getTrackingInfo(job.attributes.getVariable("_processContext").getValue());

    if (Debug) {
      System.out.println("JobData.fillJob: restored job.attributes=" + job.attributes);
    }
    addTracksToJob(job, pool);
  }

  /*
   * Restores all of the attributes of "attributes", in case any of them are
   * bw objects, which have external Data saved elsewhere. Throws if the
   * workflow is missing or the restore fails.
   */
  void restoreAttributes(VariableList attributes, Workflow wf,
                         Job job) throws Exception {
    // Null attributes are a no-op, but non-null attributes with a null workflow throw, and so does
    // any restore failure, which is wrapped with the job id.
    if (attributes == null) {
      return;
    }
    if (wf != null) {
      try {
        if (Debug) {
          System.out.println("restoreAttributes: calling restore on " +
                             attributes + ", hash=" + attributes.hashCode());
        }
        attributes.restore(wf.getProcessType(), wf.getNamespaceProvider());
      }
      catch (Exception e) {
        e.printStackTrace();
        throw new LinkedException("Error restoring process " + job.id +
                                  " from checkpoint (failed to restore attributes)", e);
      }
    }
    else {
      throw new Exception("Error restoring attributes of checkpointed job: invalid workflow");
    }
  }

  void saveTracksFromJob(Job job) {
    Track tracks[] = job.tracks;
    trackDataList = new LinkedList();
    // Null slots in the job's track array are skipped, so the list is compacted; each TrackData
    // carries its own track id for the rebuild.
    for (int i = 0; i < job.tracks.length; i++) {
      if (tracks[i] != null) {
        trackDataList.add(new TrackData(tracks[i]));
      }
    }
  }

  /**
   * For each saved track, in list order, this picks the workflow, rebuilds the transition,
   * restores the track's attributes, re-adds the track under its original id and parent, and
   * re-marks parent and call-process state.
   */
  void addTracksToJob(Job job, JobPool pool) throws Exception {
    Workflow wf;
    for (Iterator it = trackDataList.iterator(); it.hasNext(); ) {
      TrackData td = (TrackData)it.next();
      // if a track is in another wf, then load that wf first.
      // otherwise, set wf to job's wf
      if (td.workflow != null) {
        // A track whose TrackData names another workflow is restored against that workflow, loaded
        // through the pool, instead of the job's own.
        wf = pool.loadWorkflow(td.workflow);
      }
      else {
        wf = job.getWorkflow();
      }

      if (wf == null) {
        throw new Exception("Error restoring track from checkpoint: no workflow " + td.workflow);
      }

      Transition trans = td.constructTransition(job, pool);

      if (Debug) {
        debug("addTracksToJob: addTrack("
              + td.name + ", " + trans + ", "
              + ", " + td.id + ", " + td.parentId + ", " + job.getWorkflow().getName() + ", " +
              td.callStack
              + ", " + td.attributes + ")");
        debug("trans.destination=" + trans.destination);
      }

      // The track's attributes are restored against the workflow chosen above, which may differ
      // from the job's.
      restoreAttributes(td.attributes, wf, job);

      if (Debug) {
        debug("addTracksToJob: attributes=" + td.attributes);
      }
      Track trk = job.addTrackWithId(td.name, trans,
                                     td.id, td.parentId, td.workflow, td.callStack, td.attributes,
                                     td.concurrencyId);
      // The restored track becomes runnable. A parent id of -1 means a top-level track; any other
      // value marks its parent track as blocked.
      trk.blocked = false;
      trk.errorHandlers = td.errorHandlers;
      if (trk.parentId != -1) {
        Track parentTrk = job.getTrack(trk.parentId);
        parentTrk.blocked = true;
      }
      // a track waiting on a called process gets an active ActivityControl
      Task destTask = null;
      if ( trans == null || (destTask = trans.getDestination()) == null){
    	  throw new Exception("Error restoring track from checkpoint: cannot get transition for track " + td.name);
      }
      if (destTask.getActivity() instanceof CallProcessActivity) {
        if (Debug) {
          debug("track's dest is a CallProcessActivity; setting track's ac.active to true for track " + trk.id);
        }
        // A fresh ActivityControl marked active tells the engine this track is already waiting on
        // its called process.
        trk.ac = new ActivityControl(job, td.id);
        trk.ac.active = true;
      }
    }
  }

  /**
   * All three list overloads end in the PrintWriter version, wrapped with autoflush.
   */
  public void list() {
    this.list(new PrintWriter(System.out, true));
  }

  public void list(PrintStream ps) {
    this.list(new PrintWriter(ps, true));
  }

  public void list(PrintWriter pw) {
    pw.println("JobData {");
    pw.println("          group= " + group);
    pw.println("           name= " + name);
    pw.println("    startername= " + starterName);
    pw.println("            jid= " + jid);
    pw.println("        version= " + version);
    pw.println("       workflow= " + wf);
    pw.println("         dupKey= " + dupKey);
    // For a dead job, task holds the final transition rather than a pending task, so it is
    // labelled differently.
    if (dead) {
      pw.println("     finalTrans= " + task);
    }
    else {
      pw.println("           task= " + task);
    }
    pw.println("       procTime= " + procTime);
    pw.println("           dead= " + dead);
    pw.println(" restartContext= " + restartContext);
    pw.println("       spawnCnt= " + spawnCnt);
    pw.println("          saved= " + saved);
    pw.println("     attributes= " +
               (attributes != null ? attributes.toString() : "null"));
    pw.println("}");
  }

  /**
   * Reads fields in the same order writeObject writes them. Every read from claimStore through
   * transitionStates sits in its own try block that swallows any exception, leaving that field at
   * its default and moving on to the next read.
   */
  private void readObject(ObjectInputStream in)
      throws IOException, ClassNotFoundException {
    this.group = (String)in.readObject();
    this.name = (String)in.readObject();
    this.starterName = (String)in.readObject();
    this.jid = in.readLong();
    this.task = (String)in.readObject();
    if (Debug) {
      debug("JobData.readObject: name=" + name + ", starterName=" + starterName +
            ", task=" + task);
    }
    this.wf = (String)in.readObject();
    this.version = in.readInt();
    this.procTime = in.readInt();
    this.dead = in.readBoolean();
    this.attributes = (VariableList)in.readObject();
    if (Debug) {
      System.out.println("JobData.read: read attributes with hash=" +
                         attributes.hashCode() + ": " + attributes);
    }
    this.restartContext = in.readObject();
    this.spawnCnt = in.readInt();
    this.dupKey = (String)in.readObject();
    this.trackDataList = (List)in.readObject();
    try {
      this.claimStore = (Hashtable)in.readObject();
    }
    catch (Exception ex) {}
    try {
      this.nextClaimCheck = in.readInt();
    }
    catch (Exception ex) {}
    try {
      this.customId = (String)in.readObject();
    }
    catch (Exception ex) {}
    try {
      this.sequenceKey = in.readObject();
    }
    catch (Exception ex) {}
    // read the timestamp for reference.
    try {
      this.timestamp = in.readLong();
    }
    catch (Exception ex) {}
    try {
      this.processInstanceVars = (HashMap)in.readObject();
    }
    catch (Exception ex) {}

    try {
      this.service = (String)in.readObject();
    }
    catch (Exception ex) {}
    try {
      this.transitionStates = (HashMap)in.readObject();
    }
    catch (Exception ex) {}

    // Unlike the fields just before it, this read has no guard, so a failure here fails the whole
    // deserialization.
    this.ishibernated = in.readBoolean();

    // Any snapshot read back from a stream counts as saved.
    saved = true;
    if (Debug) {
      System.out.println("JobData.readObject: read:");
      list(System.out);
    }
  }

  /**
   * Any field added here must be added at the same position in readObject, or every later field
   * will be misread.
   */
  private void writeObject(ObjectOutputStream out) throws
      IOException {
    if (Debug) {
      System.out.println("JobData.writeObject: name=" + name + ", task=" + task);
      System.out.println("writing:");
      list(System.out);
    }
    out.writeObject(this.group);
    out.writeObject(this.name);
    out.writeObject(this.starterName);
    out.writeLong(this.jid);
    out.writeObject(this.task);
    out.writeObject(this.wf);
    out.writeInt(this.version);
    out.writeInt(this.procTime);
    out.writeBoolean(this.dead);
    out.writeObject(this.attributes);
    if (Debug) {
      System.out.println("JobData.writeObject wrote attributes=" + attributes);
    }
    out.writeObject(this.restartContext);
    out.writeInt(this.spawnCnt);
    out.writeObject(this.dupKey);
    out.writeObject(this.trackDataList);
    out.writeObject(this.claimStore);
    out.writeInt(this.nextClaimCheck);
    out.writeObject(this.customId);
    out.writeObject(this.sequenceKey);
    // Writes the current time, not the timestamp field; readObject stores this value into
    // timestamp.
    out.writeLong(System.currentTimeMillis());
    out.writeObject(this.processInstanceVars);

    out.writeObject(this.service);
    out.writeObject(this.transitionStates);

    out.writeBoolean(this.ishibernated);
  }

  /**
   * For debugging only
   * @return boolean
   */
  public boolean debug() {
    // Reflects the engine-wide tracing flag, not this class's static Debug field.
    return Engine.isDebugTracing();
  }

  /**
   * For debugging
   * @param s String
   */
  public void debug(String s) {
    // Output goes to the engine's shared debug tracer, not to System.out like the Debug-gated
    // dumps above.
    Engine.DEBUG_TRACER.println(s);
  }

}
