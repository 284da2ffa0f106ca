package com.tibco.share.ft;

import java.util.Properties;

/**
 * Fault-tolerance groups: a program joins a group as a member and is told by callback when to
 * activate, prepare or deactivate.  The group protocol itself is not here yet, so joining fails.
 */
public final class Ft {

    private static Properties props;

    private Ft() {
    }

    public static void init(Properties properties) throws Exception {
        props = properties;
    }

    /**
     * Join a fault-tolerance group.
     * @throws Exception always, as membership is not available yet
     */
    public static FtMember member(FtMemberCallback callback, String group, int weight, int activeGoal,
                                  int heartbeatInterval, int preparationInterval, int activationInterval,
                                  Object closure) throws Exception {
        throw new Exception("fault-tolerant group membership is not available ("
                + (null == props ? null : props.getProperty("Ft.Class")) + ", group " + group + ")");
    }

    /** Leave all groups; nothing is joined while membership is not available. */
    public static void destroy() {
        props = null;
    }
}
