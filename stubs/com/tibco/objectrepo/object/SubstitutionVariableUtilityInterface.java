// Stand-in for the outside project-repository library: the global-variable services of an object
// provider.
package com.tibco.objectrepo.object;

public interface SubstitutionVariableUtilityInterface extends SubstitutionVariableAccessor {
}
