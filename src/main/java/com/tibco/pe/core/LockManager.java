package com.tibco.pe.core;

import com.tibco.pe.plugin.ActivityController;
import com.tibco.pe.plugin.ActivityException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

// this holds locks for a single Job Pool server
// its lock-changing methods are synchronized so only one thread can access it
// at a time.
//
// the locks use the String path as a key.
public class LockManager {
    HashMap locks;

    public LockManager() {
        locks = new HashMap();
    }

    /**
     * True if the lock was taken or re-entered. Each true result must be matched by one
     * releaseLock. False means the caller was queued and is woken by ac.setReady when the lock
     * passes to it, already held with count 1.
     */
    public synchronized boolean hasLock(String path, String threadId, ActivityController ac, Job job) {
        LockObject lo = (LockObject) locks.get(path);
        if (locks.get(path) == null) {
            // not locked, create the lock
            locks.put(path, new LockObject(path, threadId, job));
            return true;
        }
        // already owned by the same owner, count the re-entry
        if (threadId.equals(lo.owner)) {
            lo.lockCount++;
            return true;
        }
        // locked by a different owner, need to wait until unlocked
        lo.addToWaitList(threadId, ac, job);
        return false;
    }

    /**
     * The owner releases one level of hold. Any other caller is taken off the wait list instead.
     * The map entry is dropped only when release reports nobody took the lock over.
     */
    public synchronized void releaseLock(String path, String threadId, Job job) {
        LockObject lo = (LockObject) locks.get(path);
        if (lo == null) {
            return;
        }
        if (threadId.equals(lo.owner)) {
            if (lo.release(job)) {
                locks.remove(path);
            }
        } else {
            // remove the waiting element from the list
            lo.removeFromWaitList(threadId, job);
        }
    }

    public synchronized Iterator getLockInfo( String lockName) {

        ArrayList info = new ArrayList();
        LockObject lo = (LockObject) locks.get( lockName);
        if( lo != null) {
            extractLockInfo( info, lo);
        }
        return info.iterator();

    } 

    /**
     * Position 0 is the current owner, and waiters follow from 1 in queue order.
     */
    private void extractLockInfo( ArrayList locks, LockObject lo) {

        int waitPosition = 0;
        
        locks.add( new LockInfo( lo.name, waitPosition++, lo.job.getId(), lo.owner));
        
        if( lo.waitList != null) {

            // need to iterate over the waiting list and add any objects to the ArrayList
            ListIterator loit = lo.waitList.listIterator();
            while( loit.hasNext()) {

                WaitingAccess wa = (WaitingAccess) loit.next();
                locks.add( new LockInfo( lo.name, waitPosition++, wa.job.getId(), wa.ownerId));

            }
        
        }

    }

    public synchronized Iterator getLockInfo() {

        ArrayList info = new ArrayList();
        Iterator locks = this.locks.values().iterator();
        while( locks.hasNext()) {

            LockObject lo = (LockObject) locks.next();
            extractLockInfo( info, lo);

        }

        return info.iterator();

    }

    public synchronized void list() {
        if (locks.size()<1) {
            System.out.println("No locks");
            return;
        }
        Iterator iter = locks.values().iterator();
        System.out.println("Locks");
        while (iter.hasNext()) {
            LockObject lo = (LockObject) iter.next();
            System.out.println("  name = " + lo.name);
            System.out.println("     0,   " + lo.owner);
            for (int i=0; i< lo.waitList.size(); i++) {
                WaitingAccess wa = (WaitingAccess)lo.waitList.get(i);
                System.out.println("     " + (i+1) + ",   " + wa.ownerId);
            }
        }
    }

    private class WaitingAccess{
        String ownerId;
        ActivityController ac;
        Job job;

        WaitingAccess(String ownerId, ActivityController ac, Job job) {
            this.ownerId = ownerId;
            this.ac = ac;
            this.job = job;
        }
    }

    public class LockInfo {

        public String lockName;
        public int waitPosition;
        public long jobId;
        public String requestor;

        /**
         * requestor is path after its first '.', so "a.b.c" gives "b.c". With no '.', indexOf
         * returns -1 and the whole path is kept.
         */
        public LockInfo( String lockName, int waitPosition, long jobId, String path) {

            this.lockName = lockName;
            this.waitPosition = waitPosition;
            this.jobId = jobId;
            int index = path.indexOf( '.');
            this.requestor = path.substring( index+1);

        }

    }

    private class LockObject {
        String name;
        String owner;       // thread id
        Job job;            // the owning job
        int lockCount;

        List waitList;

        private LockObject( String name, String threadId, Job job) {
            waitList = new ArrayList();
            this.name = name;
            this.owner = threadId;
            this.job = job;
            lockCount = 1;
        }

        private void addToWaitList( String threadId, ActivityController ac, Job job) {
            waitList.add( new WaitingAccess( threadId, ac, job));
        }

        // removes the waiting entry of the given job and thread
        private void removeFromWaitList( String threadId, Job job) {

            ListIterator iter = waitList.listIterator();
            while( iter.hasNext()) {
                WaitingAccess wa = (WaitingAccess) iter.next();
                if( job == wa.job) {
                    if( threadId.equals( wa.ownerId)) {
                        iter.remove();
                        break;
                    }
                }
            }

        }


        /**
         * Drops one hold level. At zero the lock passes to the first live waiter in queue order.
         * Returns true only when no waiter took it, so the lock is free.
         */
        private boolean release(Job jobThatIsReleasing) {
            lockCount--;
            if( lockCount == 0) {
                while (!waitList.isEmpty()) {
                    WaitingAccess wa = (WaitingAccess)waitList.remove(0);

                    // the waiting job's lock is held while the lock is
                    // handed over to it.
                    synchronized( wa.job.lock) {
                        // skip jobs that are already dead
                        if( wa.job.dead ) {
                            continue;
                        }
                        owner = wa.ownerId;
                        job = wa.job;
                        lockCount = 1;
                    }

                    // Owner fields are already set to the waiter. If setReady throws, the next
                    // waiter overwrites them; if none is left, they are cleared below.
                    try {
                        wa.ac.setReady(null);
                        // lock handed over, still held
                        return false;
                    } catch (ActivityException e) {
                        // if an exception thrown while setting ready, continue to look for
                        // next waiting object to give lock to
                    }
                } // end while we have nobody to give the lock to
                owner = null;
                lockCount = 0;
                job = null;
                return true;
            }
            else {
                // still held outstanding count
                return false;
            }
        }
    }
}
