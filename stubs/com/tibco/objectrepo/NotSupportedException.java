// Stand-in for the outside project-repository library: thrown for an operation a factory does not offer.
package com.tibco.objectrepo;

public class NotSupportedException extends ObjectRepoException {

	public NotSupportedException() {
		super(null);
	}
}
