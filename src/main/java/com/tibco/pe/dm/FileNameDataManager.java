/*
 * Hands out unique node names by creating one file per name in a directory, which defaults to
 * db/names. The newName method first takes a per-host lock, a "<host>.lock" file in the same
 * directory, then tries host, host-2, host-3 and so on until a file can be created. It writes the
 * name into that file and deletes the lock. The remove, list and cleanup methods act directly on
 * the directory's files.
 */
package com.tibco.pe.dm;

import com.tibco.pe.util.EngineProperties;
import com.tibco.share.io.TimeoutException;

import java.io.File;
import java.io.FileWriter;

public class FileNameDataManager implements NameDataManager {
	File dir;
	long lockTimeout = 10000L;

	public FileNameDataManager () {
	}

	public void init (EngineProperties properties) throws Exception {
		String directory = properties.getFilename ("Directory");
		if (null == directory)
			dir = new File ("db" + File.separator + "names");
		else
			dir = new File (directory);
		dir.mkdirs();
		lockTimeout = properties.getLong ("LockTimeout", 10000);
	}

	public String newName (String host) throws Exception {		
		Object lock = getLock (host);
		String name;
		File file;
		int i = 1;
		try {

		while (true) {
			if (1 == i)
				name = host;
			else
				name = host + '-' + i;
			file = new File (dir, name);
			// createNewFile creates the file only if it is absent, in one step, so two callers
			// never get the same name; with host and host-2 taken, the loop stops at i = 3 with
			// "host-3".
			if (file.createNewFile()){
				break;
			}
			
			i++;

		}

		// write the file so we can query it later
		FileWriter fw = new FileWriter (file);
		fw.write (name);
		fw.close();

		} finally {
			// The lock file is deleted even when creating or writing the name file throws.
			unlock (lock);
		}

		return name;
	}

	public void remove (String host) throws Exception {
		File file = new File (dir, host);
		if (file.exists())
			file.delete();			
	}

	public String[] list() throws Exception {
		return dir.list();
	}

	public void cleanup() throws Exception {
		String [] names = dir.list();
		if(null != names)
			for(int i = names.length-1; 0 <= i; i--)
			new File(dir,names[i]).delete();
	}

	synchronized Object getLock (String name) throws Exception {
		long start = System.currentTimeMillis();
		File lockFile = new File (dir, name + ".lock");

		// a timeout of 0 waits forever
		while (0 == lockTimeout || lockTimeout > System.currentTimeMillis() - start) {

			if (lockFile.createNewFile())
				return lockFile;


			// wait needs this object's monitor, which the synchronized method holds, and it
			// releases the monitor during the pause so other threads can enter getLock.
			wait (100L);
		}
		throw new TimeoutException (
				"Failed to get a lock for the name manager after " +
				lockTimeout + " msecs.");
	}

	void unlock (Object lock) {
		(( File ) lock).delete();
	}
}
