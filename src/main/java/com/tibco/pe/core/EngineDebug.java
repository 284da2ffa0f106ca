/*
 * Receives engine debug commands on the bus address "Engine.Debug." plus the pool name, and queues
 * them for a separate CmdExec thread so the bus callback returns quickly. onMsg unmarshals each
 * message and wraps it in an ObjAddr when a reply address is given. executeCommand unwraps it,
 * matches the text command and dispatches to the JobPool or to local listing helpers, whose text
 * goes through sendCommandReply to the reply address or to standard output. When
 * Engine.EngineStatus.ReportingPeriod is positive, an EngineStatusReporter thread also writes
 * periodic status reports. destroy stops both threads by clearing their active flags.
 */
package com.tibco.pe.core;

import com.tibco.pe.waitnotify.DebugInfo;
import com.tibco.share.bus.Addr;
import com.tibco.share.bus.Bus;
import com.tibco.share.bus.BusCallback;
import com.tibco.share.bus.BusContract;
import com.tibco.share.bus.BusListener;
import com.tibco.share.bus.BusMsg;
import com.tibco.share.util.Queue;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.datamodel.helpers.XiSerializer;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Iterator;

/**
 * Supports the processing of debug function in the engine. 
 *
 */
class EngineDebug implements BusCallback {

    /**
     * Pool that every command and status report acts on; shared with CmdExec and
     * EngineStatusReporter.
     */
    JobPool pool;
    EngineStatusReporter statusReporter = null;
    /**
     * Set during construction and cleared by destroy; addCommand and addCommandFront dereference
     * it, so commands can only be queued while it is set.
     */
    CmdExec exec = null;
    BusListener engineDebugListener;
    /**
     * Separator placed between lines of the multi-line replies and status reports.
     */
    String lineSep;
    
    EngineDebug(JobPool pool) {
        
        this.pool = pool;
        
        try {    
            // subscribe to listen to engine debug messages.
           Addr debugAddr = new Addr ("Engine.Debug." + JobPool.name);
           // Registers this object as the callback, so every message on the debug address arrives
           // in onMsg.
           engineDebugListener = Bus.listen(debugAddr, this);   
           exec = new CmdExec(pool);
           // Starts the command thread; from here on queued commands run on it rather than on the
           // bus thread.
           exec.start();
        } catch (Exception e) {
            // Setup failures are printed and not rethrown, so construction continues and the
            // status reporter can still start.
            System.out.println("error with engine debug listener setup");
            e.printStackTrace();
        }  
        
        // get platform dependent line separator
        lineSep = System.getProperty("line.separator");
        // Falls back to a newline when the system property is absent.
        if (lineSep == null) {
            lineSep = "\n";
        }
        
        // check the engine status configuration to see
        // whether detail status reports are required
        long statusReportingPeriod = Engine.props.getLong("Engine.EngineStatus.ReportingPeriod", 0);

        // Start status reporter thread
        if (statusReportingPeriod > 0) {
            // The period is in milliseconds, because the reporter passes it straight to
            // Thread.sleep.
            statusReporter = new EngineStatusReporter(pool, statusReportingPeriod);
            statusReporter.start();
        }                
    }
    
    
    // perform final clean up
    void destroy() {
       
       // stop engine debug thread
       if (exec != null) { 
           // Clearing the flag before the wakeup lets the thread leave its wait, find the flag
           // false at the loop check and end, instead of sleeping out the 10-second timeout.
           exec.active = false;  
           exec.wakeup();          
           exec = null;
       }
       
       // stop status reporter
       if (statusReporter != null) {
           // The reporter is not interrupted, so it ends only after its current report and sleep
           // finish.
           statusReporter.active = false;
           statusReporter = null;
       }       
    }
    
    
    // Callback to process engine command messages
    public void onMsg(Addr receiveAddr, BusMsg msg, Addr replyAddr, BusContract contract) {
        
        if (Engine.isDebugTracing()) {
            Engine.DEBUG_TRACER.printMethodEntry("JobPool.eventArrived", receiveAddr, msg, replyAddr);
        }

        try {
            // Any failure to unmarshal is handed to the pool, and no command is queued.
            Object data = Bus.unmarshal(msg, null);
            // add the command in the receiving queue. The request is
            // processed in the command executor thread, so the onMsg doesn't
            // get blocked if the command processing is time-consuming
            if (null == replyAddr) {
                // Without a reply address the raw data is queued, and every reply to it is printed
                // to standard output.
                addCommand(data);
            } else {
            	// The reply address travels with the command, because the command runs later on
            	// another thread.
            	addCommand(new ObjAddr(data, replyAddr));
            }
        } catch (Exception e) {
            pool.handleException(e);
        }
        
        if (Engine.isDebugTracing()) {
            Engine.DEBUG_TRACER.printMethodReturn("JobPool.eventArrived");
        }
    }    
    
    // add a new command to the end of the queue
    void addCommand(Object cmd) {
    	// Appends at the tail and wakes the command thread so it need not wait for its polling
    	// timeout.
    	exec.commandQueue.add(cmd);
        exec.wakeup();
    }
    
    // add a new command in the front of the queue
    void addCommandFront(Object cmd) {
    	// Same as addCommand, but the command runs before any commands already waiting.
    	exec.commandQueue.addFront(cmd);
        exec.wakeup();
    }
    
    /*
     * Executes an engine command
     */
    void executeCommand(Object data) throws Exception {   
        
        if (Engine.isDebugTracing()) {
            Engine.DEBUG_TRACER.printMethodEntry("JobPool.executeCommand", data);
        }
        
        // Commands queued with a reply address arrive as ObjAddr and are unwrapped here; plain
        // commands keep a null reply address.
        Addr replyAddr = null;
        if (data instanceof ObjAddr) {
        	replyAddr = ((ObjAddr)data).addr;
        	data = ((ObjAddr)data).obj;
        }
        // While the pool is still initializing, every command is dropped without a reply;
        // non-string data is also ignored.
        if (this.pool.initializing) {
           if (Engine.isDebugTracing()) {
                    Engine.DEBUG_TRACER.printMethodEntry("  initializing, command ignored");
            }
        } else if (data instanceof String){
        	String s = (String)data;
            // firstToken is the trimmed text up to its first space, e.g. "Suspend 42 x" gives
            // "Suspend"; a single word is kept whole.
            String firstToken = s.trim();
            int i = firstToken.indexOf(" ");
            if (i > 0) {
                firstToken = firstToken.substring(0, i);
            }
        
            // partial string matching in token comparison to allow
            // more information to be passed in the string
            if ("Resume".equalsIgnoreCase(s)) {
               // Commands without arguments are compared with the whole string, so "Resume"
               // resumes the pool, while "Resume 42 x" fails this test and reaches the per-job
               // branch further down.
               pool.resume(false);
            } else if ("Suspend".equalsIgnoreCase(s)) {
               pool.suspend();
            } else if ("Kill".equalsIgnoreCase(s)) {
               pool.killAllJobs(replyAddr , false); // add replyAddr to send the confirmation message back
            } else if ("ListJobCount".equalsIgnoreCase(s)) {
               listJobCount(replyAddr);
            } else if ("ListJobExceptions".equalsIgnoreCase(firstToken)) {
            	String[] sa = JobPool.tokenize(s, 2);
                // listJobExceptions treats a null or "*" id as a request for all jobs.
                listJobExceptions(sa[1], replyAddr);
            } else if ("ResumeJC".equalsIgnoreCase(s)) {
               pool.resumeJC(replyAddr);
            } else if ("SuspendJC".equalsIgnoreCase(s)) {
               pool.suspendJC(replyAddr);
            } else if ("ListJobs".equalsIgnoreCase(s)) {
               pool.listJobs(replyAddr);
            } else if ("ListDispatcher".equalsIgnoreCase(s)) {
            	pool.listDispatcherStats(replyAddr);
            } else if ("ListJCs".equalsIgnoreCase(s)) {
            	pool.listJCs(replyAddr);
            } else if ("ListConnections".equalsIgnoreCase(s)) {
                pool.listConnections(replyAddr);
            } else if ("ListLocks".equalsIgnoreCase(s)) {
                listLocks(replyAddr);
            } else if ("ListMemory".equalsIgnoreCase(s)) {
                pool.listMemory(replyAddr);
            } else if ("ListNotify".equalsIgnoreCase(s)) {
                sendCommandReply(replyAddr, DebugInfo.List());
            } else if ("Locate".equalsIgnoreCase(firstToken)) {
            	String[] sa = JobPool.tokenize(s, 2);
                pool.locateJob(sa[1], replyAddr);
            } else if ("Describe".equalsIgnoreCase(firstToken)) {
            	String[] sa = JobPool.tokenize(s, 2);
                pool.describeJob(sa[1], replyAddr);
            } else if ("SuspendJC".equalsIgnoreCase(firstToken)) {
            	// Reached only when the text is not exactly "SuspendJC", i.e. when an argument
            	// follows the command word.
            	String[] sa = JobPool.tokenize(s, 2, 1, null);
                pool.suspendJC(sa[1], replyAddr);
            } else if ("ResumeJC".equalsIgnoreCase(firstToken)) {
            	String[] sa = JobPool.tokenize(s, 2, 1, null);
                pool.resumeJC(sa[1], replyAddr);
            } else if ("Suspend".equalsIgnoreCase(firstToken)) { // job
            	// The job form takes two arguments after the command word, and the second goes to
            	// the pool as its last parameter.
            	String[] sa = JobPool.tokenize(s, 3);
                pool.suspendJob(sa[1], replyAddr, false, sa[2]);
            } else if ("Resume".equalsIgnoreCase(firstToken)) { // job
            	String[] sa = JobPool.tokenize(s, 3);
                pool.resumeJob(sa[1], replyAddr , sa[2]);
            } else if ("Rollback".equalsIgnoreCase(firstToken)) { // job
            	String[] sa = JobPool.tokenize(s, 2);
                pool.rollbackJob(sa[1]);
            } else if ("Kill".equalsIgnoreCase(firstToken)) { // job
            	String[] sa = JobPool.tokenize(s, 2);
                pool.killJob(sa[1], replyAddr);
            } else if ("DelayedShutdown".equalsIgnoreCase(firstToken)) {
            	String[] sa = JobPool.tokenize(s, 3);
                // Expects "DelayedShutdown <maxDelay> <waitForCheckpoints>", e.g. "DelayedShutdown
                // 30 true".
                delayedShutdown(sa[1], sa[2], replyAddr);
            } else if ("StartStats".equalsIgnoreCase(firstToken)) {
                pool.startStatsCollector();
            } else if ("StopStats".equalsIgnoreCase(firstToken)) {
                pool.stopStatsCollector();
            } else if ("Trace".equalsIgnoreCase(firstToken)) {
                String[] sa = JobPool.tokenize(s, 3);
                pool.traceUpdate(sa[1], sa[2], replyAddr);
            } else {
            	// Any text that matches no branch is echoed back, so the requestor always gets an
            	// answer to a mistyped command.
            	sendCommandReply(replyAddr, "unknown request: "+s);
            }
        }

        if (Engine.isDebugTracing()) {
            Engine.DEBUG_TRACER.printMethodReturn("JobPool.executeCommand");
        }
    }
    
    /*
     * Sends the reply to the requestor, or prints it when there is no reply address
     */
    private void sendCommandReply(Addr replyAddr, String buf) {
    	// With no reply address the text goes to standard output instead of the bus.
    	if (null != replyAddr) {
    		try {
    			Bus.send(replyAddr, buf);
    		} catch (Exception e) {
    			// A failed send is handed to the pool, and the reply is lost.
    			pool.handleException(e);
    		}
    	} else {
    		System.out.println(buf);
    	}
    }
    
    /*
     * List the running job count for this job pool
     */
    public void listJobCount(Addr replyAddr)
    {
    	sendCommandReply(replyAddr, "Running jobs in "+JobPool.name+": "+pool.getRunningJobCount());
    }

    public void listJobExceptions(String jobId, Addr replyAddr)
    {
    	StringBuffer buf = new StringBuffer();
    	// For all jobs, only jobs with at least one exception add text, so the reply is empty when
    	// jobs exist but none has exceptions; "No exceptions available" is sent only when there
    	// are no job ids.
    	if (jobId == null || "*".equals(jobId)) {
    		long[] jobs = pool.getJobIds();
    		if (jobs != null && jobs.length > 0) {
    			for (int i=0 ; i < jobs.length ; i++) {
    				// Ids for which no job is found are skipped.
    				Job j = pool.findJob(jobs[i]);
    				if (j != null) {
    					XiNode[] exceptions = j.getExceptions();
    					if (exceptions.length > 0) {
    						formatJobExceptions(buf, j.getName(), exceptions);
    					}
    				}
    			}
    		} else {
    			buf.append("No exceptions available");
    		}
    	} else {
    		// The single-job case looks the job up by its string id and reports both a missing job
    		// and a job without exceptions.
    		Job j = pool.findJob(jobId);
    		if (j != null) {
    			XiNode[] exceptions = j.getExceptions();
    			if (exceptions.length > 0) {
    				formatJobExceptions(buf, jobId, exceptions);
    			} else {
    				buf.append("No exceptions for job "+jobId);
    			}
    		} else {
    			buf.append("job "+jobId+" not found");
    		}
    	}
    	sendCommandReply(replyAddr, buf.toString());
    }
    
    /*
     * List the current locks
     */
    public void listLocks(Addr replyAddr) {
        
    	StringBuffer buf = new StringBuffer("Listing locks");
    	buf.append(lineSep);
	
    	// Each element is a LockManager.LockInfo, written as one line, e.g. "Lock=L1, pos=0,
    	// jobId=7, requestor=...".
    	Iterator it = pool.getCriticalSection().getLockInfo();	
	
	    while (it.hasNext()) {
	        
	       LockManager.LockInfo lockInfo = (LockManager.LockInfo)it.next();
           buf.append("Lock=");
           buf.append(lockInfo.lockName);
           buf.append(", pos="); 
           buf.append(lockInfo.waitPosition);  
           buf.append(", jobId=");
           buf.append(lockInfo.jobId);
           buf.append(", requestor=");
           buf.append(lockInfo.requestor);
           buf.append(lineSep);
        }            
        sendCommandReply(replyAddr, buf.toString());
    }
    
    // queued engine debug command together with the address to reply to
    final class ObjAddr {
    	Object obj;
    	Addr addr;
    	ObjAddr(Object obj, Addr addr) {
    		this.obj = obj;
    		this.addr = addr;
    	}
    	public String toString() {
    		return "{ data="+obj+", addr="+addr+" }";
    	}
    }
    
    /**
     * Thread that executes the queued engine debug commands.
     */
    final class CmdExec extends Thread {
		
        private JobPool pool;
        /**
         * Filled by addCommand and addCommandFront on other threads and drained only by run.
         */
        Queue commandQueue;
        /**
         * Monitor for wait and notify between wakeup and run.
         */
        Object waiter = new Object();
        volatile boolean active = true;
        
		CmdExec(JobPool pool) {
        	super("CmdExec");
			this.pool = pool;
			this.commandQueue = new Queue();
		}
		void wakeup() {
			synchronized(waiter) {
				waiter.notify();
			}
		}
		public void run() {
			synchronized (waiter) {
				waiter.notify();
			}
			while (active) {
				try {
					// A null from remove means the queue is empty; the thread then waits until
					// wakeup or 10 seconds pass and polls again.
					Object cmd = this.commandQueue.remove();
					if (null != cmd) {
						executeCommand(cmd);
					} else {
						synchronized(waiter) {
							waiter.wait(10000);
						}
					}
				} catch (InterruptedException e) {
					// Thread interrupted
				} catch (Error e) {  // any errors passed in must be trapped here
					// Errors and exceptions from a command go to the pool, so one failing command
					// does not end the thread.
					pool.handleException(e);
				} catch (Exception e) {
					pool.handleException(e);
				}               
			}
		}
    }   
    
    
    private void formatJobExceptions(StringBuffer buf, String name, XiNode[] exceptions) {
        
    	// Writes a heading with the job name, then each exception node serialized as UTF-8 on its
    	// own line.
    	buf.append("Exceptions for "+name+":"+lineSep);
        
        for (int i=0 ; i < exceptions.length ; i++) {
        	
        	StringWriter sw = new StringWriter();
          
        	try {
        		XiSerializer.serialize(exceptions[i],sw,"UTF-8", true);
        	} catch (IOException e) {
        		// On an IOException the trace is printed, and whatever the writer already holds is
        		// still appended.
        		e.printStackTrace();
        	}
          
        	buf.append(sw.toString());
        	buf.append(lineSep);
        }
    }
    
    
    /*
     * Start the delay shutdown process
     */
    public void delayedShutdown(String maxDelay, String waitForCheckpoints, Addr replyAddr){
           
       // A non-numeric delay throws NumberFormatException, which leaves executeCommand and reaches
       // the pool's handler in CmdExec, so no reply is sent.
       int delay = Integer.parseInt(maxDelay);
       // Only "true", in any case, gives true; any other text gives false.
       boolean checkpoints = Boolean.valueOf(waitForCheckpoints).booleanValue();
     
       pool.delayedShutdown(delay, checkpoints);
     
       sendCommandReply(replyAddr, "Delay shutdown for "+JobPool.name+", job count ="+pool.getRunningJobCount());
    }
    
    /*
     * Thread responsible for generating the engine status reports
     */
     final class EngineStatusReporter extends Thread {
 
        JobPool pool;  
        /**
         * The flags below select the report sections and are read once from engine properties,
         * each defaulting to false.
         */
        boolean listJobs;  
        boolean pagerStats;  
        boolean taskStats;  
        boolean memory;  
        boolean dispatcherStats;
        /**
         * Numbers the reports from 1, increasing by one per report.
         */
        int reportNumber = 1;
        long statusReportingPeriod = 0;
        /**
         * Stays false until the constructor has read all settings; destroy clears it to end the
         * loop.
         */
        volatile boolean active = false;
        boolean listConnections = false;
        
        EngineStatusReporter(JobPool pool, long statusReportingPeriod) {
           this.pool = pool;
           this.statusReportingPeriod = statusReportingPeriod;
           
           // determine which aspects of engine status are to be gathered and displayed
           listJobs = Engine.props.getBoolean("Engine.EngineStatus.ListJobs", false);
           pagerStats = Engine.props.getBoolean("Engine.EngineStatus.PagerStats", false);      
           taskStats = Engine.props.getBoolean("Engine.EngineStatus.TaskStats", false);      
           memory = Engine.props.getBoolean("Engine.EngineStatus.Memory", false);                 
           dispatcherStats = Engine.props.getBoolean("Engine.EngineStatus.DispatcherStats", false);
           listConnections = Engine.props.getBoolean("Engine.EngineStatus.ListConnections", false);
           setName("EngineStatusReporter");
           setPriority(Thread.MAX_PRIORITY);
           active = true;
        }
    
        public void run() {
           
           while (active) {
              
              try {  
                 
                 // A zero period ends the thread rather than looping without a pause.
                 if (statusReportingPeriod == 0) {
                    return;
                 }
                 
                 // construct the status report
                 StringBuffer buf = new StringBuffer(reportNumber++ + " - Engine "+JobPool.name+" Status Report:"+lineSep);
                 // Sections are appended in a fixed order; only the first four are followed by an
                 // extra separator.
                 if (memory) {
                   pool.listMemory(buf);
                   buf.append(lineSep);
                 }                  
                 if (taskStats) {
                   TaskImpl.stats(buf);
                   buf.append(lineSep);
                 }
                 if (dispatcherStats) {
                   pool.listDispatcherStats(buf);
                   buf.append(lineSep);
                 }                   
                 if (listJobs) {
                   pool.listJobs(buf);
                   buf.append(lineSep);
                 }                 
                 if (listConnections) {
                    JDBCPoolManager.traceConnections(buf);
                 }                 
                 if (pagerStats) {
                    pool.listPagerStats(buf);
                 }                
            
                 // write the status report out
                 pool.infoTracer.print(new String(buf));

                 // sleep for configured time interval
                 Thread.sleep(statusReportingPeriod);  
                                                           
              } catch (InterruptedException e) {
         
              } catch (Error e) { 
                 // Errors and exceptions are printed and the loop goes on while active is true.
                 e.printStackTrace();
              } catch (Exception e) {
                 e.printStackTrace();
              }
           }     
        }        
     }
}
