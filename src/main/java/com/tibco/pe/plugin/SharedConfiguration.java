/*
 * Base for shared resource configurations: each subclass must supply the schema element that
 * describes its configuration. By default the class reports null parameters and null errors, and
 * both setConfigParms variants accept the new configuration and ignore it.
 */
package com.tibco.pe.plugin;

import com.tibco.bw.store.RepoAgent;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.schema.SmElement;

public abstract class SharedConfiguration extends Component implements ConfigModel {

    public SharedConfiguration() 
    {
    }

    public com.tibco.xml.datamodel.XiNode getConfigParms()
    {
        return null;
    }
    
    public ConfigError[] getConfigErrors(){
        return null;
    }
    
    public abstract SmElement getConfigClass();

    public void setConfigParms(com.tibco.xml.datamodel.XiNode newConfig, RepoAgent repoAgent) throws Exception
    {
    }

    /**
   	 * 
   	 * Variant that also receives the process definition context.
   	 * 
   	 */
    public void setConfigParms(XiNode configParms, RepoAgent agent, ProcessDefinitionContext processDefContext) throws Exception {
    }
}
