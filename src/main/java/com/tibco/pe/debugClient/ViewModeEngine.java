/*
 * Read-only debug controller that shows recorded jobs instead of talking to a live engine. For
 * each process named in a comma-separated path, it loads every saved snapshot through
 * JobStateRecorder and passes it to the DebugListener. It then starts a FileChangeDetector on that
 * process's record directory, so snapshots written later arrive through fileChanged. Calls that
 * would create, run or resume jobs throw, and the other RMIDebugController methods do nothing or
 * return empty or null values; destroy stops the detectors.
 */
package com.tibco.pe.debugClient;

import com.tibco.share.util.FileChangeDetector;
import com.tibco.share.util.FileChangeListener;
import com.tibco.pe.remoteDebug.RMIDebugController;
import com.tibco.pe.remoteDebug.RMIJobListener;
import com.tibco.pe.remoteDebug.RMIJobPoolListener;
import com.tibco.pe.remoteDebug.RemoteJobPoolEvent;
import com.tibco.pe.remoteDebug.RemoteJobStats;

import java.io.File;
import java.rmi.RemoteException;
import java.util.Map;
import java.util.StringTokenizer;

public class ViewModeEngine implements RMIDebugController, FileChangeListener{
	String path, dir, name;
	JobStateRecorder recorder;

	String[] processNames;
	DebugListener theListener;
	String[] dirNames;
	FileChangeDetector[] fileChangeDetectors;
	
	public ViewModeEngine(String path, String dir, String name, DebugListener theListener) {
		this.path = path;	this.dir = dir;	this.name = name;	this.theListener = theListener;
		// The recorder gets the original dir; the reassignment below changes only the local
		// parameter, so the field keeps the base directory.
		recorder = new JobStateRecorder(name, dir);
		
		dir = dir + File.separatorChar + "record";
				
		try {
			// A null path or "*" starts no detectors and loads nothing, leaving processNames and
			// fileChangeDetectors null.
			if (path != null && !"*".equals(path)) {
				processNames = parseToStrArray(path, ",");
				dirNames = new String[processNames.length];
				fileChangeDetectors = new FileChangeDetector[processNames.length];
				for (int i=0; i < processNames.length; i++) {
					dirNames[i] = dir + File.separatorChar + processNames[i] + File.separatorChar + '*';
					File f = new File(dirNames[i]);
					dirNames[i] = f.getAbsolutePath();
					// This engine is passed as the listener, so detected changes come back through
					// fileChanged.
					fileChangeDetectors[i] = new FileChangeDetector (dirNames[i], 10000L, this, true);
				}
				loadSavedJobs();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
				
	}

	private void loadSavedJobs() throws Exception {
		for (int i=0; i < processNames.length; i++) {
			// A null listing means the process directory does not exist, and that process is
			// skipped.
			String[] savedJobs = recorder.listSavedJobs(processNames[i]);
			if (savedJobs != null) {
				for (int j=0; j < savedJobs.length; j++) {
					// Each file has its own try, so one unreadable snapshot is reported and the
					// rest still load.
					try {
						JobState loadedJob = recorder.load(savedJobs[j], processNames[i]);
						if (theListener != null) {
							// Locking the listener serializes these calls with the jobAdded calls
							// made from fileChanged.
							synchronized (theListener) {
								theListener.jobAdded (loadedJob, loadedJob.processDefName);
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
	

	public void fileChanged(File file) {
		try {
			// The changed file is read as one whole JobState snapshot; a failed read is printed
			// and not rethrown.
			JobState loadedJob = recorder.load(file);						
			if (theListener != null) {
				synchronized (theListener) {
					theListener.jobAdded (loadedJob, loadedJob.processDefName);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
     private String[] parseToStrArray(String str, String sep){

         // Returns null for null or empty input and when the string holds only separators.
         if (null == str || 0 == str.length()) return null;

     	StringTokenizer toker = new StringTokenizer(str, sep);
     	int cnt = toker.countTokens();
     	if (0 == cnt) return null;

         String[] sa = new String[cnt];
         // StringTokenizer skips empty pieces and the rest are trimmed, so "A, B,,C" gives A, B
         // and C.
         for(int i = 0;i < cnt;i++) sa[i] = (toker.nextToken().trim());
         return sa;
     }	
	
	
	public void connect(String[] argv) throws Exception {
	}

	public void disconnect() throws Exception, RemoteException {
	}

	public void start() throws Exception {
		// Recorded jobs can only be viewed, so start, createProcess and resumeProcess all throw.
		throw new Exception("In View Mode, processes can not be created");		
	}

	public void suspend() throws Exception {
	}

	public void addJobPoolListener(RMIJobPoolListener listener) throws Exception {
	}

	public void removeJobPoolListener(RMIJobPoolListener listener) throws Exception {
	}

	public long createProcess(String processDefName, String inputData) throws Exception {
		throw new Exception("In View Mode, processes can not be created");
	}

	public void resumeProcess(long id) throws Exception {
		throw new Exception("In View Mode, processes can not be run");
	}

	public void addJobListener(long id, RMIJobListener listener) throws Exception {
	}

	public void removeJobListener(long id, RMIJobListener listener) throws Exception {
	}

	public void updateConfig() throws Exception {
	}

	public Map getAttributes(long jobId, int trackId) throws Exception {
		return null;
	}

	public void setAttributes(long jobId, int trackId, Map attributes) throws Exception {
	}

	public boolean isRunning(long jobId) {
		return false;
	}

	public long[] getJobIds() {
		return new long [0];
	}

	public String[] getProcessDefNames() {
		return new String[0];
	}

	public boolean isConditionTrue(long jobId, String expression, String processDefName)
			throws Exception {
		return false;
	}

	public boolean processHasInput(String processDefName) throws Exception {
		return false;
	}

	public RemoteJobStats getJobStats(long jobId) throws Exception {
		return null;
	}

	public RemoteJobPoolEvent describeJob(long jobId) throws Exception {
		return null;
	}

	public Exception[] getProcessStartupExceptions() throws Exception {
		return new Exception[0];
	}

	public String getProcessStartActivity(String processDef) throws Exception {
		return "";
	}

	public String getProcessEndActivity(String processDef) throws Exception {
		return null;
	}

	public String getActivityClassName(String processDefName, String activityName)
			throws Exception {
		return null;
	}

	public String killJob(long jobId) throws Exception {
		return null;
	}

	public void destroy() throws Exception {
		if (fileChangeDetectors != null) {
			for (int i=0 ; i < fileChangeDetectors.length; i++) {
				// Entries can be null if the constructor failed before filling the array.
				if (fileChangeDetectors[i] != null) fileChangeDetectors[i].stop();
			}
		}
	}
}
