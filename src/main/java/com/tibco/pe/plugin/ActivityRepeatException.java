/*
 * An ActivityException with a fixed message and no code, data or cause.
 */
package com.tibco.pe.plugin;

public class ActivityRepeatException extends ActivityException {
    public ActivityRepeatException() {
       super("stay here");
    }
}
