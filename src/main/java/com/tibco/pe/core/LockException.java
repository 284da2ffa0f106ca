/*
 * Checked exception that carries only a message.
 */
package com.tibco.pe.core;

public class LockException extends Exception {
	public LockException(String msg) { super(msg); }
}
