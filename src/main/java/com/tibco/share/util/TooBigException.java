/*
 * Checked exception whose message states that a value exceeds its limit; for example, arguments 12
 * and 10 give "12 exceeds the max of 10".
 */
package com.tibco.share.util;

public class TooBigException extends Exception {
    
    public TooBigException(long num, long max) {
        super(num + " exceeds the max of " + max);
    }
    
    public TooBigException(int num, int max) {
        super(num + " exceeds the max of " + max);
    }
    
    public TooBigException(double num, double max) {
        super(num + " exceeds the max of " + max);
    }
    
}
