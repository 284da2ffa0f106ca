/*
 * Runs process engines on command and reports each run on a TIB/RV subject. Commands arrive either
 * on the listened subject in a DATA field or as lines on stdin; both paths split the line and hand
 * the pieces to the synchronized runTest. runTest builds and starts a PEMain from those arguments
 * and replies "started". It then waits on the waiter lock until jobRemoved has counted enough
 * finished jobs or the wait times out, destroys the engine, and replies "finished" or "timeout" on
 * subject plus ".out".
 */
package com.tibco.pe;

import com.tibco.pe.core.Engine;
import com.tibco.pe.core.JobPoolEvent;
import com.tibco.pe.core.JobPoolListener;
import com.tibco.pe.util.EngineProperties;
import com.tibco.tibrv.Tibrv;
import com.tibco.tibrv.TibrvException;
import com.tibco.tibrv.TibrvListener;
import com.tibco.tibrv.TibrvMsg;
import com.tibco.tibrv.TibrvMsgCallback;
import com.tibco.tibrv.TibrvQueue;
import com.tibco.tibrv.TibrvRvdTransport;
import com.tibco.tibrv.TibrvTransport;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class QAEngineWrapper implements JobPoolListener, TibrvMsgCallback {
	
	/**
	 * Set by the constructor so that the static main loop and the RV callback reach the same
	 * instance.
	 */
	private static QAEngineWrapper wrapper = null;
	
	private static PEMain pe = null;
	private String args[] = new String[0];
	
	//// for QAEngineWrapper methods
	private int jobRemovedCount = 0;
	private Object waiter = new Object();
	/**
	 * These defaults are overwritten at each engine start from QAJobExpectedCount and
	 * QAMaxWaitTime. A maxWaitTime of 0 makes Object.wait block with no time limit.
	 */
	private int jobExpectedCount = 1;
	private long maxWaitTime = 0;

	
	/* 
	 * parameters for the RV transport
	 */
	private String service = null; 
	private String network = null; 
	private String daemon = null; 
	private String subject = null; 
  	
   private TibrvQueue queue;
   private TibrvListener listener = null;
   TibrvTransport transport = null;
   /**
    * One message object serves every reply; only its DATA field is updated before each send.
    */
   TibrvMsg msg = new TibrvMsg();
   private final static String field = "DATA";
      private final static String license = "<license-ticket>";
	
	/**
	 * After setup a thread of its own dispatches the bus commands, so that main goes on to read
	 * stdin; any exception prints its trace and exits with status 0.
	 */
	public QAEngineWrapper(String args[]) {
		try {
			wrapper = this;
			
			parseParams(args);
						 
			Tibrv.open(2);
			try {
				transport = new TibrvRvdTransport(service, network, daemon, license);
			} catch (TibrvException e) {
				System.out.println("Can not establish a TIB/RV transport with (" + 
						   "service=" + service + ", " +
						   "network=" + network + ", " +
						   "daemon=" + daemon + ")");
				throw e;
			}
			queue = new TibrvQueue();
			
			msg.setSendSubject(subject+".out");
			System.out.println("creating listener: subject = " + subject);
			// Callbacks are delivered by queue.dispatch() in the thread below; runTest is
			// synchronized, so commands from the bus and from stdin run one at a time.
			listener = new TibrvListener(queue, this, transport, subject, null);
			
			new Thread("QAEngineWrapper") {
				public void run() {
					try {
						while (true) {
							queue.dispatch();
						}
					} catch (Exception e) {
						e.printStackTrace();
						System.exit(0);
					}
				}
			}.start();
					
		} catch(Exception e) {
			e.printStackTrace();
			System.exit(0);
		}
	}
	public static void main(String[] args) {
		new QAEngineWrapper(args);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    	while (true) {
    		try {
    			String command = null;
    			command = in.readLine();
    			if ("q".equals(command)) System.exit(0);
    			if (null == command) return; // stdin closed: commands come from the bus only
    			System.out.println("command = " + command);
    			String commands[] = EngineProperties.parseToStrArray(command, " ");
    			wrapper.runTest(commands);
    		} catch (Exception e) {
    			e.printStackTrace();
    			System.exit(-1);
    		}
    	}
	}
  // This is called for all incoming messages
	  public void onMsg(TibrvListener listener, TibrvMsg msg) {
		  try {
			// Reads the same field name that the field constant holds, and the content is handled
			// exactly like a stdin command.
			String command = (String) msg.get("DATA");
			System.out.println("command = " + command);
			if ("q".equals(command))
			  System.exit(0);
			String commands[] = EngineProperties.parseToStrArray(command, " ");
			wrapper.runTest(commands);
		 } catch (Exception e) {
			e.printStackTrace();
			System.exit(0);
		}

  } 
	
	protected void destroyEngine() {
    if(pe != null){
      pe.destroy();
      pe = null;
    }
	}
  
  	protected synchronized void runTest(String[] args) throws Exception 
  	{
	  // pe is reset to null at the end of every run, so each command creates, starts and destroys
	  // its own engine.
	  if(pe == null) {
		  pe = new PEMain();
		  pe.connect(args);
		  
		  jobExpectedCount = Engine.props.getInt("QAJobExpectedCount",1);
		  maxWaitTime = Engine.props.getLong("QAMaxWaitTime",0);
			
		  // The listener is registered before start so that jobs which end right after start are
		  // still counted.
		  pe.addJobPoolListener(this);
		  
		  pe.start();
	      
			msg.update(field, "started");
			transport.send(msg);
	  }
	  
	  try {
		  synchronized (waiter) {
			  
			  // The count is checked under the same lock that jobRemoved uses before notifying. If
			  // all jobs already ended, there is no wait; otherwise the notify sent earlier would
			  // be missed and the thread would block until the time limit.
			  if(jobRemovedCount<jobExpectedCount) {
				  waiter.wait(maxWaitTime);
			  }		  					
		  }
	  } catch (Exception e) {
	  } 
	  
	  pe.removeJobPoolListener(this);
	  
	  pe.destroy();
	  
	  pe = null;
	  // Either a notify or a timeout ends the wait, and this count decides the reply. For example,
	  // with 3 jobs expected and only 2 removed when maxWaitTime expires, the reply is "timeout".
	  if(jobRemovedCount>=jobExpectedCount){
		  msg.update(field, "finished");
		  transport.send(msg);
	  } else {
		  msg.update(field, "timeout");
		  transport.send(msg);
	  }
	  // Cleared so that the next run counts from zero.
	  jobRemovedCount = 0;
	  
	}
  	 
	private void usage() {
		 System.out.println("options: [-help]" +  "[-s <subject prefix>]" +
		"[-service <service>]" +  "[-network <network>]" +  "[-daemon <daemon>]" );
		 }
	
	/**
	 * Each option consumes the following argument. If an option is the last argument and has no
	 * value, the index runs past the end and the catch prints usage and exits with -1.
	 */
	private void parseParams(String[] args) throws Exception {
	 
		 try {
		 
			 for (int i = 0; i < args.length; i++) {
		 
					if (args[i].equals("-help") || args[i].equals("-h")) {
					 usage();
					 System.exit(0);
					 } else if (args[i].equals("-service")) {
					 service = args[++i];
					 } else if (args[i].equals("-network")) {
					 network = args[++i];
					 } else if (args[i].equals("-daemon")) {
					 daemon = args[++i];
					 } else if (args[i].equals("-s")) {
					 subject = args[++i];
					 } else {
					 System.out.println("Invalid option: " + args[i]);
					 usage();
					 System.exit(-1);
					 }
		 
					 }
		 
					 } catch (ArrayIndexOutOfBoundsException ex) {
					 usage();
					 System.exit(-1);
		 
					 }
		 }

	
	public void jobAdded(JobPoolEvent e) {
	}

	
	/**
	 * Counting continues past the expected number, but the notify fires once the count reaches it.
	 */
	public void jobRemoved(JobPoolEvent e) {
		synchronized(waiter) {
			jobRemovedCount ++;
			if(jobRemovedCount>=jobExpectedCount) {
				waiter.notify();
			}		
		}		
	}

	
	public void stateChanged(JobPoolEvent e) {
		// We don't use this method
	}
	
}
