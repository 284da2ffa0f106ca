// Stand-in for the outside XML library's flavor that presents Java classes as schemas; here only its class loader hook.
package com.tibco.xml.conversion.javaschema;

public class JavaSchemaTnsFlavor {
    /** Gives the class loader that finds the classes a reference names. */
    public interface ClassLoaderCallback {
        ClassLoader getClassLoader(String ref);
    }

    /** No Java class is presented as a schema here, so the hook is not kept. */
    public static void setClassLoaderCallbackObject(ClassLoaderCallback loaderCallback) {
    }
}
