// Stand-in for the outside project-repository library: thrown for a refused registration (name already taken).
package com.tibco.objectrepo;

public class NotAllowedException extends ObjectRepoException {

	public NotAllowedException(String message) {
		super(message);
	}
}
