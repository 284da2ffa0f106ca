/*
 * Writes timing rows as comma-separated lines to a timestamped CSV file, with one row per activity
 * call or, in a job collector, one row per finished job. The constructor opens the file and writes
 * the header that matches the row kind. afterCall builds an activityInvocation for each call and
 * keeps it in started while the call returns "STAY_HERE", then finishes it on the later recall
 * before listing it. jobCompleted writes job rows and moves to a new file once the size limit is
 * passed. Once close has run, out is null and later rows are dropped.
 */
package com.tibco.pe.core;

import com.tibco.pe.plugin.TraceMessageBW;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Hashtable;

public class StatsCollector {
	
	/**
	 * Timing record for one activity call, with every time in milliseconds relative to the
	 * collector's runStartTime; a call that asks to be recalled is finished in two phases.
	 */
	class activityInvocation {
		/**
		 * Only postEvalExecutionTime has an explicit initializer, but as fields all five start at
		 * zero.
		 */
		long 	startTime,
			evalTime,
			elapsedTime,
			postEvalStartTime,
			postEvalExecutionTime = 0;
		String jobId;
		String activityName;
		String processName;
		String callStack = "";
		boolean paged = false;
	
		activityInvocation(long start, String process, String activity, String job, String callStk) {
			startTime = start;
			processName = process;
			callStack = callStk;
			activityName = activity;
			jobId = job;
		}
		
		/**
		 * On the first pass evalTime and elapsedTime are both end minus start. On a recall only
		 * the stretch after postEvalStartTime becomes postEvalExecutionTime, while elapsedTime
		 * spans the whole call. Example: start 100, first end 150, recall start 400, end 430 gives
		 * evalTime 50, postEvalExecutionTime 30 and elapsedTime 330.
		 */
		void invokeFinished(long end, boolean recall, boolean pg) {
			if(!recall) {
				evalTime = end - startTime;
				elapsedTime = evalTime;
			} else {
				postEvalExecutionTime = end - postEvalStartTime;
				elapsedTime = end - startTime;
			}
			paged = pg;
		}
		
		/**
		 * Columns follow printHeader; the evalTime column sums both execution phases, so the wait
		 * between them is excluded, and the paged column appears only when paged is true.
		 */
		void list(PrintWriter out) {
			StringBuffer buf = new StringBuffer(128);
			buf.append(startTime);
			buf.append(comma);
			buf.append(elapsedTime);
			buf.append(comma);
			buf.append(evalTime + postEvalExecutionTime);
			buf.append(comma);
			buf.append(jobId);
			buf.append(comma);
			buf.append(activityName);
			buf.append(comma);
			buf.append(processName);
			buf.append(comma);
			buf.append(callStack);
			if(paged) {
				buf.append(comma);
				buf.append('1');
			}
			if(out != null) {
				out.println(buf.toString());
				// flushCounter is shared with jobCompleted; the old value is compared, so a flush
				// happens when it reads 100, that is every 101 rows here.
				if(flushCounter++ > 99) {
					flushCounter = 0;
					out.flush();
				}
			}
			
		}
	
	}
	
	/**
	 * Pending invocations keyed by the track's full task name followed by the job id, held between
	 * a STAY_HERE return and its recall.
	 */
	Hashtable started = new Hashtable();
	PrintWriter out;
	long runStartTime;
	/**
	 * Column separator; it includes a trailing space.
	 */
	String comma = ", ";
	int flushCounter = 0;
	String fileName;
	boolean jobCollector;
	File file;
	/**
	 * File size in bytes after which jobCompleted starts a new job file; defaults to 1000000.
	 */
	long rolloverPoint;
	
	public StatsCollector(boolean isJob) {
		runStartTime = System.currentTimeMillis();
		jobCollector = isJob;

		GregorianCalendar cal = new GregorianCalendar();
		cal.setTimeInMillis(runStartTime);
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int min = cal.get(Calendar.MINUTE);
		int sec = cal.get(Calendar.SECOND);
		int msec = cal.get(Calendar.MILLISECOND);
		
		// Fields are not zero-padded, so month 3 appears as 3 and not 03.
		String time = String.valueOf(year) + '-' + month + '-' + day + '-' + hour + '-' + min + '-' + sec + '.' + msec;
		
		if(isJob) {
			fileName = "jobStats-" + time + ".csv";
		} else {
			fileName = "stats-" + time + ".csv";
		}
		
		// The default directory is the "db" engine property plus a "stats" subdirectory;
		// bw.engine.stats.dir overrides it.
		String defaultDir = Engine.props.getProperty("db") + System.getProperty("file.separator") + "stats";
		String dir = Engine.props.getString("bw.engine.stats.dir", defaultDir);
		File temp = new File(dir);
		if(!temp.exists()) temp.mkdirs();
		file = new File(dir + System.getProperty("file.separator") + fileName);
		// Replaced by the absolute path, so getFileName and the log message report the full
		// location.
		fileName = file.getAbsolutePath();
		// Read for both kinds of collector but used only by jobCompleted.
		rolloverPoint = Engine.props.getLong("bw.engine.jobstats.rollover", 1000000);
		try {
			out = new PrintWriter(new BufferedWriter(new FileWriter(file)));
			if(isJob) {
				printJobHeader(out);
			} else {
				printHeader(out);
			}
			Engine.getEngineContext().logException(TraceMessageBW.build("BWENGINE-300015", fileName), null);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Setting out to null makes a second call a no-op, so the closing message is logged once.
	 */
	public void close() {
		if(out != null) {
			out.close();
			out = null;
			Engine.getEngineContext().logException(TraceMessageBW.build("BWENGINE-300016"), null);
		}
	}
	
	/**
	 * recall true means the second half of a call that earlier returned STAY_HERE; its key must
	 * match the one used at put, and an unmatched recall is ignored. For a first call inside a
	 * subprocess (parentId > -1) the process column becomes track.workflow and callStack becomes
	 * invokeName + '/' + track.callStack. Example: invokeName "Main", callStack "Call1", workflow
	 * "Sub" gives process "Sub" and callStack "Main/Call1".
	 */
	public void afterCall(long start, long end, boolean recall, String job, Track track, String invokeName, String returnCode, boolean paged) {
		
		activityInvocation aInvoke;
		if(recall) {
			aInvoke = (activityInvocation)started.remove(track.getFullTaskName() + job);
			if(aInvoke == null) return;
			aInvoke.postEvalStartTime = start - runStartTime;
		} else {
			String callStack = "";
			if(track.parentId > -1) {
				callStack = invokeName + '/' + track.callStack;
				invokeName = track.workflow;
			}
			aInvoke = new activityInvocation(start - runStartTime, invokeName, track.trans.destination.getName(), job, callStack);
		}
		
		aInvoke.invokeFinished(end - runStartTime, recall, paged);
		
		// A STAY_HERE result, even on a recall, stores the record again so a later recall can
		// finish it; any other result writes the row.
		if("STAY_HERE".equals(returnCode)) {
			started.put(track.getFullTaskName() + job, aInvoke);
		} else {
			aInvoke.list(out);
		}
	}
	
	/**
	 * Columns follow printJobHeader: start and end as wall-clock text from convertTime, elapsed as
	 * end minus job.startTime, and job.procTime as evalTime. The synchronized block guards out,
	 * flushCounter and the file swap.
	 */
	public void jobCompleted(Job job, long end, boolean hadException) {
		StringBuffer buf = new StringBuffer(128);
		buf.append(job.getName());
		buf.append(comma);
		buf.append(job.wf.name);
		buf.append(comma);
		buf.append(convertTime(job.startTime));
		buf.append(comma);
		buf.append(convertTime(end));
		buf.append(comma);
		buf.append(end - job.startTime);
		buf.append(comma);
		buf.append(job.procTime);
		buf.append(comma);
		if(hadException) {
			buf.append("error");
		} else {
			buf.append("success");
		}
		synchronized (this) {
			if(out != null) {
				out.println(buf.toString());
				// Flushes every 11 rows (old value 10), and the size is checked only then, so a
				// file can exceed rolloverPoint by up to that many rows.
				if(flushCounter++ > 9) {
					flushCounter = 0;
					out.flush();
					if(file.length() >= rolloverPoint) {
						out.close();
						// The new job collector opens a fresh file, writes its header and logs it;
						// only its writer, file and name are kept, and flushCounter is already
						// back at zero.
						StatsCollector newCollector = new StatsCollector(true);
						fileName = newCollector.fileName;
						file = newCollector.file;
						out = newCollector.out;
					}
				}
			}
		}
	}
	
	public String getFileName() {
		return fileName;
	}

	/**
	 * Produces zero-padded year-month-day hour:minute:second:millisecond in the default time zone.
	 * Example: 7 ms becomes "007". A colon, not a dot, sits before the milliseconds.
	 */
	String convertTime(long time) {
		DecimalFormat format2 = new DecimalFormat("00");
		DecimalFormat format3 = new DecimalFormat("000");
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTimeInMillis(time);
		StringBuffer buf = new StringBuffer(80);
		buf.append(cal.get(Calendar.YEAR));
		buf.append('-');
		buf.append(format2.format(cal.get(Calendar.MONTH) + 1));
		buf.append('-');
		buf.append(format2.format(cal.get(Calendar.DAY_OF_MONTH)));
		buf.append(' ');
		buf.append(format2.format(cal.get(Calendar.HOUR_OF_DAY)));
		buf.append(':');
		buf.append(format2.format(cal.get(Calendar.MINUTE)));
		buf.append(':');
		buf.append(format2.format(cal.get(Calendar.SECOND)));
		buf.append(':');
		buf.append(format3.format(cal.get(Calendar.MILLISECOND)));
		return buf.toString();
	}

	/**
	 * Column order must match activityInvocation.list.
	 */
	static void printHeader(PrintWriter out) {
		out.println("startTime, elapsedTime, evalTime, jobId, activityName, processName, callStack, paged");
	}
	
	/**
	 * Column order must match jobCompleted.
	 */
	static void printJobHeader(PrintWriter out) {
		out.println("jobId, processName, startTime, endTime, elapsedTime, evalTime, status");
	}

}
