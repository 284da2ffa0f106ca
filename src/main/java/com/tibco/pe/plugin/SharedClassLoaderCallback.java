/*
 * Gives class loaders to the Java-schema conversion code: with a repository agent, the shared
 * loader is first updated from the alias library named by ref; without one, the shared loader is
 * returned as it is.
 */
package com.tibco.pe.plugin;

import com.tibco.bw.store.RepoAgent;
import com.tibco.xml.conversion.javaschema.JavaSchemaTnsFlavor;

public class SharedClassLoaderCallback implements JavaSchemaTnsFlavor.ClassLoaderCallback {
    RepoAgent agent = null;
    
    public SharedClassLoaderCallback(final RepoAgent agent){
        this.agent=agent;
    }
    public ClassLoader getClassLoader(String ref) {
        if(agent != null){
            return SharedClassLoader.updateClassLoader(agent, ref);
        }else{
            
            return SharedClassLoader.getInstance();
        }
    }

}
