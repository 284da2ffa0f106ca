package com.tibco.xml.nsutils;

/**
 * One namespace import: a namespace and where to load it from (may be null).
 */
public final class ImportRegistryEntry
{
	private final String m_namespaceURI;
	private final String m_location;

	public ImportRegistryEntry(String namespaceURI, String location) {
		m_namespaceURI = namespaceURI;
		m_location = location;
	}

	public String getNamespaceURI() {
		return m_namespaceURI;
	}

	public String getLocation() {
		return m_location;
	}
}
