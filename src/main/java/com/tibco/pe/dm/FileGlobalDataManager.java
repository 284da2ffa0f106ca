/*
 * Stores each key's value as one serialized Java object, in a file named after the key inside a
 * directory, and guards writes with per-key locks. A lock is a "<key>.lock" file made atomically
 * with createNewFile, plus an entry in an in-memory table; the lock File object itself is the lock
 * id that callers must pass back. set and remove accept the held lock or, when this instance holds
 * none for the key, take and release one themselves. get reads without any lock check. init must
 * run first to set the directory, timeout and tracing.
 */
package com.tibco.pe.dm;

import com.tibco.pe.core.LockException;
import com.tibco.pe.util.EngineProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;

/**
 * File-system based implementation of the Global Data Manager.
 *
 * The default directory for the files is "db/globals" relative
 * to the working directory.
 */
public class FileGlobalDataManager implements GlobalDataManager {

    /**
     * Maps each key to the File of the lock this instance holds for it; ownership is checked by
     * object identity against these entries.
     */
    Hashtable locks;
    File dir;
    /**
     * Lock wait limit in milliseconds; 0 means wait forever.
     */
    int timeout = 20000;
    boolean traceLocks = false;

    /**
     * Constructor to create the in-memory table for locks.
     */
    public FileGlobalDataManager() {
        super();
        this.locks = new Hashtable();
    }
    
    public void init(EngineProperties properties) throws Exception {
        String directory = properties.getFilename("Directory");
        traceLocks = properties.getBoolean("TraceLocks", false);
        timeout = properties.getInt("Timeout", 20000);
        if (null == directory)
            dir = new File("db" + File.separator + "globals");
        else
            dir = new File(directory);
        if (!dir.exists()) dir.mkdirs();  
    }
    
    public void reinit() throws Exception { }
    
    public void set(String key, Object data) throws Exception {
        set(key, data, null);
    }

    /**
     * The lock id is ignored; reads never check locks.
     */
    public Object get(String key, Object lockId) throws Exception { return get(key); }
    
    public Object get(String key) throws Exception {
        Object obj = null;
        File f = new File(dir, key);
        FileInputStream fis;
        try {
            // A key with no openable file yields null rather than an error.
            fis = new FileInputStream(f);
        } catch (Exception e) {
            return obj;
        }
        try {
            ObjectInputStream ois = new ObjectInputStream(fis);
            // Errors while reading or deserializing the object are thrown.
            obj = ois.readObject();
            ois.close();
        } finally {
            fis.close();
        }
        return obj;
    }
    
    public void set(String key, Object data, Object lockId)
        throws Exception
    {
        boolean oneShot = false;
        File lockFile = (File) locks.get(key);
        // When the key is locked here, the caller must pass the exact File returned by lock; a
        // null or different id is rejected with LockException.
        if (null == lockFile) {
            oneShot = true;
            // No lock is held for this key, so take one just for this write and release it in the
            // finally below; this may block for up to the timeout.
            lockId = (File) lock(key);
        } else if (lockId != lockFile)
            throw new LockException("Not the owner of the lock for " + key);
        File f = new File(dir, key);
        try {
            // Opening the stream truncates any existing file before the new object is written.
            FileOutputStream fos = new FileOutputStream(f);
            try {
                ObjectOutputStream oos = new ObjectOutputStream(fos);
                oos.writeObject(data);
                oos.close();
            } finally {
                fos.close();
            }
        } finally {
            if (oneShot) release(key, lockId);
        }
    }

    public void remove(String key, Object lockId)
        throws Exception
    {
        boolean oneShot = false;
        File lockFile = (File) locks.get(key);
        if (null == lockFile) {
            oneShot = true;
            lockId = (File) lock(key);
        } else if (lockId != lockFile)
            throw new LockException("Not the owner of the lock for " + key);

        new File(dir, key).delete();
        if (oneShot) release(key, lockId);
    }

    public Object lock(String key)
        throws Exception
    {
        if (traceLocks) System.out.println(key + " lock requested");
        // A fresh local object that nothing notifies, so wait(100) only pauses about 100 ms
        // between attempts.
        Object waitOn = new Long(1);
        long start = System.currentTimeMillis();
        while (true) {
            if ((0 != timeout) && ((System.currentTimeMillis() - start) >= timeout))
                throw new LockException("Failed to get lock for " + key + " - timeout");
            synchronized (locks) {
                File lockFile = (File) locks.get(key);
                if (lockFile != null) {
                    // Lock is already held, wait.
                } else {
                    lockFile = new File(dir, key + ".lock");
                    // createNewFile is atomic, so a lock file left by another process or by a
                    // crash also blocks this key until it is deleted, for instance by
                    // clearAllLocks.
                    if (lockFile.createNewFile()) {
                        locks.put(key, lockFile);
                        if (traceLocks) System.out.println(key + " lock granted");
                        return lockFile;
                    }
                    // We could not create the lock file, wait some more.
                }
            }
            synchronized (waitOn) {
                waitOn.wait(100);
            }
        }
    }
    
    public void release(String key, Object lockId)
        throws Exception
    {
        if (traceLocks) System.out.println(key + " lock released (" + lockId + ")");
        File lockFile = (File) locks.get(key);
        // The id must be the same File object that lock returned; another File with an equal path
        // is refused.
        if ((null == lockFile) || (lockId != lockFile))
            throw new LockException("Not the owner of the lock for " + key);
        lockFile.delete();
        synchronized (locks) {
            locks.remove(key);
        }
    }
    
    public String[] keys() throws Exception {
        return dir.list();
    }

    public void deleteAll() throws Exception {
        // Deletes every file in the directory, lock files included.
        String[] files = dir.list();
        if (null != files) {
            for (int i = files.length - 1; 0 <= i; i--) {
                new File(dir, files[i]).delete();
            }
        }
    }

    public void clearAllLocks() throws Exception {
        String[] files = dir.list();
        if (null != files) {
            for (int i = files.length - 1; 0 <= i; i--) {
                // Only lock files are removed; stored values stay.
                if (files[i].endsWith(".lock"))
                    new File(dir, files[i]).delete();
            }
        }
    }
}
