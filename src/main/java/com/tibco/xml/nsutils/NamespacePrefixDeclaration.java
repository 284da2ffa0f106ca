package com.tibco.xml.nsutils;

/**
 * A namespace prefix to namespace name mapping
 */
public final class NamespacePrefixDeclaration
{
    private final String m_prefix;
    private final String m_namespace;

    /**
     * Neither value is checked, so either may be null.
     */
    public NamespacePrefixDeclaration(String prefix, String namespace) {
        m_prefix = prefix;
        m_namespace = namespace;
    }
    /**
     * @return Returns the prefix.
     */
    public String getPrefix() {
        return m_prefix;
    }
    /**
     * @return Returns the namespace.
     */
    public String getNamespace() {
        return m_namespace;
    }
}
