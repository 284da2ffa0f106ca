// Stand-in for the outside project-repository library: an object's written bytes, with the facet
// and extended properties to store with them.
package com.tibco.objectrepo.object;

import java.io.InputStream;

public class ObjectWriteStateImpl implements ObjectWriteState {

	private final String facet;
	private final InputStream content;
	private final ExtendedProperty[] properties;

	public ObjectWriteStateImpl(String facet, InputStream content, ExtendedProperty[] properties) {
		this.facet = facet;
		this.content = content;
		this.properties = properties;
	}
}
