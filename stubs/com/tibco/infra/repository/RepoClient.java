// Stand-in for the outside repository client library's connection to a repository server. There
// is no server here: a client stands for a local project directory (see RepoFactory).
package com.tibco.infra.repository;

import java.io.File;

public class RepoClient {

	private final File directory;

	RepoClient(File directory) {
		this.directory = directory;
	}

	/** The local project directory this client serves. */
	public File getDirectory() {
		return directory;
	}

	public void destroy() {
		// A local directory holds no connection or lock, so there is nothing to release.
	}
}
