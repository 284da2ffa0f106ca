// Stand-in for the outside project-repository library: what an object factory hands back to be
// stored when an object is written.
package com.tibco.objectrepo.object;

public interface ObjectWriteState {
}
