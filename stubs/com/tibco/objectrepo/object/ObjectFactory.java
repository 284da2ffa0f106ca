// Stand-in for the outside project-repository library: turns a project file into an object; one
// is registered on an ObjectProvider per file suffix and object class.
package com.tibco.objectrepo.object;

import java.io.InputStream;
import java.util.Iterator;

public abstract class ObjectFactory {

	/**
	 * @param uri the URI of the root folder of the file's project (ending in "/")
	 * @param properties extended properties stored with the file
	 * @param varAccessor resolves %%Name%% global-variable references
	 */
	public abstract Object newInstance(String uri, InputStream stream, Iterator properties,
			Class objectType, SubstitutionVariableAccessor varAccessor) throws ObjectReadException;
}
