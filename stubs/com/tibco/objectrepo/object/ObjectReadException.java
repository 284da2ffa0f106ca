// Stand-in for the outside project-repository library: an object file could not be read.
package com.tibco.objectrepo.object;

import com.tibco.objectrepo.ObjectRepoException;

public class ObjectReadException extends ObjectRepoException {

	/** What was read before the failure, if anything. */
	private final Object partial;

	public ObjectReadException(Exception cause, Object partial) {
		super(String.valueOf(cause.getMessage()), cause);
		this.partial = partial;
	}

	public ObjectReadException(String message, Object partial) {
		super(message);
		this.partial = partial;
	}
}
