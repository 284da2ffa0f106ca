package com.tibco.pe.core;

import com.tibco.pe.util.EngineProperties;

/** Holds a set of changed engine properties together with its version.
 */
public class ConfigChangeData {
	
	/** The changed engine properties.
	 */
	public EngineProperties ce;
	
	/** Version of this set of changes.
	 */
	public long configVersion;

	/** Constructor
	 */
	public ConfigChangeData() {
		// Starts with no changed properties and version 0.
		ce = null;
		configVersion = 0;
	}	// ConfigChangeData()


	/** Constructor that takes properties for initialization
	 */
	public ConfigChangeData(EngineProperties ce, long configVersion) {
		// Both values are stored as given.
		this.ce = ce;
		this.configVersion = configVersion;
	}

}
