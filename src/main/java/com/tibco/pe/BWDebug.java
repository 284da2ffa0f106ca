/*
 * Sends one debug command to BW engines over TIB/Rendezvous and prints every reply that arrives
 * before a timeout. The constructor parses the arguments, opens an RVD transport, creates an inbox
 * listener and a timer on a private queue, and sends the command as a single string field. It then
 * dispatches the queue until onTimer clears the waiting flag. onMsg runs once per reply on that
 * same dispatching thread, so several engines can answer one broadcast. Help, parse errors and
 * exceptions end the process through System.exit.
 */
package com.tibco.pe;

import com.tibco.tibrv.Tibrv;
import com.tibco.tibrv.TibrvException;
import com.tibco.tibrv.TibrvListener;
import com.tibco.tibrv.TibrvMsg;
import com.tibco.tibrv.TibrvMsgCallback;
import com.tibco.tibrv.TibrvQueue;
import com.tibco.tibrv.TibrvRvdTransport;
import com.tibco.tibrv.TibrvTimer;
import com.tibco.tibrv.TibrvTimerCallback;
import com.tibco.tibrv.TibrvTransport;

import java.util.StringTokenizer;

public class BWDebug
   implements TibrvMsgCallback, TibrvTimerCallback
{
   /**
    * RVD transport parameters; each stays null when its option is absent and is passed as is to
    * TibrvRvdTransport.
    */
   String     service                      = null;
   String     network                      = null;
   String     daemon                       = null;
   /**
    * Command text that parseParams builds from consecutive non-option arguments joined with single
    * spaces, e.g. Trace Task.* true; it is sent as the value field of the request.
    */
   String     command                      = null;
   /**
    * Engine name from -e; when set, the constructor replaces the subject with Engine.Debug
    * followed by this name.
    */
   String     engine                       = null;
   TibrvListener listener                  = null;
   /**
    * Seconds the constructor waits for replies after sending; the timer uses this as its interval.
    */
   int               timeout               = 5; // sec
   TibrvTimer  timer                       = null;
   /**
    * Cleared only by onTimer, which ends the dispatch loop in the constructor.
    */
   boolean waiting                         = true;
   /**
    * Set by onMsg so that onTimer can tell whether any engine answered.
    */
   boolean replyReceived                   = false;
   /**
    * Set by -o; makes validCommand accept any command text.
    */
   boolean overrideCheck                   = false;
   /**
    * Private queue shared by the listener and the timer, so both callbacks run on the thread that
    * calls dispatch in the constructor.
    */
   TibrvQueue queue;

   /**
    * Static, and overwritten by -s or by the engine name; the default addresses all engines.
    */
   static String subject                   = "Engine.Request.all";
   /**
    * Name of the single string field that carries the command in requests and the text in replies.
    */
   static final String field               = "value";
   /**
    * Names checked against the first word of the command; the words after it are checked only for
    * Locate and Describe.
    */
   static final String[] supportedCommands = {
                                 "SuspendJC", "ResumeJC",
                                 "Suspend", "Resume", "Locate", "Describe", "Kill",
                                 "ListJobs", "ListConnections", "ListMemory", "ListGroups",
                                 "Trace", 
                           };

   /**
    * BWDebug constructor.
    * @param args
    */
   public BWDebug(String[] args)
   {
      try
      {
         // 1. parse command parameters
         parseParams(args);
         // -e wins over -s: when both are given, the subject built from the engine name is used.
         if (engine != null)
         {
            subject = "Engine.Debug." + engine;
         }
         // 2. listen for response from engine(s)
         Tibrv.open(2);
         TibrvTransport transport = null;
         try
         {
            transport = new TibrvRvdTransport(service, network, daemon, "<RV_LICENSE_TICKET>");
         }
         catch (TibrvException rvEx)
         {
            System.out.println("Can not establish a TIB/RV transport with (service=" + service + ", network=" + network + ", daemon=" + daemon + ").\n" + "The TIB/RV browser administration interface can help to verify the TIB/RV parameters for the target BW engines.\n" + rvEx.getMessage());
            // The message names the failing parameters; rethrowing hands the exception to the
            // outer handler, which prints the trace and exits.
            throw rvEx;
         }
         queue = new TibrvQueue();
         // Replies come to a private inbox that is sent as the reply subject, so only answers to
         // this request reach the listener.
         String replySubject = transport.createInbox();
         // The listener exists before the send, so a reply that arrives quickly still has a
         // receiver.
         listener = new TibrvListener(queue, this, transport, replySubject, null);
         // 3. send command
         TibrvMsg msg = new TibrvMsg();
         msg.setSendSubject(subject);
         msg.setReplySubject(replySubject);
         // The whole command, arguments included, travels as one string in the value field.
         msg.update(field, command);
         System.out.println("Sending command: " + command);
         transport.send(msg);
         // 4. setup receive timer
         timer = new TibrvTimer(queue, this, timeout, null);
         // 5. wait
         while (waiting)
         {
            // dispatch blocks until a reply or the timer event arrives and then runs its callback.
            // Replies keep being printed until the timer, started right after the send, fires
            // after timeout seconds and onTimer clears waiting.
            queue.dispatch();
         }
      }
      catch (Exception e)
      {
         // Any failure during setup or sending prints its trace and exits with status 0.
         e.printStackTrace();
         System.exit(0);
      }
   }

   // ===============================================================
   // TibrvListener interface
   
   /** 
    * Callback method for a TIB/Rendezvous mesage 
    *   @param  listener  the TibrvListener used to receive this event
    *   @param  msg is the received message
    */
   public void onMsg(TibrvListener listener, TibrvMsg msg)
   {
      // Marked before the field is read, so a reply counts as an answer even if printing it fails.
      replyReceived = true;
      try
      {
         // Each reply is printed separately, so a broadcast answered by several engines prints
         // several blocks.
         System.out.println("\n" + msg.get(field));
      }
      catch (Exception e)
      {
         e.printStackTrace();
         System.exit(0);
      }
   }

   // ===============================================================
   // TibrvTimerCallback interface

   /**
    *  TibrvTimer callback.
    *   @param timer the TibrvTimer object that expired
    */
   public void onTimer(TibrvTimer timer)
   {
      try
      {
         // Destroying the queue and clearing waiting lets the dispatch loop in the constructor end
         // and the constructor return.
         queue.destroy();
         waiting = false;
         if (!replyReceived)
         {
            // Printed only when no reply arrived during the whole timeout; it shows the subject
            // used so that it can be compared with the engines' settings.
            System.out.println("\nBW Engine not responding. Aborting.\n" + "Please make sure the TIB/RV parameters and/or the subject match the target BW engines.\n" + "using " + subject);
         }
         listener.destroy();
      }
      catch (Exception e)
      {
         e.printStackTrace();
         System.exit(0);
      }
   }

   void usage()
   {
      System.out.println("usage: bwdebug [-help][-o][-e <engine name>][-s <subject>][-service <service>][-network <network>][-daemon <daemon>] <command>");
   }
   
   void printHelp()
   {
      usage();
      System.out.println("Supported commands: (-o will override check for valid command)");
      System.out.println("   Suspend               suspend all job creators and job processing");
      System.out.println("   Resume                resume all job creators and job processing");
      System.out.println("\n   SuspendJC             suspend all job creators");
      System.out.println("   SuspendJC jcname      suspend specified job creators");
      System.out.println("   ResumeJC              resume all job creators");
      System.out.println("   ResumeJC jcname       resume specified job creators");
      System.out.println("\n   ListJobs              lists current jobs");
      System.out.println("   Kill                  kill all jobs");
      System.out.println("   Suspend jobid         suspend specified job");
      System.out.println("   Resume jobid          resume specified job");
      System.out.println("   Describe jobid        describe specified job");
      System.out.println("   Locate jobid          get current task being executed by specified job");
      System.out.println("   Kill jobid            kill specified job");
      System.out.println("\n   ListConnections       lists current database connections");
      System.out.println("   ListMemory            lists current heap memory usage");
      System.out.println("\n   Trace property value  set trace properties (changes Properties.cfg settings)");
      System.out.println("       Some examples:");
      System.out.println("   Trace Task.*                    true   turn on all task tracing");
      System.out.println("   Trace Task.className            true   turn on tracing by task class");
      System.out.println("   Trace Task.processName.taskName true   turn on tracing for this task");
      System.out.println("   Trace JC.*                      false  turn off JobCreator tracing");
      System.out.println("   Trace Job.*.Publish             true   sends job statistics to job monitor");
   }
   
   /**
    * Rejects a command unless its first word is in supportedCommands. Locate and Describe also
    * need exactly one argument, so Locate 42 passes while Locate or Locate 4 2 fail. Other
    * commands accept any number of arguments, and with -o every command passes.
    */
   boolean validCommand(String cmd)
   {
      if (overrideCheck)
         return true;
      StringTokenizer tokenizer = new StringTokenizer(cmd, " ");
      String cmdName = tokenizer.nextToken();
      boolean valid = false;
      for (int i=0; i<supportedCommands.length; i++)
      {
         if (supportedCommands[i].equals(cmdName))
         {
            if (cmdName.equals("Locate") || cmdName.equals("Describe"))
            {
               // countTokens counts only the words that remain after the command name.
               if (tokenizer.countTokens() == 1)
                  valid = true;
            }
            else
            {
               valid = true;
            }
            break;
         }
      }
      return valid;
   }
   
   /**
    * Walks the arguments once. Options that take a value read args[i+1] and advance by two, so a
    * trailing option without its value throws ArrayIndexOutOfBoundsException, which leads to usage
    * and exit status -1.
    */
   void parseParams(String[] args) throws Exception
   {
      try
      {
         int i = 0;
         while(i < args.length)
         {
            // Help prints and exits at once, even when other arguments follow.
            if (args[i].equals("-help") || args[i].equals("-h"))
            {
               printHelp();
               System.exit(0);
            }
            else if (args[i].equals("-service"))
            {
               service = args[i+1];
               i += 2;
            }
            else if (args[i].equals("-network"))
            {
               network = args[i+1];
               i += 2;
            }
            else if (args[i].equals("-daemon"))
            {
               daemon = args[i+1];
               i += 2;
            }
            else if (args[i].equals("-s"))
            {
               subject = args[i+1];
               i += 2;
            }
            else if (args[i].equals("-e"))
            {
               engine = args[i+1];
               i += 2;
            }
            else if (args[i].equals("-o"))
            {
               overrideCheck = true;
               i += 1;
            }
            else if (args[i].startsWith("-"))
            {
               // Any other word starting with a dash is rejected, so a command argument cannot
               // begin with a dash.
               System.out.println("Invalid option: " + args[i]);
               usage();
               System.exit(-1);
            }
            else
            {
               // Collects this word and all following words up to the next option into one
               // space-separated command. For example, Trace Job.*.Publish true -o yields Trace
               // Job.*.Publish true and then processes -o. A later group of words replaces an
               // earlier one.
               StringBuffer cmdBuf = new StringBuffer();
               cmdBuf.append(args[i]);
               i++;
               while (i < args.length && !args[i].startsWith("-"))
               {
                   cmdBuf.append(" " + args[i]);
                   i++;
               }
               command = cmdBuf.toString();
            }
         }
      }
      catch (ArrayIndexOutOfBoundsException e)
      {
         usage();
         System.exit(-1);
      }
      // A run with no command prints usage and exits with -1.
      if (command == null || (subject == null && engine == null))
      {
         usage();
         System.exit(-1);
      }
      // Validation runs after all options are read, so -o takes effect wherever it appears.
      if (!validCommand(command))
      {
         System.out.println("Invalid command: " + command);
         printHelp();
         System.exit(-1);
      }
   }

   public static void main(String[] args)
   {
      // All the work happens in the constructor; main returns once the timeout has passed.
      new BWDebug(args);
   }

}
