// Stand-in for the outside XML library's prefix-to-namespace lookup.
package com.tibco.xml.data.primitive;

public interface PrefixToNamespaceResolver {
    /** The namespace bound to the prefix ("" is the default namespace, which gives "" when unbound). */
    String getNamespaceURIForPrefix(String prefix) throws PrefixNotFoundException;

    class PrefixNotFoundException extends RuntimeException {
        private final String prefix;

        public PrefixNotFoundException(String prefix) {
            super("Prefix not found: " + prefix);
            this.prefix = prefix;
        }

        public String getPrefix() {
            return prefix;
        }
    }
}
