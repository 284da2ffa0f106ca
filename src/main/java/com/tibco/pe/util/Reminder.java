package com.tibco.pe.util;

/**
 * Simple Reminder for runtime engine.
 */
public class Reminder {


	boolean onQueue; // True while on the queue.
	long period;	 // Time between events.
	long nextTime;		 // Time of the next event.
	/**
	 * Counts down once per event. FOREVER is never decremented, so the reminder repeats until
	 * cancelled.
	 */
	int cnt;		 // Events remaining to be queued.
	long id;
	ReminderQueue reminderQ; // Which queue it is on.
	ReminderObserver observer; // ItsTime target
	Object key;
	Object closure;

/**
 * Create a reminder that takes place once, after the given period.
 *
 * @param period time until the event expressed in milliseconds
 * @param who an object implementing the ItsTime interface
 * @param q a queue for reminders
 */

	public Reminder(long period, ReminderObserver who, ReminderQueue q) {
		set( System.currentTimeMillis() + period, period, ONCE, who, q, null );
	}

	/**
	 * Runs once after period milliseconds, and closure is handed back through getClosure.
	 */
	public Reminder(long period, ReminderObserver who, ReminderQueue q, Object closure) {
		set( System.currentTimeMillis() + period, period, ONCE, who, q, closure );
	}

	/**
	 * start is an absolute time in milliseconds. iter is the number of events, or FOREVER.
	 */
	public Reminder(long start, long period, int iter,
			ReminderObserver who, ReminderQueue q)
	{
		set( start, period, iter, who, q, null );
	}
	
	public Reminder(long start, long period, int iter,
			ReminderObserver who, ReminderQueue q, Object closure)
	{
		set( start, period, iter, who, q, closure );
	}
	
	/**
	 * A start already in the past is moved to now, so the first event is due at once. A reminder
	 * with a null observer is never queued.
	 */
	private void set( long start, long period, int iter,
			ReminderObserver who, ReminderQueue q, Object closure )
	{
		reminderQ = q;
		long now = System.currentTimeMillis();
		if (now > start) {
			start = now;
		}
		nextTime = start;
		this.period = period;
		cnt = iter;
		observer = who;
		this.closure = closure;
		if ( null != who )
			q.queue(this);
	}

	public final long getNextTime()     { return nextTime; }
	public final long getPeriod()       { return period;   }
	public final int  getCount()        { return cnt;      }
	public final ReminderObserver getObserver() { return observer; }

	public Object getClosure() { return closure; }

	/**
	 * Causes the reminder to be removed from the reminder queue. The
	 * reminder cannot be restarted.
	 */
	public void cancel() {
		// Clearing the observer makes the queue thread skip the callback if it picks this reminder
		// up again.
		reminderQ.dequeue(this);
		observer = null;
	}

	public String toString() {
		return "Reminder={"
			+" nextTime="+nextTime
			+" period="+period
			+" cnt="+cnt
			+" onQueue="+onQueue
			+" id="+id
			+" key="+key
			+" }";
	}

	/**
	 * Simple reminders can track a key which can be used by users to
	 * find and cancel reminders later on.
	 * @param key a key object.
	 */
	public void setKey( Object key ) { this.key = key; }

	/**
	 * Get the associated key for the reminder.
	 * @return a referrence to the key object for the {@link #setKey} method.
	 */
	public Object getKey()           { return key;     }

	// Queue management constants

	public final static int FOREVER = Integer.MAX_VALUE;

	/**
	 * With ONCE, the count reaches zero after the first event and the reminder is not requeued.
	 */
	public final static int ONCE    = 1;

}
