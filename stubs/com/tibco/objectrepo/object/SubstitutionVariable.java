// Stand-in for the outside project-repository library: a global variable (name, value, type).
package com.tibco.objectrepo.object;

public class SubstitutionVariable {

	private final String name;
	private final String value;
	private final String type;

	public SubstitutionVariable(String name, String value, String type) {
		this.name = name;
		this.value = value;
		this.type = type;
	}

	/** Slash-separated for grouped variables, e.g. "Connections/JDBC/URL". */
	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	/** "String", "Integer", "Boolean" or "Password". */
	public String getType() {
		return type;
	}
}
