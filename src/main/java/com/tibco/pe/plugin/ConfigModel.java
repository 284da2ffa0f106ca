package com.tibco.pe.plugin;

import com.tibco.bw.store.RepoAgent;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.schema.SmElement;

/**
 * Encapsulates a configuration model that exposes serializable
 * configuration parameters as an XML configuration data instance.
 */
public interface ConfigModel {


    /**
     * Implement this method to set configuration parameters.
     * The config parameter containing values to set needs to be contained in
     * an element that is conformant to the root element defined by the schema
     * for getConfigClass.
     *
     * @param config the values to set.
     */
    public abstract void setConfigParms(XiNode config, RepoAgent repoAgent) throws Exception;

    /**
     * Same as the two-argument form, but it also receives the ProcessDefinitionContext. config
     * must still be rooted at the element returned by getConfigClass, and either form may throw
     * any Exception.
     */
    public abstract void setConfigParms(XiNode config, RepoAgent repoAgent, ProcessDefinitionContext pdContext) throws Exception;

    /**
     * Implement this method to get configuration error information.
     */
    public abstract ConfigError[] getConfigErrors();


    /**
     * Returns the configuration value for this activity in the form
     * of a root element that is conformant to the root element defined
     * by the schema for getConfigClass.
     */
    public abstract XiNode getConfigParms();

    /**
     * Returns an SmElement that represents the class of object returned by
     * getConfigParms;
     */
    public abstract SmElement getConfigClass();

}
