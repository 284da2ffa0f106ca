// Stand-in for the outside project-repository library: thrown for errors found while loading an object.
package com.tibco.objectrepo;

public class ErrorCollectionException extends ObjectRepoException {

	public ErrorCollectionException() {
		super(null);
	}
}
