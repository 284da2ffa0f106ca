// Stand-in for the outside project-repository library: base of its checked exceptions.
package com.tibco.objectrepo;

public class ObjectRepoException extends Exception {

	public ObjectRepoException(String message) {
		super(message);
	}

	public ObjectRepoException(String message, Throwable cause) {
		super(message, cause);
	}
}
