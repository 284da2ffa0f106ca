package com.tibco.share.ft;

/**
 * Receives the actions of a fault-tolerance group for one member.
 */
public interface FtMemberCallback {

    /**
     * @param member the member the action is for
     * @param action 0 activate, 1 deactivate, 2 prepare to activate
     */
    void onFtAction(FtMember member, int action);
}
