// Stand-in for the outside project-repository library: thrown for a project path or URI names no file or object.
package com.tibco.objectrepo;

public class NotFoundException extends ObjectRepoException {

	public NotFoundException(String message) {
		super(message);
	}
}
