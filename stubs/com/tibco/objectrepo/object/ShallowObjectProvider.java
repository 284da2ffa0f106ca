// Stand-in for the outside project-repository library: the provider view an object factory gets
// while an object is being loaded.
package com.tibco.objectrepo.object;

public interface ShallowObjectProvider {
}
