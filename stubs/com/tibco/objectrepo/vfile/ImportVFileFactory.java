// Stand-in for the outside project-repository library: a project that also shows the files of
// imported project libraries.
package com.tibco.objectrepo.vfile;

public interface ImportVFileFactory extends VFileFactory {

	void setImportedFactories(VFileFactory[] factories);
}
