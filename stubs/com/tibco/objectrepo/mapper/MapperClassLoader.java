// Stand-in for the outside project-repository library: the class loader the data mapper loads
// its classes with.
package com.tibco.objectrepo.mapper;

public class MapperClassLoader extends ClassLoader {

	public MapperClassLoader(ClassLoader parent) {
		super(parent);
	}
}
