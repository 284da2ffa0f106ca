package com.tibco.pe.debugClient.util;

/**
 *  This class is used to add an event to the ReminderQueue.
 *  The Reminder will be defined by the start time, period of 
 *  interval, the count and the closure if additional data
 *  needs to be remembered.
 */
public class Reminder
{
  /**
   *  Constant for use by Count field to cancel after firing once.
   */
  public static final int ONCE = 1;
  /**
   *  Constant for use by Count field to never cancel automatically.
   */
  public static final int FOREVER = Integer.MAX_VALUE;
  /**
   *  Data that needs to be remembered after firing the Reminder.
   */
  Object closure;
	/**
	 *  The observer to notify when the reminder fires.
	 */
	ReminderObserver observer;
  /**
   *  Key to allow getting and canceling reminders by a name.
   */
  Object key;
	/**
	 *  Specifies the next time to fire.
	 */
	long nextTime;
	/**
	 *  Specifies the interval between firings.
	 */
	long period;
	/**
	 *  Specifies the number of firings before its removed from the Queue.
	 *  If the value is set to FOREVER, then it will never be removed (must
   *  be explicitly canceled).
	 */
	int cnt;
	/**
		*  Internal field to remember if on a queue.
		*/
	boolean onQueue = false;
	/**
	 *  Id of this reminder, unique within its ReminderQueue.
	 *  Used to maintain FIFO order to firings of same time.
	 */
	long id;
	/***
	 *  List of Reminders to fire.
	 */
	ReminderQueue reminderQ;


  /**
   * Constructor for a reminder that schedules itself
   * one time, after the specified delay.
   * @param period delay (msec) from now when this reminder will fire.
   * @param observer observer to draw notification from.
   * @param reminderQ reminder thread queue on which to schedule itself.
   */

  public Reminder(long period, ReminderObserver observer, ReminderQueue reminderQ)
  {
    set(System.currentTimeMillis() + period, period, Reminder.ONCE, observer, reminderQ, null);
  }
  
  /**
   * Constructor for a reminder that schedules itself
   * one time, after the specified delay.
   * @param period delay (msec) from now when this reminder will fire.
   * @param observer ReminderObserver to draw notification from.
   * @param reminderQ reminder thread queue on which to schedule itself.
   * @param closure closure to be passed to observer on itsTime() callback.
   */
  public Reminder(long period, ReminderObserver observer,  ReminderQueue reminderQ, Object closure) {
    this.set(System.currentTimeMillis() + period, period, Reminder.ONCE, observer, reminderQ, closure );
  }

  /**
   * Constructor for a reminder that schedules itself
   * x times a y msec intervals.
   * @param start time in msecs of the first firing.
   * @param period interval in msecs between each firing.
   * @param cnt total number of times this Reminder will fire. 
   * @param observer the object which has the closure(callback) method to be called on this firing.
   * @param reminderQ the ReminderQueue on which this Reminder will be scheduled.
   */
  public Reminder(long start, long period, int cnt, ReminderObserver observer, ReminderQueue reminderQ)
  {
    set(start, period, cnt, observer, reminderQ, null);
  }
  
  /**
   * Constructor for a reminder that schedules itself
   * x times a y msec intervals.
   * @param start time in msecs of the first firing.
   * @param period interval in msecs between each firing.
   * @param cnt total number of times this Reminder will fire. 
   * @param observer the object which has the closure(callback) method to be called on this firing.
   * @param reminderQ the ReminderQueue on which this Reminder will be scheduled.
   * @param closure consumer data to be passed to itsTime(); 
   */
  public Reminder(long start, long period, int cnt, ReminderObserver observer,  ReminderQueue reminderQ, Object closure) 
  {
    set( start, period, cnt, observer, reminderQ, closure );
  }
   	
	
  /**
   *  Internal method setting the contents.
   */
  private void set( long nextTime, long period, int cnt,
      ReminderObserver observer,  ReminderQueue reminderQ, Object c )
  {
    this.reminderQ = reminderQ;
    long now = System.currentTimeMillis();
    // A start time already past moves to now, so the first firing is immediate and later ones are
    // spaced from now, not from the requested start.
    if (now > nextTime)
      nextTime = now;
    this.nextTime = nextTime;
    this.period = period;
    this.cnt = cnt;
    this.observer = observer;
    this.closure = c;
    // Queued last, once every field is set, because the queue thread may read them as soon as the
    // reminder is queued. A null observer leaves it unqueued; otherwise reminderQ must be
    // non-null.
    if (null != observer)
      reminderQ.queue(this);
  } 		
  
	/**
	 *  @return The next time this instance will fire.
	 */
	public final long getNextTime()
	{
		// The queue adds period to this after each repeating firing.
		return nextTime;
	}

	/**
	 *  @return The period of this instance.
	 */
	public final long getPeriod()
	{
		return period;
	}

	/**
	 *  @return The number of times this instance will fire.
	 */
	public final int getCount()
	{
		// Drops by one per firing unless FOREVER, so this counts the firings left.
		return cnt;
	}

	/**
	 *  @return The reminder observer to which this instance will fire.
	 */
	public final ReminderObserver getObserver()
	{
		return observer;
	}

  /**
   *  Allows retrieval of the private data associated with this Reminder. 
   */
   public Object getClosure() {
     return closure; 
   }

  /** 
   * Cancels this instance of Reminder.  
   */
  public void cancel() {
    // If the queue thread has already taken the observer for a firing, that callback still runs
    // after cancel returns.
    reminderQ.dequeue(this);
    observer = null;
  }
  
  /**
   *  Human readable form for this class.
   */
	public String toString()
	{
		return "Reminder={ nextTime=" + nextTime + " period=" +
			period + " cnt=" + cnt + " onQueue=" + onQueue + " id=" + id +
       " key=" + key +
			" }";
	}

  /**
   *  Sets the key for this reminder.
   */
  public void setKey( Object key )
  {
    // The key plays no part in queue ordering, so it may change while queued. ReminderQueue
    // matches it by identity or equals.
    this.key = key;
  }

  /**
   *  Gets the key for this reminder.
   */
  public Object getKey()
  {
    return key;
  }
}
