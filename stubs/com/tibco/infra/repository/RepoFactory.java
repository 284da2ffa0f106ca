// Stand-in for the outside repository client library's client factory.
//
// The repository server this would connect to cannot be had. Instead, for any server spec
// ("tibcr@name...", "http(s)://...", a ".dat" file) the client serves the local project directory
// named by the system property repo.localDir; nothing of a server protocol is imitated. Without
// that property (or if it names no directory) there is no client, and the engine reports that
// the repository cannot be opened.
package com.tibco.infra.repository;

import java.io.File;

public class RepoFactory {

	/** System property naming the local project directory served for a repository server spec. */
	public static final String LOCAL_DIR_PROPERTY = "repo.localDir";

	public static RepoClient newClient(String spec) {
		String dir = System.getProperty(LOCAL_DIR_PROPERTY);

		if (dir == null || !new File(dir).isDirectory()) {
			return null;
		}
		return new RepoClient(new File(dir).getAbsoluteFile());
	}
}
