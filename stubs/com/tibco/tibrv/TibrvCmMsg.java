// Stand-in for the messaging client's certified-message helpers: the sender name, sequence number
// and time limit (seconds) that a certified transport puts on a message; null, 0 and 0 on plain ones.
package com.tibco.tibrv;

public class TibrvCmMsg {

    public static String getSender(TibrvMsg msg) throws TibrvException {
        return msg.cmSender;
    }

    public static long getSequence(TibrvMsg msg) throws TibrvException {
        return msg.cmSeq;
    }

    public static double getTimeLimit(TibrvMsg msg) throws TibrvException {
        return msg.cmTimeLimit;
    }
}
