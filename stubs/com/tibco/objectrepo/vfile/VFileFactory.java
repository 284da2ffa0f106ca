// Stand-in for the outside project-repository library: one project's tree of files.
package com.tibco.objectrepo.vfile;

import com.tibco.infra.repository.InstanceInfo;

public interface VFileFactory {

	VFileDirectory getRootDirectory();

	/** Properties of the deployed instance ("instanceName", "encoding"), or null if none. */
	InstanceInfo getInstanceInfo();

	void setInstanceInfo(InstanceInfo info);

	/** The project's URI, without a trailing slash. */
	String getURI();

	void destroy();
}
