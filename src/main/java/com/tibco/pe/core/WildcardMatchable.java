/*
 * Lets callers read boolean and string properties with defaults and act on a Task or JobCreator,
 * optionally terminating it.
 */
package com.tibco.pe.core;

interface WildcardMatchable {
    public boolean getBoolean( String propertyName, boolean notDefined);
    public String getProperty( String name, String defaultValue);
    public String getProperty( String name);

    public void taskAction( Task task, boolean terminate);
    public void jobCreatorAction( JobCreator jobCreator, boolean terminate);
}
