/*
 * Persists job snapshots as serialized JobState objects under
 * dirName/record/<process>/<jobId>.snapshot and reads them back. The constructor creates the
 * record directory. save, delete and both lookups by process name resolve the per-process
 * directory through getProcessDir, which caches a directory once it exists. ioCounter counts only
 * saves that finished, and list and destroy report it.
 */
package com.tibco.pe.debugClient;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;

public class JobStateRecorder {
	/**
	 * Appended to the job id in every snapshot file name, and added by load when the caller omits
	 * it.
	 */
	static String FILE_EXTENSION = ".snapshot";
	
	String name;
	String dirName;
	long ioCounter=0; // keep track of the I/O operations
    
	// Directory structure is the following:
	// dirName/record/processName/jobID.snapshot
	
	File dir = null;
	/**
	 * Maps a process name to its File; it holds only directories that existed when they were
	 * looked up.
	 */
	Hashtable processDirs = new Hashtable();
	
	public JobStateRecorder(String name, String dirName) {
		this.name = name;
		this.dirName = dirName;
		
		init();
	}
	
	public void list() {
		System.out.println(name + " saved " + ioCounter + " jobs");
	}
	
	public void list(StringBuffer buf) {
        String lineSep = System.getProperty("line.separator");
        if (null == lineSep) lineSep = "\n";
                
        buf.append(name + " saved " + ioCounter + " jobs");
	}
	
	public void destroy() {
		list();
	}
	
	private void init() {
		String dirNName = dirName + File.separator + "record";
		
		
		dir = new File(dirNName);
		try {
			if (!dir.exists()) dir.mkdirs();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public String[] listSavedJobs(String processName) throws Exception {
		
		// With create false, a missing process directory is neither made nor cached, and File.list
		// then returns null, which callers must check.
		File processDir = getProcessDir(processName, false);
		return processDir.list();
	}
	
	
	public JobState load(String jobId, String processName) throws Exception {
		// Accepts both "42" and "42.snapshot"; the first becomes "42.snapshot".
		if (!jobId.endsWith(FILE_EXTENSION)) {
			jobId += FILE_EXTENSION;
		} 
		
		File processDir = getProcessDir(processName, false);		
		File f = new File(processDir, jobId);
		if (!f.exists()) throw new Exception("load: file does not exist " + f);
		
		return load(f);
	}

	public JobState load(File file) throws Exception {
		FileInputStream fis = new FileInputStream(file);
		try {
			BufferedInputStream bis = new BufferedInputStream(fis);
			ObjectInputStream ois = new ObjectInputStream(bis);
			
			// The cast throws ClassCastException if the file holds another type; the finally block
			// still closes fis.
			JobState jobState = (JobState)ois.readObject();

			ois.close();

			return jobState;
		} finally {
			fis.close();
		}
	}



	
	
	public void save(JobState jobState) throws Exception {
		System.out.println("JobStateRecorder " + name + " save " + jobState.getJobId());

		File processDir = getProcessDir(jobState.getPDName(), true);		
		// The name comes from the numeric job id, so a later save of the same job overwrites its
		// earlier snapshot.
		File f = new File(processDir, Long.toString(jobState.getJobId()) + FILE_EXTENSION);
			
		FileOutputStream fos = new FileOutputStream(f);
		boolean saved = false;
		try {
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			
			oos.writeObject(jobState);

			oos.close();
			saved = true;
		} finally {
			fos.close();
			// On any write failure the partial file is removed and the exception propagates, so
			// ioCounter below is not incremented.
			if (!saved) f.delete();
		}
		
		ioCounter++;
	}
	
	
	
	
	public void delete(JobState jobState) throws Exception {
		System.out.println("JobStateRecorder " + name + " delete " + jobState.getJobId());

		// Passing true creates the process directory if it is absent, even though only a delete
		// follows.
		File processDir = getProcessDir(jobState.getPDName(), true);		
		File f = new File(processDir, Long.toString(jobState.getJobId()) + FILE_EXTENSION);
		if (f.exists()) f.delete();
		
	}
	
	
	private File getProcessDir(String processName, boolean create) {
		File processDir = (File)processDirs.get(processName);
		
		if (processDir == null) {
			// the directory entry does not exist
			processDir = new File (dir, File.separator + processName);
			try {
				if (create && !processDir.exists()) {
					processDir.mkdirs();
				}
				if (processDir.exists()) {
					processDirs.put(processName, processDir);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return processDir;
	}
	
}
