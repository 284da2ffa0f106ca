// Stand-in for the outside project-repository library: a file (byte content) of a project tree.
package com.tibco.objectrepo.vfile;

import com.tibco.objectrepo.ObjectRepoException;

import java.io.InputStream;

public interface VFileStream extends VFile {

	/** The name's suffix after the last dot, e.g. "process"; the whole name if it has none. */
	String getType();

	InputStream getInputStream() throws ObjectRepoException;
}
