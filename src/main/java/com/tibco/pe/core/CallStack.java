package com.tibco.pe.core;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * This class represents the concept of the callstack. Its kept at run time in the
 * job, and used to report the call stack status.
 * The class is not threadsafe - it needs to be protected from concurrent access.
 */
public class CallStack
    implements Serializable {

    /**
     * The actual call stack data is held here.
     */
    protected LinkedList callStack = new LinkedList();

    /**
     * START constructor. Called by the engine to initialize the call stack and the first element.
     * @param activityName String
     */
    CallStack(String activityName) {
        // The root frame has an empty process definition, so it prints as the activity name alone.
        push("", activityName);
    }

    /**
     * Common constructor for all new calls. We always add a new frame to the
     * stack.
     * @param that CallStack
     */
    CallStack(CallStack that, String processDef, String activityName) {
        // The new stack holds every frame of the caller's stack, as the same entry objects, plus
        // the new frame on top.
        copy(that);
        push(processDef, activityName);
    }

    /**
     * Get the activity name on the top of the call stack.
     * @return String
     */
    public String getActivityName() {
        // Index 0 is the most recent frame, so this is the innermost activity.
        CallStackEntry cse = (CallStackEntry)callStack.get(0);
        if (cse == null) return null;
        return cse.activity;
    }

    /**
     * Iterate over the entries, most recent first.
     * @return Iterator
     */
    public Iterator iterator() {
        return this.callStack.iterator();
    }

    /**
     * Find out how big we are.
     * @return int
     */
    public int size() {
        return this.callStack.size();
    }

    /**
     * Get the item at the required position.
     * @return CallStackEntry
     */
    public CallStackEntry get(int index) {
        return (CallStackEntry)this.callStack.get(index);
    }

    /**
     * Just create a simple linear print out of the call stack entries. This is suitable
     * for simple logs etc, but should not be used for internal logic.
     * @return String
     */
    public String toString() {
        // Frames print oldest first, e.g. a root "Start" with "P"/"Call" pushed above it prints
        // "Start>P/Call".
        StringBuffer buf = new StringBuffer();

        // entries are added with most recent at head - so we traverse the list backwards,
        // separating entries with ">"

        for (int i=this.size()-1; i>=0; i--) {
            buf.append(this.get(i));
            if (i>0) {
                buf.append(">");
            }
        }

        return buf.toString();
    }

    /**
     * Make a copy of the call stack.
     * @param that CallStack
     */
    void copy(CallStack that) {
        Iterator it = that.iterator();
        while(it.hasNext()) {
            // addLast keeps the source order, most recent first.
            callStack.addLast(it.next()); // copy the bits, work out in iteration
        }
    }

    /**
     * Push the next demanded entry onto the head of the list.
     * @param activity String
     */
    void push(String processDef, String activity) {
        CallStackEntry entry = new CallStackEntry(processDef, activity);
        callStack.addFirst(entry); // easier to add to head of linked list, print out backards
    }
}
