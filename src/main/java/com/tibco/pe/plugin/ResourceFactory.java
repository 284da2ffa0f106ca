/*
 * Creates resource manager instances from an XML config plus name/value properties, and releases
 * them.
 */
package com.tibco.pe.plugin;

import com.tibco.xml.datamodel.XiNode;

import java.util.Properties;

public interface ResourceFactory {
	public Object createResourceManagerInstance(XiNode config, Properties nameValuePairs) throws Exception;
	public void releaseResourceManagerInstance(Object instance) throws Exception;
}
