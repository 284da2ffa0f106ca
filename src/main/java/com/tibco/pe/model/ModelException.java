package com.tibco.pe.model;

/**
 * A problem found in a process model.
 */
public class ModelException extends Exception {
}
