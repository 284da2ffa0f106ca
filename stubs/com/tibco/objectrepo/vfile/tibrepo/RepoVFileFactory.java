// Stand-in for the outside project-repository library: the project served by a repository client.
// As the client stands for a local project directory (see infra.repository.RepoFactory), this is
// that directory's tree.
package com.tibco.objectrepo.vfile.tibrepo;

import com.tibco.infra.repository.RepoClient;
import com.tibco.objectrepo.ObjectRepoException;
import com.tibco.objectrepo.vfile.streamfile.FileFactory;

public class RepoVFileFactory extends FileFactory {

	public RepoVFileFactory(String spec, RepoClient client) throws ObjectRepoException {
		super(client.getDirectory().getPath());
	}
}
