package com.tibco.pe.util;

import com.tibco.pe.core.Engine;

import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Reminder queue for runtime engine.
 */
public final class ReminderQueue extends Thread {
	/**
	 * Cleared only by destroy. The run loop then exits and empties the queue.
	 */
	boolean active;
	
	Reminder remQueue = null;

	/**
	 * Ordered by nextTime, then id, so first() is always the earliest due reminder. Because the
	 * set locates reminders by comparing them, nextTime and id must not change while a reminder is
	 * in it.
	 */
	TreeSet queue = null;

	Object lock = new Object();

	long nextId = 0;

	/**
	 * Construct reminder queue. Once created the {@link #queue} method
	 * can be used to start reminders.
	 */
	public ReminderQueue(String name) {
		super.setName(name);
		active = true;
		queue = new TreeSet(new ReminderComparator());
	}

	void dequeue(Reminder rem) {
		synchronized (lock) {
			if (rem.onQueue) {
				queue.remove(rem);
			}
			rem.onQueue = false;
		}
	}

	void queue(Reminder rem) {
		synchronized (lock) {
			// A fresh id on every entry makes reminders with the same nextTime fire in the order
			// they were queued.
			rem.id = nextId++;
			queue.add(rem);
			rem.onQueue = true;
			// The worker is woken only when the new reminder is now the earliest, since only then
			// is its current wait too long. The thread starts lazily on the first such insert.
			if (rem == (Reminder) queue.first()) {
				if (isAlive()) {
					lock.notify();
				} else {
					start();
				}
			}
		}
	}

	/**
	 * A helper used by the run method on shutdown to cancel
	 * all reminders on the queue.
	 */
	void cancelAll() {
		synchronized (lock) {
			Iterator it = queue.iterator();
			while (it.hasNext()) {
				Reminder r = (Reminder) it.next();
				r.onQueue = false;
			}
			queue.clear();
		}
	}

	/**
	 * Cancels all reminders for matching keys
	 * @param key
	 */
	public void cancel(Object key) {
		synchronized (lock) {
			Iterator it = queue.iterator();
			while (it.hasNext()) {
				Reminder r = (Reminder) it.next();
				// A key matches the same reference, or an equal object when both are non-null. A
				// null key matches only reminders that have no key.
				if (r.key == key || (null != r.key && null != key && r.key.equals(key))) {
					// Remove from itrator.
					it.remove();
					
					// Let the reminder known it was removed.
					r.onQueue = false;
				}
			}
		}
	}

	/**
	 * Cancels the first matching reminder.
	 * @param key The reminder to match.
	 */
	public void cancelOne(Object key) {
		synchronized (lock) {
			Iterator it = queue.iterator();
			while (it.hasNext()) {
				Reminder r = (Reminder) it.next();
				
				if (r.key == key || (null != r.key && null != key && r.key.equals(key))) {
					// Remove from itrator.
					it.remove();

					// Let the reminder known it was removed.
					r.onQueue = false;
					break;
				}
			}
		}
	}

	/**
	 * Find a matching reminder.
	 * @param key The matching obect.
	 * @return The first reminder with a key that matches the
	 * supplied key.
	 */
	public Reminder get(Object key) {
		synchronized (lock) {
			Iterator it = queue.iterator();
			while (it.hasNext()) {
				Reminder r = (Reminder) it.next();
				if (r.key == key || (null != r.key && null != key && r.key.equals(key)))
					return r;
			}
		}
		return null;
	}

	/**
	 * Find all matching reminders.
	 * @param key The matching arg.
	 * @return All reminders that match.
	 */
	public Reminder[] getAll(Object key) {
		Vector v = null;
		synchronized (lock) {
			Iterator it = queue.iterator();
			while (it.hasNext()) {
				Reminder r = (Reminder) it.next();
				if (r.key == key || (null != r.key && null != key && r.key.equals(key))) {
					if (null == v)
						v = new Vector();
					v.addElement(r);
				}
			}
		}
		if (null != v) {
			int cnt = v.size();	
			Reminder[] rems = new Reminder[cnt];
			v.copyInto(rems);
			return rems;
		}
		// Returns null, not an empty array, when nothing matches.
		return null;
	}

	/**
	 * Notifies the agony thread that it must shutdown.
	 *
	 * @see Reminder
	 */
	public void destroy() {
		synchronized (lock) {
			active = false;
			if (isAlive()) {
				lock.notify();
			} else {
				// A thread that was never started is started so that run sees active false, exits
				// at once and clears the queue.
				start();
			}
		}
	}

	/**
	 * Agony thread. Calls the ItsTime(Reminder,long) method on any object that
	 * uses Reminders. When reminders are no longer needed, this thread must be
	 * terminated by invoking the destroy method.
	 */
	public void run() {
		setPriority(Thread.NORM_PRIORITY + 2);
		while (active) {
			try {
				Reminder r = null;
				ReminderObserver observer = null;
				long now;
				synchronized (lock) {
					// Wait for something to get queued
					if (queue.isEmpty()) {
						// Waits with no timeout until queue or destroy notifies. The next check
						// handles waking from destroy or a spurious wakeup.
						lock.wait();
					}
					if (queue.isEmpty()) {
						continue;
					}
					// Is is time to take action?
					now = System.currentTimeMillis();
					r = (Reminder) queue.first();
					// Repeats are scheduled from the previous due time, not from now. For example,
					// due at 1000 with period 500 and serviced at 1300, the next due time is 1500.
					if (now >= r.nextTime) {
						queue.remove(r);
						observer = r.observer;
						if (r.cnt != Reminder.FOREVER) {
							--r.cnt;
						}
						if (r.cnt > 0) {
							// Add reminder back to queue
							r.nextTime += r.period;
							r.id = nextId++;
							queue.add(r);
						} else {
							// Don't queue remider again.
							r.onQueue = false;
						}
					} else {
						// Not yet, so wait.
						long sleepTime = r.nextTime - now;
						// An earlier reminder or destroy can notify before the timeout, and the
						// loop then reevaluates.
						lock.wait(sleepTime);
					}
				}
				// Called outside the lock so a slow callback does not block queue or cancel on
				// other threads. It still delays every later reminder.
				if (observer != null) {
					observer.itsTime(r, now);
				}
			} catch (Exception ex) {
				// A failure in one reminder is reported and the loop keeps servicing the rest.
				Engine.getEngineContext().handleException("error servicing " + getName(), ex);
			}
		}
		// Clean up the reminders with in the queue.
		cancelAll();
	}

	private class ReminderComparator implements Comparator {

		/*
		 * This is a small class used by the reminder queue
		 * to manage active reminders. It is used by a treeset
		 * to make a reminder queue. The tree has the smallest
		 * nextTime at the root. The nextTime may not be unique
		 * so the number of reminders created is used to break
		 * ties.
		 */
		public int compare(Object o1, Object o2) {
			// Returns 0 only for the same object, so distinct reminders with equal nextTime never
			// collapse into one set entry.
			if (o1 == o2)
				return 0;
			if (((Reminder) o1).nextTime < ((Reminder) o2).nextTime)
				return -1;
			else if (((Reminder) o1).nextTime > ((Reminder) o2).nextTime)
				return 1;
			else {
				// Whoa, same time so sort by when they were created.
				// Who ever said timeouts were unique, they arn't!
				if (((Reminder) o1).id < ((Reminder) o2).id)
					return -1;
				else
					return 1;
			}
		}
	}

}
