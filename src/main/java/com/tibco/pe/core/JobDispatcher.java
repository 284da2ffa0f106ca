package com.tibco.pe.core;

import com.tibco.pe.plugin.ThreadResource;
import com.tibco.pe.util.Reminder;
import com.tibco.pe.util.ReminderObserver;
import com.tibco.pe.util.ReminderQueue;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Base class for dispatching a job (i.e. selecting a worker thread to do some work on the job).
 */
public class JobDispatcher implements ReminderObserver, JobPager.PageOp {
  JobPool pool;
  String name;
  /**
   * qFirst, qLast and qSize form a FIFO linked through Job.next. Every access must hold workQ.
   */
  Job qFirst = null;
  Job qLast = null;
  int qSize = 0;
  int maxQSize = 0;
  Object workQ = new Object(); // lock for workQ
  ReminderQueue napQ; // queue for jobs scheduled to come back later
  JobCourier threads[];
  public boolean active = true;

  /**
   * Constructor
   * @param pool JobPool
   * @param maxThreads int
   * @param name String
   */
  public JobDispatcher(JobPool pool, int maxThreads, String name) {
    this.pool = pool;
    this.name = name;
    napQ = new ReminderQueue(name + ".ReminderQ");

    threads = new JobCourier [maxThreads];
    for (int i = 0; i < maxThreads; i++) {
      threads[i] = new JobCourier(this, name +
                                  Integer.toString(
                                      i));
      threads[i].start();
    }
  }

  /**
   * Main entry from pipeline, to schedule a job
   * @param job Job
   */
  public void schedule(Job job) {
    // Cancels a pending reminder so the job is not run again when that timer fires. Errors from
    // cancel are ignored.
    try {
      if (null != job.reminder) {
        job.reminder.cancel();
        job.reminder = null;
      }
    }
    catch (Exception ex) {
    }
    // Locks are taken as job.lock then workQ. Taking them in the reverse order elsewhere can
    // deadlock.
    synchronized (job.lock) {
      if (job.wf.getPager() != null) {
        // If the pager refuses the job, it is not queued here.
        boolean okay = job.wf.getPager().addJob(job, this);
        if (!okay) {
          return;
        }
      }
      try {
        synchronized (workQ) {
          // Rules for scheduling a job:
          //  - the job is not dispatched -> place in queue and notify threads
          //  - the job is dispatched and jta tx is being used -> notify
          //    so job is scheduled
          //  - the job is dispatched and jta tx is not used -> set recheck
          if (!job.dispatched) {
            job.dispatched = true;
            qAdd(job);
            workQ.notify();
          }
          else if (job.isJtaTransaction()) {
            job.lock.notify();
          }
          else {
            job.recheck = true;
            /* indicate to worker thread to check one more time */
          }
        }
      }
      catch (IllegalMonitorStateException e) {
      }
    }
  }

  /**
   * When job is unpaged and fails to be rehydrated
   * @param job Job
   */
  public void failedToLoad(Job job) {
    job.errorExit = true;
    pool.removeJob(job, false, false);
  }

  /**
   * shutdown the dispatcher
   */
  public void destroy() {
    this.active = false;
    // active is cleared before waking threads so that woken couriers leave the loop. The interrupt
    // reaches threads not waiting on workQ.
    napQ.destroy();
    wakeupAll();
    for (int i = 0; i < threads.length; i++) {
      threads[i].interrupt();
    }
  }

  /**
   * Get statistics about the dispatcher
   */
  public void stats() {
    System.out.println("job dispatcher with " + threads.length +
                       " threads, max queued = " + maxQSize);
  }

  /**
   * wakeup all worker threads
   */
  public void wakeupAll() {
    synchronized (workQ) {
      workQ.notifyAll();
    }
  }

  /**
   * itsTime is part of ReminderObserver (for requeue)
   * @param rem Reminder
   * @param now long
   */
  public void itsTime(Reminder rem, long now) {
    // The reminder is cleared first so schedule() does not cancel the reminder that is firing.
    Job job = (Job)(rem.getClosure());
    job.reminder = null;
    schedule(job);
  }

  /**
   * queue add
   * @param job Job
   */
  private void qAdd(Job job) {
    // Clearing next keeps a reused job from dragging a stale chain into the queue.
    job.next = null;
    if (qFirst == null) {
      qFirst = qLast = job;
    }
    else {
      qLast.next = job;
      qLast = job;
    }
    qSize++;
    if (qSize > maxQSize) {
      maxQSize = qSize;
    }
  }

  /**
   * queue remove
   * @return Job
   */
  private Job qRemove() {
    // Returns null when the queue is empty.
    Job result = null;
    if (qFirst != null) {
      result = qFirst;
      qFirst = qFirst.next;
      result.next = null;
      if (qFirst == null) {
        qLast = null;
      }
      --qSize;
    }
    return result;
  }

  /**
   * worker thread class
   */
  class JobCourier extends java.lang.Thread implements ThreadLocalVariables,
      ReminderObserver {
    JobDispatcher dispatcher;
    int index = 0;
    boolean active = false;
    Map threadLocalVariables = new HashMap();

    /**
     * Constructor
     * @param dispatcher JobDispatcher
     * @param name String
     */
    JobCourier(JobDispatcher dispatcher, String name) {
      this.dispatcher = dispatcher;
      setName(name);
    }

    /**
     * Method to be run by the running threads
     */
    public void run() {
      /* get an item off the top of the queue, waiting if necessary. */
      boolean requeue = false;
      Job job = null;
      Thread currentThread = Thread.currentThread();
      while (dispatcher.active) {
        try {
          synchronized (dispatcher.workQ) {
            // A requeued job goes to the tail with currentThread cleared so any courier can claim
            // it.
            if (requeue) {
              job.currentThread = null;
              qAdd(job);
            }
            requeue = false;
            job = null;
            // pool state 1 or 3: jobs may be taken off the queue
            if ( pool.state == JobPool.ACTIVE || pool.state == JobPool.STOPPING) {
              job = dispatcher.qRemove();
            }
            if (null == job) {
              // Waits once, then retries. A spurious wakeup or an empty queue leaves job null and
              // the loop goes round again.
              dispatcher.workQ.wait();
              if ( pool.state == JobPool.ACTIVE || pool.state == JobPool.STOPPING)
                job = dispatcher.qRemove();
            }
            if (null != job) {
              // Claiming through currentThread under workQ keeps two couriers from running the
              // same job.
              if (job.currentThread == null) {
                job.currentThread = currentThread;
                // dont set dispatched to false here
              }
              else {
                // currentThread is not null - somebody else beat us to it
                // and could be still processing it - this one should be
                // left for them.
                job = null;
              }
            }
          }
          // A job with no pool is passed over on this round.
          if (null == job || null == job.pool) {
            continue;
          }

          requeue = runx(job);
          if (!requeue) {
            synchronized ( job.lock ) {
              // A schedule() call made while the job was running sets recheck, so the job is
              // requeued instead of released.
              if (!job.recheck) {
            	  job.currentThread = null;
            	  job.dispatched = false;
            	  if (job.wf.getPager() != null) {
            		  job.wf.getPager().notReady(job, dispatcher);
            	  }
            	  // job waits without a deadline: let the agent event context decide
            	  if (job.nextTime == Job.INDEFINITE_WAIT && job.getAgentEventContext() != null) {
            		  // blocked() returning a positive timeout arms a reminder whose expiry
            		  // reaches this courier's itsTime and removes the job. A return of 0 removes
            		  // it now, and a negative value leaves it waiting.
            		  long timeout = job.getAgentEventContext().blocked(new JobData(null,
            				  job), job.isActive());
            		  if (timeout > 0) {
            			  job.reminder = new Reminder(timeout, 0, 1, this, dispatcher.napQ, job);
            		  } else if (timeout == 0){
            			  pool.removeJob(job,true,true);
            		  }
            	  }
              }
              else {
            	  requeue = true;   // a recheck was requested while the job was being processed
              }
            }//synchronized
          }
        }
        catch (InterruptedException iex) {
          /* interrupt flags the thread to exit */
        }
        catch (Throwable t) {
          Engine.getEngineContext().handleException(null, t);
        }
      }

      // Clean up threadLocalVariables: release all thread resources held by this worker
      Iterator itr = threadLocalVariables.values().iterator();
      while (itr.hasNext()) {
        Object item = itr.next();
        if (item instanceof ThreadResource) {
          try {
            ((ThreadResource)item).release();
          }
          catch (Exception ex) {
            Engine.getEngineContext().handleException(null,ex);
          }
        }
      }
      threadLocalVariables.clear();
    }

    /**
     * Returns true if the job should be requeued.
     */
    private boolean runx(Job job) {
      boolean requeue = false;
      // checkStep result: below 0 removes the job, above 1 sets a reminder and nextTime to t, 1
      // requeues at once, and 0 sets the waiting value that run() checks.
      long t = job.checkStep();
      if (0 > t) {
        pool.removeJob(job, false, true);
      }
      else {
        // pool state 3: shutting down
        if (pool.state == JobPool.STOPPING && !pool.waitForCheckpoints && job.saved && !job.active) {
          pool.removeJob(job, true, true);
        }
        else if (1 < t) {
          job.reminder = new Reminder(t, 0, 1,
                                      dispatcher, dispatcher.napQ, job);
          job.nextTime = t;
        }
        else if (0 != t) {
          requeue = true;
        }
        else if (t == 0){/* scheduling in response to CompletionEvent */
      	  job.nextTime = Job.INDEFINITE_WAIT;
        }
      }
      // Gives other threads a turn between steps.
      yield();

      return requeue;
    }

    public String toString() {
      return getName();
    }

    public Map getThreadLocalVariables() {
      return threadLocalVariables;
    }

    /**
     * itsTime is part of ReminderObserver (for timer expiry)
     * @param rem Reminder
     * @param now long
     */
    public void itsTime(Reminder rem, long now) {
      // Unlike the dispatcher's itsTime, this one removes the job when the blocked timeout
      // expires.
      Job job = (Job)(rem.getClosure());
      job.reminder = null;
      pool.removeJob(job, true, false);
    }
  }
}
