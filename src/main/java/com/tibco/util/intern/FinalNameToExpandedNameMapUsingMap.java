/*
 * Declares an empty, package-private final class with no members.
 */
package com.tibco.util.intern;

final class FinalNameToExpandedNameMapUsingMap {
}
