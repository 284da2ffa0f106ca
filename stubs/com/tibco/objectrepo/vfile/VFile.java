// Stand-in for the outside project-repository library: a file or folder of a project tree.
package com.tibco.objectrepo.vfile;

public interface VFile {

	/** Last path segment, e.g. "Main.process". */
	String getName();

	/** Path relative to the project root, without a leading slash, e.g. "Processes/Main.process". */
	String getURI();

	/** The factory URI, "/" and getURI(); a folder's ends with "/" (the root's is factory URI + "/"). */
	String getFullURI();
}
