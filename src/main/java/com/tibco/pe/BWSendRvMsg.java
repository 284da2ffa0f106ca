/*
 * Sends one TIB/Rendezvous message, built from a text description, a given number of times to a
 * subject. The constructor reads the transport options and the subject, an optional count and the
 * message text, then sends the parsed message in a loop. main exits with status 0 whether or not
 * an exception was thrown.
 */
package com.tibco.pe;

import com.tibco.share.bus.BusTibrvTransport;
import com.tibco.tibrv.Tibrv;
import com.tibco.tibrv.TibrvMsg;
import com.tibco.tibrv.TibrvRvdTransport;

public class BWSendRvMsg {

   String     service  = null;
   String     network  = null;
   String     daemon   = null;
   String     subject;
   Object     msg;
   TibrvRvdTransport transport;

   public static void main(String[] args) {
      try {
         new BWSendRvMsg(args);
      } catch(Exception e) {e.printStackTrace();}
      System.exit(0);
   }

   BWSendRvMsg(String[] args) throws Exception {
      StringBuffer buf = new StringBuffer();
      int cnt = args.length, i;
      // Options are read until the first other word, which becomes the subject; i then points just
      // past it.
      for (i=0; i<cnt; i++) {
         String a = args[i];
         if (a.equalsIgnoreCase("-h") || a.equalsIgnoreCase("-help") ||
             a.equalsIgnoreCase("-?"))
            usage();
         if (a.equals("-service"))
            service = args[++i];
         else if (a.equals("-network"))
            network = args[++i];
         else if (a.equals("-daemon"))
            daemon = args[++i];
         else {
            subject = a;
            i++;
            break;
         }
      }
      // The word after the subject is the count when it is a number, so foo 3 {x=1} sends three
      // times. Otherwise, as in foo {x=1}, the count is 1 and that word is kept as message text.
      int sendCnt;
      try {
         sendCnt = Integer.parseInt(args[i]);
         i++;
      } catch(NumberFormatException e) {
         sendCnt = 1;
      }
      // The remaining words are concatenated with no separator, so the words {a=1, and b=2} give
      // {a=1,b=2}.
      for (; i<cnt; i++)
         buf.append(args[i]);
      Tibrv.open();
      transport = new TibrvRvdTransport(service, network, daemon, "<RV_LICENSE_TICKET>");
      msg = com.tibco.share.bus.BusTibrvTransport.parseRvMsg(new String(buf));
      ((TibrvMsg)msg).setSendSubject(subject);
      System.out.println("Sending " + sendCnt + " RV messages using ");
      // The same message object is sent on every pass.
      for (i=sendCnt; 0<i; i--)
         send();
   }

   void usage() {
      System.out.println("Usage: bwsend [-options] subject [N] msg");
      System.out.println("where options inclue:");
      System.out.println("   -service service");
      System.out.println("   -network network");
      System.out.println("   -daemon daemon");
      System.out.println("   -h -help -?          prints this help message");
      System.out.println("\nsubject  is the message subject");
      System.out.println("N        specifies number of messages to be sent (default = 1)");
      System.out.println("msg      specifies the message content in following format:");
      System.out.println("             {name1=value1,name2=value2,...}");
      System.exit(0);
   }

   synchronized void send() throws Exception {
      transport.send((TibrvMsg)msg);
   }


}
