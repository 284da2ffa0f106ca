package com.tibco.pe.debugClient.util;

/** 
 * An interface to be notified when a reminder notification          
 * is fired.          
 */
public interface ReminderObserver
{
  /** 
   * Called on whenever a reminder event fires.                       
   * @param r The reminder that ran out its countdown.
   * @param now The current time (just before callback).
   */
  public void itsTime( Reminder r, long now );
}
