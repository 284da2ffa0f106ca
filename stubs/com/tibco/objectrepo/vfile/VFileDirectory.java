// Stand-in for the outside project-repository library: a folder of a project tree.
package com.tibco.objectrepo.vfile;

import java.util.Iterator;

public interface VFileDirectory extends VFile {

	/** The folder's VFile entries, sorted by name. */
	Iterator getChildren();
}
