/*
 * Signals a failed transaction step with a numeric code telling the caller whether a resource
 * failed before or after the database commit, or during enlisting or delisting.
 */
package com.tibco.pe.tmlite;

public class TibcoTransactionException extends Exception {
	public static final int NO_ERROR_CODE = 0;
	public static final int FAILED_BEFORE_DBCOMMIT = 1;
	public static final int FAILED_AFTER_DBCOMMIT = 2;
	public static final int RESOURCE_ERROR = 3;
	public static final int TXROLLEDBACK = 4;

	public int errorCode;
	private String errorString;
	
	TibcoTransactionException() { errorCode = NO_ERROR_CODE; errorString = null; }
	TibcoTransactionException(int errorcode) { errorCode = errorcode; errorString = null; }
	TibcoTransactionException(String s) { errorCode = NO_ERROR_CODE; errorString = s; }

	public String toString() {
		if (errorString != null) return getClass().getName() + ":" + errorString; else
		return getClass().getName();
	}

	/**
	 * This is null whenever the exception was built from a code rather than a string, so callers
	 * should read errorCode.
	 */
	public String getMessage() { return errorString; }

}
