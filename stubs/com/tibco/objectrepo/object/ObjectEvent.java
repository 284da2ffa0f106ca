// Stand-in for the outside project-repository library: a change to an object of a project
// (type 1 added, 2 removed, 4 moved, 5 property changed).
package com.tibco.objectrepo.object;

public interface ObjectEvent {

	int getType();

	String getURI();

	/** For a move, the URI before. */
	String getOldURI();
}
