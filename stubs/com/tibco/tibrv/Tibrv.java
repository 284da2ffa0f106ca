// Stand-in for the messaging client's entry point: open and close, the default queue, and the
// process transport, which delivers only to listeners inside this program.
package com.tibco.tibrv;

public final class Tibrv {

    private static int opened;
    private static TibrvQueue defaultQueue;
    private static TibrvTransport processTransport;

    private Tibrv() {
    }

    public static synchronized void open() throws TibrvException {
        opened++;
    }

    /** There is one implementation here, so the choice is accepted as is. */
    public static void open(int implementation) throws TibrvException {
        open();
    }

    public static synchronized void close() throws TibrvException {
        if (0 < opened) {
            opened--;
        }
    }

    public static synchronized boolean isValid() {
        return 0 < opened;
    }

    public static synchronized TibrvQueue defaultQueue() {
        if (null == defaultQueue) {
            defaultQueue = new TibrvQueue();
        }
        return defaultQueue;
    }

    public static synchronized TibrvTransport processTransport() {
        if (null == processTransport) {
            processTransport = new TibrvTransport() {
                public void send(TibrvMsg msg) throws TibrvException {
                    deliver(subjectOf(msg), msg.getAsBytes());
                }
            };
        }
        return processTransport;
    }
}
