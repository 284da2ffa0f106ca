// Stand-in for the outside project-repository library's schema helpers. A schema without a
// target namespace is named by a made-up namespace built from its project location:
// "urn:no-target-namespace:" + location, e.g. "urn:no-target-namespace:/Schemas/Order.xsd".
package com.tibco.objectrepo.schema;

public class SchemaRepoUtils {

	private static final String NO_TNS_PREFIX = "urn:no-target-namespace:";

	public static boolean isNoTargetNamespaceNamespace(String namespace) {
		return namespace != null && namespace.startsWith(NO_TNS_PREFIX);
	}

	public static String getLocationFromNoTargetNamespaceNamespace(String namespace) {
		return namespace.substring(NO_TNS_PREFIX.length());
	}
}
