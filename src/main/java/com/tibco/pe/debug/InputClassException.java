/*
 * Checked exception that carries only a message, passed to Exception.
 */
package com.tibco.pe.debug;

public class InputClassException extends Exception{

	public InputClassException(String message){
		super(message);
	}
}
