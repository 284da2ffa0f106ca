package com.tibco.pe.core;

/**
 * This class carries no state, so equality is object identity against ASYNCH_RETURN.
 */
public class Bw5AsynchAdviceReturn {

    /**
     * When advice is marked asynch, this will be returned, and invokers will return gracefully.
     */
    public static Bw5AsynchAdviceReturn ASYNCH_RETURN = new Bw5AsynchAdviceReturn();
}
