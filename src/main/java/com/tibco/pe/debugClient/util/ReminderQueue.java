package com.tibco.pe.debugClient.util;

import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

/** This class is used to declare a list of events that will
        occur on a given set time.  Reminder instances are
        used to tell the ReminderQueue about these events.
        */
                  
public final class ReminderQueue extends Thread
{
	/**
	 *  True while the thread should keep running.
	 */
	boolean	active;
	/**
	 *  Not used.
	 */
	Reminder	remQueue = null;
	/**
	 *  Reminders ordered by firing time.
	 */
	TreeSet	queue = null;
	/**
	 *  Lock for all activity.
	 */
	Object	lock = new Object();
	/**
	 *  Next unique id to give to next Reminder.
	 */
	long nextId = 0;

  /**
   * Constructor.  The thread is started when the first
   * reminder is queued.
   */
	public ReminderQueue(String name)
	{
    super.setName(name);
		active = true; 
    queue = new TreeSet(new ReminderComparator());
	}

	/**
	 *  Removes this Reminder anywhere in the list. 
	 */
	void dequeue( Reminder rem )
	{
		synchronized( lock )
		{
			if( rem.onQueue ) 
        queue.remove(rem); 
			rem.onQueue = false;
		}
	}

	/**
	 *  Puts this Reminder in the right firing spot relative to the others.  
	 */
	void queue( Reminder rem )
	{
		synchronized( lock )
		{
			// A fresh id keeps equal-time firings in queueing order. nextTime and id are the sort
			// key and must not change while the reminder is in the set.
			rem.id = nextId++;
      queue.add(rem);
			rem.onQueue = true;
			//  See if this is now the highest priority reminder.
			if( rem == queue.first() )
			{
				// Only a new head needs a wake-up, since the thread sleeps until the head is due.
				// Once the thread has ended, start() throws IllegalThreadStateException.
				if( isAlive() )
					lock.notify();
				else
					start();
			}
		}
	}

	/**
	 *  Removes all the Reminders on the list.  
	 */
	void cancelAll()
	{
		synchronized( lock )
		{
			Iterator it = queue.iterator();
			while (it.hasNext()) {
				Reminder r = (Reminder) it.next();
				r.onQueue = false;
			}
      queue.clear();
		}
	}
  
  /**
   *  Removes all Reminders with certain key value.
   */
  public void cancel( Object key )
  {
    synchronized( lock )
    {
      Iterator it = queue.iterator();
      while (it.hasNext()) {
        Reminder r = (Reminder) it.next();
        // A null key matches reminders whose key is null.
        if( (r.key==key)  ||  
            ((null!=r.key)  &&  (null!=key)  &&  (r.key.equals(key))) )
        {
          it.remove();
          r.onQueue = false;
        }
      }
    }
  }
  
  /**
   *  Removes one Reminders with certain key value.
   */
  public void cancelOne( Object key )
  {
    synchronized( lock )
    {
      // Iteration follows firing order, so the earliest match is removed.
      Iterator it = queue.iterator();
      while (it.hasNext()) {
        Reminder r = (Reminder) it.next();
        if( (r.key==key)  ||  
            ((null!=r.key)  &&  (null!=key)  &&  (r.key.equals(key))) )
        {
          it.remove();
          r.onQueue = false;
          return;
        }
      }
    }
  }
  
  /**
   *  Get Reminder with certain key value.
   */
  public Reminder get( Object key )
  {
    synchronized( lock )
    {
      Iterator it = queue.iterator();
      while (it.hasNext()) {
        Reminder r = (Reminder) it.next();
        if( (r.key==key)  ||  
            ((null!=r.key)  &&  (null!=key)  &&  (r.key.equals(key))) )
        {
          return r;
        }
      }
    }
    return null;
  }

  /**
   *  Get all Reminders with certain key value.
   */
  public Reminder[] getAll( Object key )
  {
    Vector v = null;
    synchronized( lock )
    {
      Iterator it = queue.iterator();
      while (it.hasNext()) {
        Reminder r = (Reminder) it.next();
        if( (r.key==key)  ||  
            ((null!=r.key)  &&  (null!=key)  &&  (r.key.equals(key))) )
        {
          if( null == v )
            v = new Vector();
          v.addElement( r );
        }
      }
    }
    if( null != v )
    {
    	int cnt = v.size();
    	Reminder[] rems = new Reminder[cnt];
    	v.copyInto( rems );
    	return rems;
    }
    return null;
  }

	/**
	 * Destroys the thread.  
	 */
	public void destroy()
	{
		synchronized( lock )
		{
			active = false;
			// A never-started thread is started so run() sees active false and still reaches
			// cancelAll.
			if( isAlive() )
				lock.notify();
			else
				start();
		}
	}

	/**
	 * Loop until destroy() is called.  Here is where the events
	 * on the list of reminders will be executed.     
	 */
	public void run()
	{
		setPriority( 7 );
		while( active )
		{
			try  // just in case
			{
				Reminder r = null;
				// Taken under the lock and called after it is released, so observers may queue or
				// cancel reminders without blocking this queue.
				ReminderObserver observer = null;
				long	now;

				synchronized( lock )
				{
					// The queue is checked again after the wait because it may still be empty, for
					// example after destroy(); continue then rechecks active.
					if( queue.isEmpty() )
						lock.wait();
					if( queue.isEmpty() ) 
            continue;
					now = System.currentTimeMillis();
					r = (Reminder) queue.first();
					if( now >= r.nextTime )
					{
						// Removed before nextTime changes, since the set is ordered on it.
						queue.remove(r);

            observer = r.observer;

            if (r.cnt != Reminder.FOREVER)
              r.cnt --;

            // Requeue the reminder if it needs to fire again.            
            if (r.cnt > 0) {
              //  (cnt>0) means to add back on to queue again.
              //  Increment the next time and let it resort the queue.
              r.nextTime = r.nextTime + r.period;
              // Advancing from the scheduled time makes a late thread catch up. Example: period
              // 1000, due 5000, run at 7500, requeued for 6000, which is already due.
              r.id = nextId++;
              queue.add(r);
            } else {
              r.onQueue = false;
            }
            
					} else {
            // Sleep until it is time to do something again.
            
						long	sleepTime = r.nextTime - now;
						lock.wait( sleepTime  );
					}
				}

				//  Note: DO NOT PUT THIS INSIDE ABOVE SYNCHRONIZED ENCLOSURE.
        if( observer != null )
          observer.itsTime( r, now );
				
			}
			catch( Exception e )
			{
				e.printStackTrace();
			}
		}
		cancelAll();
	}
  private class ReminderComparator implements java.util.Comparator {
    public int compare(Object o1, Object o2) {
      // Distinct reminders never compare equal, so the TreeSet keeps reminders due at the same
      // time as separate entries.
      if (o1 == o2) {
          return 0;
      }
      if ( ((Reminder)o1).nextTime < ((Reminder)o2).nextTime)
        return -1;
      if ( ((Reminder)o1).nextTime > ((Reminder)o2).nextTime)
        return 1;
      if ( ((Reminder)o1).id < ((Reminder)o2).id )
        return -1;
      return 1;
    }
    
  }
}
