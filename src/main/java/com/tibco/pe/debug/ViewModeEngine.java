/*
 * Acts as a debug controller that only replays recorded jobs: it reads JobState snapshots written
 * by JobStateRecorder and reports each to a DebugListener through jobAdded. Construction loads
 * every existing snapshot of the listed processes and starts one FileChangeDetector per process
 * folder. After that, fileChanged reports snapshots as they are detected. Calls that would create
 * or run jobs throw. The other controller methods return empty, null or false values, and destroy
 * stops the detectors.
 */
package com.tibco.pe.debug;

import com.tibco.pe.core.DebugController;
import com.tibco.pe.core.JobListener;
import com.tibco.pe.core.JobPoolEvent;
import com.tibco.pe.core.JobPoolListener;
import com.tibco.pe.core.JobStats;
import com.tibco.pe.util.EngineProperties;
import com.tibco.sdk.tools.MFileSink;
import com.tibco.share.util.FileChangeDetector;
import com.tibco.share.util.FileChangeListener;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.schema.SmNamespaceProvider;
import com.tibco.xml.schema.SmParticleTerm;
import com.tibco.xml.xdata.xpath.VariableList;

import java.io.File;

public class ViewModeEngine implements DebugController, FileChangeListener {

    /**
     * Comma-separated process names; null or "*" turns off both loading and watching.
     */
    String path;
    String dir;
    String name;
    JobStateRecorder recorder;
    String [] processNames;
    DebugListener theListener;
    String [] dirNames;
    FileChangeDetector [] fileChangeDetectors;

    public ViewModeEngine(String path, String dir, String name, DebugListener theListener) {
      this.path = path;
      this.dir = dir;
      this.name = name;
      this.theListener = theListener;
      this.recorder = new JobStateRecorder(name, dir);

      // Reassigns the parameter, not the field, so the watched paths gain the same record folder
      // that JobStateRecorder adds, while this.dir keeps the caller's value.
      dir += File.separatorChar + "record";
      try {
        if ((path != null) && (!"*".equals(path))) {
          processNames = EngineProperties.parseToStrArray(path, ",");
          dirNames = new String[processNames.length];
          fileChangeDetectors = new FileChangeDetector[processNames.length];
          for (int i = 0; i < processNames.length; i++) {
            dirNames[i] = dir + File.separatorChar + processNames[i] + File.separatorChar + '*';
            File f = new File(dirNames[i]);
            dirNames[i] = f.getAbsolutePath();
            fileChangeDetectors[i] = new FileChangeDetector(dirNames[i], 10000L, this, true);
          }
          loadSavedJobs();
        }

      } catch (Exception e) {
        // Failures are only printed and the engine is still built; a detector that was never
        // created stays null, which destroy allows for.
        e.printStackTrace();
      }
      
    }

    /**
     * Skips a process whose folder is missing (null listing); a snapshot that fails to load is
     * reported on stderr without stopping the others.
     */
    private void loadSavedJobs() throws Exception {
      JobState loadedJob;
      for (int i = 0; i < processNames.length; i++) {
        String [] savedJobs = recorder.listSavedJobs(processNames[i]);
        if (savedJobs != null) {
          for (int j = 0; j < savedJobs.length; j++) {
            try {
              loadedJob = recorder.load(savedJobs[j], processNames[i]);
              if (theListener != null) {
                // Reports are made while holding the listener's monitor, the same lock fileChanged
                // takes, so reports from the two paths never overlap.
                synchronized(theListener){
                  theListener.jobAdded(loadedJob, loadedJob.processDefName);
                }
              }
            } catch (Exception e) {
              System.err.println("Unable to load " + savedJobs[j] + ", for " + processNames[i]);
              e.printStackTrace();
            }
          }
        }
      }    
    }

    /**
     * Reads the whole changed file and reports it as an added job again; a failed read is only
     * printed.
     */
    public void fileChanged(File file) {
      JobState loadedJob;
      try {
        loadedJob = recorder.load(file);
        if (theListener != null) {
          synchronized(theListener){
            theListener.jobAdded(loadedJob, loadedJob.processDefName);
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    /////////////////////////////////////////////////////////////////////////
    // The job pool interface
    /////////////////////////////////////////////////////////////////////////

    public void connect(String[] argv) throws Exception {
    }

    public void start() throws Exception {
      throw new Exception("In View Mode, processes can not be created");
    }

    public void suspend() throws Exception {
    }

    public void addJobPoolListener(JobPoolListener listener) throws Exception {
    };

    public void removeJobPoolListener(JobPoolListener listener) throws Exception {
    };

    /////////////////////////////////////////////////////////////////////////
    // The job interface
    /////////////////////////////////////////////////////////////////////////

    public long createProcess(String processDefName, XiNode inputData) throws Exception {
      throw new Exception("In View Mode, processes can not be created");
    }

    /**
    * Not supported in view mode; always throws.
    *
    * @param id The job Id of the suspended job
    */
    public void resumeProcess(long id) throws Exception {
      throw new Exception("In View Mode, processes can not be run");
    }

    public void addJobListener(long id, JobListener listener) throws Exception {
    };

    public void removeJobListener(long id, JobListener listener) throws Exception {
    };

    public void updateConfig() throws Exception {
    };

    public VariableList getAttributes(long jobId, int trackId) throws Exception {
      return null;
    }

    public void setAttributes(long jobId, int trackId, VariableList attributes) throws Exception {
    }

    /**
     * No job runs in view mode, so every id reports false and getJobIds is empty.
     */
    public boolean isRunning(long jobId) {
      return false;
    }

    public long[] getJobIds() {
      return new long[0];
    }

    public SmNamespaceProvider getSchemaProvider() throws Exception {
      return null;
    }

    public String[] getProcessDefNames() {
      return new String[0];
    }

    public boolean isConditionTrue(long jobId, String expression, String processDefName) throws Exception {
      return false;
    }

    public boolean processHasInput(String processDefName) throws Exception {
      return false;
    }

    public SmParticleTerm getProcessInput(String processDefName) throws Exception {
      return null;
    }

    public SmParticleTerm getProcessOutput(String processDefName) throws Exception {
      return null;
    }

    public JobStats getJobStats(long jobId) throws Exception {
      return null;
    }

    public JobPoolEvent describeJob(long jobId) throws Exception {
      return null;
    }

    public Exception[] getProcessStartupExceptions() throws Exception {
      return new Exception[0];
    }

    /**
     * Returns an empty string, while getProcessEndActivity returns null.
     */
    public String getProcessStartActivity(String processDef) throws Exception {
      return "";
    }

    public String getProcessEndActivity(String processDef) throws Exception {
      return null;
    }
    public String getActivityClassName(String processDefName, String activityName) throws Exception {
    	return null;
    }

    public String killJob(long jobId) throws Exception {
      return null;
    }

    public void destroy() throws Exception {
      // Null when path was null or "*", in which case nothing is stopped.
      if (fileChangeDetectors != null) {
        for (int i =0; i < fileChangeDetectors.length; i++) {
          if (fileChangeDetectors[i] != null) {
            fileChangeDetectors[i].stop();
          }
        }
      }
    }

    public MFileSink getLogFileSink() {
      return null;
    }
}
