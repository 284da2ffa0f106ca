package com.tibco.share.ft;

import com.tibco.tibrv.TibrvDispatcher;
import com.tibco.tibrv.TibrvException;
import com.tibco.tibrv.TibrvListener;
import com.tibco.tibrv.TibrvMsg;
import com.tibco.tibrv.TibrvMsgCallback;
import com.tibco.tibrv.TibrvQueue;
import com.tibco.tibrv.TibrvTimer;
import com.tibco.tibrv.TibrvTimerCallback;
import com.tibco.tibrv.TibrvTransport;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A program's membership in a fault-tolerance group, made by {@link Ft#member}.
 * <p>
 * Every member sends a heartbeat on the group subject each heartbeat interval, and answers the
 * first heartbeat of a member it did not know with one of its own. A heartbeat holds the fields
 * id, joined (ms), weight and active. Members rank by weight (highest first), then active before
 * inactive, then earliest joined, then id; the first activeGoal of the members heard within the
 * activation interval are to be active. A member that ranks lower than that deactivates. A member
 * that ranks high enough waits one heartbeat interval after joining, to hear the group, and
 * activates once fewer than activeGoal other members report active: a member that stops is
 * forgotten once silent for the activation interval. A waiting member that would activate without
 * the members silent for the preparation interval (when above 0) is told to prepare, once.
 * Messages, timer and callbacks run in one thread of the member's own.
 */
public class FtMember implements TibrvMsgCallback, TibrvTimerCallback {

    static final int ACTIVATE = 0, DEACTIVATE = 1, PREPARE = 2;

    private final TibrvTransport transport;
    private final FtMemberCallback callback;
    private final String group;
    private final int weight, activeGoal;
    private final long heartbeatInterval, preparationInterval, activationInterval;
    private final String id;
    private final long joined = System.currentTimeMillis();
    private final TibrvQueue queue = new TibrvQueue();
    private final TibrvListener listener;
    private final Map peers = new HashMap(); // id -> Peer
    private boolean active, prepared;
    private long nextBeat;

    private static final class Peer {
        String id;
        long joined, seen;
        int weight;
        boolean active;
    }

    FtMember(TibrvTransport transport, FtMemberCallback callback, String group, int weight, int activeGoal,
             long heartbeatInterval, long preparationInterval, long activationInterval) throws TibrvException {
        this.transport = transport;
        this.callback = callback;
        this.group = group;
        this.weight = weight;
        this.activeGoal = activeGoal;
        this.heartbeatInterval = heartbeatInterval;
        this.preparationInterval = preparationInterval;
        this.activationInterval = activationInterval;
        id = transport.createInbox();
        listener = new TibrvListener(queue, this, transport, group, null);
        new TibrvTimer(queue, this, 0.1, null);
        new TibrvDispatcher(queue);
    }

    /** Stops listening and sending; nothing is told to the group. */
    void leave() {
        listener.destroy();
        queue.destroy();
    }

    public void onMsg(TibrvListener l, TibrvMsg msg) {
        try {
            String from = (String) msg.get("id");
            if (id.equals(from)) {
                return;
            }
            Peer p = (Peer) peers.get(from);
            if (null == p) {
                p = new Peer();
                p.id = from;
                p.joined = ((Long) msg.get("joined")).longValue();
                peers.put(from, p);
                beat(System.currentTimeMillis());
            }
            p.weight = ((Integer) msg.get("weight")).intValue();
            p.active = ((Boolean) msg.get("active")).booleanValue();
            p.seen = System.currentTimeMillis();
        } catch (Exception e) {
            System.err.println("FT group " + group + ": bad heartbeat " + msg + ": " + e);
        }
    }

    public void onTimer(TibrvTimer timer) {
        long now = System.currentTimeMillis();
        if (now >= nextBeat) {
            beat(now);
        }
        // counted among all peers heard within the activation interval, and among those heard
        // within the preparation interval (live)
        int ahead = 0, aheadLive = 0, activeOthers = 0, activeLive = 0;
        for (Iterator it = peers.values().iterator(); it.hasNext();) {
            Peer p = (Peer) it.next();
            if (now - p.seen > activationInterval) {
                it.remove();
                continue;
            }
            boolean live = 0 >= preparationInterval || now - p.seen < preparationInterval;
            if (outranks(p)) {
                ahead++;
                aheadLive += live ? 1 : 0;
            }
            if (p.active) {
                activeOthers++;
                activeLive += live ? 1 : 0;
            }
        }
        if (active) {
            if (ahead >= activeGoal) {
                active = false;
                callback.onFtAction(this, DEACTIVATE);
                beat(now);
            }
        } else if (now - joined >= heartbeatInterval) {
            if (ahead < activeGoal && activeOthers < activeGoal) {
                active = true;
                prepared = false;
                beat(now);
                callback.onFtAction(this, ACTIVATE);
            } else if (aheadLive < activeGoal && activeLive < activeGoal) {
                // this member activates if the members silent for the preparation interval stay so
                if (!prepared) {
                    prepared = true;
                    callback.onFtAction(this, PREPARE);
                }
            } else {
                prepared = false;
            }
        }
    }

    /** Whether the peer ranks before this member. */
    private boolean outranks(Peer p) {
        if (p.weight != weight) {
            return p.weight > weight;
        }
        if (p.active != active) {
            return p.active;
        }
        if (p.joined != joined) {
            return p.joined < joined;
        }
        return p.id.compareTo(id) < 0;
    }

    private void beat(long now) {
        nextBeat = now + heartbeatInterval;
        try {
            TibrvMsg msg = new TibrvMsg();
            msg.setSendSubject(group);
            msg.add("id", id);
            msg.add("joined", Long.valueOf(joined));
            msg.add("weight", Integer.valueOf(weight));
            msg.add("active", Boolean.valueOf(active));
            transport.send(msg);
        } catch (TibrvException e) {
            // the bus is gone (e.g. at shutdown): the group hears nothing, as from a stopped member
        }
    }
}
