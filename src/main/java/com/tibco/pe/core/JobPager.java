package com.tibco.pe.core;

import com.tibco.pe.plugin.TraceMessageBW;
import com.tibco.pe.util.ThreadPool;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.TreeSet;
import java.util.Vector;

public class JobPager {
	
	/**
	 * Shared by every JobPager and created lazily by the first constructor. destroy() on any
	 * instance tears it down for all of them.
	 */
	static ThreadPool pager = null;

	String name = null;
	long ioCounter = 0;
	Object lock = new Object();

	int upperLimit = 0;
	
	boolean keepLoaded = false;

	// Any jobs in the inQ are either scheduled or running. This queue only
	// grows and shrinks from scheduling and rescheduling
	HashMap inQ = new HashMap

	();

	// Any job in the notReadyQ are not schedulable, they are sleeping or
	// waiting for a join
	TreeSet notReadyQ;

	// Any job in the readyQ are not scheduled, but can be scheduled at any
	// time. This queue only grows and shrinks in response to scheduling
	// rate
	LinkedListQueue readyQ;

	public JobPager(String name, int upperLimit, boolean keepLoaded) {
		if (upperLimit <= 0)
			throw new IllegalArgumentException("upper limit must be greater than 0");

		this.name = name;
		this.upperLimit = upperLimit;
		this.keepLoaded = keepLoaded;

		notReadyQ = new TreeSet(new ReminderComparator());

		readyQ = new LinkedListQueue();

		if (pager == null)
			pager = new ThreadPool(4, "JobPager");
		inQ = new HashMap

		(upperLimit, 1.0f);

		init();

	}

	public interface PageOp {
		public void schedule(Job job);
		public void failedToLoad(Job job);
	}

	// Returns true if job has been scheduled. This allows the caller to distinguish
	// between a job that is scheduled or not scheduled. Note that scheduled jobs
	// include jobs that are scheduled but may or may not be running. The jobs that
	// aren't scheduled are those that were never started or are waiting for some
	// scheduler wake up event.
	public boolean addJob(Job job, PageOp caller) {
		// Figure out the work, then call PageOperation to
		// do it.
		PageOperation pageOp = null;
		boolean result = false;
		synchronized (this) {
			if (job.pool == null)
				// removed from pool
				return false;
			else if (job.paging) {
				// We let add or remove fall through on (paging = true)
				job.doAddJob = true;
				return false;
			} else if (job.paged) {
				// inQ plus notReadyQ must stay below upperLimit. This is the number of jobs held
				// in memory. readyQ holds only jobs that are paged out.
				if (inQ.size() + notReadyQ.size() < upperLimit){
					// this job now goes into the InQ
					readyQ.remove(job);
					inQ.put(job.id, job);
					// The load is asynchronous, so this returns false. caller.schedule is called
					// by the PageOperation once the job is back in memory.
					pager.schedule(new PageOperation(null, job, caller));
				} else if (notReadyQ.size() > 0) {
					// The inQ is at its limit, swap with something out of
					// notReadyQ
					readyQ.remove(job);
					Job notReadyJob = (Job) notReadyQ.first();
					notReadyQ.remove(notReadyJob);
					pager.schedule(new PageOperation(notReadyJob, job, caller));
					inQ.put(job.id, job);
				} else if (!readyQ.contains(job)) {
					// There are no notReady to swap with
					readyQ.add(job);
				}
			} else {
				// IN MEMORY, NOT PAGED OUT
				if (inQ.containsKey(job.id)) 
					return true;
				// Doesn't matter if job is scheduleable, check to see
				// if job is in the notReadyQ
				boolean removed = notReadyQ.remove(job);
				if (removed) {
					// The job does need to wake up now that it is in
					inQ.put(job.id, job);
					return true;
				} else {
					if (inQ.size() + notReadyQ.size() < upperLimit) {
						inQ.put(job.id, job);
						return true;
					} else if (notReadyQ.size() > 0) {
						// calculate swap
						Job notReadyJob = (Job) notReadyQ.first();
						notReadyQ.remove(notReadyJob);
						pageOp = new PageOperation(notReadyJob, null, caller);
						inQ.put(job.id, job);
						result = true;
					} else {
						// flag job as needing to start wave when dequeued for pass activation 
						job.pagedAtStart = true;
						if (job.sequencingRunner == null)
							job.step(System.currentTimeMillis());
						// page this job out and add it to readyQ to be scheduled later
						pageOp = new PageOperation(job, null, caller);
						if (! job.sequenceBlocked)
							readyQ.add(job);
						result = false;
					}
				}
			}
		}
		// The operation runs outside the pager monitor. save and load do file I/O, and run() may
		// call back into addJob or removeJob.
		if (pageOp != null) {
			pageOp.run();
			return result || pageOp.admitted;
		} else {
			return false;
		}
	}

	public void removeJob(Job job, PageOp caller) {
		synchronized (this) {
			if (job.paging) {
				// We let add or remove fall through on process state == swapping
				job.doRemoveJob = true;
				return;
			} else if (job.paged) {
				// The remove was called while job is paged
				readyQ.remove(job);
				remove(job);
			} else {
				Object removed = inQ.remove(job.id);
				if (removed == null){
					notReadyQ.remove(job);
				}
			}
			// The removal may have freed a slot, so the oldest job in readyQ is admitted. If that
			// job is still being saved, it is flagged so that the save re-adds it.
			if (inQ.size() + notReadyQ.size() < upperLimit && readyQ.size() > 0) {
				Job newJob = readyQ.remove();
				if (newJob.paging) {
					newJob.doAddJob = true;
				} else {
					pager.schedule(new PageOperation(null, newJob, caller));
					inQ.put(newJob.id, newJob);
				}
			}
		}
	}

	// notReady is called when a job determines that has completed an activity,
	// but can't continue because of a compound activity or because it is
	// has, to sleep, etc, so it can't be scheduled. If the job goes into
	// the notReadyQ for >=1 cycle, then the job needs to go out to db or
	// another job needs to come in.
	// if keepLoaded is true, the job can stay loaded if it is not sequenced
	public void notReady(Job job, PageOp caller) {
		synchronized (this) {
			if (job.paging) {
				// It is already being paged
				return;
			} else if (job.paged) {
				// The job is paged out, just drop it from readyQ
				readyQ.remove(job);
				return;
			} else if (keepLoaded && ! job.sequenceBlocked) {
				return;
			} else {
				// the job is in memory, not on disk
				Object removed = inQ.remove(job.id);
				if (removed != null) {
					// Job was previously in inQ and not removed, move to notReadyQ
					if (readyQ.size() > 0) {
						// We have jobs in readyQ, swap out
						Job readyJob = (Job) readyQ.remove();
						// A job taken from readyQ that is still mid-save cannot be loaded yet. It
						// is flagged for re-adding, and only the save of this job is queued.
						if (readyJob.paging){
							// Get this job added in the next chance we get
							readyJob.doAddJob = true;
							pager.schedule(new PageOperation(job, null, caller));
						}
						else {
							pager.schedule(new PageOperation(job, readyJob, caller));
							inQ.put(readyJob.id, readyJob);
						}
					} else {
						// No jobs are ready so just put it on this queue
						notReadyQ.add(job);
					}
				}
			}
		}
	}

	public void list() {
		System.out.println(name + " had " + ioCounter + " pages, max readyQ size = " + 
				readyQ.maxQSize);
		System.out.println(name + " inQ size = " + inQ.size() + ", notReadyQ size = " +
				notReadyQ.size() + ", readyQ size = " + readyQ.size());
		if (singleFile) {
			System.out.println("nextPage = " + nextPage);
		}
	}
	
	public void list(StringBuffer buf) {
		String lineSep = System.getProperty("line.separator");
	    // The property can be absent, so "\n" is used as a fallback.
	    if (null == lineSep) {
	      lineSep = "\n";
	    }
	
		buf.append(name + " had " + ioCounter + " pages, max readyQ size = " + 
				   readyQ.maxQSize + lineSep);
		buf.append(name + " inQ size = " + inQ.size() + ", notReadyQ size = " +
				notReadyQ.size() + ", readyQ size = " + readyQ.size() + lineSep);
		if (singleFile) {
			buf.append("nextPage = " + nextPage + lineSep);
		}
	}

	// shutdown down paging system
	public void destroy() {
		if (((inQ.size() + notReadyQ.size() + readyQ.size()) > 0)) {
			list();
		} else {
			System.out.println(name + " had " + ioCounter + " pages, max readyQ size = " + 
					readyQ.maxQSize);
			if (singleFile) {
				System.out.println("nextPage = " + nextPage + ", free = " + freePage.size() + ", allocated = " + allocatedPages.size());
			}
		}
		// Pending operations of every JobPager are lost here, not just this one's.
		if (pager != null) {
			pager.destroy();		// drop requests on the floor
			pager =  null;			// reset for restart
		}		
		inQ.clear();
		notReadyQ.clear();
		readyQ.clear();
		clear();
	}

	// implementation private data and methods
	File dirFile = null;
	int numberOfDirs = 1;
	File[] dirFiles = new File[numberOfDirs];
	boolean singleFile = false;
	File dataFile = null;
	RandomAccessFile ra = null;
	Vector freePage = null;
	long nextPage = 0L;
	static final int pageSize = 1024;
	Hashtable allocatedPages = new Hashtable();
	boolean addTemp = false;
	byte[] temp = new byte[600];
	
	private void init() {
		String dirName = Engine.props.getProperty("db");
		String pageDirName = "pager";
		
		// In fault-tolerant mode the pool name is added, so that engines sharing the same db
		// directory page into separate folders.
		if (Engine.pool.ftMode)
			pageDirName = pageDirName + "." + Engine.pool.name;

		// Files are named by job id, and the directory is chosen by id % numberOfDirs. With 4
		// directories, job 10 would go to directory 2. Single-file mode forces one directory.
		for (int j = 0; j < numberOfDirs; j++) {
			String dirNName;
			if (numberOfDirs == 1 || singleFile) {
				numberOfDirs = 1;
				dirNName = dirName + File.separator + pageDirName + File.separator + name;
			} else {
				dirNName = dirName + File.separator + pageDirName + File.separator + name + File.separator + j;
			}
			dirFiles[j] = new File(dirNName);
			try {
				// if "db" full path name does not exist, create needed sub-directories
				dirFiles[j].mkdirs();
	            String[] fileNames = dirFiles[j].list(); // get any files in the directory
	            if (fileNames == null){
	            	Engine.getEngineContext().logException(TraceMessageBW.build("BWENGINE-100097", dirFiles[j].getAbsolutePath()), null);
	            	return;
	            }
				// loop over them from the end of list moving back
				for (int i = fileNames.length-1; 0<=i; i--) {
					String fileName = fileNames[i];
					File file = new File(dirFiles[j], fileName);
					// kill the file
					file.delete();
				}				
				if (singleFile) {
					dataFile = new File(dirNName, "data");
					ra = new RandomAccessFile(dataFile, "rw");
			        freePage = new Vector();
			        nextPage = 0L;
				}
			} catch (Exception e) {
				Engine.getEngineContext().handleException("pager initialization error", e);
			}
		}
	}

	// remove job file
	private void remove(Job job) {
		int n = (int) (job.getId()%numberOfDirs);
		if (singleFile) {
			synchronized(freePage) {
				Long thisPage = (Long)allocatedPages.remove(job.id);
				if (thisPage != null) {
					freePage.add(thisPage);
				}
			}
		} else {
			File jobFile = new File(dirFiles[n], Long.toString(job.getId()));
			if (jobFile.exists())
				jobFile.delete();
		}
	}
	
	Object waiter = new Object();
	static long delay = 80L;
	
	private void delay(){
		try {
			synchronized(waiter){
				waiter.wait(delay);
			}
		} catch (Exception e){
			
		}
	}

	// loads job from file
	private void load(Job job) {
		byte [] temp2;
		int n = (int) (job.getId()%numberOfDirs);
		try {
			if (singleFile) {
				synchronized(freePage) {
					Long thisPage = (Long)allocatedPages.remove(job.id);
					if (thisPage != null) {
						ra.seek(thisPage.longValue());
						byte [] b = new byte[pageSize];
						// The final slot of the file may be shorter than pageSize, so hitting end
						// of file is expected. The serialized record fits within the bytes that
						// were read.
						try {
							ra.readFully(b);
						} catch (EOFException eof) {
							//ignore
						}
						ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(b));
				        PageData pd = (PageData)ois.readObject();
						pd.fillJob(job);
						if (addTemp) temp2 = (byte[])ois.readObject();
						freePage.add(thisPage);
					}
				}
			} else {
				// job state is set to LOADING at this point
				File f = new File(dirFiles[n], Long.toString(job.getId()));
				if (! f.exists()) {
					throw new EngineSupportException(
							TraceMessageBW.build("BWENGINE-100044", f.toString()));
				}
				FileInputStream fis = new FileInputStream(f);
				try {
					BufferedInputStream bis = new BufferedInputStream(fis);
					ObjectInputStream ois = new ObjectInputStream(bis);
			        PageData pd = (PageData)ois.readObject();
					pd.fillJob(job);
					if (addTemp) temp2 = (byte[])ois.readObject();
					ois.close();
				} finally {
					fis.close();
				}
				f.delete();
			}
		} catch (Exception e) {
			Engine.getEngineContext().logException(
					TraceMessageBW.build("BWENGINE-100045", job), e);
			throw new RuntimeException("pager can not load " + job);
		} finally {
			// These flags are cleared even when the load fails, so the job is never left marked as
			// in transit.
			synchronized (this) {
				job.paged = false;
				job.paging = false;
			}
		}
	}

	// Saves a job to a file
	private void save(Job job) {
		if (job.paged) {
			System.out.println("Warning! save request for job already saved");
		}
		int n = (int) (job.getId()%numberOfDirs);
		PageData toPage = new PageData(job);
		try {
			if (singleFile) {
				long thisPage = 0L;
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				ObjectOutputStream oos = new ObjectOutputStream(bos);
				oos.writeObject(toPage);
				if (addTemp) oos.writeObject(temp);
				oos.close();
				byte [] b = bos.toByteArray();
				// In single-file mode each job occupies one fixed 1024-byte slot at offset
				// nextPage. The third fresh slot, for example, starts at 2048. Slots that have
				// been freed are reused first, oldest first.
				if (b.length < pageSize) {
					synchronized(freePage) {
						if (freePage.isEmpty()) {
							thisPage = nextPage;
							nextPage = nextPage + pageSize;
						} else {
							thisPage = ((Long) freePage.firstElement()).longValue();
							freePage.removeElementAt(0);
						}
						allocatedPages.put(job.id, new Long(thisPage));
						ra.seek(thisPage);
						ra.write(b);
					}
				} else {
					System.out.println("need to handle longer file");
				}
			} else {
				File f = new File(dirFiles[n], Long.toString(job.getId()));
				FileOutputStream fos = new FileOutputStream(f);
				try {
					BufferedOutputStream bos = new BufferedOutputStream(fos);
					ObjectOutputStream oos = new ObjectOutputStream(bos);
					oos.writeObject(toPage);
					if (addTemp) oos.writeObject(temp);
					oos.close();
				} finally {
					fos.close();
				}
			}
			// The flags change under the pager monitor only after the data is written. A
			// concurrent addJob that sees paged therefore finds a complete record to load.
			synchronized(this) {
				job.paged = true;
				job.paging = false;
			}
			ioCounter++;
			job.incrementSwappedCount();
		} catch (Exception e) {
			Engine.getEngineContext().handleException("pager can not save " + job, e);
			// The job stays in memory, so it is no longer marked as in transit.
			synchronized (this) {
				job.paging = false;
			}
			throw new RuntimeException("pager can not save " + job);
		}
	}

	// clear all files from storage
	private void clear() {
		for (int j = 0; j < numberOfDirs; j++) {
			String[] fileNames = dirFiles[j].list(); // get any existing files in the directory
			if (fileNames != null) {
				// loop over them from the end of list moving back
				for (int i = fileNames.length-1; 0<=i; i--) {
					String fileName = fileNames[i];
					File file = new File(dirFiles[j], fileName);
					file.delete();
				}
			}
			dirFiles[j].delete();
		}
	}

	// Special case queue that links the jobs it holds through their own
	// next/prev fields, so removing a given job takes constant time instead
	// of time proportional to the size of the list.
	class LinkedListQueue {
		
		Job qFirst = null;
		Job qLast = null;
		int qSize = 0;
		/**
		 * High-water mark, used for reporting. clear() does not reset it.
		 */
		int maxQSize = 0;
		
		protected LinkedListQueue() {
			qFirst = null;
			qLast = null;
			qSize = 0;
		}
		
		protected void add(Job job){
			job.next = null;
			if (qFirst == null) {
				job.prev = null;
				qFirst = job;
				qLast = job;
			} else {
				job.prev = qLast;
				qLast.next = job;
				qLast = job;
			}
			qSize++;
			if (qSize > maxQSize){
				maxQSize = qSize;
			}
		}
		
		protected Job remove(){
			Job result = null;
			if (qFirst != null) {
				result = qFirst;
				qFirst = qFirst.next;
				if (qFirst == null){
					qLast = null;
				} else {
					qFirst.prev = null;
				}
				// make sure it is not used again
				result.next = null;
				result.prev = null;
				qSize--;
			}
			return result;
		}
		
		protected boolean remove(Job job){
			if (qFirst == job){
				qFirst = job.next;
				if (qFirst != null){
					qFirst.prev = null;
				} else {
					qLast = null;
				}
			} else if (qLast == job) {
				qLast = job.prev;
				qLast.next = null;
			} else if (job.next == null || job.prev == null) {
				// the job is not in the list at all
				return false;
			} else {
				job.prev.next = job.next;
				job.next.prev = job.prev;
			}
			qSize--;
			job.next = null;
			job.prev = null;
			return true;
		}
		
		protected boolean contains(Job job){
			boolean contains = false;
			if (qFirst == job){
				contains = true;
			} else if (qLast == job) {
				contains = true;
			} else if (job.next != null && job.prev != null){
				contains = true;
			}
			return contains;
		}
		
		protected int size(){
			return qSize;
		}
		
		protected void clear(){
			while (qSize > 0){
				remove();
			}
		}
		
        public String toString()
        {
        	return Integer.toString(qSize);
        }		
	}

	class PageOperation implements Runnable {
		Job toSave;
		Job toLoad;
		PageOp caller;
		boolean admitted = false;

		/**
		 * Always constructed inside synchronized(this). Setting paging here, before the operation
		 * is queued, is what makes addJob, removeJob and notReady defer to the doAddJob and
		 * doRemoveJob flags instead of touching a job in transit.
		 */
		public PageOperation(Job toSave, Job toLoad, PageOp caller) {
			this.toSave = toSave;
			this.toLoad = toLoad;
			this.caller = caller;
			if (toLoad != null && toLoad.paged == false){
				throw new RuntimeException("toLoad not paged, " + toLoad + ", paging = " + 
						toLoad.paging + ", doRemove = " + toLoad.doRemoveJob + " doAdd = " + toLoad.doAddJob); 
			}
			if (toSave != null) toSave.paging = true;
			if (toLoad != null) toLoad.paging = true;
		}

		/**
		 * The save runs before the load, so the outgoing job leaves memory before the incoming one
		 * arrives. A deferred add or remove is replayed only after the save has marked the job
		 * paged, so it takes the paged branch.
		 */
		public void run() {
			if (toSave != null){
				synchronized(toSave.lock) {
					try {
						JobPager.this.save(toSave);
					} catch (RuntimeException e) {
						// The job stayed in memory. A job parked in readyQ is admitted as it is, a
						// deferred add schedules it, and the paired load still runs.
						synchronized (JobPager.this) {
							if (readyQ.remove(toSave)) {
								inQ.put(toSave.id, toSave);
								admitted = true;
							}
						}
						if (toSave.doAddJob && !toSave.doRemoveJob && !admitted && caller != null) {
							toSave.doAddJob = false;
							caller.schedule(toSave);
						}
						toSave.doAddJob = false;
					}
					if (toSave.doRemoveJob){
						JobPager.this.removeJob(toSave,caller);
					} else if (toSave.doAddJob) {
						JobPager.this.addJob(toSave,caller);
					}
					toSave.doRemoveJob = false;
					toSave.doAddJob = false;
				}
			}
			if (toLoad != null){
				synchronized(toLoad.lock) {
					try {
						JobPager.this.load(toLoad);
					} catch (Throwable t){
						caller.failedToLoad(toLoad);
						return;
					}
					// The load itself completes the add, so a pending doAddJob is dropped rather
					// than replayed.
					toLoad.doAddJob = false;
					if (toLoad.doRemoveJob){
						JobPager.this.removeJob(toLoad,caller);
						toLoad.doRemoveJob = false;
					} else if (caller != null){
						caller.schedule(toLoad);
					}
				}
			}
		}
	}

	//return 0 if equal, <0 if first argument younger, >0 if second argument younger
	//nextTime of zero is treated as younger than nonzero nextTime.
	private class ReminderComparator implements Comparator{

		public int compare(Object o1, Object o2) {
			if (o1 == o2) {
				return 0;
			} 
			Job j1 = (Job)o1;
			Job j2 = (Job)o2;

			if (j1.nextTime == 0 || j2.nextTime == 0){
				if (j1.nextTime == 0 && j2.nextTime == 0){
					return (j1.id.compareTo(j2.id));
				} else if (j1.nextTime == 0){
					return -1;
				} else {
					return 1;
				}
			}

			if (j1.nextTime > j2.nextTime){
				return -1;
			} else if (j1.nextTime < j2.nextTime){
				return 1;
			} else {
				return (j1.id.compareTo(j2.id));
			}

		}
	}
	
}
