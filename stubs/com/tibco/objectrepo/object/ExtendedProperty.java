// Stand-in for the outside project-repository library: an extra property stored with an object.
package com.tibco.objectrepo.object;

public class ExtendedProperty {
}
