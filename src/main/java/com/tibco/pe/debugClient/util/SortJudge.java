package com.tibco.pe.debugClient.util;

/**
 * The inteface used to implement dynamic sorts.
 */

public interface SortJudge
{
    /**
     * Compare two objects.
     *
     * @param a one object.
     * @param b the other object.
     * @return the result of comparing <code>a</code> and <code>b</code>, in such a way
     *         that comparing <code>a</code> with <code>b</code> should be the
     *         same as reversing <code>a</code> and <code>b</code>.
     */

    public int compare(Object a, Object b);
}
