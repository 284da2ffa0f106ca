package com.tibco.pe.util;

import com.tibco.pe.core.Engine;
import com.tibco.pe.core.ThreadLocalVariables;
import com.tibco.pe.plugin.ThreadResource;
import com.tibco.share.util.Queue;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Create a thread pool with a set of working threads expected to 
 * effectively work from a single shared queue. Use the Queue class, 
 * to queue thread request objects. The instance of a 
 * thread request object needs to include any work data so that it
 * can be used, knowing that a member of the thread pool will pick it up 
 * and process it.
 *
 */
public class ThreadPool {
	/**
	 * workQ serves as both the task queue and the monitor for scheduling, waiting and shutdown.
	 */
	Queue workQ  = new Queue();
	Thread[] threads;
	boolean active = true;
	/**
	 * The largest queue length seen, reported by stats.
	 */
	int maxSize = 0;
	int maxThreads;
	String poolName;

	public ThreadPool() {	
	 	this(1,"DefaultThreadPool");
	}
	
	public ThreadPool(int maxThreads,String name) {
        
        //create some threads
        threads = new ThreadPoolThread[maxThreads];
 	this.maxThreads = maxThreads;
 	this.poolName = name;
 	
        for(int i=0; i<maxThreads; i++) {
         	threads[i] = new ThreadPoolThread(this,name+Integer.toString(i));
        	threads[i].start();
       		}	
    }
    
    //add work to the queue
    public void schedule(Runnable workItem) { 	
   
 	synchronized(workQ) {	
		workQ.add(workItem);
		if(workQ.getSize() > maxSize) {
 			maxSize = workQ.getSize();	
		}
		// One notify per task wakes a single waiting worker.
		workQ.notify();
             	}
     }	
    
    //stop all threads
    public void destroy() {
	synchronized(workQ) {
		// Queued tasks that have not started are dropped. notifyAll wakes every idle worker so
		// each one sees active false and exits, while running tasks finish first.
		active = false;	
		workQ.clear();
		workQ.notifyAll();
	}
    }  
 	
    //stats reporting
    public void stats() {
   	synchronized(workQ) {
                System.out.println(poolName + " thread pool with "+
 			maxThreads + " threads, max queued = " 
 			+ maxSize+", current queued = "+workQ.getSize());
                }        
    }  	   
  	
   	//stats reporting
    public void stats(StringBuffer buf) {
   	synchronized(workQ) {
                buf.append(poolName + " thread pool with "+
 			maxThreads + " threads, max queued = " 
 			+ maxSize+", current queued = "+workQ.getSize());
                }        
    } 		

    //simple threads in the pool
    //get work objects from the queue and run() to process
    final class ThreadPoolThread extends Thread implements ThreadLocalVariables{	
        ThreadPool pool;
        String name;
        Map threadLocalVariables =  new HashMap();
        
        ThreadPoolThread(ThreadPool pool,String name){
            super(name); 
            this.pool = pool;
            this.name = name;
        }
        
        public void run() {
            Runnable request = null;
            while(active) {
         	request = null;
         	try {
                        //get the work item from the queue
                        synchronized(pool.workQ) {
                        	// wait releases workQ, so schedule can add work while this worker
                        	// sleeps.
                        	while(request == null && active) {
                            		request = (Runnable)pool.workQ.remove();
                            		if(request == null) {
                                		pool.workQ.wait();
                                	}
                            	}    
                        }                          
                        //process the work item
                        //run the work defined in the request object
                        if(request != null) {    
				// Runs outside the lock so other workers can take tasks at the same time.
				request.run();				
                        }				
		}catch(InterruptedException ie){	
		} catch (Throwable th) {
			Engine.getEngineContext().handleException(null, th);
		} 
             }
           // On exit, releases every ThreadResource stored for this thread. A failure in one
           // release does not stop the others.
           Iterator it = threadLocalVariables.values().iterator();
           while( it.hasNext() ){
        	   Object obj = it.next();
        	   try {
        	   if (obj instanceof ThreadResource){
	           ((ThreadResource)obj).release();}
        	   } catch (Exception ex){
        		   Engine.getEngineContext().handleException(null, ex);
        	   }
           }
           
           threadLocalVariables.clear();
        }
        /**
         * Returns the map itself, so callers' changes are seen by the cleanup at thread exit.
         */
        public Map getThreadLocalVariables() {
            return threadLocalVariables;
        }
    }   
}
