// Stand-in for the outside project-repository library: holds the class loader of the data mapper.
package com.tibco.objectrepo.mapper;

public class MapperLoader {

	private static MapperClassLoader classLoader;

	public static synchronized void setMapperClassLoader(MapperClassLoader loader) {
		classLoader = loader;
	}
}
