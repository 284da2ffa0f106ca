// Stand-in for the outside project-repository library: an object could not be written.
package com.tibco.objectrepo.object;

import com.tibco.objectrepo.ObjectRepoException;

public class ObjectWriteException extends ObjectRepoException {

	public ObjectWriteException(String uri, String facet, ExtendedProperty[] properties, String message) {
		super(uri + ": " + message);
	}

	public ObjectWriteException(String uri, String facet, ExtendedProperty[] properties, Exception cause) {
		super(uri + ": " + cause, cause);
	}
}
