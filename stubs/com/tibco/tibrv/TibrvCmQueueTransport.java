// Stand-in for the certified-messaging queue transport. Behaves as the plain transport it wraps (see
// TibrvCmTransport): every member gets each message, except that a member whose worker weight is 0
// takes none. The scheduler settings are accepted.
package com.tibco.tibrv;

public class TibrvCmQueueTransport extends TibrvCmTransport {

    private volatile int workerWeight;

    public TibrvCmQueueTransport(TibrvRvdTransport transport, String cmName, int workerWeight, int workerTasks,
                                 int schedulerWeight, double schedulerHeartbeat, double schedulerActivation)
            throws TibrvException {
        super(transport, cmName, false, null, false, null);
        this.workerWeight = workerWeight;
    }

    public void setWorkerWeight(int weight) throws TibrvException {
        workerWeight = weight;
    }

    boolean accepting() {
        return 0 < workerWeight;
    }
}
