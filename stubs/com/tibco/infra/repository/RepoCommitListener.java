// Stand-in for the outside repository client library: told of commits and rollbacks on a
// repository server.
package com.tibco.infra.repository;

public interface RepoCommitListener {

	void onCommitEvent(RepoEvent[] events);

	void onRollbackEvent(RepoEvent[] events);
}
