/*
 * Sets up a distributed certified-messaging queue transport from properties, so that this process
 * acts as a queue member and worker. init resolves daemon settings the same way as the plain
 * certified transport. It chooses worker weight and tasks according to the fc flag, then builds
 * the queue transport over a new RVD transport. activateFC and deactivateFC later change the
 * worker weight on that same transport. createListener returns listeners that cast the inherited
 * transport field, so init must succeed first.
 */
package com.tibco.share.bus;

import com.tibco.tibrv.TibrvCmListener;
import com.tibco.tibrv.TibrvCmQueueTransport;
import com.tibco.tibrv.TibrvException;
import com.tibco.tibrv.TibrvRvdTransport;

import java.util.Properties;

/**
 * Implements a Bus transport layer over Certified Messaging Queues
 *
 */
public final class BusTibrvCmqTransport extends BusTibrvTransport
{
protected BusTibrvCmqTransport() {
}

@Override
protected void init(Properties props, String prefix, String name) throws Exception {
    try {
        super.init(props, prefix, name);
        prefix = prefix + "." + name;
        String service = getProp(props, prefix, "Service");
        String network = getProp(props, prefix, "Network");
        String daemon  = getProp(props, prefix, "Daemon");
        String host    = getProp(props, prefix, "Host");
        int    port    = getIntProp(props, prefix, "Port", 7500);
        String cmName  = getProp(props, prefix, "CmName");
        // Scheduler timings are configured in milliseconds and converted to seconds when the
        // transport is built, so the defaults 15000 and 4000 become 15.0 and 4.0.
        int schedulerActivation = getIntProp(props, prefix, "SchedulerActivation", 15000);
        int schedulerWeight = getIntProp(props, prefix, "SchedulerWeight", 1);
        int schedulerHeartbeat = getIntProp(props, prefix, "SchedulerHeartbeat", 4000);
        boolean fc = getBooleanProp(props, prefix, "fc", false);
        // These default to 1; with flow control on, worker weight changes only later, through
        // activateFC and deactivateFC.
        int workerWeight = 1;
        int workerTasks = 1;

        // except in [Bus.Hawk] and [Bus.Default], fall back to the [Bus.User] daemon settings
        if (!name.equals("Hawk") && !name.equals("Default")) {
            if (service == null) {
                service = getProp(props, "Bus.User", "Service");
            }
            if (network == null) {
                network = getProp(props, "Bus.User", "Network");
            }
            if (daemon == null) {
                daemon = getProp(props, "Bus.User", "Daemon");
            }
            if (host == null) {
                host = getProp(props, "Bus.User", "Host");
            }
            // Only an absent Port key falls back to Bus.User; an explicit 7500 is kept.
            String portStr = getProp(props, prefix, "Port");
            if (portStr == null) {
                port = getIntProp(props, "Bus.User", "Port", 7500);
            }
        }

        // handle flow control cmqueue config
        if (!fc) {
            // worker weight and tasks come from the configured values, defaulting to 1
            workerWeight = getIntProp(props, prefix, "WorkerWeight", 1);
            // With fc set, WorkerWeight and WorkerTasks are not read at all, so both stay 1
            // whatever the properties hold.
            workerTasks = getIntProp(props, prefix, "WorkerTasks", 1);
        }

        if (null == daemon) {
            if (null != host && "localhost".equalsIgnoreCase(host)) {
                host = null;
            }
            if (null == host) {
                daemon  = "tcp:" + port;
            }
            else {
                daemon  = "tcp:" + host + ":" + port;
            }
        }

        // Every argument here is already resolved; any failure from either constructor reaches the
        // outer catch.
        transport = new TibrvCmQueueTransport(
                new TibrvRvdTransport(service, network, daemon, "LICENSE_TICKET_PLACEHOLDER"),
                cmName, workerWeight, workerTasks, schedulerWeight, schedulerHeartbeat/1000.0, schedulerActivation/1000.0);
        if (debug) {
            System.out.println("BusTibrvCmqTransport.init: cmname=" + cmName
                    + ",workerWeight=" + workerWeight
                    + ",workerTasks=" + workerTasks
                    + ",schedulerWeight=" + schedulerWeight
                    + ",scehdulerHeartbeat=" + schedulerHeartbeat
                    + ",schedulerActivation=" + schedulerActivation);
        }
    } catch (Throwable t) {
        // Any Throwable is wrapped in a BusException naming the transport, without printing it
        // first.
        throw new BusException("Initialization failed for bus transport " + name, t);
    }
}

// turn flow control on - prevents messages from being dispatched from this process
public void activateFC() throws Exception {
    ((TibrvCmQueueTransport)transport).setWorkerWeight(0);
}

// turn flow control off - allows messages to be dispatched from this process
public void deactivateFC() throws Exception {
    ((TibrvCmQueueTransport)transport).setWorkerWeight(1);
}

/**
 * Queue listener whose messages are dispatched on the parent's dispatcher queue; it casts the
 * parent's transport to the queue type, so it needs a parent built by this class's init.
 */
final class BusTibrvCmqListener extends TibrvCmListener implements BusListener
{
    BusTibrvCmqTransport transport;
    
    BusTibrvCmqListener(BusTibrvCmqTransport parent, Addr addr, BusCallback callback, boolean autoConfirm)
                throws TibrvException {
        super(parent.dispatcher.queue, parent, (TibrvCmQueueTransport)parent.transport,
              addr.getSubject(), callback);
        transport = parent;
        // When autoConfirm is false, explicit confirmation is enabled, so a message stays
        // unconfirmed until it is confirmed through the listener.
        if (!autoConfirm) {
            setExplicitConfirm();
        }
    }
    
    @Override
    public Addr getAddr() {
        return new Addr(transport, getSubject());
    }
    
    /**
     * @return the bus-level transport associated with this listener.
     */
    @Override
    public BusTransport getBusTransport() {
        return transport;
    }
    
    @Override
    public void destroy() {
        super.destroy(false);
    }
    
} // BusTibrvCmqListener

@Override
public BusListener createListener(BusCallback callback, Addr addr,
        boolean autoConfirm) throws Exception {
    // Each call builds a new listener on the subject held in addr.
    return new BusTibrvCmqListener(this, addr, callback, autoConfirm);
}

} // BusTibrvCmqTransport
