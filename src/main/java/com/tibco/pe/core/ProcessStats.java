package com.tibco.pe.core;

/**
 * Per-process job counters and timing totals. Averages and min/max cover only completions since
 * the last reset, while counters and totals keep accumulating.
 */
public class ProcessStats {
	public static final int NumCounters = 7;
	public static final int Created = 0;
	public static final int Suspended = 1;
	public static final int Swapped = 2;
	public static final int Queued = 3;
	public static final int Aborted = 4;
	public static final int Completed = 5;
	public static final int Checkpointed = 6;

	/**
	 * The order must match the index constants above.
	 */
	public static final String[] counterNames = { "Created", "Suspended", "Swapped", "Queued", "Aborted", "Completed", "Checkpointed" };

	private long[] counters = new long[NumCounters];
    private long invokeTime; 				// cumulative execution time across all completed jobs
	private long minInvokeTime = Long.MAX_VALUE; 	// minimum invoke time among completed jobs
	private long maxInvokeTime;			// maximum invoke time among completed jobs
	private long elapsedTime;			// cumulative elapsed time across all completed jobs
	private long minElapsedTime = Long.MAX_VALUE; // minimum elapsed time among completed jobs
	private long maxElapsedTime;		// maximum elapsed time among completed jobs
	
	// these values are used for computing average  invoke and elapsed time
	private long mark = 0;				// number of jobs at last reset
	private long invokeTimeAtMark = 0;	// cumulative exec time as of last reset
	private long elapsedTimeAtMark = 0;	// lapsed time as of last reset
	private long avgInvokeTimeAtMark;	// average invoke time as of last reset
	private long avgElapsedTimeAtMark;	// average elapsed time as of last reset

	// latest-invocation values
	private long latestTimestamp;
	private long latestElapsedTime;
	private long latestInvokeTime;
	
	public ProcessStats () {
		
	}
	
	/**
	 * Ids index the array directly, so an id outside 0..6 throws.
	 */
	public synchronized void incrementCounter (int id) {
		counters[id]++;
	}
	
	public long getCounter (int id) {
		return counters[id];
	}
	
	public String getCounterName (int id) {
		return counterNames[id];
	}
	
	public void jobCompleted(Job job, boolean failed, StatsCollector jobStatsCollector)
	{
		long currentTime = System.currentTimeMillis();
		// Elapsed time is wall clock from job start to now; invoke time is job.procTime.
		invocationCompleted(job.procTime, currentTime - job.getStartTime(), failed, currentTime);
		if (jobStatsCollector != null)
			jobStatsCollector.jobCompleted(job, currentTime, failed);
	}

	/**
	 * Book-keeping done after the invocation has completed.
	 *
	 * @param failed indicates if the invocation failed
	 */
	public synchronized void invocationCompleted(long executionTime, long elapsedTime, boolean failed, long when)
	{
		// Failed jobs count only as aborted and never change the timing figures.
		if (failed)
		{
			incrementCounter (Aborted);
		}
		else
		{
			incrementCounter (Completed);
			// keep book-keeping info
			this.invokeTime += executionTime; 
			this.elapsedTime += elapsedTime; 
			// update min and max times. if the min/max values computed so far are
			// going to be reset, then do it before assigning the min/max values.
			if ((getCounter (Completed) - mark) == 1) {
				// the min/max values are going to get reset
				minElapsedTime = Long.MAX_VALUE;
				maxElapsedTime = 0;
				minInvokeTime = Long.MAX_VALUE;
				maxInvokeTime = 0;
			}
			// On the first completion after a reset (completed - mark == 1, e.g. the 11th job when
			// mark is 10), min/max were cleared above, so this job alone sets them.
			if (executionTime < minInvokeTime)
				minInvokeTime = executionTime;
			if (executionTime > maxInvokeTime)
				maxInvokeTime = executionTime;
			if (elapsedTime < minElapsedTime)
				minElapsedTime = elapsedTime;
			if (elapsedTime > maxElapsedTime)
				maxElapsedTime = elapsedTime;
			// update latest-invocation values
			latestElapsedTime = elapsedTime;
			latestInvokeTime = executionTime;
			latestTimestamp = when;
		}
	}

	/**
	 * Reset statistics.
	 */
	public synchronized void reset ()
	{
		// Averages are saved before mark moves, so the old average is still reported until the
		// next completion.
		avgElapsedTimeAtMark = getAverageElapsedTime();
		avgInvokeTimeAtMark = getAverageInvokeTime();
		mark = getCounter(Completed);
		invokeTimeAtMark = invokeTime;
		elapsedTimeAtMark = elapsedTime;
	}
	
    public long getElapsedTime () {
		long completed = getCounter(Completed);
		if (completed == 0)
			return 0;
		return elapsedTime;
    }
    
    public long getInvokeTime () {
		long completed = getCounter(Completed);
		if (completed == 0)
			return 0;
		return invokeTime ;
    }
    
    public long getAverageInvokeTime () {
		long completed = getCounter(Completed);
		if (completed == mark)
			return avgInvokeTimeAtMark;
		// Truncating average since the reset: invokeTime 900, at mark 300, completed 14, mark 10
		// gives 600 / 4 = 150.
		return (invokeTime - invokeTimeAtMark) / (completed - mark);
    }
    
    public long getAverageElapsedTime () {
		long completed = getCounter(Completed);
		if (completed == mark)
			return avgElapsedTimeAtMark;
		return (elapsedTime - elapsedTimeAtMark) / (completed - mark);
    }
    
    public long getMaxElapsedTime () {
		return maxElapsedTime;
    }
    
    public long getMaxInvokeTime () {
		return maxInvokeTime;
    }
    
    public long getMinElapsedTime () {
		// Until a job completes, the minimum is still Long.MAX_VALUE, so 0 is reported instead.
		if (getCounter (Completed) == 0)
			return 0;
		return minElapsedTime;
    }
    
    public long getMinInvokeTime () {
		if (getCounter (Completed) == 0)
			return 0;
		return minInvokeTime;
    }
     
    public long getLatestElapsedTime ()  {
		return latestElapsedTime;
    }

    public long getLatestInvokeTime ()  {
		return latestInvokeTime;
    }
    
    public long getLatestTimestamp ()  {
		return latestTimestamp;
    }

   	public long getCountSinceReset() {
   		return getCounter (Completed) - mark;
   	}
}
