// Stand-in for the outside adapter kit's service state, which a monitoring agent would read.
// The agent can't be had, so the state is only kept here.
package com.tibco.sdk;

public final class MServiceState {

    private static volatile int state;

    private MServiceState() {
    }

    /** Records the program's state: 1 starting, 2 running, 3 stopping, 4 stopped. */
    public static void set(int newState) {
        state = newState;
    }
}
