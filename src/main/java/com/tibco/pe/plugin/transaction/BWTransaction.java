package com.tibco.pe.plugin.transaction;

import com.tibco.pe.core.JDBCConnectionEntry;
import com.tibco.pe.plugin.ActivityException;
import com.tibco.pe.plugin.ProcessContext;
import com.tibco.pe.plugin.TransactionResource;

/**
 * A Transaction represents a grouping of resources in the engine
 * that can take part in a transaction (resource adapters of all types).
 *
 *
 */
public abstract class BWTransaction implements TransactionResource
{
	/**
	 * The transaction manager this transaction belongs to.
	 */
	private BWTransactionManager tm;
	/**
	 * This is flag variable used to indicate complete
	 * suspension of a transaction.
	 */
	private volatile boolean suspended = false;
	/**
	 * This is object returned by the suspend operation.
	 */
	private Object suspendObject = null;

	/**
	 * Expected to hold one of the type constants below (0 to 5); the setter does not check the
	 * range.
	 */
	private  int transactionType;

	private String transactionId = null;

	public static final String TransactionContextKey = "BWTransaction";
	public static final String TransactionType = "TransactionType";
	public static final int JDBCType = 0;
	public static final int TibcoType = 1;
	public static final int JTAType = 2;
	public static final int CustomType = 3;
	public static final int JMSType = 4;
	public static final int AMXType = 5;

	/**
	 * This is a blocking primitive used by threads to wait
	 * for other threads to suspend and resume.
	 */
	private byte[] suspend_resume_monitor_mutex = new byte[0];


	/**
	 * Return transaction type
	 * @return the transaction type
	 */
	public int getTransactionType() {
		return transactionType;
	}

	/**
	 * Set Transaction type
	 * @param transactionType
	 */
	public void setTransactionType(int transactionType) {
		this.transactionType = transactionType;
	}

	protected void setTransactionManager(BWTransactionManager tm)
	{
		this.tm = tm;
	}

	protected BWTransactionManager getTransactionManager()
	{
		return tm;
	}

	/**
	 * Resumes the suspended transaction.
	 */
	public void resume() throws ActivityException{
		// Does nothing unless suspended. It hands the manager the same object its suspend()
		// returned, then wakes one thread waiting in waitForResumeAndSuspend().
		synchronized(suspend_resume_monitor_mutex)
		{
			if(suspended){
				tm.resume(suspendObject);
				suspended = false;
				suspend_resume_monitor_mutex.notify();
			}
		}
	}

	/**
	 * Suspends the transaction if it is operating.
	 */
	public void suspend() throws ActivityException{
		// Does nothing if already suspended. The manager must have been set first; the object it
		// returns is kept for the matching resume().
		synchronized(suspend_resume_monitor_mutex)
		{
			if(!suspended)
			{
				suspendObject = tm.suspend();
				suspended = true;
				suspend_resume_monitor_mutex.notify();
			}
		}
	}

	/**
	 * Waits until the transaction is suspended, then resumes it.
	 */
	public void waitForSuspendAndResume() throws ActivityException{
		synchronized(suspend_resume_monitor_mutex)
		{
			// A loop rather than a single wait, so a wakeup that doesn't change the flag goes back
			// to waiting. An interrupt ends the wait with an exception and keeps the interrupt status.
			while(!suspended)
			{
				try
				{
					suspend_resume_monitor_mutex.wait();
				}
				catch(InterruptedException e)
				{
					Thread.currentThread().interrupt();
					throw new ActivityException("Interrupted while waiting for the transaction", null, e);
				}
			}
			// Runs while still holding the monitor; Java monitors are reentrant, so resume() can
			// lock it again.
			resume();
		}
	}

	/**
	 * Waits until the transaction is resumed, then suspends it.
	 * @throws ActivityException
	 */
	public void waitForResumeAndSuspend() throws ActivityException{
		synchronized(suspend_resume_monitor_mutex)
		{
			while(suspended)
			{
				try
				{
					suspend_resume_monitor_mutex.wait();
				}
				catch(InterruptedException e)
				{
					Thread.currentThread().interrupt();
					throw new ActivityException("Interrupted while waiting for the transaction", null, e);
				}
			}
			suspend();
		}
	}

	/**
	 * These four JDBC hooks do nothing by default and are left for subclasses to override.
	 */
	public void addJDBCConnectionEntry(JDBCConnectionEntry ce)
	{

	}

	public void deleteJDBCConnectionEntry(JDBCConnectionEntry ce)
	{

	}

	public void releaseJDBCConnectionEntries(boolean removeConnection)
	{

	}

	public void setRemoveJDBCConnectionEntries()
	{

	}

	/**
	 * Returns the transactionId.
	 * @return String
	 */
	public String getTransactionId()
	{
		return transactionId;
	}

	/**
	 * Sets the transactionId.
	 * @param txId The transactionId to set
	 */
	public void setTransactionId(String txId)
	{
		this.transactionId = txId;
	}

	/**
	  * Commits a transaction.
	  * @param pc ProcessContext from which the transaction has to be committed.
	  * @throws ActivityException
	  */
	 public abstract void commit (ProcessContext pc) throws ActivityException ;

	 /**
	  * Rolls back the transaction.
	  * @param pc ProcessContext from which the transaction is started.
	  * @throws ActivityException
	  */
	 public abstract void rollback (ProcessContext pc) throws ActivityException ;

	 /**
	  * Enlist an XAResource implementation with the transaction.
	  * @param xaRes The XAResource instance which needs to be enlisted.
	  * @return True on success
	  */
	 public abstract boolean enlistResource(BWXAResource xaRes)
	 	throws ActivityException;


	/**
	 * Delist an XAResource implementation.
	 * @param xaRes The XAResource instance which is to be delisted.
	 * @param flags Flags to be passed to delist method.
	 * @return boolean True if successful.
	 * @throws ActivityException - when exception is thrown.
	 */
	 public abstract boolean delistResource(BWXAResource xaRes, int flags)
	 	throws ActivityException;

	/**
	 * getStatus()
	 * @param pc Process Context
	 * @return Status of the transaction.
	 * @throws ActivityException
	 */
	public abstract int getStatus(ProcessContext pc) throws ActivityException;

	 /**
	  * Sets the transaction to rollback only.
	  * @param pc ProcessContext from which the transaction is started.
	  * @throws ActivityException
	  */
	 public abstract void setRollbackOnly (ProcessContext pc) throws ActivityException ;
}
