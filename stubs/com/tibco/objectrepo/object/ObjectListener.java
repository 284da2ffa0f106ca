// Stand-in for the outside project-repository library: told of changes to a project's objects.
package com.tibco.objectrepo.object;

public interface ObjectListener {

	void event(ObjectEvent event);
}
