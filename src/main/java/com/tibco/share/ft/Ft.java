package com.tibco.share.ft;

import java.util.Properties;

/**
 * Fault-tolerance groups: a program joins a group as a member and is told by callback when to
 * activate, prepare or deactivate.  The core that keeps the groups is the class named by the
 * Ft.Class property (default {@link FtTibrvCore}).
 */
public final class Ft {

    private static FtTibrvCore core;

    private Ft() {
    }

    /** Loads the core named by Ft.Class; a core loaded before is destroyed first. */
    public static synchronized void init(Properties properties) throws Exception {
        destroy();
        core = (FtTibrvCore) Class.forName(properties.getProperty("Ft.Class", FtTibrvCore.class.getName())).newInstance();
        core.init(properties);
    }

    /**
     * Join a fault-tolerance group: the activeGoal members of highest weight are active.  The
     * intervals are in milliseconds.
     * @param group the group's subject on the bus
     * @param closure not used by the group
     */
    public static synchronized FtMember member(FtMemberCallback callback, String group, int weight, int activeGoal,
                                  int heartbeatInterval, int preparationInterval, int activationInterval,
                                  Object closure) throws Exception {
        if (null == core) {
            throw new Exception("fault tolerance is not initialised (Ft.init)");
        }
        return core.member(callback, group, weight, activeGoal, heartbeatInterval, preparationInterval,
                activationInterval, closure);
    }

    /** Leave all groups, without notice: the others take over after their activation interval. */
    public static synchronized void destroy() {
        if (null != core) {
            core.destroy();
        }
        core = null;
    }
}
