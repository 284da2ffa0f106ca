// Stand-in for the outside repository client library: a commit or rollback on a repository server.
package com.tibco.infra.repository;

public interface RepoEvent {
}
