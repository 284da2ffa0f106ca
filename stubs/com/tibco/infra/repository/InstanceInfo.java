// Stand-in for the outside repository client library: the properties of a deployed project
// instance ("instanceName", "encoding", ...).
package com.tibco.infra.repository;

import java.util.Properties;

public class InstanceInfo {

	private final Properties props;

	public InstanceInfo(Properties props) {
		this.props = props;
	}

	public String getName() {
		return props.getProperty("instanceName");
	}

	public String getProperty(String key) {
		return props.getProperty(key);
	}
}
