/*
 * Stores global values as Java-serialized objects, one file per key, in a directory chosen at
 * init; the default is db/globals relative to the working directory. The set method overwrites the
 * key's file, get deserializes it, and keys and deleteAll work from the directory listing. The
 * lock-id variants delegate to the plain ones, lock returns null, and release and clearAllLocks do
 * nothing, so no locking happens. Every method uses dir, so init must run first.
 */
package com.tibco.pe.dm;

import com.tibco.pe.util.EngineProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class FileLocalDataManager implements GlobalDataManager {
	File dir;
	int timeout = 20000;
	boolean traceLocks = false;

	public FileLocalDataManager() {
	}

	public void init(EngineProperties properties) throws Exception {		
		String directory = properties.getFilename("Directory");
		traceLocks = properties.getBoolean("TraceLocks", false);
		if (null == directory) {
			dir = new File("db" + File.separator + "globals");
		} else {
			dir = new File(directory);
		}
		if (!dir.exists())
			dir.mkdirs();
	}

	public void reinit() throws Exception {

	}

	public void set(String key, Object value) throws Exception {
		File file = new File(dir, key);
		if (!file.exists()) {
			System.out.println("creating file: " + file.getAbsolutePath());
		}

		// FileOutputStream truncates an existing file, so each set replaces the key's previous
		// value completely.
		FileOutputStream fos = new FileOutputStream(file);
		try {
			ObjectOutputStream oos = new ObjectOutputStream(fos);

			oos.writeObject(value);
			oos.close();
		} finally {
			fos.close();
		}
	}
	public Object get(String key,Object lockId) throws Exception {
		return get(key);
	}

	public Object get(String key) throws Exception {
		Object obj = null;
		FileInputStream fis;

		File file = new File(dir, key);
		
		try {
			// Any failure to open the file, such as a key never set, returns null instead of
			// throwing; errors while deserializing still propagate.
			fis = new FileInputStream(file);
		} catch (Exception e) {
			return obj;
		}

		try {
			ObjectInputStream ois = new ObjectInputStream(fis);
			obj = ois.readObject();

			ois.close();
		} finally {
			fis.close();
		}

		return obj;
	}

	public void set(String key, Object value, Object lockId) throws Exception {
		set(key,value);
		
	}

	public void remove(String key, Object lockId) throws Exception {
		new File(dir, key).delete();
	}
	public Object lock(String key) throws Exception {
		return null;
	}
	public void release(String key, Object lockId) throws Exception {
		
	}
	public String[] keys() throws Exception {
		return dir.list();
	}
	public void deleteAll() throws Exception
	{
		// dir.list returns null when the directory is missing or unreadable, and the guard turns
		// deleteAll into a no-op then.
		String [] files = dir.list();
		if(null != files)
			for(int i = files.length-1; 0 <= i; i--)
			new File(dir,files[i]).delete();
	}
	public void clearAllLocks() throws Exception {
		
	}


}
