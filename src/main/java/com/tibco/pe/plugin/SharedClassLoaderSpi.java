/*
 * Connects the shared loader to RMI class loading. Codebases and default loaders are ignored, and
 * classes resolve only through SharedClassLoader.getInstance(). Proxy classes always fail and no
 * class annotation is given.
 */
package com.tibco.pe.plugin;

import java.net.MalformedURLException;
import java.rmi.server.RMIClassLoaderSpi;

public class SharedClassLoaderSpi extends RMIClassLoaderSpi {
    
    public ClassLoader getClassLoader(String codebase)
        throws MalformedURLException {
        return SharedClassLoader.getInstance();
    }

    public Class loadClass(String codebase, String name,
                             ClassLoader defaultLoader)
        throws MalformedURLException, ClassNotFoundException {
        try {
            // Any Exception from the lookup becomes a ClassNotFoundException for name; Errors
            // still propagate.
            return Class.forName(name, true, SharedClassLoader.getInstance());
        } catch (Exception ignore) {}

        throw new ClassNotFoundException(name);
    }

    public Class loadProxyClass(String codebase, String[] interfaces,
                                  ClassLoader defaultLoader)
        throws MalformedURLException, ClassNotFoundException {
        // Always fails, naming only the first interface.
        throw new ClassNotFoundException(interfaces[0]);
    }

    public String getClassAnnotation(Class cl) {
        return null;
    }
}
